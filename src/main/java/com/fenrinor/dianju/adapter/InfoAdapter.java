/*
 * Feeds a list view with article rows built from ArtModel objects, each drawn in one of four
 * sub-layouts inside a single row layout. getView inflates a row only when none is recycled and
 * keeps its child views in a ViewHolder stored as the plain tag. On every bind it picks one
 * sub-layout from model.type and model.layout, shows it and hides the other three, and then fills
 * that sub-layout's texts and images. Images load through the application's shared imageLoader
 * with this adapter's options, or show a fixed placeholder when the URL is empty. setData swaps
 * the whole list and triggers a redraw.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.utils.DensityTool;
import com.fenrinor.dianju.utils.util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 资讯列表适配器
 */

public class InfoAdapter extends BaseAdapter {
    /**
     * Used to inflate rows and to reach the window service when the big-image view is sized.
     */
    private Context context;
    /**
     * Backing list; it may be null, which getCount reports as zero rows. The list view only
     * redraws after notifyDataSetChanged, which setData calls.
     */
    private List<ArtModel> data;

    public InfoAdapter(Context context, List<ArtModel> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Replaces the list reference without copying it here, then asks attached views to rebind.
     */
    public void setData(List<ArtModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * A null list counts as empty, so the list view requests no rows.
     */
    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? 0 : data.get(position);
    }

    /**
     * The position doubles as the id, so ids do not follow an item across setData.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one row in two phases: create or recycle the view and its holder, then choose and fill
     * a sub-layout for the model at this position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its ViewHolder in the plain tag, so inflation and all the
        // findViewById lookups run only for new rows.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the list view supplies the row's layout params when
            // the row is attached.
            convertView = View.inflate(context, R.layout.info_item_layout, null);
            viewHolder.oneLayout = (LinearLayout) convertView.findViewById(R.id.info_item_one_layout);//第一种布局
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.info_item_title_tv);
            viewHolder.picImg = (ImageView) convertView.findViewById(R.id.info_item_pic_img);
            viewHolder.typeTv = (TextView) convertView.findViewById(R.id.info_item_type_tv);
            viewHolder.watchCountTv = (TextView) convertView.findViewById(R.id.info_item_watch_count_tv);
            viewHolder.pinglunTv = (TextView) convertView.findViewById(R.id.info_item_pinglun_tv);
            viewHolder.twoLayout = (LinearLayout) convertView.findViewById(R.id.info_item_two_layout);//第二种布局
            viewHolder.mtitleTv = (TextView) convertView.findViewById(R.id.info_item_title_two_tv);
            viewHolder.oneImg = (ImageView) convertView.findViewById(R.id.info_item_pic_one_img);
            viewHolder.twoImg = (ImageView) convertView.findViewById(R.id.info_item_pic_two_img);
            viewHolder.threeImg = (ImageView) convertView.findViewById(R.id.info_item_pic_three_img);
            viewHolder.mtypeTv = (TextView) convertView.findViewById(R.id.info_item_type_two_tv);
            viewHolder.mwatchTv = (TextView) convertView.findViewById(R.id.info_item_watch_count_two_tv);
            viewHolder.mpinglunTv = (TextView) convertView.findViewById(R.id.info_item_pinglun_two_tv);
            viewHolder.playImg = (ImageView) convertView.findViewById(R.id.info_item_play_img);
            viewHolder.onePlayImg = (ImageView) convertView.findViewById(R.id.info_item_pic_one_play_img);
            viewHolder.twoPlayImg = (ImageView) convertView.findViewById(R.id.info_item_pic_two_play_img);
            viewHolder.threePlayImg = (ImageView) convertView.findViewById(R.id.info_item_pic_three_play_img);

            viewHolder.threeLayout = (LinearLayout) convertView.findViewById(R.id.info_item_three_layout);//第三种布局
            viewHolder.threelayoutTitleTv = (TextView) convertView.findViewById(R.id.info_item_title_three_tv);
            viewHolder.threeLayoutImg = (ImageView) convertView.findViewById(R.id.info_item_three_layout_img);

            // The big image of the third sub-layout is sized here, once per created row, from the
            // screen width. Each side loses DensityTool.dp2px(context, 10), and the height keeps a
            // 280:146 ratio to the width.
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels - DensityTool.dp2px(context, 10) * 2;
            ViewGroup.LayoutParams params = viewHolder.threeLayoutImg.getLayoutParams();
            params.width = screenWidth;
            // Example: widthPixels 1080 and a dp2px result of 30 give a width of 1080 - 60 = 1020
            // and a height of 1020 / 280 * 146 = 531.86, which the cast truncates to 531.
            params.height = (int) (screenWidth / 280f * 146f);
            viewHolder.threeLayoutImg.setLayoutParams(params);

            viewHolder.threelayoutTypeTv = (TextView) convertView.findViewById(R.id.info_item_three_layout_type_tv);
            viewHolder.threelayoutWatchCountTv = (TextView) convertView.findViewById(R.id.info_item_three_layout_watch_count_two_tv);
            viewHolder.threelayoutPinglunTv = (TextView) convertView.findViewById(R.id.info_item_three_layout_pinglun_two_tv);

            viewHolder.fourLayout = (LinearLayout) convertView.findViewById(R.id.info_item_four_layout);
            viewHolder.fourlayoutTitleTv = (TextView) convertView.findViewById(R.id.info_item_title_four_tv);
            viewHolder.fourLayoutoneImg = (ImageView) convertView.findViewById(R.id.info_item_four_one_pic_img);
            viewHolder.fourLayoutTwoImg = (ImageView) convertView.findViewById(R.id.info_item_four_two_pic_img);
            viewHolder.fourlayoutThreeImg = (ImageView) convertView.findViewById(R.id.info_item_four_three_pic_img);
            viewHolder.fourlayoutTypeTv = (TextView) convertView.findViewById(R.id.info_item_four_layout_type_tv);
            viewHolder.fourlayoutWatchCountTv = (TextView) convertView.findViewById(R.id.info_item_four_layout_watch_count_tv);
            viewHolder.fourlayoutPinglunTv = (TextView) convertView.findViewById(R.id.info_item_four_layout_pinglun_tv);

            // The ViewHolder takes the plain tag and the bound model later takes the tag keyed by
            // the layout id, so neither overwrites the other.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The list view only passes positions below getCount, so data is non-null here.
        ArtModel model = data.get(position);
        // All play overlays are hidden before each bind because a recycled row may have shown one
        // for an earlier video item. Only the video branch turns playImg back on.
        viewHolder.playImg.setVisibility(View.GONE);
        viewHolder.onePlayImg.setVisibility(View.GONE);
        viewHolder.twoPlayImg.setVisibility(View.GONE);
        viewHolder.threePlayImg.setVisibility(View.GONE);
        // Type "2" is drawn as a video in the first sub-layout, with its cover from v_cover_url.
        // Any other type is an article, and model.layout picks its sub-layout. Every branch sets
        // the visibility of all four sub-layouts, so a recycled row never keeps views from a
        // different kind of item.
        if ("2".equals(model.type)) {
            //视频
            viewHolder.oneLayout.setVisibility(View.VISIBLE);
            viewHolder.twoLayout.setVisibility(View.GONE);
            viewHolder.threeLayout.setVisibility(View.GONE);
            viewHolder.fourLayout.setVisibility(View.GONE);
            viewHolder.playImg.setVisibility(View.VISIBLE);

            viewHolder.titleTv.setText(model.title);
            viewHolder.typeTv.setText(util.getTime(model.create_at));
            // Appending "" turns the visit figure built from num_visit_set and num_visit_real into
            // text for setText.
            viewHolder.watchCountTv.setText((model.num_visit_set+model.num_visit_real)+"");
            viewHolder.pinglunTv.setText(model.num_comm);

            // An empty or null URL sets the placeholder directly and skips the loader. The
            // loader's options show the same placeholder for an empty URI or a failed load.
            if (!TextUtils.isEmpty(model.v_cover_url)) {
                MyApplication.getInstance().imageLoader.displayImage(model.v_cover_url, viewHolder.picImg, options);
            } else {
                viewHolder.picImg.setImageResource(R.mipmap.bg_info_item_head_img);
            }

        } else {
            //图文
            if ("1".equals(model.layout)) {
                // Layout "1" uses one picture from a_cover0 in the same views as the video case,
                // but without the play overlay.
                viewHolder.oneLayout.setVisibility(View.VISIBLE);
                viewHolder.twoLayout.setVisibility(View.GONE);
                viewHolder.threeLayout.setVisibility(View.GONE);
                viewHolder.fourLayout.setVisibility(View.GONE);
                viewHolder.titleTv.setText(model.title);
                viewHolder.typeTv.setText(util.getTime(model.create_at));
                viewHolder.watchCountTv.setText((model.num_visit_set+model.num_visit_real)+"");
                viewHolder.pinglunTv.setText(model.num_comm);

                if (!TextUtils.isEmpty(model.a_cover0)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover0, viewHolder.picImg, options);
                } else {
                    viewHolder.picImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }
            } else if ("2".equals(model.layout)) {
                // Layout "2" shows the title over three thumbnails from a_cover0, a_cover1 and
                // a_cover2, and each thumbnail falls back to the placeholder on its own.
                viewHolder.oneLayout.setVisibility(View.GONE);
                viewHolder.twoLayout.setVisibility(View.VISIBLE);
                viewHolder.threeLayout.setVisibility(View.GONE);
                viewHolder.fourLayout.setVisibility(View.GONE);
                viewHolder.mtitleTv.setText(model.title);
                viewHolder.mwatchTv.setText((model.num_visit_set+model.num_visit_real)+"");
                viewHolder.mtypeTv.setText(util.getTime(model.create_at));
                viewHolder.mpinglunTv.setText(model.num_comm);
                if (!TextUtils.isEmpty(model.a_cover0)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover0, viewHolder.oneImg, options);
                } else {
                    viewHolder.oneImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }

                if (!TextUtils.isEmpty(model.a_cover1)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover1, viewHolder.twoImg, options);
                } else {
                    viewHolder.twoImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }

                if (!TextUtils.isEmpty(model.a_cover2)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover2, viewHolder.threeImg, options);
                } else {
                    viewHolder.threeImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }

            } else if ("3".equals(model.layout)) { //大图模式
                // Layout "3" puts one big picture from a_cover0 into the image view that was
                // resized when the row was created.
                viewHolder.oneLayout.setVisibility(View.GONE);
                viewHolder.twoLayout.setVisibility(View.GONE);
                viewHolder.threeLayout.setVisibility(View.VISIBLE);
                viewHolder.fourLayout.setVisibility(View.GONE);
                viewHolder.threelayoutTitleTv.setText(model.title);
                viewHolder.threelayoutTypeTv.setText(util.getTime(model.create_at));
                viewHolder.threelayoutWatchCountTv.setText((model.num_visit_set+model.num_visit_real)+"");
                viewHolder.threelayoutPinglunTv.setText(model.num_comm);

                if (!TextUtils.isEmpty(model.a_cover0)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover0, viewHolder.threeLayoutImg, options);
                } else {
                    viewHolder.threeLayoutImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }


            } else if ("4".equals(model.layout)) {//三图模式
                // Layout "4" uses its own three-picture sub-layout, filled from the same three
                // cover fields as layout "2".
                viewHolder.oneLayout.setVisibility(View.GONE);
                viewHolder.twoLayout.setVisibility(View.GONE);
                viewHolder.threeLayout.setVisibility(View.GONE);
                viewHolder.fourLayout.setVisibility(View.VISIBLE);

                viewHolder.fourlayoutTitleTv.setText(model.title);
                viewHolder.fourlayoutWatchCountTv.setText((model.num_visit_set+model.num_visit_real)+"");
                viewHolder.fourlayoutTypeTv.setText(util.getTime(model.create_at));
                viewHolder.fourlayoutPinglunTv.setText(model.num_comm);

                if (!TextUtils.isEmpty(model.a_cover0)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover0, viewHolder.fourLayoutoneImg, options);
                } else {
                    viewHolder.fourLayoutoneImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }

                if (!TextUtils.isEmpty(model.a_cover1)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover1, viewHolder.fourLayoutTwoImg, options);
                } else {
                    viewHolder.fourLayoutTwoImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }

                if (!TextUtils.isEmpty(model.a_cover2)) {
                    MyApplication.getInstance().imageLoader.displayImage(model.a_cover2, viewHolder.fourlayoutThreeImg, options);
                } else {
                    viewHolder.fourlayoutThreeImg.setImageResource(R.mipmap.bg_info_item_head_img);
                }


            } else {
                // Any other layout value, null included, is chosen by content. An empty a_cover2
                // selects the one-picture sub-layout showing a_cover0; otherwise the
                // three-thumbnail sub-layout of layout "2" is used. Example: layout "5" with
                // covers "a", "b" and "" shows only picture "a".
                viewHolder.threeLayout.setVisibility(View.GONE);
                viewHolder.fourLayout.setVisibility(View.GONE);
                if(TextUtils.isEmpty(model.a_cover2)){//一图模式
                    viewHolder.oneLayout.setVisibility(View.VISIBLE);
                    viewHolder.twoLayout.setVisibility(View.GONE);
                    viewHolder.titleTv.setText(model.title);
                    viewHolder.typeTv.setText(util.getTime(model.create_at));
                    viewHolder.watchCountTv.setText((model.num_visit_set+model.num_visit_real)+"");
                    viewHolder.pinglunTv.setText(model.num_comm);

                    if (!TextUtils.isEmpty(model.a_cover0)) {
                        MyApplication.getInstance().imageLoader.displayImage(model.a_cover0, viewHolder.picImg, options);
                    } else {
                        viewHolder.picImg.setImageResource(R.mipmap.bg_info_item_head_img);
                    }

                }else {//三图模式
                    viewHolder.oneLayout.setVisibility(View.GONE);
                    viewHolder.twoLayout.setVisibility(View.VISIBLE);
                    viewHolder.mtitleTv.setText(model.title);
                    viewHolder.mwatchTv.setText((model.num_visit_set+model.num_visit_real)+"");
                    viewHolder.mtypeTv.setText(util.getTime(model.create_at));
                    viewHolder.mpinglunTv.setText(model.num_comm);
                    if (!TextUtils.isEmpty(model.a_cover0)) {
                        MyApplication.getInstance().imageLoader.displayImage(model.a_cover0, viewHolder.oneImg, options);
                    } else {
                        viewHolder.oneImg.setImageResource(R.mipmap.bg_info_item_head_img);
                    }

                    if (!TextUtils.isEmpty(model.a_cover1)) {
                        MyApplication.getInstance().imageLoader.displayImage(model.a_cover1, viewHolder.twoImg, options);
                    } else {
                        viewHolder.twoImg.setImageResource(R.mipmap.bg_info_item_head_img);
                    }

                    if (!TextUtils.isEmpty(model.a_cover2)) {
                        MyApplication.getInstance().imageLoader.displayImage(model.a_cover2, viewHolder.threeImg, options);
                    } else {
                        viewHolder.threeImg.setImageResource(R.mipmap.bg_info_item_head_img);
                    }
                }
            }
        }
        // Rewritten on every bind, so code that holds only the row view gets the model currently
        // shown in it.
        convertView.setTag(R.layout.info_item_layout,model);
        return convertView;
    }

    /**
     * Built once per adapter when the adapter is constructed and passed to every displayImage call
     * in getView.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_info_item_head_img)//设置图片Uri为空或是错误的时候显示的图片
            .showImageOnFail(R.mipmap.bg_info_item_head_img)  //设置图片加载/解码过程中错误时候显示的图片
            .cacheInMemory(true)         //设置下载的图片是否缓存在内存中
            .cacheOnDisk(true)           //设置下载的图片是否缓存在SD卡中
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)//设置图片的解码类型
            .build();

    /**
     * Holds the looked-up child views of one inflated row, so rebinding a recycled row skips
     * findViewById. The fields fall into four groups, one per sub-layout, plus the play overlays
     * that getView hides before each bind.
     */
    class ViewHolder {
        public LinearLayout oneLayout;//布局1
        public TextView titleTv;
        ImageView picImg;
        TextView typeTv;
        TextView watchCountTv;
        TextView pinglunTv;
        ImageView onePlayImg;

        public LinearLayout twoLayout;//布局2
        public LinearLayout fourLayout;//布局4

        public TextView mtitleTv;
        ImageView oneImg;
        ImageView twoImg;
        ImageView threeImg;
        TextView mtypeTv;
        TextView mwatchTv;
        TextView mpinglunTv;


        ImageView playImg;
        ImageView twoPlayImg, threePlayImg;

        LinearLayout threeLayout;
        TextView threelayoutTitleTv;
        ImageView threeLayoutImg;

        TextView threelayoutTypeTv, threelayoutWatchCountTv, threelayoutPinglunTv;

        TextView fourlayoutTitleTv, fourlayoutTypeTv, fourlayoutWatchCountTv, fourlayoutPinglunTv;
        ImageView fourLayoutoneImg, fourLayoutTwoImg, fourlayoutThreeImg;

    }


}
