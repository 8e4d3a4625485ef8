/*
 * Builds the home screen: a tab bar of categories taken from the brand list, a paged article list
 * inside a pull-to-refresh scroll view, a second pull-to-refresh list used for the last two tabs,
 * an auto-advancing image banner, an embedded web page with a JavaScript bridge, and a location
 * fix saved to preferences. Network calls go through Core with small static Handler subclasses
 * that hold the fragment weakly, dismiss the progress dialog, and pass results to setTabsTabs,
 * setArtDate, initData or initPhotos. The shared fields page, mCategoryId and mList drive both
 * lists, so page is reset to 1 before a first request and stepped back after a failed later page.
 * The banner is advanced by a background thread that posts page indexes to viewHandler every five
 * seconds until mThread is cleared.
 */
package com.fenrinor.dianju.frangment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.MainActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.WebViewActivity;
import com.fenrinor.dianju.adapter.InfoAdapter;
import com.fenrinor.dianju.adapter.TabAdapter;
import com.fenrinor.dianju.adapter.ViewPagerAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.model.BrandModel;
import com.fenrinor.dianju.model.SlideModel;
import com.fenrinor.dianju.ui.DetailsActivity;
import com.fenrinor.dianju.ui.SearchActivity;
import com.fenrinor.dianju.utils.Constant;
import com.fenrinor.dianju.utils.PreferenceUtils;
import com.fenrinor.dianju.utils.clearcookie;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyPageChangeListener;
import com.fenrinor.dianju.view.PicViewPager;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Also acts as the location listener; setlocation registers this fragment on the location client,
 * and onLocationChanged receives its updates.
 */
public class HomePageFragment extends Fragment implements AMapLocationListener {
    /**
     * Non-fixed brands in arrival order, one per tab; the last two entries are treated specially
     * by updateTabs and the group-buy list listeners, which switch to a separate list for them.
     */
    private List<BrandModel> mData = new ArrayList<BrandModel>();
    private LinearLayout mLinearLayout, mLinear;
    private TabAdapter mTabAdapter;
    private Core mCore;
    private PullToRefreshScrollView mScroll;
    private ScrollView scrollView;
    private TextView mNodateTv;
    private ListView mListView;
    private View tuangou;
    private String mCategoryId;
    private InfoAdapter adapter;
    private InfoAdapter adapter2;
    private TextView mNoDataTv;
    private TextView searchTv;
    private ImageView mLineImg;
    /**
     * Static handle set in onCreateView, so it refers to whichever instance most recently created
     * its view.
     */
    public static HomePageFragment mContext;
    /**
     * Single article list shared by adapter and adapter2; whichever list is visible appends to it,
     * and tab switches clear it before a new first page.
     */
    private List<ArtModel> mList = new ArrayList<ArtModel>();
    /**
     * One-based page number shared by the scroll-view list and the group-buy list; incremented
     * before a pull-up request and decremented again by the handlers when that request fails.
     */
    private int page = 1;
    private List<SlideModel> advList = new ArrayList<SlideModel>();
    private List<View> views = new ArrayList<View>();
    private ImageView imageSign;
    private LinearLayout all_dot;
    /**
     * Index of the banner page to show next; replaced with a new counter at zero each time
     * initPhotos rebuilds the banner.
     */
    private AtomicInteger what;
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_viewpage_img)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.mipmap.bg_viewpage_img).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    /**
     * The banner loop keeps running only while this field still holds its own thread, so assigning
     * null or a different thread ends it; volatile so the loop sees the change.
     */
    private volatile Thread mThread;
    /**
     * Written by the touch listener on the UI thread and read by the banner thread; volatile so
     * the pause takes effect without other synchronization.
     */
    private volatile boolean isContinue = true;
    private PullToRefreshListView listView;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private PicViewPager viewPager;
    private WebView webview;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is returned without attaching it to container; the fragment manager
        // adds it.
        View view = inflater.inflate(R.layout.fragment_home_page, null);
        mContext = this;
        // The init calls run before any request, because the response handlers use mCore, the
        // adapters and the views they set up.
        initviews(view);
        initviews2(view);
        initview(view);
        // The brand response fills mData and then setTabsTabs selects the first tab and loads its
        // articles.
        mCore.getBrandList(new getBrandHandler(this));
        mCore.getSlideList(new getslideHandler(this));
        setListener();
        return view;
    }

    /**
     * Configures the embedded WebView and loads the portal page into it.
     */
    private void initview(View view) {
        webview = (WebView) view.findViewById(R.id.webview);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.setWebChromeClient(new WebChromeClient());
        webview.setWebViewClient(new WebViewClient());
        webview.getSettings().setDefaultTextEncodingName("UTF-8");
        webview.getSettings().setBlockNetworkImage(false);

        webview.getSettings().setDomStorageEnabled(true);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webview.getSettings().supportMultipleWindows();
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setLoadsImagesAutomatically(true);
        // Page script reaches AndroidtoJs under the name "test", so it can call test.more(...) and
        // test.tiaozhuan(url).
        webview.addJavascriptInterface(new AndroidtoJs(), "test");

        // setMixedContentMode exists only from API 21, so older devices skip this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= 19) {
            webview.loadUrl("http://www.app-portal.example/dist_wap/pages/webview.html");
        } else {
            webview.loadUrl("http://www.app-portal.example/dist_wap/pages/webview.html");
        }

    }

    /**
     * Public entry for other screens to return the article scroll view to its top.
     */
    public void Scrollto() {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Every resume reloads page 1 of the current category and the slides; before the brand list
     * has arrived mCategoryId is still null and is passed as is.
     */
    @Override
    public void onResume() {
        super.onResume();
        page = 1;
        util.showProgress();
        mCore.searchArtList(page, mCategoryId, "", "", "10", new getArtHandler(this));
        mCore.getSlideList(new getslideHandler(this));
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
     * Both brand lists are cleared first because getBrandHandler only appends, so refetching
     * without clearing would add every brand a second time; mCategoryId is kept, so setTabsTabs
     * redraws the tabs but does not reload articles.
     */
    public void onRefresh() {
        mData.clear();
        Constant.modelList.clear();
        mCore.getBrandList(new getBrandHandler(this));
        mCore.getSlideList(new getslideHandler(this));
        scrollView.scrollTo(0, 0);
    }

    /**
     * Does nothing while mData is empty; otherwise redraws the tabs and, only when no category is
     * chosen yet, selects the first brand and requests its first page. Example: brands A (fixed
     * "1"), B, C give mData [B, C], so B's brand_id becomes the category.
     */
    public void setTabsTabs() {
        if (mData.size() > 0) {
            mTabAdapter.setData(mData);
            updateTabs();
            if (TextUtils.isEmpty(mCategoryId)) {
                mCategoryId = mData.get(0).brand_id;
                mTabAdapter.setSelectId(mCategoryId);
                updateTabs();
                page = 1;
                util.showProgress();
                mCore.searchArtList(page, mCategoryId, "", "", "10", new getArtHandler(this));
            }
        }
    }

    // Bridge exposed to the page's JavaScript as "test"
    public class AndroidtoJs {
        /**
         * Notifies the host screen through a broadcast whose action and extra are fixed strings;
         * receivers registered for that action decide what happens next.
         */
        @JavascriptInterface
        public void more(String url) {
            Intent mIntent = new Intent();
            mIntent.setAction("zhujiemian");
            mIntent.putExtra("zhujiemian", "shouye");
            getActivity().sendBroadcast(mIntent);

        }

        @JavascriptInterface
        public void tiaozhuan(String url) {
            Intent mIntent = new Intent(getActivity(), WebViewActivity.class);
            mIntent.putExtra("url", url);
            startActivity(mIntent);

        }

    }

    private void initviews(View view) {
        // Core is a shared instance, and the tab and article adapters are built on the same mData
        // and mList lists this fragment fills.
        mCore = Core.getInstance();
        mTabAdapter = new TabAdapter(getActivity(), mData);
        mLinearLayout = (LinearLayout) view.findViewById(R.id.tab_container);
        searchTv = (TextView) view.findViewById(R.id.homepage_keyword_ed);
        searchTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
        adapter = new InfoAdapter(getActivity(), mList);
        mLinear = (LinearLayout) view.findViewById(R.id.zixun_ll);
        mLinear.setFocusable(true);
        mLinear.setFocusableInTouchMode(true);
        mLinear.requestFocus();
        mScroll = (PullToRefreshScrollView) view.findViewById(R.id.zixun_myScroll);
        scrollView = mScroll.getRefreshableView();
        // Only pulling from the bottom is enabled; it loads the next page, and the pull-down
        // callback in setListener is empty.
        mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
        mNodateTv = (TextView) view.findViewById(R.id.no_date_tv);
        tuangou = view.findViewById(R.id.tuangou);
        mListView = (ListView) view.findViewById(R.id.zixun_list);
        mListView.setAdapter(adapter);
        mLineImg = (ImageView) view.findViewById(R.id.cate_line_img);
        viewPager = (PicViewPager) view.findViewById(R.id.vp);
        all_dot = (LinearLayout) view.findViewById(R.id.information_select_dot);
        // Starts location at once when permission is already held; otherwise the permission result
        // starts it.
        checkLocationPermission();
    }

    private void setListener() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The article comes from the row view's tag under the key
                // R.layout.info_item_layout, not from the position argument.
                ArtModel data = (ArtModel) view.getTag(R.layout.info_item_layout);
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("article_id", data.news_id);
                startActivity(intent);
                Log.e("ffffffff", "ffffff");
            }
        });

        mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is raised before the request; if it fails, getArtHandler lowers it again so
                // the same page is asked for next time.
                page++;
                util.showProgress();
                mCore.searchArtList(page, mCategoryId, "", "", "10", new getArtHandler(HomePageFragment.this));
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The banner loop rechecks mThread only after its five-second wait, so it exits within one
     * interval after this.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // ends the banner thread; the next view's slides start a new one
        mThread = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView's cache and cookies are cleared through the clearcookie helper before
        // location updates are shut down.
        clearcookie.clearcache(webview);
        stopLocation();
    }

    /**
     * Rebuilds every tab view from mTabAdapter and tags each with its brand_id; a click selects
     * that id, redraws the tabs to show the selection, then loads data. Example with five brands:
     * index 3 (size-2) shows the group-buy list and queries category "1" with 20 per page, index 4
     * queries category "2", and indexes 0–2 show the scroll list with 10 per page. It relies on
     * mData holding at least two entries when a tab is clicked.
     */
    private void updateTabs() {
        mLinearLayout.removeAllViews();
        int numTab = mTabAdapter.getCount();
        for (int i = 0; i < numTab; i++) {
            View vi = mTabAdapter.getView(i, null, mLinearLayout);
            vi.setTag(mData.get(i).brand_id);
            vi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String id = (String) v.getTag();
                    mCategoryId = id;
                    mTabAdapter.setSelectId(mCategoryId);
                    updateTabs();
                    if(mCategoryId.equals(mData.get(mData.size()-2).brand_id)){
                        mScroll.setVisibility(View.GONE);
                        tuangou.setVisibility(View.VISIBLE);
                        page=1;
                        // mList is cleared here because initData only appends, unlike setArtDate,
                        // which clears on page 1 itself.
                        mList.clear();
                        util.showProgress();
                        mCore.searchArtList(page, "1", "", "", "20", new getArtHandler2(HomePageFragment.this));
                    } else if(mCategoryId.equals(mData.get(mData.size()-1).brand_id)){
                        mScroll.setVisibility(View.GONE);
                        tuangou.setVisibility(View.VISIBLE);
                        page=1;
                        mList.clear();
                        util.showProgress();
                        mCore.searchArtList(page, "2", "", "", "20", new getArtHandler3(HomePageFragment.this));
                    }else {
                        mScroll.setVisibility(View.VISIBLE);
                        tuangou.setVisibility(View.GONE);
                        // No clearing is needed on this path; setArtDate empties mList when page 1
                        // returns data.
                        page = 1;
                        util.showProgress();
                        mCore.searchArtList(page, mCategoryId, "", "", "10", new getArtHandler(HomePageFragment.this));
                    }
                }
            });
            mLinearLayout.addView(vi);
        }
    }

    /**
     * Selects category "21" directly and requests its first page and the slides; unlike the tab
     * clicks, this path shows no progress dialog.
     */
    public void jump() {
        mCategoryId = "21";
        mTabAdapter.setSelectId(mCategoryId);
        mTabAdapter.notifyDataSetChanged();
        page = 1;
        mCore.searchArtList(page, mCategoryId, "", "", "10", new getArtHandler(this));
        mCore.getSlideList(new getslideHandler(this));
    }

    /**
     * Sets the same loading text on both the header and footer loading layouts of mScroll.
     */
    private void init() {
        ILoadingLayout startLabels = mScroll
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在努力加载中...");
        startLabels.setRefreshingLabel("正在努力加载中...");
        startLabels.setReleaseLabel("正在努力加载中...");
        ILoadingLayout endLabels = mScroll.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在努力加载中...");
        endLabels.setRefreshingLabel("正在努力加载中...");
        endLabels.setReleaseLabel("正在努力加载中...");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getArguments();
    }


    /**
     * Created on the UI thread, so handleMessage runs on the main looper; the weak reference lets
     * a late response arrive after the fragment is gone without keeping it in memory.
     */
    static class getBrandHandler extends Handler {
        private WeakReference<HomePageFragment> fragmentRef;

        public getBrandHandler(HomePageFragment fragment) {
            fragmentRef = new WeakReference<HomePageFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            HomePageFragment fragment = fragmentRef.get();
            // The dialog is dismissed before the null check so it closes even when the fragment no
            // longer exists.
            util.dismissProgress();
            if (fragment == null) {
                return;
            }
            // Only msg.what 10012 reads the list from the Bundle's "data" entry; any other value
            // takes the error branch and the tabs stay as they were.
            if (msg.what == 10012) {
                ArrayList<BrandModel> datas = (ArrayList<BrandModel>) msg.getData().get("data");
                if (datas != null && datas.size() > 0) {
                    for (int i = 0; i < datas.size(); i++) {
                        BrandModel data = datas.get(i);
                        // fixed brands go to the shared list instead of the tab bar
                        if ("1".equals(data.fixed)) {
                            Constant.modelList.add(data);
                        } else {
                            fragment.mData.add(data);
                        }
                    }

                }
                // Runs even when no brands arrived; setTabsTabs then does nothing. The activity's
                // setText is reached through its static reference after Constant.modelList has
                // been filled.
                fragment.setTabsTabs();
                MainActivity.mContex.setText();
            } else {
                String errormsg = (String) msg.obj;
            }

            super.handleMessage(msg);
        }
    }


    /**
     * Merges one page into mList. Example: page 1 with 10 items clears and refills the list and
     * keeps pull-up on; page 2 with 4 items appends to 14 rows and disables pull-up, since fewer
     * than 10 marks the last page. A null list (failure) keeps the current rows, and an empty
     * page-1 list clears them.
     */
    public void setArtDate(List<ArtModel> dates) {
        Log.e("tttttt", "setArtDate" + (dates == null ? 0 : dates.size()));
        if (dates != null && dates.size() > 0) {
            if (page == 1) {
                mList.clear();
            }
            mList.addAll(dates);
            if (mList.size() > 0) {
                adapter.setData(mList);
                adapter.notifyDataSetChanged();
                mLineImg.setVisibility(View.VISIBLE);
            } else {
                mLineImg.setVisibility(View.GONE);
            }
            mNodateTv.setVisibility(View.GONE);
            // The threshold 10 matches the page size passed to searchArtList on this list's paths.
            if (dates.size() < 10) {
                mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            // an empty first page: the category has no articles
            if (page == 1 && dates != null) {
                mList.clear();
                adapter.notifyDataSetChanged();
            }
            // The empty label appears only when no rows remain, so a failed later page leaves the
            // rows already shown.
            if (mList.size() == 0) {
                mNodateTv.setVisibility(View.VISIBLE);
                mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
            }

        }
    }

    static class getArtHandler extends Handler {
        private WeakReference<HomePageFragment> fragmentRef;

        public getArtHandler(HomePageFragment fragment) {
            fragmentRef = new WeakReference<HomePageFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            HomePageFragment fragment = fragmentRef.get();
            util.dismissProgress();
            if (fragment == null) {
                return;
            }
            // The pull-up spinner is stopped before either outcome is handled.
            fragment.mScroll.onRefreshComplete();
            if (msg.what == 10012) {
                ArrayList<ArtModel> datas = (ArrayList<ArtModel>) msg.getData().get("data");
                fragment.setArtDate(datas);
            } else {
                String errormsg = (String) msg.obj;
                // a failed page is asked again by the next pull-up
                if (fragment.page > 1) fragment.page--;
                // Passing null keeps the current rows and only shows the empty label when mList is
                // empty.
                fragment.setArtDate(null);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Replaces advList with the response and rebuilds the banner; a null list leaves the banner
     * with no pages or dots.
     */
    static class getslideHandler extends Handler {
        private WeakReference<HomePageFragment> fragmentRef;

        public getslideHandler(HomePageFragment fragment) {
            fragmentRef = new WeakReference<HomePageFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            HomePageFragment fragment = fragmentRef.get();
            util.dismissProgress();
            if (fragment == null) {
                return;
            }
            if (msg.what == 10012) {
                ArrayList<SlideModel> datas = (ArrayList<SlideModel>) msg.getData().get("data");
                fragment.advList = datas;
                fragment.initPhotos();
            } else {
                String errormsg = (String) msg.obj;
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Same flow as getArtHandler2 for the category "2" list, except that the error message is not
     * shown.
     */
    static class getArtHandler3 extends Handler {
        private WeakReference<HomePageFragment> fragmentRef;

        public getArtHandler3(HomePageFragment fragment) {
            fragmentRef = new WeakReference<HomePageFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            HomePageFragment fragment = fragmentRef.get();
            util.dismissProgress();
            if (fragment == null) {
                return;
            }
            // Stops the spinner of the group-buy list, not of mScroll.
            fragment.listView.onRefreshComplete();
            if (msg.what == 10012) {
                ArrayList<ArtModel> datas = (ArrayList<ArtModel>) msg.getData().get("data");
                fragment.initData(datas);
            } else {
                String errormsg = (String) msg.obj;
                if (fragment.page > 1) fragment.page--;
                fragment.initData(null);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Handles pages of the category "1" list for initData, showing the server's error message as a
     * toast on failure.
     */
    static class getArtHandler2 extends Handler {
        private WeakReference<HomePageFragment> fragmentRef;

        public getArtHandler2(HomePageFragment fragment) {
            fragmentRef = new WeakReference<HomePageFragment>(fragment);
        }

        public void handleMessage(Message msg) {
            HomePageFragment fragment = fragmentRef.get();
            util.dismissProgress();
            if (fragment == null) {
                return;
            }
            fragment.listView.onRefreshComplete();
            if (msg.what == 10012) {
                ArrayList<ArtModel> datas = (ArrayList<ArtModel>) msg.getData().get("data");
                fragment.initData(datas);
            } else {
                String errormsg = (String) msg.obj;
                util.showToast(errormsg);
                if (fragment.page > 1) fragment.page--;
                fragment.initData(null);
            }

            super.handleMessage(msg);
        }
    }

    /**
     * Returns early when the fragment is detached or its view is gone, since a slide response can
     * arrive after onDestroyView.
     */
    private void initPhotos() {
        if (getActivity() == null || getView() == null) {
            return;
        }
        // The index restarts at zero and old pages and dots are removed so a rebuild never mixes
        // in pages from an earlier slide list.
        what = new AtomicInteger(0);
        views.clear();
        all_dot.removeAllViews();
        // Sizes are in pixels: every dot is 30×32, and all but the first get a 10-pixel left
        // margin.
        LinearLayout.LayoutParams normalParams = new LinearLayout.LayoutParams(30, 32);
        normalParams.setMargins(10, 0, 0, 0);
        LinearLayout.LayoutParams selectedParams = new LinearLayout.LayoutParams(30, 32);
        if (advList != null && advList.size() > 0) {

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

                // imageSign is overwritten on each pass; each image is loaded into the ImageView
                // of its own page view.
                imageSign = (ImageView) view.findViewById(R.id.health_head_item_img);
                TextView titleSign = (TextView) view.findViewById(R.id.health_head_item_tv);
                titleSign.setText(advList.get(i).title);

                views.add(view);
                all_dot.addView(dot);
                // options shows the placeholder for an empty address or a failed load and caches
                // images in memory and on disk.
                MyApplication.getInstance().imageLoader.displayImage(advList.get(i).file_path, imageSign, options);
            }

            final ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views, advList);
            viewPager.setAdapter(viewPagerAdapter);
            // Page changes are reported to MyPageChangeListener together with the dot row and the
            // adapter.
            MyPageChangeListener pageChangeListener = new MyPageChangeListener(all_dot, viewPagerAdapter);
            viewPager.setOnPageChangeListener(pageChangeListener);
            viewPager.setOnSingleTouchListener(new PicViewPager.OnSingleTouchListener() {
                @Override
                public void onSingleTouch() {
                    // The pager's current position is used directly as an index into advList.
                    int curItem = viewPager.getCurrentItem();
                    SlideModel item = advList.get(curItem);
                    // Slides without a news_id do nothing when tapped.
                    if (item != null && !TextUtils.isEmpty(item.news_id)) {
                        Intent intent = new Intent(getActivity(), DetailsActivity.class);
                        intent.putExtra("article_id", item.news_id);
                        startActivity(intent);
                    }

                }
            });

            // pause auto-scrolling while the user is touching the banner
            viewPager.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // DOWN and MOVE pause the banner; UP, CANCEL and every other action resume it.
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

                        case MotionEvent.ACTION_CANCEL:
                            isContinue = true;
                            break;

                        default:
                            isContinue = true;
                            break;
                    }
                    // Returning false leaves the event to the pager, so swiping and the
                    // single-touch listener still work.
                    return false;
                }
            });

            // background loop that advances the banner page while this view lives
            if (mThread == null) {
                // Only one loop thread exists at a time; a later rebuild reuses it, and because it
                // reads the what field on each pass, it picks up the new counter.
                mThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The identity check is what lets onDestroyView stop the loop by setting
                        // mThread to null.
                        while (mThread == Thread.currentThread()) {
                            if (isContinue) {
                                // The page index travels as the message's what value, and
                                // viewHandler applies it on the main thread.
                                viewHandler.sendEmptyMessage(what.get());
                                whatOption();
                            }
                        }

                    }
                });
                mThread.start();
            }

        }
    }

    // moves to the next banner index, wrapping around, then waits five seconds
    private void whatOption() {
        what.incrementAndGet();
        // Wraps past the last page. Example with 3 pages: what goes 0→1→2→3, and since 3 > 2 it is
        // lowered by 3 back to 0.
        if (what.get() > views.size() - 1) {
            what.getAndAdd(-views.size());
        }
        // An interrupt only cuts the wait short; the loop carries on.
        try {
            Thread.sleep(5000);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Built when the fragment is constructed on the main thread, so setCurrentItem runs there;
     * msg.what carries the page index.
     */
    private final Handler viewHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            viewPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };

    /**
     * Runtime permissions apply only above API 22; coarse and fine location are requested
     * separately with codes 11 and 22, and only an already granted fine location starts updates
     * right away.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            int permission = ContextCompat.checkSelfPermission(MyApplication.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 11);
            }
            int permission2 = ContextCompat.checkSelfPermission(MyApplication.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (permission2 != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 22);
                Toast.makeText(getActivity(), "请打开定位权限!", Toast.LENGTH_SHORT).show();
            } else {
                setlocation();
            }
        } else {
            setlocation();
        }
    }

    /**
     * Reads only the first result of whichever request finished, whatever its code, so a grant for
     * either permission starts location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setlocation();
        }
    }

    /**
     * High-accuracy, continuous updates every 3000 ms with address lookup and mock locations
     * disabled; onLocationChanged stops the client after the first successful fix.
     */
    private void setlocation() {
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(this);
        mLocationClient.startAssistantLocation();
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);

        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(3000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // An error code of 0 marks a usable fix; any other code is logged and updates continue
        // until one succeeds.
        if (amapLocation != null) {
            if (amapLocation.getErrorCode() == 0) {
                double latitude = amapLocation.getLatitude();
                amapLocation.getLocationType();
                // Latitude and longitude are stored as decimal strings through PreferenceUtils
                // under the keys "latitude" and "longitude".
                PreferenceUtils.setlng(getActivity(), "latitude", latitude + "");
                double longitude = amapLocation.getLongitude();
                PreferenceUtils.setlog(getActivity(), "longitude", longitude + "");
                amapLocation.getAccuracy();
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);
                amapLocation.getAddress();
                amapLocation.getCountry();
                amapLocation.getProvince();
                amapLocation.getCity();
                amapLocation.getDistrict();
                amapLocation.getStreet();
                amapLocation.getStreetNum();
                amapLocation.getCityCode();
                amapLocation.getAdCode();
                // Stopping after the first good fix turns the continuous mode into a single stored
                // reading.
                stopLocation();
            } else {
                Log.e("AmapError", "location Error, ErrCode:"
                        + amapLocation.getErrorCode() + ", errInfo:"
                        + amapLocation.getErrorInfo());
            }
        }
    }

    /**
     * Can be called more than once: after the first call the client is null, so later calls only
     * reassign null. Both onLocationChanged and onDestroy use it.
     */
    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    /**
     * Appends one page to mList for the group-buy list; callers clear mList before page 1.
     * Example: 20 items keep pull-up on; a later 7 items make 27 rows and disable it, since fewer
     * than 20 marks the last page.
     */
    private void initData(List<ArtModel> dates) {
        if (dates != null && dates.size() > 0) {
            mList.addAll(dates);
            if (mList.size() > 0) {
                adapter2.setData(mList);
                adapter2.notifyDataSetChanged();

            }
            mNoDataTv.setVisibility(View.GONE);
            if (dates.size() < 20) {
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        } else {
            // A failed or empty page shows the empty label only when mList has no rows.
            if (mList.size() == 0) {
                mNoDataTv.setVisibility(View.VISIBLE);
                listView.setMode(PullToRefreshBase.Mode.DISABLED);

            }

        }
    }


    /**
     * Sets up the second list, used for the last two tabs, on the same mList as the scroll-view
     * adapter.
     */
    private void initviews2(View view) {
        mCore = Core.getInstance();
        adapter2 = new InfoAdapter(getActivity(), mList);
        TextView searchEd = (TextView) view.findViewById(R.id.homepage_keyword_ed);
        listView = (PullToRefreshListView) view.findViewById(R.id.listview_groupbuy);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
        listView.setAdapter(adapter2);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArtModel data = (ArtModel) view.getTag(R.layout.info_item_layout);
                Intent intent = new Intent(getActivity(), DetailsActivity.class);
                intent.putExtra("article_id", data.news_id);
                startActivity(intent);
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts at page 1 with an empty list.
                page = 1;
                mList.clear();
                util.showProgress();
                // The selected tab picks the fixed category queried: the second-to-last brand maps
                // to "1" and the last to "2"; for any other tab no request is sent.
                if (mCategoryId.equals(mData.get(mData.size() - 2).brand_id)) {
                    mCore.searchArtList(page, "1", "", "", "20", new getArtHandler2(HomePageFragment.this));
                } else if (mCategoryId.equals(mData.get(mData.size() - 1).brand_id)) {
                    mCore.searchArtList(page, "2", "", "", "20", new getArtHandler3(HomePageFragment.this));
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                page++;
                util.showProgress();
                if (mCategoryId.equals(mData.get(mData.size() - 2).brand_id)) {
                    mCore.searchArtList(page, "1", "", "", "20", new getArtHandler2(HomePageFragment.this));
                } else if (mCategoryId.equals(mData.get(mData.size() - 1).brand_id)) {
                    mCore.searchArtList(page, "2", "", "", "20", new getArtHandler3(HomePageFragment.this));
                }
            }
        });
        // Looks up the same view id as mNodateTv, so both lists share one empty-state label.
        mNoDataTv = (TextView) view.findViewById(R.id.no_date_tv);
    }
}
