/*
 * Shows one video with its details and comment thread: the stream plays through an AliyunVodPlayer
 * on a SurfaceView, and the user can comment, reply, like, collect and share. onCreate reads the
 * intent extras, then getData sends four Core requests. Their replies come back to static Handler
 * subclasses that hold the activity weakly; the video-info reply stores the play auth and calls
 * play(), which registers the player listeners and starts async preparation. Playback state lives
 * in isPlaying and isplay, the collect state in IS_COLLENT, and the loaded comments in
 * commentList, with page and page_size driving pull-up paging. A successful comment, reply or like
 * clears that list and reloads it from page 1, while mHandler refreshes the seekbar and clock once
 * a second from the first frame until onDestroy.
 */
package com.fenrinor.dianju.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.adapter.videoCommentAdapter;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.manager.LoginManager;
import com.fenrinor.dianju.model.CommentModel;
import com.fenrinor.dianju.model.VideoInfo;
import com.fenrinor.dianju.model.VideoModel;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyListView;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class PlayViewActivity extends BaseActivity {
    private final static int HIDE_TITLE_BAR = 4;
    /**
     * Message code for mHandler's self-rescheduling progress refresh; the first-frame listener
     * removes pending ones by this code before queuing a new one.
     */
    private final static int UPDATE_VIDEOVIEW_BAR = 0x0002;
    private TextView mTimeTv, mCurrentTimeTv, mTotalTv, mFromTv, mTitleTv, titleTv;
    private EditText mCommentEd;
    private TextView noCommentTv;
    private PullToRefreshScrollView mScroll;
    private ImageView play_paseImg, mTitleShareImg, mShareImg, mCollentImg, mCommentImg, mBackImg;
    private SeekBar seekbar;
    private LinearLayout toolsLayout, mCommentLayout;
    private SurfaceView mSurfaceView;
    private String mTile, mVid, news_id, from, picUrl;
    /**
     * Set true by onPrepared and false on error or completion; unlike isplay, the play/pause
     * button never changes it.
     */
    private boolean isPlaying = false;
    private Dialog dialog;
    private Button sendBtn;
    private String user_id;
    private MyListView mCommentListView;
    private videoCommentAdapter commentAdapter;
    private AliyunVodPlayer aliyunVodPlayer;
    private Core mCore;
    private CommentModel commentModel;
    /**
     * Accumulates every loaded page; intiComment appends to it and hands it to the adapter, and
     * each reload after a post clears it and resets page to 1.
     */
    private List<CommentModel> commentList = new ArrayList<CommentModel>();//总数据源
    /**
     * Tracks what the play/pause button shows and decides whether a tap pauses or starts; the
     * player listeners, the button and the seekbar all set it.
     */
    private boolean isplay = false;
    /**
     * Whether the current user has collected this video, seeded from VideoModel.save in setDate
     * and flipped only when a collect request succeeds.
     */
    private boolean IS_COLLENT = false;
    /**
     * 1-based page of comments to request next; pull-up increments it, and each reload after a
     * comment, reply or like resets it to 1.
     */
    private int page = 1;
    private int page_size = 20;
    /**
     * PlayAuth from the video-info reply; it must be set before play() builds the auth object from
     * it.
     */
    private String authInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_view);
        // initView must run first: it fetches mCore, user_id and every view that initClick and the
        // reply handlers use.
        initView();
        initClick();
        // The extras give the title, source and cover URL used until the getVideo reply overwrites
        // them, plus the ids every request below is keyed on.
        mTile = getIntent().getStringExtra("title");
        mVid = getIntent().getStringExtra("vid");
        news_id = getIntent().getStringExtra("news_id");
        from = getIntent().getStringExtra("from");
        picUrl = getIntent().getStringExtra("url");
        // Runs only after news_id and mVid are read, since each request is keyed on them.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume so that a login finished in the screen opened by
        // StartLoginActivity is used by later requests.
        user_id = LoginManager.getInstance().getUserid();
    }

    private void getData() {
        // One progress indicator covers all four requests; each reply handler dismisses it again
        // when its reply arrives.
        util.showProgress();
        mCore.getVideoVisit(news_id, new visterHandler(PlayViewActivity.this));
        // This reply carries the play auth and starts playback through play(); the visit reply
        // only shows a toast on a code other than 10012.
        mCore.getvideoInfo(mVid, new getVideoInfo(this));
        mCore.getvideo(news_id, user_id, new getVideo(this));
        getCommentList();
    }

    public void getCommentList() {
        // Page size and number go out as strings; the reply lands in commentlistHandler, which
        // appends through intiComment.
        mCore.artVideoCommentList(news_id, page_size + "", page + "", user_id, new commentlistHandler(PlayViewActivity.this));
    }

    private void initClick() {
        mBackImg.setOnClickListener(this);
        mCommentImg.setOnClickListener(this);
        mCollentImg.setOnClickListener(this);
        mShareImg.setOnClickListener(this);
        mTitleShareImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // Only pull-up is handled, matching the PULL_FROM_END mode set in initView; pull-down does
        // nothing.
        mScroll.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Advances before the request, so after page 1 a pull asks for page 2, and so on.
                page++;
                util.showProgress();
                getCommentList();
            }

        });
        mCommentEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Empty text shows the share, collect and comment icons; any text swaps them for
                // the send button, so the two groups are never visible together.
                if (TextUtils.isEmpty(s.toString())) {
                    sendBtn.setVisibility(View.GONE);
                    mShareImg.setVisibility(View.VISIBLE);
                    mCollentImg.setVisibility(View.VISIBLE);
                    mCommentImg.setVisibility(View.VISIBLE);
                } else {
                    sendBtn.setVisibility(View.VISIBLE);
                    mShareImg.setVisibility(View.GONE);
                    mCollentImg.setVisibility(View.GONE);
                    mCommentImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        mCommentEd.setImeOptions(EditorInfo.IME_ACTION_SEND);
        // Same checks as the send button in onClick: logged out opens login, empty text shows a
        // toast, otherwise the text passes through stringToUnicode before posting.
        mCommentEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEND == keyCode) {
                    if (LoginManager.getInstance().isLogin()) {
                        if (!TextUtils.isEmpty(mCommentEd.getText().toString())) {
                            util.showProgress();
                            mCore.videoComment(news_id, user_id, util.stringToUnicode(mCommentEd.getText().toString()), new commentHandler(PlayViewActivity.this));
                        } else {
                            util.showToast("评论内容不能为空");
                        }
                    } else {
                        util.StartLoginActivity(PlayViewActivity.this);
                    }
                }
                // Returning false leaves the key event to the default editor handling as well.
                return false;
            }
        });
        // SeekBarChangeEvent only seeks when a drag ends, not on every progress change.
        seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        play_paseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isplay drives both the action (pause or resume) and the icon chosen by setbg.
                if (isplay) {
                    aliyunVodPlayer.pause();
                } else {
                    aliyunVodPlayer.start();
                }

                isplay = !isplay;
                setbg(isplay);
            }
        });
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isPlaying) {
                    toolsLayout.getVisibility();
                }
                return false;
            }
        });
    }

    private void init() {
        // Start and end layouts get the same text; with PULL_FROM_END set, the end layout is the
        // one shown while more comments load.
        ILoadingLayout startLable = mScroll.getLoadingLayoutProxy(true, false);
        startLable.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        startLable.setRefreshingLabel("正在努力加载中...");// 刷新时
        startLable.setReleaseLabel("正在努力加载中...");// 下来达到一定距离时，显示的提示
        ILoadingLayout endLable = mScroll.getLoadingLayoutProxy(false, true);
        endLable.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        endLable.setRefreshingLabel("正在努力加载中...");// 刷新时
        endLable.setReleaseLabel("正在努力加载中...");// 下来达到一定距离时，显示的提示
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == mCommentImg) {
            Log.e("dddd", "mCommentImg");
            // Opens the separate comment screen keyed by this video's news_id under the article_id
            // extra.
            Intent intent = new Intent(this, VideoCommentActivity.class);
            intent.putExtra("article_id", news_id);
            startActivity(intent);
        } else if (v == mShareImg || v == mTitleShareImg) {
            // Both share icons send the same extras; the title doubles as name and details, and
            // picUrl holds either the intent extra or the cover URL from setDate.
            Intent intent = new Intent(PlayViewActivity.this, ShareActivity.class);
            intent.putExtra("name", mTile);
            intent.putExtra("details", mTile);
            intent.putExtra("id", news_id);
            intent.putExtra("url", picUrl);
            intent.putExtra("flag", "2");
            startActivity(intent);

        } else if (v == mCollentImg) {
            if (LoginManager.getInstance().isLogin()) {
                // save carries the current state, 1 when already collected and 0 otherwise;
                // collectHandler flips IS_COLLENT only after the request succeeds.
                int save = IS_COLLENT ? 1 : 0;
                util.showProgress();
                mCore.collectvideo(news_id, user_id, save, new collectHandler(PlayViewActivity.this));
            } else {
                util.StartLoginActivity(PlayViewActivity.this);
            }
        } else if (v == sendBtn) {
            // Mirrors the editor's send action: login check, empty-text toast, then the encoded
            // post through commentHandler.
            if (LoginManager.getInstance().isLogin()) {
                if (!TextUtils.isEmpty(mCommentEd.getText().toString())) {
                    util.showProgress();
                    mCore.videoComment(news_id, user_id, util.stringToUnicode(mCommentEd.getText().toString()), new commentHandler(PlayViewActivity.this));
                } else {
                    util.showToast("评论内容不能为空");
                }
            } else {
                util.StartLoginActivity(PlayViewActivity.this);
            }
        }
    }

    private void setCollentimg() {
        // Called after setDate and after each successful collect so the icon matches IS_COLLENT.
        if (IS_COLLENT) {
            mCollentImg.setImageResource(R.mipmap.icon_collent_pressed_img);
        } else {
            mCollentImg.setImageResource(R.mipmap.icon_collent_normal_img);
        }
    }

    /**
     * Shows a reply dialog at the bottom of the window for one comment; the model is also kept in
     * the commentModel field.
     */
    public void createCommentDialog(final CommentModel commentModel) {
        this.commentModel = commentModel;
        View view = LayoutInflater.from(this).inflate(R.layout.pinglun, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        window.setWindowAnimations(R.style.mystyle);  //添加动画
        dialog.show();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        Button button = (Button) view.findViewById(R.id.send_btn);
        final EditText mpinglunEd = (EditText) view.findViewById(R.id.pinglun_editext);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text does nothing; when logged out the dialog stays open and the login
                // screen starts.
                if (!TextUtils.isEmpty(mpinglunEd.getText().toString())) {
                    if (LoginManager.getInstance().isLogin()) {
                        // No progress indicator is opened here, though replyCommentHandler still
                        // calls dismissProgress on the reply.
                        mCore.replyVideoComment(commentModel.comment_id, user_id, util.stringToUnicode(mpinglunEd.getText().toString()), new replyCommentHandler(PlayViewActivity.this));
                        mpinglunEd.setText("");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        util.StartLoginActivity(PlayViewActivity.this);
                    }
                }
            }
        });
        // Clearing these flags lets the dialog's EditText take focus and bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Focus and the keyboard are requested 300 ms later, after dialog.show(), once the dialog
        // window is up, on the UI thread.
        mpinglunEd.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (null != mpinglunEd) {
                    mpinglunEd.setFocusable(true);
                    mpinglunEd.setFocusableInTouchMode(true);
                    mpinglunEd.requestFocus();
                    InputMethodManager imm = (InputMethodManager) mpinglunEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mpinglunEd, 0);
                }
            }
        }, 300);
    }

    private void initView() {
        // Core and the user id are fetched here because getData uses both right after initView and
        // initClick return.
        mCore = Core.getInstance();
        user_id = LoginManager.getInstance().getUserid();
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        titleTv = (TextView) findViewById(R.id.details_title_tv);
        mTitleTv = (TextView) findViewById(R.id.title_tv);

        // The adapter is built over commentList from the start, and later setData calls pass that
        // same list.
        commentAdapter = new videoCommentAdapter(PlayViewActivity.this, commentList,1);
        mCommentListView = (MyListView) findViewById(R.id.details_comment_listview);
        mCommentListView.setAdapter(commentAdapter);

        mTitleShareImg = (ImageView) findViewById(R.id.title_share_img);
        mTitleShareImg.setVisibility(View.VISIBLE);

        sendBtn = (Button) findViewById(R.id.details_send_btn);
        mCommentEd = (EditText) findViewById(R.id.details_comment_ed);
        mCommentImg = (ImageView) findViewById(R.id.details_comment_img);
        mCollentImg = (ImageView) findViewById(R.id.details_collent_img);
        mShareImg = (ImageView) findViewById(R.id.details_share_img);
        toolsLayout = (LinearLayout) findViewById(R.id.video_tools_layout);
        play_paseImg = (ImageView) findViewById(R.id.video_play_img);
        mCurrentTimeTv = (TextView) findViewById(R.id.video_current_time_tv);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        mTotalTv = (TextView) findViewById(R.id.video_total_time_tv);
        // Built on the application context; onDestroy stops and releases it.
        aliyunVodPlayer = new AliyunVodPlayer(getApplicationContext());
        mSurfaceView = (SurfaceView) findViewById(R.id.PlayerOne);
        // The holder is given to the player now and again in surfaceCreated, so a recreated
        // surface is picked up.
        aliyunVodPlayer.setDisplay(mSurfaceView.getHolder());
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                aliyunVodPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                       int height) {
                // Size changes are forwarded so the player can adapt its output to the new
                // surface.
                aliyunVodPlayer.surfaceChanged();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {

            }
        });
        mFromTv = (TextView) findViewById(R.id.from_tv);
        noCommentTv = (TextView) findViewById(R.id.details_no_comment_tv);
        mCommentLayout = (LinearLayout) findViewById(R.id.details_comment_layout);
        mScroll = (PullToRefreshScrollView) findViewById(R.id.zixun_myScroll);
        // Pull-up loading starts enabled; intiComment switches it off when a short or empty page
        // arrives.
        mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        init();
    }

    /**
     * Every playing-state change in the file ends here; true selects the play-named icon and false
     * the pause-named one.
     */
    private void setbg(boolean play) {
        if (play) {
            play_paseImg.setBackgroundResource(R.mipmap.img_play_small_icon);
        } else {
            play_paseImg.setBackgroundResource(R.mipmap.img_pause_small_icon);
        }
    }

    public void play() {
        // All listeners are set before prepareAsync at the end, so onPrepared cannot fire before
        // it is registered.
        aliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            public void onPrepared() {
                int height = aliyunVodPlayer.getVideoHeight();
                int width = aliyunVodPlayer.getVideoWidth();
                // Playback starts as soon as preparation ends; the tools bar, flags and button are
                // then put into the playing state.
                aliyunVodPlayer.start();
                dismissProgress();
                toolsLayout.setVisibility(View.VISIBLE);
                isPlaying = true;
                isplay = true;
                setbg(isplay);
                // SimpleDateFormat treats the number as an epoch time in the default zone, so the
                // raw offset is subtracted to show the length itself; e.g. 125000 ms in a zone at
                // +8 h prints 00:02:05, and lengths of 24 h or more wrap since only the hour of
                // day is shown.
                mTotalTv.setText(new SimpleDateFormat("HH:mm:ss").format((aliyunVodPlayer.getDuration() - TimeZone.getDefault().getRawOffset())));

            }
        });

        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // Each refresh reschedules itself, so pending ones are removed first to keep a
                // single loop running.
                mHandler.removeMessages(UPDATE_VIDEOVIEW_BAR);
                mHandler.sendEmptyMessageAtTime(UPDATE_VIDEOVIEW_BAR, 1000);
            }
        });
        aliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {

            @Override
            public void onError(int what, int extra, String msg) {

                //重要:这个地方要先停止播放
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.stop();
                }
                // For this error code without storage permission the listener returns early: the
                // progress stays up, the flags keep their values and no toast appears.
                if (what == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()) {
                    if (ContextCompat.checkSelfPermission(PlayViewActivity. this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                dismissProgress();
                isPlaying = false;
                isplay = false;
                setbg(isplay);
                Toast.makeText(getApplicationContext(), "播放失败", Toast.LENGTH_SHORT).show();
            }
        });

        aliyunVodPlayer.setOnCompletionListener(new IAliyunVodPlayer.OnCompletionListener() {

            @Override
            public void onCompletion() {
                isPlaying = false;
                isplay = false;

                setbg(isplay);
                // Pins the bar at its end; a later mHandler tick may set it again from the
                // player's reported position.
                seekbar.setProgress(seekbar.getMax());
                toolsLayout.setVisibility(View.VISIBLE);
            }
        });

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

        aliyunVodPlayer.setOnChangeQualityListener(new IAliyunVodPlayer.OnChangeQualityListener() {
            @Override
            public void onChangeQualitySuccess(String finalQuality) {
                Log.i("cxl", "setOnChangeQualityListener");
            }

            @Override
            public void onChangeQualityFail(int code, String msg) {
                Log.i("cxl", "onChangeQualityFail");
            }
        });

        aliyunVodPlayer.enableNativeLog();
        AliyunPlayAuth.AliyunPlayAuthBuilder aliyunPlayAuthBuilder = new AliyunPlayAuth.AliyunPlayAuthBuilder();
        aliyunPlayAuthBuilder.setVid(mVid);
        aliyunPlayAuthBuilder.setPlayAuth(authInfo);
        // A fixed quality of "LD" is requested; the quality-change callbacks above only log.
        aliyunPlayAuthBuilder.setQuality("LD");
        AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();
        // Preparation is asynchronous; the outcome arrives in onPrepared or onError above.
        aliyunVodPlayer.prepareAsync(aliyunPlayAuth);
    }

    public void setDate(VideoModel model) {
        // A null model keeps the title, source and cover URL from the intent extras and leaves the
        // time text blank.
        if (model != null) {
            mTile = model.title;
            from = model.video_src;
            picUrl = model.v_cover_url;
        }
        // Only the string "1" marks the video as collected; any other value or a null model clears
        // the flag.
        if (model != null && "1".equals(model.save)) {
            IS_COLLENT = true;
        } else {
            IS_COLLENT = false;
        }
        setCollentimg();
        titleTv.setText(mTile);
        mTitleTv.setText(mTile);
        mFromTv.setText("来源：" + from);
        mTimeTv.setText(model != null ? model.create_at : "");
    }

    public void intiComment(List<CommentModel> list) {

        // With page_size 20 and 45 comments, pages 1 and 2 each add 20 and keep pull-up on, and
        // page 3 adds 5 and turns it off.
        if (null != list && list.size() > 0) {
            commentList.addAll(list);
            if (commentList != null && commentList.size() > 0) {
                commentAdapter.setData(commentList);
                commentAdapter.notifyDataSetChanged();
            }
            // A page shorter than page_size items is taken as the last one, so pull-up is turned off.
            if (list.size() < page_size) {
                mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
            } else {
                mScroll.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            }

            noCommentTv.setVisibility(View.GONE);
        } else {
            // A null or empty reply, which includes any failed request, disables further loading;
            // the empty-state text shows only when nothing has been loaded, so earlier pages stay
            // visible.
            if (commentList.size() == 0) {
                noCommentTv.setVisibility(View.VISIBLE);
            }
            mScroll.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public void dianzan(CommentModel model) {
        // No progress indicator is opened here; on success dianzanHandler reloads the comments
        // from page 1.
        mCore.dianzan(model.comment_id, user_id, new dianzanHandler(PlayViewActivity.this));
    }

    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        /**
         * Holds the last value reported, including values set by mHandler's ticks, because the
         * fromUser flag is ignored.
         */
        int progress;

        @Override
        public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The stored progress is a millisecond position because the max is set to the
            // duration. Playback starts again after the seek even if it was paused, and the
            // button shows it.
            aliyunVodPlayer.seekTo(progress);
            aliyunVodPlayer.start();
            isplay = true;
            setbg(isplay);
        }
    }

    /**
     * The progress updates end, and the player is stopped and released, before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        aliyunVodPlayer.stop();
        aliyunVodPlayer.release();
        super.onDestroy();
    }

    /**
     * Each reply handler is a static class holding the activity through a WeakReference, so a late
     * reply does not keep a finished activity in memory.
     */
    static class getVideo extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public getVideo(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            // Progress is dismissed before the null check, so it closes even if the activity is
            // gone.
            util.dismissProgress();
            if (activity == null)
                return;
            if (msg.what == 10012) {
                // On code 10012 the model is read from the bundle's "data" key; any other code
                // shows msg.obj as a toast.
                VideoModel model = (VideoModel) msg.getData().get("data");
                activity.setDate(model);
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class getVideoInfo extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public getVideoInfo(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            if (msg.what == 10012) {
                VideoInfo info = (VideoInfo) msg.getData().get("data");
                // The PlayAuth has to be stored before play() reads it to build the auth object.
                activity.authInfo = info.PlayAuth;
                activity.play();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class visterHandler extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public visterHandler(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;

            // Only a code other than 10012 shows anything, as a toast from msg.obj.
            if (msg.what != 10012) {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class commentlistHandler extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public commentlistHandler(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            // Ends the pull-up animation on both success and failure.
            activity.mScroll.onRefreshComplete();

            if (msg.what == 10012) {
                List<CommentModel> list = (List<CommentModel>) msg.getData().get("data");
                String count = (String) msg.getData().get("count");
                activity.intiComment(list);
            } else {
                // Any other code is handled exactly like an empty page.
                activity.intiComment(null);
            }
            super.handleMessage(msg);
        }
    }

    static class commentHandler extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public commentHandler(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;

            if (msg.what == 10012) {
                util.showToast("评论成功");
                // On success the keyboard is toggled away, the input cleared and the whole list
                // fetched again from page 1, so the new comment appears.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                activity.mCommentEd.setText("");
                activity.commentList.clear();
                activity.page = 1;
                util.showProgress();
                activity.getCommentList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class replyCommentHandler extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public replyCommentHandler(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;

            if (msg.what == 10012) {
                util.showToast("评论成功");
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Same reload path as commentHandler; the dialog's own input was already cleared
                // when the reply was sent.
                activity.commentList.clear();
                activity.page = 1;
                util.showProgress();
                activity.getCommentList();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    static class collectHandler extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public collectHandler(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;
            if (msg.what == 10012) {
                // Flips only on success; a failed request leaves the state and icon as they were
                // and shows no message.
                activity.IS_COLLENT = !activity.IS_COLLENT;
                if (activity.IS_COLLENT) {
                    util.showToast("已收藏");
                } else {
                    util.showToast("已取消收藏");
                }
                activity.setCollentimg();
            }
            super.handleMessage(msg);
        }
    }

    static class dianzanHandler extends Handler {
        private WeakReference<PlayViewActivity> activityRef;

        public dianzanHandler(PlayViewActivity activity) {
            activityRef = new WeakReference<PlayViewActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayViewActivity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null)
                return;

            if (msg.what == 10012) {
                util.showToast("点赞成功");
                // A successful like reloads from page 1 so the refreshed list shows; failure is
                // silent.
                activity.commentList.clear();
                activity.page = 1;
                util.showProgress();
                activity.getCommentList();
            }
            super.handleMessage(msg);
        }
    }

    public final long PROGRESS_CONTROLLER_KEEP_DURATION = 5000;
    /**
     * Created with the looper of the constructing thread, the UI thread for an activity, so its
     * ticks can update views directly.
     */
    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //周期性刷新进度数据
                case UPDATE_VIDEOVIEW_BAR: {
                    int currentPostion = (int) aliyunVodPlayer.getCurrentPosition();
                    int duration = (int) aliyunVodPlayer.getDuration();
                    // A zero or negative duration leaves the bar untouched, but the clock text
                    // still updates and the loop keeps going.
                    if (duration > 0) {
                        seekbar.setMax(duration);
                        seekbar.setProgress(currentPostion);
                    }
                    // Same zone-offset handling as the total time: a position of 65000 ms prints
                    // 00:01:05.
                    mCurrentTimeTv.setText(new SimpleDateFormat("HH:mm:ss").format(currentPostion - TimeZone.getDefault().getRawOffset()));
                    // Reschedules itself every second until onDestroy removes all messages;
                    // completion does not stop it.
                    sendEmptyMessageDelayed(UPDATE_VIDEOVIEW_BAR, 1000);
                }
                break;
            }
        }
    };
}
