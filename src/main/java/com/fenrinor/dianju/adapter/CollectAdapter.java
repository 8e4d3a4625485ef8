/*
 * Binds a list of article models to list rows built from info_item_layout, reusing each inflated
 * row through a ViewHolder kept in its tag. setData swaps the list and notifies the view, which
 * then calls getCount and getView again. For every row, getView joins the brand names, picks which
 * view count to show, and chooses between a single-cover layout and a three-cover layout. Cover
 * URLs are loaded through the application's shared image loader with the options field, falling
 * back to a placeholder.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 收藏FragmentAdapter
 * 
 */
public class CollectAdapter extends BaseAdapter{
	
	private Context context;

	/**
	 * Stores the given list reference as is; a null list is allowed and shows as zero rows.
	 */
	public CollectAdapter(Context context,List<ArtModel> list) {
		this.context = context;
		data = list;
	}

	private List<ArtModel> data;
	
	
     /**
      * Keeps the caller's list reference and triggers a redraw, so later changes to that list also
      * show up after the next notify.
      */
     public void setData(List<ArtModel> list) {
		this.data = list;
		this.notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		// A null list reports zero rows, so getView is never asked for a row and its data.get
		// needs no null check.
		return data == null ? 0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? 0:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its views looked up once; recycled rows fetch the same holder
		// back from their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.info_item_layout, null);
			holder.oneLayout = (LinearLayout) convertView.findViewById(R.id.info_item_one_layout);
			holder.titleTv = (TextView) convertView.findViewById(R.id.info_item_title_tv);
			holder.picImg = (ImageView) convertView.findViewById(R.id.info_item_pic_img);
			holder.typeTv = (TextView) convertView.findViewById(R.id.info_item_type_tv);
			holder.watchCountTv = (TextView) convertView.findViewById(R.id.info_item_watch_count_tv);
			holder.pinglunTv = (TextView) convertView.findViewById(R.id.info_item_pinglun_tv);
			holder.twoLayout = (LinearLayout) convertView.findViewById(R.id.info_item_two_layout);
			holder.mtitleTv = (TextView) convertView.findViewById(R.id.info_item_title_two_tv);
			holder.oneImg = (ImageView) convertView.findViewById(R.id.info_item_pic_one_img);
			holder.twoImg = (ImageView) convertView.findViewById(R.id.info_item_pic_two_img);
			holder.threeImg = (ImageView) convertView.findViewById(R.id.info_item_pic_three_img);
			holder.mtypeTv = (TextView) convertView.findViewById(R.id.info_item_type_two_tv);
			holder.mwatchTv = (TextView) convertView.findViewById(R.id.info_item_watch_count_two_tv);
			holder.mpinglunTv = (TextView) convertView.findViewById(R.id.info_item_pinglun_two_tv);
			holder.playImg = (ImageView) convertView.findViewById(R.id.info_item_play_img);
			holder.onePlayImg = (ImageView) convertView.findViewById(R.id.info_item_pic_one_play_img);
			holder.twoPlayImg = (ImageView) convertView.findViewById(R.id.info_item_pic_two_play_img);
			holder.threePlayImg = (ImageView) convertView.findViewById(R.id.info_item_pic_three_play_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		ArtModel model = data.get(position);
		// Joins brand names with " | ", e.g. ["A", "B"] becomes "A | B"; an empty or null name at
		// the start is replaced by the next one, and no brands leaves null.
		String brands = null;
		if (model.brands != null && model.brands.size() > 0) {
			for(int i = 0;i<model.brands.size();i++){
				if(TextUtils.isEmpty(brands)){
					brands = model.brands.get(i).name;
				}else{
					brands = brands + " | " + model.brands.get(i).name;
				}
			}
		}
		
		// Every play icon is hidden on each bind and nothing here shows one, so recycled rows
		// never keep one visible.
		holder.playImg.setVisibility(View.GONE);
		holder.onePlayImg.setVisibility(View.GONE);
		holder.twoPlayImg.setVisibility(View.GONE);
		holder.threePlayImg.setVisibility(View.GONE);
		
		// An empty third cover selects the single-cover layout; any non-empty third cover switches
		// to the three-cover layout.
		if (TextUtils.isEmpty(model.a_cover2)) {//没有第2，3张图
			holder.oneLayout.setVisibility(View.VISIBLE);
			holder.twoLayout.setVisibility(View.GONE);
			holder.titleTv.setText(model.title);
			holder.typeTv.setText(brands);
			// Real visits below 100 show the set figure instead, e.g. real 42 with set 350 shows
			// "350", while real 120 shows "120".
			if(model.num_visit_real < 100){
				holder.watchCountTv.setText(""+model.num_visit_set);
			}else{
				holder.watchCountTv.setText(""+model.num_visit_real);
			}
			holder.pinglunTv.setText(model.num_comm);
			if (!TextUtils.isEmpty(model.a_cover0)) {
				MyApplication.getInstance().imageLoader.displayImage(
						model.a_cover0, holder.picImg, options);
			} else {
				holder.picImg
						.setImageResource(R.mipmap.bg_info_item_head_img);
			}
		}else{ //有第2，3张图
			holder.oneLayout.setVisibility(View.GONE);
			holder.twoLayout.setVisibility(View.VISIBLE);
			holder.mtitleTv.setText(model.title);
			if(model.num_visit_real < 100){
				holder.mwatchTv.setText(""+model.num_visit_set);
			}else{
				holder.mwatchTv.setText(""+model.num_visit_real);
			}
			holder.mtypeTv.setText(brands);
			holder.mpinglunTv.setText(model.num_comm);
			if (!TextUtils.isEmpty(model.a_cover0)) {
				MyApplication.getInstance().imageLoader.displayImage(
						model.a_cover0, holder.oneImg, options);
			} else {
				holder.oneImg
						.setImageResource(R.mipmap.bg_info_item_head_img);
			}
			
			// Each of the three slots falls back to the placeholder on its own.
			if (!TextUtils.isEmpty(model.a_cover1)) {
				MyApplication.getInstance().imageLoader.displayImage(
						model.a_cover1, holder.twoImg, options);
			} else {
				holder.twoImg
						.setImageResource(R.mipmap.bg_info_item_head_img);
			}
			
			if (!TextUtils.isEmpty(model.a_cover2)) {
				MyApplication.getInstance().imageLoader.displayImage(
						model.a_cover2, holder.threeImg, options);
			} else {
				holder.threeImg
						.setImageResource(R.mipmap.bg_info_item_head_img);
			}
		}
		
		// A keyed tag stores the model without overwriting the untagged slot that holds the
		// ViewHolder.
		convertView.setTag(R.layout.info_item_layout,model);
		
		return convertView;
	}

	/**
	 * Built once per adapter; empty or failed URIs show the placeholder, and images are cached in
	 * memory and on disk.
	 */
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.bg_info_item_head_img) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.mipmap.bg_info_item_head_img) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
			.build(); // 构建完成

	
	class ViewHolder {
		LinearLayout oneLayout;
		LinearLayout twoLayout;
		TextView titleTv;
		TextView mtitleTv;
		ImageView picImg;
		TextView typeTv;
		TextView watchCountTv;
		TextView pinglunTv;
		ImageView oneImg;
		ImageView twoImg;
		ImageView threeImg;
		TextView mtypeTv;
		TextView mwatchTv;
		TextView mpinglunTv;
		ImageView playImg;
		ImageView onePlayImg;
		ImageView twoPlayImg;
		ImageView threePlayImg;
	}

}
