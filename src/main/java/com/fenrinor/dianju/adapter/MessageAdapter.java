/*
 * Shows a list of comment messages, one row per MsgModel, with the commenter's avatar, nickname,
 * time, decoded comment text and the title of the commented item. getView reuses rows through a
 * ViewHolder in the plain tag. It labels each row with the article's brand names or a video mark,
 * and fills a nested list with replies through a new ReplyAdapter. It then attaches a click
 * listener that reads the model back from the keyed tag and opens either the article detail screen
 * or the video player.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.model.MsgModel;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.PlayViewActivity;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 消息adapter
 */

public class MessageAdapter extends BaseAdapter {
    private Context context;
    private List<MsgModel> data;

    public MessageAdapter(Context context, List<MsgModel> data) {
        this.context = context;
        this.data = data;
    }

    public void setData(List<MsgModel> data) {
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Only new rows are inflated and looked up; recycled rows return their ViewHolder from the
        // plain tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_msg_layout, null);
            viewHolder.headImg = (ImageView) convertView.findViewById(R.id.comment_item_head_img);
            viewHolder.nickName = (TextView) convertView.findViewById(R.id.comment_name_tv);
            viewHolder.timeTv = (TextView) convertView.findViewById(R.id.comment_time_tv);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.comment_title_tv);
            viewHolder.replyTv = (TextView) convertView.findViewById(R.id.comment_reply_tv);
            viewHolder.listview = (MyListView) convertView.findViewById(R.id.listview);
            viewHolder.typeTv = (TextView) convertView.findViewById(R.id.msg_type_tv);
            viewHolder.msgTitleTv = (TextView) convertView.findViewById(R.id.msg_title_tv);//文章或视频标题
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Each of the eight holder views is set on every bind, so nothing from a recycled row's
        // earlier item remains.
        MsgModel model = data.get(position);
        viewHolder.nickName.setText(model.nickname); //nickname
        viewHolder.timeTv.setText(util.getTime(model.create_at));//create time
        viewHolder.titleTv.setText(util.unicode2String(model.content)); //评论内容
        viewHolder.msgTitleTv.setText(model.title); //被评论标题
        // An empty or null avatar URL shows the placeholder without calling the loader.
        if (!TextUtils.isEmpty(model.user_avatar)) {
            MyApplication.getInstance().imageLoader.displayImage(model.user_avatar, viewHolder.headImg, options);
        } else {
            viewHolder.headImg.setImageResource(R.mipmap.bg_info_item_head_img);
        }

        if ("1".equals(model.type)) {
            //文章消息
            String name = "";
            // Brand names are joined with " | " and wrapped in 【】. Brands "A" and "B" give 【A |
            // B】, and no brands give 【】. Because the join tests whether the text so far is empty,
            // names "" then "B" give 【B】.
            if (model.brands != null && model.brands.size() > 0) {
                for (int i = 0; i < model.brands.size(); i++) {
                    if (TextUtils.isEmpty(name)) {
                        name = model.brands.get(i).name;
                    } else {
                        name = name + " | " + model.brands.get(i).name;
                    }
                }
            }
            viewHolder.typeTv.setText("【"+name+"】");
        } else {
            //视频消息
            viewHolder.typeTv.setText("【视频】");
        }

        // The reply list and its header appear only when there is at least one reply. A fresh
        // ReplyAdapter is built on every bind, so the nested list matches this row's model.
        if(model.reply!=null && model.reply.size()>0){
            viewHolder.listview.setVisibility(View.VISIBLE);
            ReplyAdapter adapter = new ReplyAdapter(context, model.reply);
            viewHolder.listview.setAdapter(adapter);
            viewHolder.replyTv.setVisibility(View.VISIBLE);
        }else {
            viewHolder.listview.setVisibility(View.GONE);
            viewHolder.replyTv.setVisibility(View.GONE);
        }


        // Keyed by the layout id, so it sits beside the ViewHolder in the plain tag; the click
        // listener below reads it back.
        convertView.setTag(R.layout.item_msg_layout,model);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MsgModel model = (MsgModel) v.getTag(R.layout.item_msg_layout);

                // Type "1" opens DetailsActivity with news_id as article_id. Any other type opens
                // PlayViewActivity with the video id, the news id, the title and an empty from
                // value.
                if("1".equals(model.type)){
                    Intent intent = new Intent(context,DetailsActivity.class);
                    intent.putExtra("article_id",model.news_id);
                    context.startActivity(intent);
                }else {
                    Intent intent = new Intent(context, PlayViewActivity.class);
                    intent.putExtra("vid",model.v_aliyun_vid);
                    intent.putExtra("news_id",model.news_id);
                    intent.putExtra("title",model.title);
                    intent.putExtra("from","");
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    /**
     * Display options shared by every avatar load in this adapter.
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
     * Caches one row's child views. It is stored as the plain tag and fetched again when the row
     * is recycled.
     */
    class ViewHolder {
        ImageView headImg;
        TextView nickName;
        TextView timeTv;
        TextView titleTv;
        TextView replyTv;
        MyListView listview;
        TextView typeTv;
        TextView msgTitleTv;

    }
}
