/*
 * Turns each string of the list into a padded keyword label whose spacing is derived from 8 dp.
 * getView builds a new TextView on every call and ignores the recycled view, so no row state is
 * kept between calls.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrinor.dianju.utils.DensityTool;

import java.util.ArrayList;

/**
 * One keyword chip per entry, built in code. DetailsActivity adds the views to a horizontal row.
 */
public class KeyAdapter extends BaseAdapter {

    private ArrayList<String> data;
    private Context context;

    public KeyAdapter(Context context, ArrayList<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // At density 2.0 pad is 16 px, which gives 16 px at the sides, 8 px at top and bottom, and
        // a 16 px gap after each chip, including the last one.
        int pad = DensityTool.dp2px(context, 8);
        TextView tv = new TextView(context);
        tv.setText(data.get(i));
        tv.setTextSize(12);
        tv.setTextColor(0xFF808080);
        tv.setBackgroundColor(0xFFF2F2F2);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, pad, 0);
        tv.setLayoutParams(lp);
        return tv;
    }
}
