/*
 * Shows reply entries as list rows with avatar, nickname, time and text. setData swaps the whole
 * list and redraws, while getView inflates a row once, keeps its child views in a ViewHolder
 * stored as the view's tag, and rebinds those cached views each time a row is recycled. Avatars
 * load asynchronously through the application-wide image loader using the shared options, which
 * fall back to a bundled placeholder.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.ReplyModel;
import com.fenrinor.dianju.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    private List<ReplyModel> data;
    private Context context;
    private int activity = 0;

    public ReplyAdapter(Context context, List<ReplyModel> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Keeps the caller's list reference rather than a copy; passing null is allowed and makes
     * getCount report an empty list.
     */
    public void setData(List<ReplyModel> data) {
        this.data = data;
        notifyDataSetChanged();//刷新adapter数据;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data == null ? 0 : data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // A null view means there is no row to recycle; otherwise the holder saved in the tag
        // avoids repeating the findViewById lookups.
        if (view == null) {
            holder = new ViewHolder();

            view = View.inflate(context, R.layout.item_comment_layout, null);
            holder.headImg = (ImageView) view.findViewById(R.id.comment_item_head_img);
            holder.nickName = (TextView) view.findViewById(R.id.comment_name_tv);
            holder.timeTv = (TextView) view.findViewById(R.id.comment_time_tv);
            holder.titleTv = (TextView) view.findViewById(R.id.comment_title_tv);
            holder.replyTv = (TextView) view.findViewById(R.id.comment_reply_tv);
            holder.dianzanImg = (ImageView) view.findViewById(R.id.comment_dianzan_tv);
            holder.commentImg = (ImageView) view.findViewById(R.id.comment_comment_tv);
            holder.toolsLayout = (LinearLayout) view.findViewById(R.id.tools);
            holder.lineImg = (ImageView) view.findViewById(R.id.comment_line_img);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ReplyModel item = data.get(i);

        // Every bind resets these views because a recycled row still carries the previous row's
        // state; the reply text, tool bar and divider are always hidden for this list.
        holder.replyTv.setVisibility(View.GONE);
        // The placeholder is set first so a recycled row does not keep showing the previous avatar
        // while the new one loads or when the avatar is empty.
        holder.headImg.setImageResource(R.mipmap.bg_info_item_head_img);
        if (!TextUtils.isEmpty(item.avatar)) {
            MyApplication.getInstance().imageLoader.displayImage(item.avatar, holder.headImg, options);
        }
        if (TextUtils.isEmpty(item.nickname)) {
            holder.nickName.setText("第三方用户");
        } else {
            holder.nickName.setText(item.nickname);
        }
        holder.timeTv.setText(util.getTime(item.create_at));
        holder.titleTv.setText(util.unicode2String(item.content));
        holder.toolsLayout.setVisibility(View.GONE);
        holder.lineImg.setVisibility(View.GONE);

        return view;
    }


    /**
     * Initialised during construction, so it is ready before the first getView call even though it
     * is declared below it. Empty URIs and failed loads both show the placeholder, images are
     * cached in memory and on disk, EXIF orientation is applied, and bitmaps decode at four bytes
     * per pixel.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_info_item_head_img)
            .showImageOnFail(R.mipmap.bg_info_item_head_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    class ViewHolder {
        ImageView headImg, dianzanImg, commentImg, lineImg;
        TextView nickName, titleTv, replyTv, timeTv;
        LinearLayout toolsLayout;
    }
}
