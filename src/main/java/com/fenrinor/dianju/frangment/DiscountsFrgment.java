/*
 * Shows an article list in a pull-to-refresh ListView, with a search box that opens
 * SearchActivity. Each request goes to Core with 20 items per page and the brand_id of the second
 * entry in Constant.modelList. Replies come back on getArtHandler, which holds the fragment weakly
 * and hands the list to initData. No request is made when the view is created; loading only starts
 * from a pull gesture.
 */
package com.fenrinor.dianju.frangment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.InfoAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.SearchActivity;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券
 */

public class DiscountsFrgment extends Fragment {

	private List<ArtModel> mList = new ArrayList<ArtModel>();
	private InfoAdapter adapter;
	private Core mCore;
	private PullToRefreshListView listView;
	private TextView mNoDataTv;
	/**
	 * Page numbers start at 1: nothing loads before the first pull-up, which loads page 1. A
	 * pull-down resets to 1 and a pull-up adds one.
	 */
	private int page = 0;
	private int page_size = 10;
	String brand_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_discounts_frgment, null);
		initviews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	// 公共数据处理
	private void initData( List<ArtModel> list) {
		// Appends each reply to mList. Resetting happens in the pull-down listener, which clears
		// mList before its request, not here. A full reply of 20 keeps pull-up open, and a shorter
		// one disables pulls: 20 then 7 gives 27 rows and no more pulling. A null or empty reply
		// shows the no-data text only when nothing is loaded yet.
		if (list != null && list.size() > 0) {
			mList.addAll(list);
			if (mList.size() > 0) {
				adapter.setData(mList);
				adapter.notifyDataSetChanged();
			}
			mNoDataTv.setVisibility(View.GONE);
			if (list.size() < 20) {
				listView.setMode(Mode.DISABLED);
			} else {
				listView.setMode(Mode.PULL_FROM_END);
			}
		} else {
			if (mList.size() == 0) {
				mNoDataTv.setVisibility(View.VISIBLE);
				listView.setMode(Mode.DISABLED);
			}
		}
	}

	/**
	 * 检索控件初始化
	 */
	private void initviews(View view) {
		mCore = Core.getInstance();
		adapter = new InfoAdapter(getActivity(), mList);
		final TextView searchEd = (TextView) view.findViewById(R.id.homepage_keyword_ed);
		// A tap on the search box opens SearchActivity with the brand_id field as an extra.
		searchEd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),SearchActivity.class);
				intent.putExtra("brand_id", brand_id);
				startActivity(intent);
			}
		});

		listView = (PullToRefreshListView) view
				.findViewById(R.id.listview_discount);
		// Pull-up only at first; initData later switches between this mode and DISABLED.
		listView.setMode(Mode.PULL_FROM_END);
		init();
		listView.setAdapter(adapter);

		// 点击跳转详情
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				ArtModel model = (ArtModel) itemView
						.getTag(R.layout.info_item_layout);
				Intent intent = new Intent(getActivity(),
						DetailsActivity.class);
				intent.putExtra("article_id", model.news_id);
				startActivity(intent);
			}
		});
		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page = 1;
				// The list is cleared before the request so page 1's reply replaces the old rows,
				// since initData only appends.
				mList.clear();
				util.showProgress();
				// Constant.modelList must hold at least two entries; index 1 supplies the brand.
				mCore.searchArtList(page, Constant.modelList.get(1).brand_id,
						"", "","20", new getArtHandler(DiscountsFrgment.this));
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page is raised before the request so that the handler's failure path can
				// step it back.
				page += 1;
				util.showProgress();
				mCore.searchArtList(page, Constant.modelList.get(1).brand_id,
						"", "","20", new getArtHandler(DiscountsFrgment.this));
			}
		});
		mNoDataTv = (TextView) view.findViewById(R.id.no_date_tv);
	}

	private void init() {

		ILoadingLayout startLabels = listView.getLoadingLayoutProxy(true, false);// 下拉刷新
		startLabels.setPullLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刷新时
		startLabels.setReleaseLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = listView.getLoadingLayoutProxy(false, true);// 上拉刷新
		endLabels.setPullLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刷新时
		endLabels.setReleaseLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 上拉达到一定距离时，显示的提示
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);
	}


	/**
	 * 新闻资讯列表
	 */
	static class getArtHandler extends Handler {

		private WeakReference<DiscountsFrgment> fragmentRef;

		public getArtHandler(DiscountsFrgment frgment) {
			fragmentRef = new WeakReference<DiscountsFrgment>(frgment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The fragment is held weakly, and progress is dismissed even when it is gone. Only
			// what 10012 is read as a list, taken from the bundle's "data" entry.
			DiscountsFrgment discountsFrgment = fragmentRef.get();
			util.dismissProgress();
			if (discountsFrgment == null) {
				return;
			}
			// Ends the pull animation whatever the outcome.
			discountsFrgment.listView.onRefreshComplete();
			if (msg.what == 10012) {
				ArrayList<ArtModel> arrayList = (ArrayList<ArtModel>) msg
						.getData().get("data");
				discountsFrgment.initData(arrayList);
			} else {
				String errString = (String) msg.obj;
				// the failed page is asked again by the next pull
				discountsFrgment.page--;
				// Passing null takes initData's empty branch.
				discountsFrgment.initData(null);
			}
			super.handleMessage(msg);
		}
	};

}
