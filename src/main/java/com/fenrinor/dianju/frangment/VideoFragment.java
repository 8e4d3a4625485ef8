/*
 * Shows a paged, searchable list of videos and lifts the first item of the first page out as a
 * cover at the top; tapping the cover or a row opens PlayViewActivity. Search, pull-up loading and
 * onRefresh all call Core.getVideoList with the shared page, page_size and keyword. Each call gets
 * its own getVideoHandler, which hands the reply to setArtDate. setArtDate appends to mList, sets
 * the cover and turns pull-up loading on or off. Search and onRefresh set page to 1 and clear
 * mList before asking, while pull-up raises page first.
 */
package com.fenrinor.dianju.frangment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.VideoAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.ArtModel;
import com.fenrinor.dianju.ui.PlayViewActivity;
import com.fenrinor.dianju.utils.util;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment {

    private LinearLayout mLinear; // 获取焦点

    /**
     * Pull-to-refresh wrapper. scrollView below is its inner ScrollView, which Scrollto and
     * onRefresh scroll; it stays null until onCreateView has run.
     */
    private PullToRefreshScrollView mScroll;

    private ScrollView scrollView;
    // video

    private ListView listView;

    private FrameLayout topLayout;
    private ImageView topImg;
    private TextView topTv;
    /**
     * Rows loaded so far across pages, without the cover item. The same list is given to the
     * adapter at construction and again through setData.
     */
    private List<ArtModel> mList = new ArrayList<ArtModel>();
    private VideoAdapter adapter;

    //空的
    private TextView mNoDateTv;
    /**
     * Pages count from 1. page_size is also the end-of-data test in setArtDate: a reply shorter
     * than 20 items disables pull-up.
     */
    private int page = 1;
    private int page_size = 20;

    /**
     * Used only for the cover image in setArtDate, cached both in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            //图片地址为空时显示的图片
            .showImageForEmptyUri(R.mipmap.bg_viewpage_img)
            //没下载到图片时显示的图片
            .showImageOnFail(R.mipmap.bg_viewpage_img).cacheInMemory(true)
            .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    //搜索
    private EditText keyWordEd;
    /**
     * Null until the first search action. Pull-up and onRefresh reuse the last keyword, so later
     * pages stay filtered by it.
     */
    private String keyword;

    //封面信息
    private ArtModel model;
    private Core mCore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewLayout = inflater.inflate(R.layout.fragment_video, null);
        initviews(viewLayout);
        return viewLayout;
    }

    /**
     * mScroll must be looked up before init(), because init reads its loading layouts.
     */
    private void initviews(View viewLayout) {
        adapter = new VideoAdapter(getActivity(),mList);
        mCore = Core.getInstance();
        mLinear = (LinearLayout) viewLayout.findViewById(R.id.zixun_ll);
        mLinear.setFocusable(true);
        mLinear.setFocusableInTouchMode(true);
        // Focus goes to the container, so keyWordEd does not hold focus when the view opens.
        mLinear.requestFocus();
        mScroll = (PullToRefreshScrollView) viewLayout.findViewById(R.id.zixun_myScroll);
        scrollView = mScroll.getRefreshableView();
        // Only pull-up loading is used. The pull-down callback below is empty, and the mode is
        // only ever PULL_FROM_END or DISABLED.
        mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        init();

        topLayout = (FrameLayout) viewLayout.findViewById(R.id.video_top_layout);
        keyWordEd = (EditText)viewLayout.findViewById(R.id.homepage_keyword_ed);
        topImg = (ImageView)viewLayout.findViewById(R.id.video_top_img);
        topTv  = (TextView)viewLayout.findViewById(R.id.video_top_tv);
        listView = (ListView) viewLayout.findViewById(R.id.listview);
        listView.setAdapter(adapter);

        init();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the row view's tag under the key R.layout.info_item_layout,
                // not from mList by position.
                ArtModel model = (ArtModel) view.getTag(R.layout.info_item_layout);
                // Wi-Fi plays at once; any other network first asks for confirmation in
                // createNonWifiPlayDialog.
                if(util.isWifi(getContext())){
                    // These four extras match the ones the non-Wi-Fi dialog sends. The cover click
                    // also adds "url".
                    Intent intent = new Intent(getActivity(), PlayViewActivity.class);
                    intent.putExtra("vid",model.v_aliyun_vid);
                    intent.putExtra("news_id",model.news_id);
                    intent.putExtra("title",model.title);
                    intent.putExtra("from",model.video_src);
                    startActivity(intent);
                }else {
                    createNonWifiPlayDialog(model);
                }
            }
        });

        topImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(model == null ) return;
                Intent intent = new Intent(getActivity(), PlayViewActivity.class);
                intent.putExtra("vid",model.v_aliyun_vid);//视频id
                intent.putExtra("news_id",model.news_id);
                intent.putExtra("title",model.title);
                intent.putExtra("from",model.video_src);
                intent.putExtra("url",model.a_cover0);
                startActivity(intent);
            }
        });
        mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // page is raised before the request. The handler lowers it again if the request
                // fails.
                page++;
                util.showProgress();
                mCore.getVideoList(page,page_size,keyword,new getVideoHandler(VideoFragment.this));
            }
        });
        mNoDateTv = (TextView)viewLayout.findViewById(R.id.no_date_tv);
        keyWordEd.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        keyWordEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if(EditorInfo.IME_ACTION_SEARCH == actionId) {
                    // The keyword is trimmed. A search starts again from page 1 on an emptied
                    // list, so the first item of the reply becomes the new cover.
                    keyword = keyWordEd.getText().toString().trim();
                    page = 1;
                    mList.clear();
                    util.showProgress();
                    mCore.getVideoList(page,page_size,keyword,new getVideoHandler(VideoFragment.this));
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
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
     * Sets the same loading text on the start (top) and end (bottom) loading layouts of mScroll.
     */
    private void init() {
        ILoadingLayout startLabels = mScroll.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在努力加载中...");
        startLabels.setRefreshingLabel("正在努力加载中...");
        startLabels.setReleaseLabel("正在努力加载中...");

        ILoadingLayout endLabels = mScroll.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在努力加载中...");
        endLabels.setRefreshingLabel("正在努力加载中...");
        endLabels.setReleaseLabel("正在努力加载中...");
    }

    /**
     * 处理接口返回数据
     * @param data
     */
    public void setArtDate(List<ArtModel> data) {
        // Example: page 1 returns 20 items, so item 0 becomes the cover and 19 rows show; because
        // 20 is not less than 20, pull-up stays on. Page 2 then returns 7 items, so mList holds 26
        // rows and 7 < 20 disables pull-up.
        if(data!=null && data.size() > 0  ) {
            mList.addAll(data);
            // Only a first page gives the cover: its first entry is taken out of what the adapter
            // shows.
            if(page == 1) {
                model = mList.get(0);
                if(!TextUtils.isEmpty(model.v_cover_url))
                    MyApplication.getInstance().imageLoader.displayImage(model.v_cover_url,topImg,options);
                topTv.setText(model.title);
                // On page 1 mList was cleared before the request, so index 0 is the first item of
                // this reply.
                mList.remove(0);
            }
            adapter.setData(mList);
            topLayout.setVisibility(View.VISIBLE);
            mNoDateTv.setVisibility(View.GONE);
            if(data.size() < page_size) {
                mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
        }else {
            // Null or empty data leaves an already loaded list as it is. The no-data text shows
            // only when nothing at all is loaded.
            if(mList.size() == 0) {
                adapter.notifyDataSetChanged();
                topLayout.setVisibility(View.GONE);
                mNoDateTv.setVisibility(View.VISIBLE);
                mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * Static, and holds the fragment only weakly, so a pending reply does not keep the fragment
     * reachable.
     */
    static class getVideoHandler extends Handler {
        private WeakReference<VideoFragment> fragmentRef;
        public getVideoHandler(VideoFragment ref) {
            fragmentRef = new WeakReference<VideoFragment>(ref);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoFragment ref = fragmentRef.get();
            // The progress indicator is dismissed before the null check, so it closes even when
            // the fragment is gone.
            util.dismissProgress();
            if(ref == null) return;
            // Ends the pull-up animation whatever the outcome.
            ref.mScroll.onRefreshComplete();
            // Only messages whose what is 10012 carry a list, read from the bundle's "data" entry.
            // Any other what takes the failure path, with a text in obj.
            if(msg.what == 10012) {
                Bundle bundle = msg.getData();
                List<ArtModel> data = (ArrayList<ArtModel>)bundle.get("data");
                ref.setArtDate(data);
            }else {
                String errormsg = (String)msg.obj;
                // a failed later page is asked again by the next pull-up
                if(ref.page > 1) ref.page--;
                ref.setArtDate(null);
            }
            super.handleMessage(msg);
        }

    }

    //滚动到顶部
    public void Scrollto(){
        // Scrolls the inner ScrollView back to its top.
        scrollView.scrollTo(0,0);
    }

    //刷新
    public void onRefresh(){
        // nothing to show into before the view is created
        if(scrollView == null) return;
        util.showProgress();
        // initviews has set mCore along with the views; this stays as a fallback.
        if(mCore == null) mCore = Core.getInstance();
        // Starts again from page 1 with the current keyword, so the reply sets a fresh cover.
        page = 1;
        mList.clear();
        mCore.getVideoList(page,page_size,keyword,new getVideoHandler(this));

        // Scrolls up at once, without waiting for the reply.
        scrollView.scrollTo(0,0);
    }


    /**
     * Replaced on each call. The buttons dismiss the dialog through this field.
     */
    private Dialog dialog;
    public void createNonWifiPlayDialog(ArtModel video) {
        // Final copy, so the button listeners can read the item.
        final ArtModel tempVideo = video;
        final View dialog_layout = LayoutInflater.from(getActivity()).inflate(R.layout.layout_freeze_dialog, null);
        dialog = new Dialog(getActivity(), R.style.CustomDialog);
        dialog.setContentView(dialog_layout);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        //设置窗口的样式
        window.setWindowAnimations(R.style.mystyle);
        // The width is set after show(), through the window's attributes at the end of this
        // method.
        dialog.show();

        TextView contentTv = (TextView) dialog_layout.findViewById(R.id.freeze_context_tv);
        contentTv.setText("当前为非WIFI环境，继续播放可能会占用您手机本身的流量，是否继续观看？");
        dialog_layout.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Opens the player with the same extras as a Wi-Fi tap, then closes the dialog.
        dialog_layout.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PlayViewActivity.class);
                intent.putExtra("vid",tempVideo.v_aliyun_vid);
                intent.putExtra("news_id",tempVideo.news_id);
                intent.putExtra("title",tempVideo.title);
                intent.putExtra("from",tempVideo.video_src);
                startActivity(intent);
                dialog.dismiss();
            }
        });
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes();
        // 90% of the display width, for example 1080 px gives 972 px.
        p.width = (int) (d.getWidth() * 0.9);
        window.setAttributes(p);
    }

}
