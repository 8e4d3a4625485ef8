// Stand-in for the photo viewer library com.awen.photo: not served by any package registry.
// A small working replacement that pages through the given image urls.
// Its views are built in code: a ViewPager of ImageViews loaded through Universal Image Loader.
package com.awen.photo.photopick.controller;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class PhotoPagerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> urls = getIntent().getStringArrayListExtra(PhotoPagerConfig.EXTRA_URLS);
        final ArrayList<String> pages = urls == null ? new ArrayList<String>() : urls;
        ViewPager pager = new ViewPager(this);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().displayImage(pages.get(position), image);
                }
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setCurrentItem(getIntent().getIntExtra(PhotoPagerConfig.EXTRA_POSITION, 0));
        setContentView(pager);
    }
}
