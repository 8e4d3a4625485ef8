/*
 * Binds comment models to rows of item_comment_layout and routes the comment and like buttons back
 * to the hosting activity. The constructor's flag says which activity the Context is, and the
 * click handlers cast the Context to that activity. Both buttons send users who are not logged in
 * to the login screen. Each row also shows its replies in a nested list with a fresh ReplyAdapter.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.ui.CommentActivity;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.PlayViewActivity;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 评论Adapter
 * 
 */
public class CommentAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Any value other than 1, 2 or 3 makes both buttons do nothing for logged-in users, and a
	 * Context of another type makes the cast throw.
	 */
	private int activity = 0;  //1:DetailsActivity，2.CommentActivity,3.PlayViewActivity

	public CommentAdapter(Context context, List<CommentModel> list,int flag) {
		this.context = context;
		data = list;
		activity = flag;
	}

	private List<CommentModel> data;

	public void setData(List<CommentModel> list) {
		this.data = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getView never calls get on null.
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

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = View.inflate(context, R.layout.item_comment_layout,
					null);

			holder.headImg = (ImageView) convertView
					.findViewById(R.id.comment_item_head_img);
			holder.nickName = (TextView) convertView
					.findViewById(R.id.comment_name_tv);
			holder.timeTv = (TextView) convertView
					.findViewById(R.id.comment_time_tv);
			holder.titleTv = (TextView) convertView
					.findViewById(R.id.comment_title_tv);
			holder.replyTv = (TextView) convertView
					.findViewById(R.id.comment_reply_tv);
			holder.dianzanImg = (ImageView) convertView
					.findViewById(R.id.comment_dianzan_tv);
			holder.commentImg = (ImageView) convertView
					.findViewById(R.id.comment_comment_tv);
			holder.listview = (MyListView) convertView
					.findViewById(R.id.listview);
			holder.lineImg = (ImageView) convertView
					.findViewById(R.id.comment_line_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CommentModel model = data.get(position);

			// Writing "1".equals tolerates a null agree; any value but "1" shows the normal icon.
			if("1".equals(model.agree)){
				holder.dianzanImg.setImageResource(R.mipmap.img_dianzan_pressed);
			}else{
				holder.dianzanImg.setImageResource(R.mipmap.icon_dianzan_img);
			}
		
		// Resetting to the placeholder first stops a recycled row from showing the previous avatar
		// when this one is empty or still loading.
		holder.headImg.setImageResource(R.mipmap.bg_info_item_head_img);
		if (!TextUtils.isEmpty(model.avatar)) {
			MyApplication.getInstance().imageLoader.displayImage(
					model.avatar, holder.headImg, options);
		}
		if(TextUtils.isEmpty(model.nickname)){
			holder.nickName.setText("第三方用户");
		}else{
			holder.nickName.setText(model.nickname);
		}
		
		holder.timeTv.setText(util.getTime(model.create_at));
		holder.titleTv.setText(util.unicode2String(model.content));
		
		// The model is re-tagged on every bind, so the click reads the comment currently shown in
		// this recycled row.
		holder.commentImg.setTag(R.id.comment_comment_tv,model);
		holder.commentImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LoginManager.getInstance().isLogin()){
					final CommentModel model = (CommentModel) v.getTag(R.id.comment_comment_tv);

					// Only hosts 1 and 2 open a reply dialog; host 3 does nothing for this button.
					if(activity == 1){
						((DetailsActivity)context).createCommentDialog(model);
					}else if(activity == 2){
						((CommentActivity)context).createCommentDialog(model);
					}	
				}else{
					util.StartLoginActivity(context);
				}
			}
		});
		
		holder.dianzanImg.setTag(R.id.comment_dianzan_tv,model);
		holder.dianzanImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(LoginManager.getInstance().isLogin()){
					final CommentModel model = (CommentModel) v.getTag(R.id.comment_dianzan_tv);

					// Unlike the comment button, the like button also supports host 3.
					if(activity == 1){
						((DetailsActivity)context).dianzan(model);
					}else if(activity == 2){
						((CommentActivity)context).dianzan(model);
					}else if(activity == 3){
						((PlayViewActivity)context).dianzan(model);
					}	
				}else{
					util.StartLoginActivity(context);
				}
			}
		});
		
		// The reply label and nested list appear together only when there is at least one reply; a
		// null or empty reply list hides both.
		if(model.reply != null && model.reply.size() > 0){
			holder.listview.setVisibility(View.VISIBLE);
			ReplyAdapter adapter = new ReplyAdapter(context, model.reply);
			holder.listview.setAdapter(adapter);
			holder.replyTv.setVisibility(View.VISIBLE);
		}else{
			holder.listview.setVisibility(View.GONE);
			holder.replyTv.setVisibility(View.GONE);
		}

		return convertView;
	}

	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.bg_info_item_head_img) // 设置图片Uri为空或是错误的时候显示的图片
			.showImageOnFail(R.mipmap.bg_info_item_head_img) // 设置图片加载或解码过程中发生错误显示的图片
			.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
			.build(); // 构建完成

	class ViewHolder {
		ImageView headImg;
		TextView nickName;
		TextView timeTv;
		TextView titleTv;
		TextView replyTv;
		ImageView commentImg,dianzanImg,lineImg;
		MyListView listview;
	}

}
