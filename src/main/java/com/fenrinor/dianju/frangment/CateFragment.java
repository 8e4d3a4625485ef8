/*
 * Shows one category's article list inside a pull-to-refresh scroll view, with an auto-rotating
 * image banner of slides above it. Core is asked for the slide list each time the view is built.
 * It is asked for page 1 of articles in onActivityCreated and again in each onResume, and for the
 * next page on each pull-up. Replies arrive as Messages on getArtHandler and getslideHandler,
 * which hold the fragment weakly and pass the data to setArtDate or initPhotos. A background
 * thread steps the banner index every 5 seconds and posts it to viewHandler, pausing while the
 * pager is touched.
 */
package com.fenrinor.dianju.frangment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.InfoAdapter;
import com.fenrinor.dianju.adapter.ViewPagerAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.model.SlideModel;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyPageChangeListener;
import com.fenrinor.dianju.view.PicViewPager;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 资讯首页fragment
 */
public class CateFragment extends Fragment {
	private Core mCore;
	/**
	 * Set to this in each onCreateView, so it refers to the last instance whose view was created.
	 */
	public static CateFragment mContext;
	private List<ArtModel> mList = new ArrayList<ArtModel>();
	/**
	 * Page number of the last article request: reset to 1 on resume, raised by one per pull-up,
	 * and lowered by getArtHandler when a later page fails. setArtDate clears the list only while
	 * it is 1.
	 */
	private int page = 1;
	private InfoAdapter adapter;
	private PullToRefreshScrollView mScroll;
	private LinearLayout mLinear;
	private ListView mListView;
	private TextView mNodateTv;
	/**
	 * Replaced wholesale by getslideHandler before initPhotos runs; entry i matches the page at
	 * index i of views, since both are built in one loop.
	 */
	private List<SlideModel> advList = new ArrayList<SlideModel>();
	private List<View> views = new ArrayList<View>();
	private LinearLayout all_dot;
	private ImageView imageSign;
	protected DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.mipmap.bg_viewpage_img)// 设置图片Uri为空或是错误的时候显示的图片
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnFail(R.mipmap.bg_viewpage_img)// 设置图片加载/解码过程中错误时候显示的图片
			.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
			.build();// 构建完成
	private ImageView mLineImg;
	/**
	 * Next banner page to show; whatOption keeps it within 0 to views.size()-1.
	 */
	private AtomicInteger what = new AtomicInteger(0);
	private PicViewPager viewPager;

	/**
	 * Argument key read in onActivityCreated; getArguments() is dereferenced directly there, so
	 * the arguments must be set.
	 */
	public static final String CATEGORY_ID = "category_id";

	private String mCategoryId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_cate, null);
		mContext = this;
		initviews(view);
		setListener();
		// The slide request does not use the category id, so it can run before onActivityCreated
		// reads it.
		mCore.getSlideList(new getslideHandler(CateFragment.this));
		return view;
	}

	private void setListener() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				// The row's ArtModel comes from the view tag stored under the item layout id, not
				// from position; its news_id is passed as the article_id extra.
				ArtModel model = (ArtModel) itemView
						.getTag(R.layout.info_item_layout);
				Intent intent = new Intent(getActivity(),
						DetailsActivity.class);
				intent.putExtra("article_id", model.news_id);
				startActivity(intent);
			}
		});
		mScroll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// The page is raised before the request so that the handler's failure path can
				// step it back. With 10 per page, a shorter reply disables further pulls in
				// setArtDate.
				page = page + 1;
				util.showProgress();
				mCore.searchArtList(page, mCategoryId, "", "","10",
						new getArtHandler(CateFragment.this));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resume always reloads from page 1, so setArtDate replaces the list rather than appending
		// to it.
		page = 1;
		util.showProgress();
		mCore.searchArtList(page, mCategoryId, "", "","10",
				new getArtHandler(CateFragment.this));
	}

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initviews(View view) {
		mCore = Core.getInstance();
		adapter = new InfoAdapter(getActivity(), mList);
		mLinear = (LinearLayout) view.findViewById(R.id.zixun_ll);
		// 根布局获取焦点
		mLinear.setFocusable(true);
		mLinear.setFocusableInTouchMode(true);
		mLinear.requestFocus();
		mScroll = (PullToRefreshScrollView) view
				.findViewById(R.id.zixun_myScroll);
		// Only pull-up is enabled; setArtDate later switches between this mode and DISABLED.
		mScroll.setMode(Mode.PULL_FROM_END);
		init();
		mNodateTv = (TextView) view.findViewById(R.id.no_date_tv);
		mListView = (ListView) view.findViewById(R.id.zixun_list);
		mListView.setAdapter(adapter);
		mLineImg = (ImageView) view.findViewById(R.id.cate_line_img);
		viewPager = (PicViewPager) view.findViewById(R.id.vp);
		all_dot = (LinearLayout) view.findViewById(R.id.information_select_dot);
	

	}

	/**
	 * getLoadingLayoutProxy(true, false) reaches only the header layout and (false, true) only the
	 * footer; both get the same three labels. It must run after mScroll is found.
	 */
	private void init() {
		ILoadingLayout startLabels = mScroll.getLoadingLayoutProxy(true, false);// 下拉刷新
		startLabels.setPullLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刚下拉时，显示的提示
		startLabels.setRefreshingLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刷新时
		startLabels.setReleaseLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 下来达到一定距离时，显示的提示

		ILoadingLayout endLabels = mScroll.getLoadingLayoutProxy(false, true);// 上拉刷新
		endLabels.setPullLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刚上拉时，显示的提示
		endLabels.setRefreshingLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 刷新时
		endLabels.setReleaseLabel("\u6b63\u5728\u52aa\u529b\u52a0\u8f7d\u4e2d...");// 上拉达到一定距离时，显示的提示
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The category id must be read before the first article request, which uses it.
		mCategoryId=getArguments().getString(CATEGORY_ID);
		util.showProgress();
		mCore.searchArtList(page, mCategoryId, "", "","10",
				new getArtHandler(CateFragment.this));
	}

	

	/**
	 * Merges one reply page into mList: page 1 replaces it, later pages append. Example: page 1
	 * returns 10 items and pull-up stays on; page 2 returns 4, so mList holds 14 and pull-up is
	 * disabled, because a short page marks the end. A null or empty reply shows the no-data text
	 * only if nothing was loaded before; otherwise the list and mode stay as they are.
	 */
	public void setArtDate(List<ArtModel> list) {
		if (list != null && list.size() > 0) {
			if (page == 1) {
				mList.clear();
			}
			mList.addAll(list);
			if (mList.size() > 0) {
				adapter.setData(mList);
				adapter.notifyDataSetChanged();
				mLineImg.setVisibility(View.VISIBLE);
			} else {
				mLineImg.setVisibility(View.GONE);
			}
			mNodateTv.setVisibility(View.GONE);
			if (list.size() < 10) {
				mScroll.setMode(Mode.DISABLED);
			} else {
				mScroll.setMode(Mode.PULL_FROM_END);
			}
		} else {
			if (mList.size() == 0) {
				mNodateTv.setVisibility(View.VISIBLE);
				mScroll.setMode(Mode.DISABLED);
			}
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing mThread ends the banner loop, whose condition compares mThread with the running
		// thread.
		mThread = null;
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
	 * 轮播图
	 */
	private void initPhotos() {
		// The slide response can arrive after the fragment has been detached, or after its view
		// is gone. Inflating or starting an activity then has no context, and a banner thread
		// started then would outlive the view.
		if (getActivity() == null || getView() == null) {
			return;
		}
		// Pages are rebuilt from scratch on each slide reply.
		views.clear();
		// Both dot kinds are 30 by 32 px; only the non-first dots get a 10 px left margin, so the
		// first dot sits flush.
		LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(
				30, 32);
		normalParams.setMargins(10, 0, 0, 0);
		LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(
				30, 32);
		// With no slides, no pages are built and no banner thread starts.
		if (advList == null || (advList != null && advList.size() <= 0)) {
			return;
		}
		for (int i = 0; i < advList.size(); i++) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.picviewpage_item, null);
			View dot = new View(getActivity());
			if (i == 0) {
				dot.setLayoutParams(selectedParams);
				dot.setBackgroundResource(R.mipmap.img_dot_pressed);
			} else {
				dot.setLayoutParams(normalParams);
				dot.setBackgroundResource(R.mipmap.img_dot_normal);
			}
			// imageSign is reassigned on each pass, and the loader is handed the current page's
			// image view before the next pass.
			imageSign = (ImageView) view.findViewById(R.id.health_head_item_img);
			TextView nameTV = (TextView) view
					.findViewById(R.id.health_head_item_tv);
			nameTV.setText(advList.get(i).title);
			views.add(view);
			all_dot.addView(dot);
			// The image loads asynchronously; for an empty URI or a failed load, options show the
			// placeholder image.
			MyApplication.getInstance().imageLoader.displayImage(
					advList.get(i).file_path, imageSign, options);
		}

		ViewPagerAdapter adapter = new ViewPagerAdapter(views, advList);
		viewPager.setAdapter(adapter);
		MyPageChangeListener pageChangeListener = new MyPageChangeListener(
				all_dot, adapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setOnSingleTouchListener(new PicViewPager.OnSingleTouchListener() {
			public void onSingleTouch() {
				// The current item index is used directly into advList, which holds because pages
				// were built in advList order. Slides without a news_id do nothing on tap.
				int index = viewPager.getCurrentItem();
				SlideModel model = advList.get(index);
				if (model != null && !TextUtils.isEmpty(model.news_id)) {
					Intent intent = new Intent(getActivity(),
							DetailsActivity.class);
					intent.putExtra("article_id", model.news_id);
					startActivity(intent);
				}
			}
		});// 轮播图Item点击调用监听器
		viewPager.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(final View v, final MotionEvent event) {
				// Down and move pause the auto-advance; up and any other action resume it.
				// Returning false leaves the touch to the pager's own handling.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isContinue = false;
					break;
				case MotionEvent.ACTION_MOVE:

					isContinue = false;
					break;
				case MotionEvent.ACTION_UP:
					isContinue = true;
					break;
				default:
					isContinue = true;
					break;
				}
				return false;
			}
		});
		// While isContinue is true, it posts the current index to viewHandler, then advances the
		// index and sleeps 5 seconds. The page change runs on viewHandler's looper thread. The
		// loop ends once this is no longer mThread, which onDestroyView clears.
		mThread = new Thread(new Runnable() {
			public void run() {
				while (mThread == Thread.currentThread()) {
					if (isContinue) {
						viewHandler.sendEmptyMessage(what.get());
						whatOption();
					}
				}
			}
		});
		mThread.start();
	}// 设置轮播图及其Item中数据

	/**
	 * Advances the index with wrap-around. With 3 views, 2 becomes 3, which is above 2, so 3 drops
	 * back to 0. It then sleeps 5 s; an interrupt only cuts the sleep short.
	 */
	private void whatOption() {
		what.incrementAndGet();
		if (what.get() > views.size() - 1)
			what.getAndAdd(-views.size());
		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
		}
	}// 轮播图延时行为

	/**
	 * Written by the touch listener on the UI thread and read by the banner thread, hence
	 * volatile.
	 */
	private volatile boolean isContinue = true;// 轮播图延时行为判断
	/**
	 * Volatile so that the banner thread sees onDestroyView clearing it.
	 */
	private volatile Thread mThread;// 轮播图线程

	/**
	 * msg.what carries the page index to show, not a message type.
	 */
	private final Handler viewHandler = new Handler() {
		public void handleMessage(Message msg) {
			viewPager.setCurrentItem(msg.what);
			super.handleMessage(msg);
		}
	};

	static class getArtHandler extends Handler {
		private WeakReference<CateFragment> fragmentRef;

		public getArtHandler(CateFragment fragment) {
			fragmentRef = new WeakReference<CateFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference lets a late reply find the fragment gone. Progress is dismissed
			// before that check, so it closes either way.
			CateFragment fragment = fragmentRef.get();
			util.dismissProgress();
			if (fragment == null) {
				return;
			}
			// Ends the pull animation whatever the outcome.
			fragment.mScroll.onRefreshComplete();
			// Only what 10012 is read as a list reply, taken from the "data" entry of the bundle.
			if (msg.what == 10012) {
				ArrayList<ArtModel> arrayList = (ArrayList<ArtModel>) msg
						.getData().get("data");
				fragment.setArtDate(arrayList);
			} else {
				String errString = (String) msg.obj;
				// A failed later page is asked again by the next pull-up.
				if (fragment.page > 1) fragment.page--;
				// Passing null takes setArtDate's empty branch.
				fragment.setArtDate(null);
			}
			super.handleMessage(msg);
		}
	};

	static class getslideHandler extends Handler {

		private WeakReference<CateFragment> fragmentRef;

		public getslideHandler(CateFragment fragment) {
			fragmentRef = new WeakReference<CateFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The slide reply replaces advList and builds the banner; any other code leaves the
			// banner as it was.
			CateFragment fragment = fragmentRef.get();
			util.dismissProgress();
			if (fragment == null) {
				return;
			}
			if (msg.what == 10012) {
				ArrayList<SlideModel> arrayList = (ArrayList<SlideModel>) msg
						.getData().get("data");
				fragment.advList = arrayList;
				fragment.initPhotos();
			} else {
				String errString = (String) msg.obj;
			}
			super.handleMessage(msg);
		}
	}
}
