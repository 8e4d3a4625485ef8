/*
 * Lists search strings, one text row each, and recycles rows through a ViewHolder kept in the
 * view's default tag. Each row also carries its own string under a keyed tag, so click handling
 * can read the term straight from the row view.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrinor.dianju.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter {

    private List<String> data;
    private Context context;

    public SearchAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<String> data) {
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

            view = View.inflate(context, R.layout.item_search_layout, null);
            holder.titleTv = (TextView) view.findViewById(R.id.search_item_title_tv);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String item = data.get(i);
        holder.titleTv.setText(item);
        // Using the layout id as the tag key leaves the default tag free for the holder; readers
        // must pass this same key to get the term back.
        view.setTag(R.layout.item_search_layout,item);
        return view;
    }


    class ViewHolder {
        TextView titleTv;
    }
}
