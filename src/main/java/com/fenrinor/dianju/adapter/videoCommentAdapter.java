/*
 * Reuses CommentAdapter's rows and, on each getView, puts its own click listeners on the reply and
 * like images. When a logged-in user clicks, the CommentModel stored on the image is passed to the
 * host screen. Otherwise the login screen opens, and it returns to this screen afterwards.
 */
package com.fenrinor.dianju.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenrinor.dianju.R;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.ui.PlayView2Activity;
import com.fenrinor.dianju.ui.PlayViewActivity;
import com.fenrinor.dianju.ui.VideoCommentActivity;
import com.fenrinor.dianju.utils.util;

import java.util.List;

/**
 * The comment rows of CommentAdapter for the video screens. Reply and like go to the host:
 * flag 1 is PlayViewActivity or PlayView2Activity, flag 2 is VideoCommentActivity.
 */
public class videoCommentAdapter extends CommentAdapter {
	private Context context;
	/**
	 * The host kind from the constructor's flag; with any value other than 1 or 2, clicks by a
	 * logged-in user do nothing.
	 */
	private int activity;

	public videoCommentAdapter(Context context, List<CommentModel> list, int flag) {
		// flag 0: CommentAdapter's own listeners do nothing and are replaced below.
		super(context, list, 0);
		this.context = context;
		activity = flag;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// The listeners capture no position: each reads the model from the clicked image's tag at
		// click time, so the result depends on the tag the row was last bound with.
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.commentImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().isLogin()) {
					CommentModel model = (CommentModel) v.getTag(R.id.comment_comment_tv);
					// Flag 1 checks which play screen hosts the list; flag 2 casts without a
					// check, so its context must be a VideoCommentActivity.
					if (activity == 1 && context instanceof PlayViewActivity) {
						((PlayViewActivity) context).createCommentDialog(model);
					} else if (activity == 1 && context instanceof PlayView2Activity) {
						((PlayView2Activity) context).createCommentDialog(model);
					} else if (activity == 2) {
						((VideoCommentActivity) context).createCommentDialog(model);
					}
				} else {
					util.StartLoginActivity(context);
				}
			}
		});
		holder.dianzanImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (LoginManager.getInstance().isLogin()) {
					CommentModel model = (CommentModel) v.getTag(R.id.comment_dianzan_tv);
					if (activity == 1 && context instanceof PlayViewActivity) {
						((PlayViewActivity) context).dianzan(model);
					} else if (activity == 1 && context instanceof PlayView2Activity) {
						((PlayView2Activity) context).dianzan(model);
					} else if (activity == 2) {
						((VideoCommentActivity) context).dianzan(model);
					}
				} else {
					util.StartLoginActivity(context);
				}
			}
		});
		return view;
	}
}
