/*
 * Shows one user's posts as rows with a cover picture, title, content and time, all under that
 * user's name and avatar. The user info given to the constructor is shared by every row, while
 * each cover comes from the row's own item. setData swaps the post list and redraws, and rows are
 * recycled through a ViewHolder in the default tag, with the bound item also stored under a keyed
 * tag.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.UpdateModel;
import com.fenrinor.dianju.model.UserInfoModel;
import com.fenrinor.dianju.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class UpdateAdapter extends BaseAdapter {

    private List<UpdateModel> data;
    private Context context;
    /**
     * Must be non-null whenever rows are drawn, because getView reads its nickname and avatar for
     * every row.
     */
    private UserInfoModel infomodel;

    public UpdateAdapter(Context context, List<UpdateModel> data, UserInfoModel infoModel) {
        this.context = context;
        this.data = data;
        this.infomodel = infoModel;
    }

    public void setData(List<UpdateModel> data) {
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

        if (view == null) {
            holder = new ViewHolder();

            view = View.inflate(context, R.layout.item_update_layout, null);
            holder.contentTv = (TextView) view.findViewById(R.id.update_content_tv);
            holder.picImg = (ImageView) view.findViewById(R.id.update_item_pic_img);
            holder.mTitleTv = (TextView) view.findViewById(R.id.update_title_tv);
            holder.mTimeTv = (TextView) view.findViewById(R.id.update_time_tv);
            holder.mNameTv = (TextView) view.findViewById(R.id.update_name_tv);
            holder.headImg = (ImageView) view.findViewById(R.id.update_item_head_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final UpdateModel item = data.get(i);

        // A null or empty nickname falls back to a fixed label.
        if (TextUtils.isEmpty(infomodel.nickname)) {
            holder.mNameTv.setText("第三方用户");
        } else {
            holder.mNameTv.setText(infomodel.nickname);
        }

        // Type "1" takes the cover from a_cover0, and any other type, null included, takes
        // v_cover_url; calling equals on the literal keeps a null type from throwing.
        if ("1".equals(item.type)) {
            if (!TextUtils.isEmpty(item.a_cover0)) {
                MyApplication.getInstance().imageLoader.displayImage(item.a_cover0, holder.picImg, options);
            } else {
                // The placeholder is set explicitly because the loader is skipped here, and a
                // recycled row would otherwise keep its old picture.
                holder.picImg.setImageResource(R.mipmap.bg_info_item_head_img);
            }
        } else {
            if (!TextUtils.isEmpty(item.v_cover_url)) {
                MyApplication.getInstance().imageLoader.displayImage(item.v_cover_url, holder.picImg, options);
            } else {
                holder.picImg.setImageResource(R.mipmap.bg_info_item_head_img);
            }
        }

        if (!TextUtils.isEmpty(infomodel.avatar)) {
            MyApplication.getInstance().imageLoader.displayImage(infomodel.avatar, holder.headImg, options);
        } else {
            holder.headImg.setImageResource(R.mipmap.bg_info_item_head_img);
        }

        // contentTv receives the title and mTitleTv the decoded content, so the view names do not
        // match what they display.
        holder.contentTv.setText(item.title);
        holder.mTitleTv.setText(util.unicode2String(item.content));
        holder.mTimeTv.setText(util.getTime(item.create_at));

        // The key is the info_item_layout id, the same key VideoAdapter uses, not this adapter's
        // own layout id; readers must look the item up with that id.
        view.setTag(R.layout.info_item_layout, item);
        return view;
    }


    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_info_item_head_img)
            .showImageOnFail(R.mipmap.bg_info_item_head_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    class ViewHolder {
        TextView contentTv, mTitleTv, mTimeTv, mNameTv;
        ImageView headImg, picImg;
    }
}
