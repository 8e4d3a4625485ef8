/*
 * Recolours every dot on each page change, so whenever there are dots exactly one of them shows as
 * pressed.
 */
package com.fenrinor.dianju.view;

import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.ViewPagerAdapter;

/** Marks the dot of the selected banner page as pressed and the others as normal. */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {
    private LinearLayout allDots;

    public MyPageChangeListener(LinearLayout allDots, ViewPagerAdapter adapter) {
        this.allDots = allDots;
    }

    @Override
    public void onPageSelected(int position) {
        int count = allDots.getChildCount();
        for (int i = 0; i < count; i++) {
            // position % count maps page numbers past the last dot back onto the dots: with 4
            // dots, page 6 lights dot 2. With no dots the loop never runs, so the modulo by zero
            // is never reached.
            allDots.getChildAt(i).setBackgroundResource(i == position % count ? R.mipmap.img_dot_pressed : R.mipmap.img_dot_normal);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
