/*
 * Pages through a fixed list of prebuilt slide views, one page per view. instantiateItem adds the
 * view for a position to the pager, tags that page's head image with the position and attaches the
 * click listener; destroyItem removes the same view again. Because each page object is the view
 * itself, isViewFromObject compares by identity.
 */
package com.fenrinor.dianju.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.SlideModel;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
	private List<View> views;
	private int current;
	private final List<SlideModel> mSlideList;
	public ViewPagerAdapter(List<View> views, List<SlideModel> slideList) {
		this.views = views;
		mSlideList = slideList;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(views.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(views.get(position), 0);
		// Every page view must contain this image, otherwise findViewById returns null and the
		// next line throws.
		View headImg = views.get(position).findViewById(R.id.health_head_item_img);
		headImg.setTag(position);
		headImg.setOnClickListener(mImageListener);
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager discard and rebuild every page when notifyDataSetChanged
		// is called.
		return POSITION_NONE;
	}

	/**
	 * Maps positions 0, 1 and 2 to 1, 2 and 3, and any other value to 1.
	 */
	public void setpos(int position) {
		switch (position) {
		case 0:
			current = 1;
			break;
			
		case 1:
			current = 2;
			break;

		case 2:
			current = 3;
			break;
		default:
			current = 1;
			break;
		}

	}

	private View.OnClickListener mImageListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};
}
