/*
 * Shows one article and its comments. On every resume it sends three separate requests through the
 * shared Core client: a visit record, the article details and page 1 of the comments. Each reply
 * arrives on its own static Handler, which holds the activity weakly and calls back into
 * setArtDetails or intiComment. The details fill the header texts, keyword chips, recommendations
 * and collect icon, and a WebView loads the article body by news id. Comments load 20 per page on
 * pull-up, and posting, replying or liking clears the list and reloads page 1. When the article
 * has a vid, the video plays in place: a play auth is fetched first, then the VOD player is
 * prepared, and a self-reposting Handler message keeps the seek bar and time label current.
 */
package com.fenrinor.dianju.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alivc.player.AliyunErrorCode;
import com.aliyun.vodplayer.media.AliyunPlayAuth;
import com.aliyun.vodplayer.media.AliyunVodPlayer;
import com.aliyun.vodplayer.media.IAliyunVodPlayer;
import com.awen.photo.photopick.controller.PhotoPagerConfig;
import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.MyApplication;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.CommentAdapter;
import com.fenrinor.dianju.adapter.KeyAdapter;
import com.fenrinor.dianju.adapter.RecommendAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.ArtDetailsModel;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.model.RecommendModel;
import com.fenrinor.dianju.model.VideoInfo;
import com.fenrinor.dianju.utils.StringUtil;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Click listeners are registered with this activity and handled in the overridden onClick. Every
 * network call gets a new handler instance bound to this activity.
 */
public class DetailsActivity extends BaseActivity {
    private  ImageView mBackImg;
    private  TextView mTitleTv;
    /**
     * Handed to RecommendAdapter at construction. setArtDetails later replaces the adapter's data
     * with the model's refs rather than filling this list.
     */
    private List<RecommendModel> recommendList = new ArrayList<>();
    /**
     * Holds the comment pages appended across pull-ups. Every reload path clears it and sets page
     * back to 1 before asking for page 1, so the first page is never held twice.
     */
    private List<CommentModel> commentList = new ArrayList<>();
    private ImageView mCollentImg;
    private  ImageView mShareImg,mTitleShareImg;
    /**
     * article_id comes from the launching intent. user_id is read again from LoginManager on every
     * resume, so a login done on another screen is used by later requests.
     */
    private String article_id,user_id;
    /**
     * Collected state of the article. It is seeded from the model's save field in setArtDetails
     * and flipped by collectHandler only after the server accepts a collect or uncollect.
     */
    private boolean IS_COLLENT = false;
    private PullToRefreshScrollView mScroll;
    private ScrollView mScrollView;
    private WebView mWebView;
    private TextView recommendTv ,mDetailsTitleTv,mDetailsTypeTv,mDetailsFromTv,noContentTv;
    private RecommendAdapter recommendadapter;
    private CommentAdapter commentAdapter;
    private MyListView mRecommendListView,mCommentListView;
    private EditText mCommentEd;
    private ImageView mCommentImg;
    private Core mCore;
    private ArtDetailsModel mModel;
    private Dialog dialog;
    private CommentModel commentModel;
    private LinearLayout mVideoLayout,toolsLayout,mKeyLayout,mPingLunLayout;
    private ImageView  startImg,play_paseImg,mVideoSrc;
    private Button sendBtn;
    private TextView mCurrentTimeTv,mTotalTv;
    private SeekBar seekbar;
    private KeyAdapter keyAdapter;
    private HorizontalScrollView scrollView;
    /**
     * Scroll target for setLocation. It is recomputed on each window focus change as the comment
     * block's top plus 50 px.
     */
    private int location;
    /**
     * isplay drives the play/pause button and its toggle. isPlaying is set in the same places when
     * playback starts, fails or completes.
     */
    private boolean isPlaying = false;
    private boolean isplay = false;
    public final long PROGRESS_CONTROLLER_KEEP_DURATION = 5000;
    private AliyunVodPlayer aliyunVodPlayer;
    private SurfaceView mSurfaceView;
    private Dialog playdialog;
    /**
     * Play auth returned by the video info request. play() reads it when it builds the player
     * auth, so it must be set first.
     */
    private String authInfo ;
    /**
     * One-based comment page number. page_size is also the threshold intiComment uses to decide
     * whether more pages can exist.
     */
    private int page =1;
    private int page_size = 20;
    /**
     * The news id is appended directly to this base to load the article body. Its host is also the
     * only one webViewClient keeps inside the WebView.
     */
    private static final String INFO_CONTENT_URL = "http://www.news-portal.example/index.php/Web/Web/info_content?news_id=";
    /**
     * Options for the video cover: the same placeholder is shown for a missing or failed image,
     * and loaded images are cached in memory and on disk.
     */
    protected DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.bg_info_item_head_img)
            .showImageOnFail(R.mipmap.bg_info_item_head_img)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        // getStringExtra gives null when the launcher passed no extra. The value is used as it is
        // in every request.
        article_id = getIntent().getStringExtra("article_id");
        // The layout must be set before initView looks up views. initView must run before
        // onCliceListener, which attaches listeners to the views it found.
        initView();
        onCliceListener();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return to this screen, so the details and comments
        // reflect a login or a comment made elsewhere.
        user_id = LoginManager.getInstance().getUserid();
        // Clearing before the reload keeps the appended list from holding the old first page
        // twice.
        commentList.clear();
        page = 1;
        getData();
    }

    /**
     * The three requests are not chained. Each reply has its own handler, so the views are filled
     * in whatever order the replies arrive.
     */
    private void getData(){
        mCore.getVisit(article_id,new visterHandler(this));
        mCore.artDetails(article_id, user_id,new detailsHandler(this));
        mCore.artCommentList(article_id, ""+page_size, ""+page, user_id, new commentlistHandler(DetailsActivity.this));
    }

    private void onCliceListener(){
        mBackImg.setOnClickListener(this);
        mCommentImg.setOnClickListener(this);
        mCollentImg.setOnClickListener(this);
        mShareImg.setOnClickListener(this);
        mTitleShareImg.setOnClickListener(this);
        startImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        mCommentEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty input shows the collect, share and comment icons. Any text hides them and
                // shows the send button in their place.
                if(TextUtils.isEmpty(s.toString())){
                    sendBtn.setVisibility(View.GONE);
                    mCollentImg.setVisibility(View.VISIBLE);
                    mShareImg.setVisibility(View.VISIBLE);
                    mCommentImg.setVisibility(View.VISIBLE);
                }else {
                    sendBtn.setVisibility(View.VISIBLE);
                    mCollentImg.setVisibility(View.GONE);
                    mShareImg.setVisibility(View.GONE);
                    mCommentImg.setVisibility(View.GONE);

                }
            }
        });
        // With the send action, the keyboard's action key submits the comment by the same steps as
        // sendBtn, except that no button is disabled here.
        mCommentEd.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mCommentEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Needs a login, or else the login screen opens. Emptiness is tested on the raw
                // text, while the trimmed text is what gets sent.
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    if(LoginManager.getInstance().isLogin()){
                        if(!TextUtils.isEmpty(mCommentEd.getText().toString())){
                            util.showProgress();
                            mCore.artComment(article_id, user_id, util.stringToUnicode(mCommentEd.getText().toString().trim()), new commentHandler(DetailsActivity.this));
                        }else {
                            util.showToast("评论内容不能为空");
                        }
                    }else {
                        util.StartLoginActivity(DetailsActivity.this);
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });

        mRecommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter stores each row's model as a view tag keyed by the item layout id.
                // Type "1" rows reopen this screen for that news id. Every other type opens
                // PlayViewActivity with the vid, news id, title and source.
                RecommendModel model = (RecommendModel) view.getTag(R.layout.item_recommend_layout);
                if ("1".equals(model.type)) {
                    Intent intent = new Intent(DetailsActivity.this, DetailsActivity.class);
                    intent.putExtra("article_id", model.news_id);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(DetailsActivity.this, PlayViewActivity.class);
                    intent.putExtra("vid", model.v_aliyun_vid);
                    intent.putExtra("news_id", model.news_id);
                    intent.putExtra("title", model.title);
                    intent.putExtra("from", model.video_src);
                    startActivity(intent);
                }
            }
        });


        // The scroll view is only ever in PULL_FROM_END or DISABLED mode, so pull-down is never
        // offered and only the pull-up branch does work.
        mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {


            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // The page is advanced before the request. commentlistHandler appends the result
                // and ends the refresh animation.
                page++;
                util.showProgress();
                mCore.artCommentList(article_id, ""+page_size, ""+page, user_id, new commentlistHandler(DetailsActivity.this));
            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());

        play_paseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player and the flag are toggled together, and setbg redraws the button from
                // the new flag.
                if(isplay){
                    aliyunVodPlayer.pause();
                }else {
                    aliyunVodPlayer.start();
                }
                isplay =!isplay;
                setbg(isplay);
            }
        });
    }

    private void initView(){
        // Core is a singleton and must be set before any request is made.
        mCore = Core.getInstance();
        mScroll = (PullToRefreshScrollView)findViewById(R.id.zixun_myScroll);
        // Starts in pull-up mode. intiComment later switches between this mode and DISABLED
        // depending on how many comments a page returns.
        mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // init reads mScroll's loading layouts, so it has to follow the lookup above.
        init();
        // This inner ScrollView is what setLocation scrolls.
        mScrollView = mScroll.getRefreshableView();
        mBackImg = (ImageView)findViewById(R.id.title_back_img);
        mTitleTv = (TextView)findViewById(R.id.title_tv);
        mTitleTv.setText("详情");
        recommendadapter = new RecommendAdapter(DetailsActivity.this,recommendList);
        commentAdapter = new CommentAdapter(DetailsActivity.this,commentList, 1);
        mTitleShareImg = (ImageView)findViewById(R.id.title_share_img);
        mTitleShareImg.setVisibility(View.VISIBLE);
        mVideoLayout = (LinearLayout)findViewById(R.id.video_layout);
        startImg = (ImageView)findViewById(R.id.video_start_img);
        recommendTv = (TextView)findViewById(R.id.details_recommend_tv);
        sendBtn = (Button)findViewById(R.id.details_send_btn);
        scrollView = (HorizontalScrollView)findViewById(R.id.details_scrollview);
        noContentTv  = (TextView)findViewById(R.id.details_no_comment_tv);
        mVideoSrc = (ImageView)findViewById(R.id.video_src_img);
        mDetailsTitleTv = (TextView)findViewById(R.id.details_title_tv);
        mDetailsTypeTv = (TextView)findViewById(R.id.details_type_tv);
        mDetailsFromTv = (TextView)findViewById(R.id.details_from_tv);
        mWebView = (WebView)findViewById(R.id.webView);
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is on so the article page can call the AndroidtoJs object, which is exposed
        // to it under the name "test".
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.addJavascriptInterface(new AndroidtoJs(), "test");
        mWebView.setWebViewClient(new webViewClient());
        mRecommendListView = (MyListView)findViewById(R.id.details_recommend_listview);
        mRecommendListView.setAdapter(recommendadapter);
        mCommentListView = (MyListView)findViewById(R.id.details_comment_listview);
        mCommentListView.setAdapter(commentAdapter);
        mCommentEd = (EditText)findViewById(R.id.details_comment_ed);
        mCommentImg = (ImageView)findViewById(R.id.details_comment_img);
        mCollentImg = (ImageView)findViewById(R.id.details_collent_img);
        mShareImg = (ImageView)findViewById(R.id.details_share_img);
        toolsLayout = (LinearLayout)findViewById(R.id.video_tools_layout);
        play_paseImg = (ImageView)findViewById(R.id.video_play_img);
        mCurrentTimeTv = (TextView)findViewById(R.id.video_current_time_tv);
        seekbar = (SeekBar)findViewById(R.id.seekbar);
        mTotalTv = (TextView)findViewById(R.id.video_total_time_tv);
        mKeyLayout = (LinearLayout)findViewById(R.id.details_key_layout);
        // Built on the application context. onDestroy stops and releases it.
        aliyunVodPlayer = new AliyunVodPlayer(getApplicationContext());
        mSurfaceView = (SurfaceView)findViewById(R.id.PlayerOne);
        // Bound to the current holder at once and bound again in surfaceCreated, because a
        // holder's surface can be created anew after being destroyed.
        aliyunVodPlayer.setDisplay(mSurfaceView.getHolder());
        mPingLunLayout = (LinearLayout)findViewById(R.id.details_comment_layout);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                aliyunVodPlayer.setDisplay(holder);
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                    int height) {
                // Lets the player adapt to the new surface size.
                aliyunVodPlayer.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
    }

    /**
     * Sets the same loading text on the pull, refreshing and release labels at both ends. The
     * first proxy covers the start of the list, the second the end.
     */
    private void init() {
        ILoadingLayout startLabels = mScroll
                .getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在努力加载中...");
        // 刷新时
        startLabels.setRefreshingLabel("正在努力加载中...");
        // 松开刷新
        startLabels.setReleaseLabel("正在努力加载中...");

        ILoadingLayout endLabels = mScroll.getLoadingLayoutProxy(false,
                true);
        endLabels.setPullLabel("正在努力加载中...");
        // 刷新时
        endLabels.setRefreshingLabel("正在努力加载中...");
        // 松开刷新
        endLabels.setReleaseLabel("正在努力加载中...");
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first. The chain below then matches the clicked view by
        // identity.
        super.onClick(v);
        if(v ==  mBackImg){
            finish();
        }else if(v == mCommentImg){
            Log.e("ffffffff","ffffff");
            Intent intent = new Intent(this,CommentActivity.class);
            intent.putExtra("article_id",article_id);
            startActivity(intent);
        }else if(v == mCollentImg && mModel == null){
            util.showToast("请先获取文章详情");
        }else if(v == mCollentImg){
            if(LoginManager.getInstance().isLogin()){
                // Type 0 collects and type 1 uncollects, chosen from the current state. For
                // example, an article already collected sends 1, and on success collectHandler
                // flips IS_COLLENT to false.
                int type=0;
                if(IS_COLLENT){
                    type = 1;
                }
                util.showProgress();
                mCore.collect(mModel.news_id,user_id,type,new collectHandler(this));
            }else {
                util.StartLoginActivity(this);
            }
        }else if(v == mShareImg || v == mTitleShareImg){
            // Sharing needs the model's title, abstract and cover, so it also waits for the
            // details. The flag "1" is passed along with them.
            if(mModel != null){
                Intent intent = new Intent(this,ShareActivity.class);
                intent.putExtra("name",mModel.title);
                intent.putExtra("details",mModel.a_abst);
                intent.putExtra("id",article_id);
                intent.putExtra("url",mModel.a_cover0);
                intent.putExtra("flag","1");
                startActivity(intent);
            }else {
                util.showToast("请先获取文章详情");
            }
        }else if(v  == startImg){
            // On Wi-Fi the cover and start button are hidden and the play auth is fetched at once.
            // Otherwise a dialog asks first, and its confirm button does the same steps.
            if(util.isWifi(this)){
                startImg.setVisibility(View.GONE);
                mVideoSrc.setVisibility(View.GONE);
                mCore.getvideoInfo(mModel.v_aliyun_vid,new getVideoInfo(this));
            }else {
                createNonWifiPlayDialog();
            }


        }else if(v == sendBtn){
            if(LoginManager.getInstance().isLogin()){
                if(!TextUtils.isEmpty(mCommentEd.getText().toString())){
                    // Stays disabled until commentHandler runs, which enables it again whatever
                    // the result, so a second tap cannot send a second request in the meantime.
                    sendBtn.setEnabled(false);
                    util.showProgress();
                    mCore.artComment(article_id, user_id, util.stringToUnicode(mCommentEd.getText().toString().trim()), new commentHandler(DetailsActivity.this));
                }else {
                    util.showToast("评论内容不能为空");
                }
            }else {
                util.StartLoginActivity(this);
            }
        }
    }

    /**
     * Centered confirm dialog at 90% of the display width, for example 972 px on a 1080 px wide
     * screen. Its cancel button only dismisses it.
     */
    public void createNonWifiPlayDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.layout_freeze_dialog, null);
        playdialog = new Dialog(this, R.style.CustomDialog);
        playdialog.setContentView(v);
        Window dialogWindow = playdialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        playdialog.show();
        TextView textView = (TextView)v.findViewById(R.id.freeze_context_tv);
        textView.setText("当前为非WIFI环境，继续播放可能会占用您手机本身的流量，是否继续观看？");
        v.findViewById(R.id.freeze_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playdialog.dismiss();
            }
        });
        //确定
        v.findViewById(R.id.freeze_sure_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startImg.setVisibility(View.GONE);
                mVideoSrc.setVisibility(View.GONE);
                // Confirming repeats the Wi-Fi steps: hide the cover and start button, then fetch
                // the play auth.
                mCore.getvideoInfo(mModel.v_aliyun_vid,new getVideoInfo(DetailsActivity.this));
                playdialog.dismiss();

            }
        });
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (display.getWidth() * 0.9);//宽度

        dialogWindow.setAttributes(lp);
    }

    /**
     * Maps IS_COLLENT to the pressed or the normal collect icon. It is called after every change
     * to the flag.
     */
    private void setCollentimg(){
        if(IS_COLLENT){
            mCollentImg.setImageResource(R.mipmap.icon_collent_pressed_img);
        }else {
            mCollentImg.setImageResource(R.mipmap.icon_collent_normal_img);
        }
    }

    /**
     * Bottom dialog for replying to one comment. The reply is sent to that comment's id, and the
     * dialog closes only when the text is not empty.
     */
    public void createCommentDialog(final CommentModel model) {
        commentModel = model;
        View v = LayoutInflater.from(this).inflate(R.layout.pinglun, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(v);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.mystyle);
        dialog.show();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setAttributes(lp);
        Button button = (Button)v.findViewById(R.id.send_btn);
        final EditText mpinglunEd = (EditText)v.findViewById(R.id.pinglun_editext);
        // Focus and the keyboard are requested now and again 300 ms later, after the dialog window
        // has been shown.
        mpinglunEd.setFocusableInTouchMode(true);
        mpinglunEd.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) mpinglunEd.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(mpinglunEd, 0);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(mpinglunEd.getText().toString())){
                    // The reply text goes through util.stringToUnicode without trimming, unlike
                    // the main comment box.
                    mCore.replyAryComment(model.comment_id,user_id, util.stringToUnicode(mpinglunEd.getText().toString()),new replyCommentHandler(DetailsActivity.this));
                    mpinglunEd.setText("");
                    if(dialog != null){
                        dialog.dismiss();
                    }
                }
            }
        });
        // Clearing these flags lets the dialog window take focus and receive keyboard input.
        dialog.getWindow().clearFlags( WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        // Asks for the keyboard to be visible when the dialog window gets focus.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);


        //设置定时任务，弹出输入法
        mpinglunEd.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mpinglunEd != null) {
                    mpinglunEd.setFocusable(true);
                    mpinglunEd.setFocusableInTouchMode(true);
                    mpinglunEd.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mpinglunEd.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mpinglunEd, 0);
                }
            }
        }, 300);
    }


    /**
     * Fills the screen from mModel, and does nothing when no details have been loaded.
     */
    public void setArtDetails(){
        if(mModel != null){
            // The video block appears only when the article has a vid, and only then is the cover
            // image loaded.
            if(!TextUtils.isEmpty(mModel.v_aliyun_vid)){
                MyApplication.getInstance().imageLoader.displayImage(mModel.v_cover_url, mVideoSrc, options);
                mVideoLayout.setVisibility(View.VISIBLE);
            }else {
                mVideoLayout.setVisibility(View.GONE);
            }
            // Keywords are split on runs of whitespace, so "car  travel news" gives three chips.
            // Any chips from an earlier load are removed first, then one KeyAdapter view per
            // keyword is added straight into the horizontal layout.
            if(!TextUtils.isEmpty(mModel.set_keywords)){
                scrollView.setVisibility(View.VISIBLE);
                String[] keywords = mModel.set_keywords.split("\\s+");
                ArrayList<String> list = new ArrayList<>();
                for (int i=0;i<keywords.length;i++){
                    list.add(keywords[i]);
                }
                KeyAdapter keyAdapter = new KeyAdapter(DetailsActivity.this,list);
                mKeyLayout.removeAllViews();
                int count = keyAdapter.getCount();
                for (int i = 0; i < count; i++) {
                    View v = keyAdapter.getView(i, null, mKeyLayout);
                    mKeyLayout.addView(v);
                }

            }else {
                scrollView.setVisibility(View.GONE);
            }
            // The web page renders the body, keyed by news_id rather than by article_id.
            mWebView.loadUrl(INFO_CONTENT_URL+mModel.news_id);
            mDetailsTitleTv.setText(mModel.title);
            // Brand names are joined with " | ", so brands A and B give "A | B". A blank name met
            // while nothing has been collected yet is replaced by the next name.
            String brandName = null;
            if(mModel.brands != null && mModel.brands.size()>0){
                for (int i =0;i<mModel.brands.size();i++){
                    if(TextUtils.isEmpty(brandName)){
                        brandName = mModel.brands.get(i).name;
                    }else {
                        brandName = brandName+" | "+mModel.brands.get(i).name;
                    }
                }
            }

            // Only the string "1" counts as collected. Any other value, including null, clears the
            // flag.
            if("1".equals(mModel.save)){
                IS_COLLENT = true;
            }else {
                IS_COLLENT = false;
            }
            setCollentimg();
            // Without brands only the creation time is shown. Otherwise the brands and the time
            // are shown on two lines.
            if(TextUtils.isEmpty(brandName)){
                mDetailsTypeTv.setText(mModel.create_at);
            }else {
                mDetailsTypeTv.setText(brandName+" \n"+mModel.create_at);
            }

            mDetailsFromTv.setText(mModel.a_author);
            // Recommendations replace the adapter's data on each load. When there are none, only
            // the heading is hidden.
            if(mModel.refs != null && mModel.refs.size()> 0){
                recommendadapter.setData(mModel.refs);
                recommendadapter.notifyDataSetChanged();
                recommendTv.setVisibility(View.VISIBLE);
            }else {
                recommendTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends one page to commentList and decides whether more pages can exist. A page shorter
     * than page_size ends paging: 45 comments arrive as 20, 20 and 5, and the third page switches
     * the scroll view to DISABLED.
     */
    public void intiComment(List<CommentModel> list){
        if(list !=  null && list.size()>0){
            commentList.addAll(list);
            if(commentList != null && commentList.size()>0) {
                commentAdapter.setData(commentList);
                commentAdapter.notifyDataSetChanged();
            }
            if(list.size()< page_size){
                mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
            }else {
                mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }
            noContentTv.setVisibility(View.GONE);
        }else {
            // An empty or failed page turns paging off. The empty notice appears only when nothing
            // was loaded before, so comments from earlier pages stay visible.
            if(commentList.size() == 0){
                noContentTv.setVisibility(View.VISIBLE);
            }

            mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    /**
     * Used after a comment is posted to bring the comment block into view. location holds a value
     * only after the window has had focus.
     */
    public void setLocation(){
        mScrollView.smoothScrollTo(0, location);
    }


    /**
     * Likes the given comment. On success, dianzanHandler reloads the comments from page 1.
     */
    public void dianzan(CommentModel model){
        mCore.dianzan(model.comment_id,user_id,new dianzanHandler(this));
    }

    /**
     * Chooses the button background from the playing flag.
     */
    private void setbg(boolean isplay){
        if(isplay){
            play_paseImg.setBackgroundResource(R.mipmap.img_play_small_icon);
        }else{
            play_paseImg.setBackgroundResource(R.mipmap.img_pause_small_icon);
        }
    }

    /**
     * Must run after getVideoInfo has stored authInfo. All listeners are registered first, then
     * asynchronous preparation starts with the vid, the play auth and quality "LD", and onPrepared
     * starts playback.
     */
    public void play(){
        aliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                aliyunVodPlayer.start();
                dismissProgress();
            }
        });
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                toolsLayout.setVisibility(View.VISIBLE);
                isPlaying = true;
                isplay = true;
                setbg(isplay);
                // Duration is in milliseconds. Subtracting the zone's raw offset makes a
                // local-time formatter print it as elapsed time: 90,500 ms in a UTC+8 zone prints
                // 00:01:30. Values of 24 hours or more wrap, since HH is the hour of the day.
                mTotalTv.setText(new SimpleDateFormat("HH:mm:ss").format(aliyunVodPlayer.getDuration() - TimeZone.getDefault().getRawOffset()));
                // Removing pending ticks first keeps a single update loop running.
                mHandler.removeMessages(UPDATE_VIDEOVIEW_BAR);
                mHandler.sendEmptyMessageAtTime(UPDATE_VIDEOVIEW_BAR,1000);
            }
        });

        aliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra, String msg) {
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.stop();
                }
                // An invalid-input error while storage write permission is missing returns right
                // after the stop, without resetting the button or hiding the progress.
                if (what == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()
                        && ContextCompat.checkSelfPermission(DetailsActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                dismissProgress();
                isPlaying = false;
                isplay = false;
                setbg(isplay);
                Toast.makeText(getApplicationContext(),"播放失败",Toast.LENGTH_SHORT).show();
            }
        });

        // 设置播放完成
        aliyunVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {
            @Override
            public void onCompletion() {
                isPlaying = false;
                isplay = false;
                setbg(isplay);
                // Pins the bar to its end and keeps the controls visible, so playback can be
                // started again.
                seekbar.setProgress(seekbar.getMax());
                toolsLayout.setVisibility(View.VISIBLE);
            }
        });
        // 设置拖动完成回调
        aliyunVodPlayer.setOnSeekCompleteListener(new IAliyunVodPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
            }
        });
        aliyunVodPlayer.setOnStoppedListner(new IAliyunVodPlayer.OnStoppedListener() {
            @Override
            public void onStopped() {
                Log.i("cxl", "setOnStoppedListner");
            }
        });
        //设置切换清晰度监听
        aliyunVodPlayer.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String finalQuality) {
                Log.i("cxl","setOnChangeQualityListener");
            }

            @Override
            public void onChangeQualityFail(int code, String msg) {
                Log.i("cxl","onChangeQualityFail");
            }
        });
        //设置加载视频地址，自动播放
        aliyunVodPlayer.enableNativeLog();
        AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        aliyunPlayAuthBuilder.setVid(mModel.v_aliyun_vid);
        aliyunPlayAuthBuilder.setPlayAuth(authInfo);
        aliyunPlayAuthBuilder.setQuality("LD");
        AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();
        aliyunVodPlayer.prepareAsync(aliyunPlayAuth);
    }

    /**
     * Message codes for mHandler. Only UPDATE_VIDEOVIEW_BAR has a case.
     */
    private final static int UPDATE_VIDEOVIEW_BAR = 2;
    private final static int HIDE_TITLE_BAR = 4;
    /**
     * Created on the thread that builds the activity, which is the main thread. It runs the
     * progress loop and is cleared in onDestroy.
     */
    private  final Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIDEOVIEW_BAR:
                    int progress = (int) aliyunVodPlayer.getCurrentPosition();
                    int duration = (int) aliyunVodPlayer.getDuration();
                    // The max is set from the duration on every tick, so the bar's units are
                    // milliseconds and SeekBarChangeEvent can pass its progress straight to
                    // seekTo. While the duration is not yet known, only the label updates.
                    if (duration > 0) {
                        seekbar.setMax(duration);
                        seekbar.setProgress(progress);
                    }
                    mCurrentTimeTv.setText(new SimpleDateFormat("HH:mm:ss").format(progress - TimeZone.getDefault().getRawOffset()));
                    // Reposts itself every second. The loop stops only when onDestroy removes all
                    // messages.
                    sendEmptyMessageDelayed(UPDATE_VIDEOVIEW_BAR, 1000);
                    break;

                default:
                    break;
            }
        }
    };


    @Override
    protected void onDestroy() {
        // Messages are removed first so no tick touches the player after it is released.
        mHandler.removeCallbacksAndMessages(null);
        aliyunVodPlayer.stop();
        aliyunVodPlayer.release();
        super.onDestroy();
    }


    /**
     * Receives the article details. The activity is held weakly so a late reply does not keep a
     * closed screen alive, and the progress dialog is dismissed even then. what 10012 stores the
     * bundle's "data" model and renders it; any other value shows msg.obj as a toast.
     */
    static class detailsHandler extends Handler{
        private WeakReference<DetailsActivity> activityRef;
        public detailsHandler(DetailsActivity activity){
            activityRef = new WeakReference<DetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity =  activityRef.get();
            util.dismissProgress();
            if(activity == null)
                return;
            if(msg.what == 10012){
                activity.mModel = (ArtDetailsModel) msg.getData().get("data");
                activity.setArtDetails();
            }else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Only reports failures of the visit request. A reply with what 10012 is ignored.
     */
    static class visterHandler extends Handler{
        private WeakReference<DetailsActivity> activityRef;
        public visterHandler(DetailsActivity activity){
            activityRef = new WeakReference<DetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity =  activityRef.get();
            util.dismissProgress();
            if(activity == null)
                return;
            if(msg.what != 10012){
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Reply to a posted comment. It enables send again in every case. On 10012 it hides the
     * keyboard, scrolls to the comments, clears the input and reloads page 1.
     */
    static class commentHandler extends Handler{
        private WeakReference<DetailsActivity> activityRef;
        public commentHandler(DetailsActivity activity){
            activityRef = new WeakReference<DetailsActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity =  activityRef.get();
            util.dismissProgress();
            if(activity == null)
                return;
            activity.sendBtn.setEnabled(true);
            if(msg.what == 10012){
                // 隐藏软键盘
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                util.showToast("评论成功");
                activity.setLocation();
                activity.mCommentEd.setText("");
                activity.commentList.clear();
                activity.page = 1;
                util.showProgress();
                activity.mCore.artCommentList(activity.article_id, ""+activity.page_size, ""+activity.page, activity.user_id, new commentlistHandler(activity));
            }else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Ends the pull animation on every reply. A failed reply is handed on as an empty page, which
     * turns paging off.
     */
    static class commentlistHandler extends Handler{
        private WeakReference<DetailsActivity> activityRef;
        public commentlistHandler(DetailsActivity activity){
            activityRef = new WeakReference<DetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity =  activityRef.get();
            util.dismissProgress();
            if(activity == null)
                return;
            activity.mScroll.onRefreshComplete();
            if(msg.what == 10012){
                List<CommentModel> list = (List<CommentModel>) msg.getData().get("data");
                String count = (String) msg.getData().get("count");
                activity.intiComment(list);
            }else {
                activity.intiComment(null);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Does the same reload as commentHandler, but neither scrolls nor clears the main input, since
     * this text came from the reply dialog.
     */
    static class replyCommentHandler extends Handler{
        private WeakReference<DetailsActivity> activityRef;
        public replyCommentHandler(DetailsActivity activity){
            activityRef = new WeakReference<DetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity =  activityRef.get();
            util.dismissProgress();
            if(activity == null)
                return;
            if(msg.what == 10012){
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0,
                        InputMethodManager.HIDE_NOT_ALWAYS);
                util.showToast("评论成功");
                activity.commentList.clear();
                activity.page = 1;
                util.showProgress();
                activity.mCore.artCommentList(activity.article_id, ""+activity.page_size, ""+activity.page, activity.user_id, new commentlistHandler(activity));
            }else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Flips IS_COLLENT only on 10012. A failed request leaves the icon unchanged and shows no
     * message.
     */
    static class collectHandler extends Handler{
        private WeakReference<DetailsActivity> activityRef;
        public collectHandler(DetailsActivity activity){
            activityRef = new WeakReference<DetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity =  activityRef.get();
            util.dismissProgress();
            if(activity == null)
                return;
            if(msg.what == 10012){
                activity.IS_COLLENT = !activity.IS_COLLENT;
                if(activity.IS_COLLENT){
                    util.showToast("已收藏");
                }else {
                    util.showToast("已取消收藏");
                }
                activity.setCollentimg();
            }
            super.handleMessage(msg);
        }
    }


    /**
     * A successful like rebuilds the comment list from the server, starting at page 1. Failures
     * show nothing.
     */
    static class dianzanHandler extends Handler{
        private WeakReference<DetailsActivity> activityRef;
        public dianzanHandler(DetailsActivity activity){
            activityRef = new WeakReference<DetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity =  activityRef.get();
            util.dismissProgress();
            if(activity == null)
                return;
            if(msg.what == 10012){
                util.showToast("点赞成功");
                activity.commentList.clear();
                activity.page = 1;
                util.showProgress();
                activity.mCore.artCommentList(activity.article_id, ""+activity.page_size, ""+activity.page, activity.user_id, new commentlistHandler(activity));
            }
            super.handleMessage(msg);
        }
    }


    /**
     * Moves the play auth from the video info reply into authInfo and calls play(). On failure
     * only a toast appears, and the cover and start button stay hidden.
     */
    static class getVideoInfo extends Handler {
        private WeakReference<DetailsActivity> activityRef;

        public getVideoInfo(DetailsActivity activity) {
            activityRef = new WeakReference<DetailsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailsActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            if (msg.what == 10012) {
                VideoInfo info = (VideoInfo) msg.getData().get("data");
                activity.authInfo = info.PlayAuth;
                activity.play();
            } else {
                util.showToast((String) msg.obj);

            }
            super.handleMessage(msg);
        }
    }



    /**
     * Keeps links on the content host inside the WebView and hands every other URL to the system.
     * It returns true in both branches, so the WebView never loads a URL on its own.
     */
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            //自己处理url请求
            if (isContentUrl(url)) {
                webView.loadUrl(url);
            } else {
                try {
                    // When no app can open the URL, the tap is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    Log.e("DetailsActivity", "no activity for " + url);
                }
            }
            return true;
        }

        /**
         * Accepts only an http or https scheme together with INFO_CONTENT_URL's host, ignoring
         * case, so an https link to that host written in capitals stays inside. Another host or a
         * mailto link does not match, and null gives false.
         */
        private boolean isContentUrl(String url) {
            if (url == null) {
                return false;
            }
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String contentHost = Uri.parse(INFO_CONTENT_URL).getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && host != null && host.equalsIgnoreCase(contentHost);
        }
    }

    /**
     * Remembers the last progress value and acts only when the finger lifts. It then seeks there
     * in milliseconds and resumes, so a drag does not seek at every step.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            this.progress = progress;

        }
        @Override
        public void onStartTrackingTouch(SeekBar bar) {

        }
        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            aliyunVodPlayer.seekTo(this.progress);
            aliyunVodPlayer.start();
            isplay = true;
            setbg(isplay);
        }
    }

    /**
     * Exposed to page JavaScript as "test". imgbig takes a comma-separated URL list and opens the
     * photo pager at the first image with saving enabled.
     */
    public class AndroidtoJs  {
        @JavascriptInterface
        public void imgbig(String imageUrls) {
            List<String> urList =  StringUtil.parseStringToList(imageUrls, ",");
            new PhotoPagerConfig.Builder(DetailsActivity.this)
                    .setBigImageUrls((ArrayList<String>) urList)
                    .setPosition(0)
                    .setSavaImage(true)
                    .build();
        }
    }

    /**
     * Layout positions are set by the time the window gains focus, so the comment block's top is
     * read here. The extra 50 px scrolls slightly past it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        location = mPingLunLayout.getTop()+50;
    }
}
