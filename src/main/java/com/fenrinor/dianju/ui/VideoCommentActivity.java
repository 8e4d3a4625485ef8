/*
 * Shows one article's comments as a paged list and lets the user reply to a comment or like one.
 * getCommentList sends the current page and page_size through Core, and commentlistHandler passes
 * the returned page and count to intiComment. intiComment appends to mList, which is the list the
 * adapter shows, and sets whether pulling up loads more. Pulling up moves to the next page; a
 * 10012 result from a reply or a like resets page to 1, clears mList and reloads. initView must
 * run before any request, because it sets mCore, user_id and listView.
 */
package com.fenrinor.dianju.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.videoCommentAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoCommentActivity extends BaseActivity {

	private ImageView mBackImg;
	private Core mCore;
	private videoCommentAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter in initView, so clearing or appending here
	 * changes what the adapter holds.
	 */
	private List<CommentModel> mList = new ArrayList<CommentModel>();
	private String article_id;
	private String user_id;
	
	private PullToRefreshListView listView;// 评论列表
	/**
	 * Starts at 1 and is sent as text with each request; only pulling up advances it.
	 */
	private int page = 1; // 当前页码
	private int page_size = 20; // 每页数量
	private TextView countTv;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_comment);
		// Read once here and reused for every page request and reload.
		article_id = getIntent().getStringExtra("article_id");
		initView();
		setListener();
		page = 1;
		getCommentList();
	}
	

	/**
	 * The request is sent as it stands; callers that want a fresh list must set page and clear
	 * mList first.
	 */
	public void getCommentList() {
		util.showProgress();
		mCore.artVideoCommentList(article_id, page_size + "",
				page + "",user_id, new commentlistHandler(this));
	}
	
	/**
	 * Holds the activity weakly, so a reply that arrives after the activity has gone dismisses the
	 * progress indicator and then stops.
	 */
	static class commentlistHandler extends Handler {
		private WeakReference<VideoCommentActivity> activityRef;

		public commentlistHandler(VideoCommentActivity activity) {
			activityRef = new WeakReference<VideoCommentActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			VideoCommentActivity activity = activityRef.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			// Ends the pull indicator whatever the result, so the list does not stay in its
			// refreshing state.
			activity.listView.onRefreshComplete();
			if (msg.what == 10012) {
					// A 10012 message carries the page as a CommentModel list under "data" and the
					// total as a String under "count".
					List<CommentModel> mResultList = (List<CommentModel>) msg.getData().get(
							"data");
					String count = (String) msg.getData().get("count");
					activity.intiComment(count,mResultList);
			}else{
				// Any other result is treated as an empty page, which disables pulling in
				// intiComment.
				activity.intiComment("0",null);
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * The returned page is added to the shown list. A page shorter than page_size ends paging:
	 * with 20 per page, 13 results disable pulling and 20 keep pull-from-end on. An empty or null
	 * list also disables pulling and leaves the count text as it was.
	 */
	public void intiComment(String count,List<CommentModel> mResultList){
		if(mResultList != null && mResultList.size()>0){
			mList.addAll(mResultList);
			if(mList != null && mList.size()>0){
				mAdapter.setData(mList);
				mAdapter.notifyDataSetChanged();
			}
			if(!TextUtils.isEmpty(count)){
				countTv.setText(count);
			}
			if(mResultList.size() < page_size){
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			}else{
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		}else{
			listView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	/**
	 * Clicks on the back image reach the onClick override below.
	 */
	private void setListener() {
		mBackImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mBackImg) {
			finish();
		}
	}

	private void initView() {
		user_id = LoginManager.getInstance().getUserid();
		mCore = Core.getInstance();
		// The adapter is created around mList itself, so later appends show up after
		// notifyDataSetChanged.
		mAdapter = new videoCommentAdapter(this, mList, 2);
		mBackImg = (ImageView) this.findViewById(R.id.title_back_img);
		((TextView) this.findViewById(R.id.title_tv)).setText("全部评论");
		countTv = (TextView) this.findViewById(R.id.comment_count_tv);
		listView = (PullToRefreshListView) this.findViewById(R.id.listview);
		// Pulling from the end is on before the first result; intiComment then keeps it on or
		// turns it off.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		init();
		listView.setAdapter(mAdapter);
		
		 listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
             @Override
             public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            	 // The reset and clear must come before the request, because intiComment only
            	 // appends.
            	 page = 1;
            	 mList.clear();
            	 util.showProgress();
            	 getCommentList();
             }

             @Override
             public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            	 // page moves on before the request. If that page comes back empty or fails,
            	 // pulling is disabled, so page does not move on again.
            	 page = page+1;
            	 util.showProgress();
            	 getCommentList();
             }
		 });
	}

	/**
	 * Gives the header and the footer the same label for the pull, refreshing and release states.
	 */
	private void init() {
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
       startLabels.setPullLabel("正在努力加载中...");
       startLabels.setRefreshingLabel("正在努力加载中...");
       startLabels.setReleaseLabel("正在努力加载中...");
       ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
       endLabels.setPullLabel("正在努力加载中...");
       endLabels.setRefreshingLabel("正在努力加载中...");
       endLabels.setReleaseLabel("正在努力加载中...");
	}
	
	
	/**
	 * For a 10012 result it shows a toast and reloads the list from page 1; otherwise it shows
	 * msg.obj, cast to String, as the toast text.
	 */
	static class replyCommentHandler extends Handler {
		private WeakReference<VideoCommentActivity> activityRef;

		public replyCommentHandler(VideoCommentActivity activity) {
			activityRef = new WeakReference<VideoCommentActivity>(activity);
		}

		public void handleMessage(Message msg) {
			VideoCommentActivity activity = activityRef.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			if (msg.what == 10012) {
				util.showToast("评论成功");
				activity.page = 1;
				activity.mList.clear();
				util.showProgress();
				activity.getCommentList();
			}else{
				util.showToast((String)msg.obj);
			}
			super.handleMessage(msg);
		}
	}
	
	/**
	 * Builds a new dialog on each call and keeps it in the dialog field, which the send button
	 * dismisses.
	 */
	public void createCommentDialog(final CommentModel commentModel){
		View view = LayoutInflater.from(this).inflate(R.layout.pinglun, null);
		dialog = new Dialog(this, R.style.CustomDialog);
		dialog.setContentView(view);
		final Window window = dialog.getWindow();
        // Gravity.BOTTOM places the dialog at the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        WindowManager.LayoutParams p = window.getAttributes(); //获取对话框当前的参数值  
        window.setAttributes(p);     
        Button button = (Button) view.findViewById(R.id.send_btn);
        final EditText mpinglunEd = (EditText) view.findViewById(R.id.pinglun_editext);
        button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Empty input does nothing, and the dialog stays open.
				if(!TextUtils.isEmpty(mpinglunEd.getText().toString())){
					// The reply is aimed at the given comment's comment_id. The text goes through
					// util.stringToUnicode before sending, and the result reaches
					// replyCommentHandler.
					mCore.replyVideoComment(commentModel.comment_id,user_id,util.stringToUnicode(mpinglunEd.getText().toString()), new replyCommentHandler(VideoCommentActivity.this));
					// The input is cleared and the dialog closed right after sending, before any
					// result comes back.
					mpinglunEd.setText("");
					if(dialog != null){
						dialog.dismiss();
					}
				}
			}
		});
    }


	/**
	 * Sends the like without showing progress; dianzanHandler still calls dismissProgress when the
	 * result arrives.
	 */
	public void dianzan(CommentModel model) {
		mCore.dianzan(model.comment_id,user_id,new dianzanHandler(this));
	}
	
	static class dianzanHandler extends Handler {
		private WeakReference<VideoCommentActivity> activityRef;

		public dianzanHandler(VideoCommentActivity activity) {
			activityRef = new WeakReference<VideoCommentActivity>(activity);
		}

		public void handleMessage(Message msg) {
			VideoCommentActivity activity = activityRef.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			// Only 10012 gives feedback; other results show nothing. On success it reloads from
			// page 1 with a cleared list.
			if (msg.what == 10012) {
				util.showToast("点赞成功");
				activity.page = 1;
				activity.mList.clear();
				activity.getCommentList();
			}
			super.handleMessage(msg);
		}
	}
}
