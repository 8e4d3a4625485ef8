/*
 * Binds video articles to rows of a layout that holds both a single-picture variant and a
 * three-picture variant, and only the single-picture variant is shown. Each row shows the title,
 * creation time, combined visit count, comment count and the video cover, loaded through the
 * application image loader with a placeholder fallback. setData swaps the list and redraws, and
 * getView recycles rows through a ViewHolder while attaching the bound item under a keyed tag.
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
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class VideoAdapter extends BaseAdapter {

    private List<ArtModel> data;
    private Context context;
    private int label;

    public VideoAdapter(Context context, List<ArtModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<ArtModel> data) {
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

            // The holder caches the views of both variants, so a recycled row already has all of
            // them looked up.
            view = View.inflate(context, R.layout.info_item_layout, null);
            holder.oneLayout = (LinearLayout) view.findViewById(R.id.info_item_one_layout);
            holder.titleTv = (TextView) view.findViewById(R.id.info_item_title_tv);
            holder.picImg = (ImageView) view.findViewById(R.id.info_item_pic_img);
            holder.typeTv = (TextView) view.findViewById(R.id.info_item_type_tv);
            holder.watchCountTv = (TextView) view.findViewById(R.id.info_item_watch_count_tv);
            holder.pinglunTv = (TextView) view.findViewById(R.id.info_item_pinglun_tv);
            holder.twoLayout = (LinearLayout) view.findViewById(R.id.info_item_two_layout);
            holder.mtitleTv = (TextView) view.findViewById(R.id.info_item_title_two_tv);
            holder.oneImg = (ImageView) view.findViewById(R.id.info_item_pic_one_img);
            holder.twoImg = (ImageView) view.findViewById(R.id.info_item_pic_two_img);
            holder.threeImg = (ImageView) view.findViewById(R.id.info_item_pic_three_img);
            holder.mtypeTv = (TextView) view.findViewById(R.id.info_item_type_two_tv);
            holder.mwatchTv = (TextView) view.findViewById(R.id.info_item_watch_count_two_tv);
            holder.mpinglunTv = (TextView) view.findViewById(R.id.info_item_pinglun_two_tv);
            holder.playImg = (ImageView) view.findViewById(R.id.info_item_play_img);
            holder.onePlayImg = (ImageView) view.findViewById(R.id.info_item_pic_one_play_img);
            holder.twoPlayImg = (ImageView) view.findViewById(R.id.info_item_pic_two_play_img);
            holder.threePlayImg = (ImageView) view.findViewById(R.id.info_item_pic_three_play_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ArtModel item = data.get(i);

        // Both visibilities are set on each bind, so the row always shows the single-picture
        // variant whatever the inflated layout declares.
        holder.oneLayout.setVisibility(View.VISIBLE);
        holder.twoLayout.setVisibility(View.GONE);

        holder.titleTv.setText(item.title);
        // typeTv receives the creation time formatted by util.getTime, not a type.
        holder.typeTv.setText(util.getTime(item.create_at));
        // Java evaluates this left to right. If both counters are numeric they are summed first
        // and the empty string then turns the total into text, so 10 and 5 give "15". If either
        // counter is a String, the values are concatenated instead.
        holder.watchCountTv.setText(item.num_visit_set+item.num_visit_real+"");
        holder.pinglunTv.setText(item.num_comm);
        if (!TextUtils.isEmpty(item.v_cover_url)) {
            MyApplication.getInstance().imageLoader.displayImage(item.v_cover_url, holder.picImg, options);
        } else {
            // With no cover URL the loader is skipped and the placeholder is set directly, so a
            // recycled row does not keep the previous cover.
            holder.picImg.setImageResource(R.mipmap.bg_info_item_head_img);
        }

        // The layout id serves as the key, so code holding the row view can get the article back
        // without its position.
        view.setTag(R.layout.info_item_layout, item);
        return view;
    }


    /**
     * Same settings as the other adapters: the placeholder shows for an empty URI or a failed
     * load, images are cached in memory and on disk, EXIF orientation is honoured, and bitmaps are
     * full colour.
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
        LinearLayout oneLayout, twoLayout;
        TextView mpinglunTv, titleTv, typeTv, watchCountTv, pinglunTv, mtitleTv, mtypeTv, mwatchTv;
        ImageView playImg, onePlayImg, oneImg, twoImg, threeImg, picImg, twoPlayImg, threePlayImg;
    }
}
