/*
 * Shows article search results for a keyword and brand passed in the intent. Results load 20 at a
 * time into a list that grows each time the user pulls up from its end. onCreate sends the first
 * request and each pull sends another, and getArtHandler hands every reply to setArtDate.
 * setArtDate appends the reply and decides whether more pages may follow. Tapping a row opens its
 * article.
 */
package com.fenrinor.dianju.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.InfoAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** 
 *  搜索结果
 */

public class SearchResultActivity extends BaseActivity {

	private ImageView mBackImg;
	private PullToRefreshListView listView;
	private Core mCore;
	private InfoAdapter adapter;
	private List<ArtModel> mList = new ArrayList<>();
	/**
	 * Read from the "title" extra, while brand_id comes from the "brandid" extra.
	 */
	private String titleKeyword = "";
	/**
	 * Last page requested: pull-up raises it before sending, pull-down resets it to 1, and a
	 * failed reply lowers it back.
	 */
	private int page = 1;
	private TextView mNoteTv;
	private String brand_id;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_result);
		titleKeyword = getIntent().getStringExtra("title");
		brand_id = getIntent().getStringExtra("brandid");
		initViews();
		initListener();
		util.showProgress();
		// Every request passes the title keyword as both the title and the content keyword.
		mCore.searchArtList(page, brand_id, titleKeyword, titleKeyword, "20", new getArtHandler(SearchResultActivity.this));

	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only mBackImg registers this listener, so a click here closes the screen.
		finish();
	}
	/**
	 * 添加点击事件
	 * */
	private void initListener() {
		mBackImg.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ArtModel model = (ArtModel) view.getTag(R.layout.info_item_layout);
				Intent intent = new Intent(SearchResultActivity.this, DetailsActivity.class);
				intent.putExtra("article_id", model.news_id);
				startActivity(intent);
			}
		});

	}
	/**
	 * 添加组件
	 * */
	private void initViews() {
		mCore = Core.getInstance();
		adapter = new InfoAdapter(this, mList);
		mBackImg = (ImageView) findViewById(R.id.title_back_img);
		TextView mTitleTv = (TextView) findViewById(R.id.title_tv);
		mTitleTv.setText("搜索结果");

		listView = (PullToRefreshListView) findViewById(R.id.listview);

		// Only a pull-up at the bottom loads more; setArtDate turns pulling off once a short page
		// arrives.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		init();

		listView.setAdapter(adapter);
		mNoteTv = (TextView) findViewById(R.id.no_date_tv);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// Clearing the accumulated rows makes the next reply replace the contents instead
				// of appending to them.
				mList.clear();
				util.showProgress();

				mCore.searchArtList(page, brand_id, titleKeyword, titleKeyword, "20", new getArtHandler(SearchResultActivity.this));
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				page++;
				util.showProgress();

				mCore.searchArtList(page, brand_id, titleKeyword, titleKeyword, "20", new getArtHandler(SearchResultActivity.this));
			}

		});

	}

	/**
	 * 刷新框
	 * */
	private void init() {
		// The start proxy covers the header and the end proxy the footer, and both show the same
		// loading text in every state.
		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("正在努力加载中...");//刚下拉时显示的提示
		startLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
		startLabels.setReleaseLabel("正在努力加载中...");// 释放时显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("正在努力加载中...");
		endLabels.setRefreshingLabel("正在努力加载中...");
		endLabels.setReleaseLabel("正在努力加载中...");

	}

	/**
	 * 设置数据
	 * */
	public void setArtDate(List<ArtModel> list) {

		if (list != null && list.size() > 0) {
			// Pages accumulate, so after two pages of 20 mList holds 40 rows, and the whole list
			// is handed to the adapter again.
			mList.addAll(list);

			if (mList.size() > 0) {
				adapter.setData(mList);
				adapter.notifyDataSetChanged();
			}
			mNoteTv.setVisibility(View.GONE);

			// A page shorter than the requested 20 means no more follow. A page of 7 disables
			// pulling, while a full page of 20 keeps pull-up on.
			if (list.size() < 20) {
				listView.setMode(PullToRefreshBase.Mode.DISABLED);
			} else {
				listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			}
		} else {
			// An empty or failed reply shows the no-data note only when nothing has loaded yet.
			// After earlier pages, the list and the mode stay unchanged.
			if (mList.size() == 0) {
				mNoteTv.setVisibility(View.VISIBLE);
				listView.setMode(PullToRefreshBase.Mode.DISABLED);

			}
		}
	}

	static class getArtHandler extends Handler {
		private WeakReference<SearchResultActivity> activityRef;

		public getArtHandler(SearchResultActivity activity) {
			this.activityRef = new WeakReference<SearchResultActivity>(activity);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			SearchResultActivity activity = activityRef.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			// The refresh indicator stops on every reply, success or failure, before the data is
			// handled.
			activity.listView.onRefreshComplete();
			switch (msg.what) {
				//网络请求成功
				case 10012: {
					// 获取服务器返回来的对象
					activity.setArtDate((ArrayList<ArtModel>) msg.getData().get("data"));
					break;
				}
				//请求失败
				default: {
					String errMsg = (String) msg.obj;
					// A failed pull-up gives its page back, so the next pull-up asks it again.
					if (activity.page > 1) activity.page--;
					util.showToast(errMsg);
					activity.setArtDate(null);
					break;
				}
			}
			super.handleMessage(msg);
		}
	}

}
