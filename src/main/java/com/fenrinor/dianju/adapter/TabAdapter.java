/*
 * Renders brand tabs whose look depends on which brand id is selected. getView compares each row's
 * brand_id with the stored selection to show or hide the underline view and to pick the text
 * colour. setSelectId only records the id, so the tabs change on the next redraw, for example one
 * triggered by setData.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.BrandModel;

import java.util.List;

public class TabAdapter extends BaseAdapter {

    private List<BrandModel> mData;
    private Context mContext;

    private String mSelectId;


    public TabAdapter(Context context, List<BrandModel> data) {
        this.mData = data;
        this.mContext = context;
    }

    public void setData(List<BrandModel> data) {
        this.mData = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The list passed in must be non-null, since size() is called on it directly.
        return mData.size();
    }

    @Override
    public Object getItem(int i) {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.tab_text, viewGroup, false);
        }

        BrandModel model = mData.get(i);
        TextView name = (TextView) view.findViewById(R.id.tab_textView);
        View minLinevView = view.findViewById(R.id.subject_ye_img);
        name.setText(model.name);

        // brand_id must be non-null; a null or unmatched selection leaves every tab unselected.
        // INVISIBLE keeps the underline's space, so the tab height is the same whether it is
        // selected or not.
        boolean isSelected = model.brand_id.equals(mSelectId);
        minLinevView.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

        name.setTextColor(isSelected ? 0xff0DAB29 : 0xff1A1B1C);

        return view;
    }

    public void setSelectId(String id) {
        mSelectId = id;
    }
}
