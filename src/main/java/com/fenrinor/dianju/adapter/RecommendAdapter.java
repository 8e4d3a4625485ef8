/*
 * Lists recommended items as rows of a title, a type icon and a separator line, bound from
 * RecommendModel objects, with the views cached in a ViewHolder. The separator is hidden only on
 * the last row, and each row stores its model under a keyed tag for later lookup from the view.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.RecommendModel;

import java.util.List;

/**
 * 推荐适配器
 */

public class RecommendAdapter extends BaseAdapter {
    private Context context;
    private List<RecommendModel> data;

    public RecommendAdapter(Context context, List<RecommendModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<RecommendModel> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are requested.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? 0 : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_recommend_layout, null);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_recommend_tv);
            viewHolder.lineImg = (ImageView) convertView.findViewById(R.id.item_recommend_img);
            viewHolder.mTagImg = (ImageView) convertView.findViewById(R.id.item_recommend_type_img);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        RecommendModel model = data.get(position);
        viewHolder.titleTv.setText(model.title);
        // Type "1" gets the article icon, and any other value, null included, gets the other icon.
        // The icon is set as the view's background, not its image.
        if ("1".equals(model.type)) { //文章
            viewHolder.mTagImg.setBackgroundResource(R.mipmap.icon_recommend_wz_img);
        } else {
            viewHolder.mTagImg.setBackgroundResource(R.mipmap.icon_recommend_img);
        }

        // Both branches set the visibility because a recycled row may come from another position.
        // Example: with five items, only position 4 hides the line.
        if (position == data.size() - 1) {
            viewHolder.lineImg.setVisibility(View.GONE);
        }else {
            viewHolder.lineImg.setVisibility(View.VISIBLE);
        }
        // Keyed by the layout id, so it does not replace the ViewHolder kept in the plain tag.
        convertView.setTag(R.layout.item_recommend_layout,model);
        return convertView;
    }

    /**
     * Looked-up views of one row, reused whenever the row is recycled.
     */
    class ViewHolder {
        TextView titleTv;
        ImageView lineImg;
        ImageView mTagImg;
    }
}
