/*
 * Shows one video with its details and a paged comment list: onCreate reads the title, vid,
 * news_id, from and url extras, then getData fires three requests whose replies arrive on the
 * static Handler subclasses. The play-auth reply stores authInfo and calls play(), which registers
 * the player listeners and prepares the stream. onPrepared starts playback, and the mHandler loop
 * then moves the seek bar and clock once a second until onDestroy clears it. Comments load in
 * pages of page_size through getCommentList and intiComment, and the comment, reply and like
 * handlers clear the list and reload from page 1 when the reply's what is 10012. Each handler
 * holds the activity weakly and dismisses the progress indicator before checking that the activity
 * still exists.
 */
package com.fenrinor.dianju.ui;

import android.Manifest;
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
import android.view.Display;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class PlayView2Activity extends BaseActivity {

    /**
     * Page length sent with the comment list request. intiComment also compares each returned
     * batch with it, so a batch shorter than 20 is taken as the last page and pull-up loading is
     * turned off.
     */
    private int page_size = 20;
    /**
     * One-based page number for getCommentList. Pull-up raises it by one, and the comment, reply
     * and like handlers reset it to 1 after clearing commentList, so the list is rebuilt from the
     * start.
     */
    private int page = 1;
    private LinearLayout toolsLayout;
    private ImageView play_paseImg;
    private TextView mCurrentTimeTv;
    private TextView mTotalTv;
    /**
     * Created in initView with the application context and released in onDestroy. Every playback
     * control in this class goes through this one instance.
     */
    private AliyunVodPlayer aliyunVodPlayer;
    private SurfaceView mSurfaceView;
    // 更新播放进度
    private static final int UPDATE_VIDEOVIEW_BAR = 2;
    // 隐藏进度条
    private static final int HIDE_TITLE_BAR = 4;
    /**
     * Accumulates every page received so far. intiComment appends to it, and the adapter is given
     * this same list, so clearing it before a reload also empties what the adapter holds.
     */
    private List<CommentModel> commentList = new ArrayList<>();
    private TextView noCommentTv;
    private EditText mCommentEd;
    private Button sendBtn;
    private LinearLayout mCommentLayout;
    private videoCommentAdapter commentAdapter;
    private MyListView mCommentListView;
    /**
     * Set by createCommentDialog to the comment being replied to.
     */
    private CommentModel commentModel;
    private Dialog dialog;
    private Core mCore;
    /**
     * Play auth from the video info response. play() passes it with mVid to the player, so play
     * must not run before getVideoInfo has stored it.
     */
    private String authInfo;
    private String news_id;
    private TextView mTitleTv;
    private ImageView mTitleShareImg;
    /**
     * Whether the video is collected for the current user. setDate sets it from the model's save
     * field, collectHandler flips it when the collect request returns 10012, and setCollentimg
     * picks the icon from it.
     */
    private boolean IS_COLLENT = false;
    private ImageView mCollentImg;
    private ImageView mCommentImg;
    private ImageView mShareImg;
    private String user_id;
    private TextView titleTv;
    private TextView mTimeTv;
    private TextView mFromTv;
    private String from;
    private String mTile;
    private String mVid;
    private ImageView mBackImg;
    private String picUrl;
    private SeekBar seekbar;
    private PullToRefreshScrollView mScroll;
    /**
     * Set true in onPrepared and false on error or completion. Unlike isplay, the pause button
     * does not change it, and only the surface touch listener reads it.
     */
    private boolean isPlaying= false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_play_view2);

        // initView has to run first, because it sets mCore and user_id, which getData and its
        // requests use.
        initView();
        initClick();
        // The extras are read before getData because mVid and news_id key its requests. The title,
        // source and url are only defaults, and setDate overwrites them when the details arrive.
        mTile = getIntent().getStringExtra("title");
        mVid = getIntent().getStringExtra("vid");
        news_id = getIntent().getStringExtra("news_id");
        from = getIntent().getStringExtra("from");
        picUrl = getIntent().getStringExtra("url");

        getData();
        Log.e("ppppppp","PlayView2Activity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again on each resume, so a login finished in the activity opened by
        // StartLoginActivity is used by the next request.
        user_id = LoginManager.getInstance().getUserid();
    }

    private void getData() {
        // The three response handlers started below each call dismissProgress when their reply
        // arrives.
        util.showProgress();
        // play() is not called here. It runs from getVideoInfo once the play auth arrives, and a
        // failed request only shows a toast. The details and page 1 of the comments come too.
        mCore.getvideoInfo(mVid, new getVideoInfo(this));
        mCore.getvideo(news_id, user_id, new getVideo(this));
        getCommentList();
    }

    /**
     * Requests the current page and sends the reply to commentlistHandler, which hands the list to
     * intiComment. Page and size go out as strings, so 20 and 1 become "20" and "1".
     */
    public void getCommentList() {
        mCore.artVideoCommentList(news_id, page_size + "", page + "", user_id, new commentlistHandler(this));
    }

    private void initClick() {
        mBackImg.setOnClickListener(this);
        mCommentImg.setOnClickListener(this);
        mCollentImg.setOnClickListener(this);
        mShareImg.setOnClickListener(this);
        mTitleShareImg.setOnClickListener(this);
        sendBtn.setOnClickListener(this);

        // Only the end of the scroll view can be pulled (initView sets PULL_FROM_END), so the
        // pull-down callback has no work.
        mScroll.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Asks for the next page. intiComment appends it, and commentlistHandler calls
                // onRefreshComplete to reset the pull indicator whatever the reply.
                page = page + 1;
                util.showProgress();
                getCommentList();
            }
        });

        // While the input holds any text, the send button replaces the share, collect and comment
        // icons in the bottom bar. Clearing the text brings the icons back.
        mCommentEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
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
        });
        // The keyboard shows a send action. Its listener runs the same login check, empty check
        // and videoComment request as the send button in onClick, and the text goes through
        // stringToUnicode before sending.
        mCommentEd.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mCommentEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    if (LoginManager.getInstance().isLogin()) {
                        if (!TextUtils.isEmpty(mCommentEd.getText().toString())) {
                            util.showProgress();
                            mCore.videoComment(news_id, user_id, util.stringToUnicode(mCommentEd.getText().toString()), new commentHandler(PlayView2Activity.this));
                        } else {
                            util.showToast("评论内容不能为空");
                        }
                    } else {
                        util.StartLoginActivity(PlayView2Activity.this);
                    }
                }
                return false;
            }
        });

        seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
        play_paseImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isplay tracks what the button shows: true pauses, false resumes through start.
                // The icon is updated from the new value.
                if (isplay) {
                    aliyunVodPlayer.pause();
                } else {
                    aliyunVodPlayer.start();
                }

                isplay = !isplay;
                setbg(isplay);
            }
        });
        mSurfaceView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (isPlaying) {
                            toolsLayout.getVisibility();
                        }
                        return false;
                    }
                });
    }

    /**
     * Gives the pull labels at both ends of the scroll view the same loading text for the pull,
     * refreshing and release states.
     */
    private void init() {
        ILoadingLayout startLabels = mScroll.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("正在努力加载中...");// 刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
        startLabels.setReleaseLabel("正在努力加载中...");// 下来达到一定距离时，显示的提示

        ILoadingLayout endLabels = mScroll.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("正在努力加载中...");
        endLabels.setRefreshingLabel("正在努力加载中...");// 刷新时
        endLabels.setReleaseLabel("正在努力加载中...");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == mBackImg) {
            finish();
        } else if (v == mCommentImg) {
            // The comment icon opens the full comment screen, keyed by this news id as article_id.
            Intent commentIntent = new Intent(this, VideoCommentActivity.class);
            commentIntent.putExtra("article_id", news_id);
            startActivity(commentIntent);
        } else if (v == mShareImg || v == mTitleShareImg) {
            // Both share icons open ShareActivity with the title as name and details, the news id,
            // the cover url and flag "2". The title and url come from the intent until setDate
            // replaces them.
            Intent intent = new Intent(this, ShareActivity.class);
            intent.putExtra("name", mTile);
            intent.putExtra("details", mTile);
            intent.putExtra("id", news_id);
            intent.putExtra("url", picUrl);
            intent.putExtra("flag", "2");
            startActivity(intent);
        } else if (v == mCollentImg) {
            // save is sent as 1 when the video is already collected and 0 when it is not. The flag
            // itself changes only when collectHandler gets 10012, so any other reply leaves the
            // icon as it was.
            if (LoginManager.getInstance().isLogin()) {
                int save;
                if (IS_COLLENT) {
                    save = 1;
                } else {
                    save = 0;
                }
                util.showProgress();
                mCore.collectvideo(news_id, user_id, save, new collectHandler(PlayView2Activity.this));
            } else {
                util.StartLoginActivity(PlayView2Activity.this);
            }
        } else if (v == sendBtn) {
            if (LoginManager.getInstance().isLogin()) {
                if (!TextUtils.isEmpty(mCommentEd.getText().toString())) {
                    util.showProgress();
                    mCore.videoComment(news_id, user_id, util.stringToUnicode(mCommentEd.getText().toString()), new commentHandler(this));
                } else {
                    util.showToast("评论内容不能为空");
                }
            } else {
                util.StartLoginActivity(PlayView2Activity.this);
            }
        }
    }

    /**
     * Redraws the collect icon from IS_COLLENT; it is called after setDate and after a collect
     * toggle.
     */
    private void setCollentimg() {
        if (IS_COLLENT) {
            mCollentImg.setImageResource(R.mipmap.icon_collent_pressed_img);
        } else {
            mCollentImg.setImageResource(R.mipmap.icon_collent_normal_img);
        }
    }

    /**
     * Opens a bottom dialog for replying to the given comment. The reply is sent under that
     * comment's id, and replyCommentHandler reloads the comment list.
     */
    public void createCommentDialog(final CommentModel commentModel) {
        this.commentModel = commentModel;
        View commentView = LayoutInflater.from(this).inflate(R.layout.pinglun, null);
        dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setContentView(commentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.show();
        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        window.setAttributes(layoutParams);

        // 发送
        Button sendButton = (Button) commentView.findViewById(R.id.send_btn);
        final EditText mpinglunEd = (EditText) commentView.findViewById(R.id.pinglun_editext);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty reply does nothing and keeps the dialog open. With text but no login,
                // the login screen opens and the dialog stays. Otherwise the field is cleared and
                // the dialog closed as soon as the request is issued, before its reply arrives.
                if (!TextUtils.isEmpty(mpinglunEd.getText().toString())) {
                    if (LoginManager.getInstance().isLogin()) {
                        mCore.replyVideoComment(commentModel.comment_id, user_id, util.stringToUnicode(mpinglunEd.getText().toString()), new replyCommentHandler(PlayView2Activity.this));
                        mpinglunEd.setText("");
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } else {
                        util.StartLoginActivity(PlayView2Activity.this);
                    }
                }
            }
        });
        // Clearing these two window flags lets the EditText in the dialog take focus and the input
        // method. The soft input mode asks for the keyboard to be visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // After a 300 ms delay, the focus and keyboard request are made on the UI thread, giving
        // the dialog window time to be shown first.
        mpinglunEd.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mpinglunEd != null) {
                    mpinglunEd.setFocusable(true);
                    mpinglunEd.setFocusableInTouchMode(true);
                    mpinglunEd.requestFocus();
                    InputMethodManager inputManager =
                            (InputMethodManager) mpinglunEd.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(mpinglunEd, 0);
                }
            }
        }, 300);
    }

    /**
     * Remembers the last progress from every change and seeks only when a drag ends.
     */
    class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
        int progress;

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The UPDATE_VIDEOVIEW_BAR loop also calls setProgress each second, which arrives here
            // with fromUser false. The value is kept either way, and only onStopTrackingTouch uses
            // it.
            this.progress = progress;
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // The bar's max is the duration in ms (set in the UPDATE_VIDEOVIEW_BAR handler), so
            // the progress is a position in ms. With a max of 120000 and the thumb at the middle,
            // this seeks to 60000. The seek is applied only when the drag ends, not on every
            // progress change. Playback goes on after the seek, and the button shows it.
            aliyunVodPlayer.seekTo(progress);
            aliyunVodPlayer.start();
            isplay = true;
            setbg(isplay);
        }
    }

    private void initView() {
        mCore = Core.getInstance();
        user_id = LoginManager.getInstance().getUserid();
        mBackImg = (ImageView) findViewById(R.id.title_back_img);
        titleTv = (TextView) findViewById(R.id.details_title_tv);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mTitleTv.setText("视频");

        commentAdapter = new videoCommentAdapter(this, commentList, 1);
        mCommentListView = (MyListView) findViewById(R.id.details_comment_listview);
        mCommentListView.setAdapter(commentAdapter);

        mTitleShareImg = (ImageView) findViewById(R.id.title_share_img);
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
        // The player is bound to the surface holder at once. The callback below calls setDisplay
        // again in surfaceCreated, so the player gets the holder once the surface exists, and it
        // passes surfaceChanged on when the size or format changes.
        aliyunVodPlayer = new AliyunVodPlayer(getApplicationContext());
        mSurfaceView = (SurfaceView) findViewById(R.id.PlayerOne);
        aliyunVodPlayer.setDisplay(mSurfaceView.getHolder());
        mTimeTv = (TextView) findViewById(R.id.time_tv);
        mSurfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                aliyunVodPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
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
        // Only pulling at the end is enabled, which triggers onPullUpToRefresh. intiComment
        // switches this to DISABLED once a short or empty page arrives.
        mScroll.setMode(Mode.PULL_FROM_END);
        init();
    }

    /**
     * State shown by the play/pause button: true after start and false after pause, error or
     * completion. The click listener toggles it, and setbg redraws the icon from it.
     */
    private boolean isplay = false;

    /**
     * Uses img_play_small_icon while the argument is true and img_pause_small_icon while it is
     * false.
     */
    private void setbg(boolean isplay) {
        if (isplay) {
            play_paseImg.setBackgroundResource(R.mipmap.img_play_small_icon);
        } else {
            play_paseImg.setBackgroundResource(R.mipmap.img_pause_small_icon);
        }
    }

    public final long PROGRESS_CONTROLLER_KEEP_DURATION = 5000;
    /**
     * Runs on the main thread and drives the progress loop. Each UPDATE_VIDEOVIEW_BAR message
     * redraws the bar and clock and posts the next one a second later, so the loop keeps going
     * until onDestroy removes the messages or onFirstFrameStart restarts it.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_VIDEOVIEW_BAR:
                    int currentPosition = (int) aliyunVodPlayer.getCurrentPosition();
                    int duration = (int) aliyunVodPlayer.getDuration();
                    int bufferPosition = (int) aliyunVodPlayer.getBufferingPosition();
                    // Max and progress are set only once the player reports a positive duration.
                    // Before that the bar keeps its old values while the clock text still updates.
                    if (duration > 0) {
                        seekbar.setMax(duration);
                        seekbar.setProgress(currentPosition);
                    }

                    // SimpleDateFormat prints times in the default zone, so the zone's raw offset
                    // is subtracted first to print a millisecond count as a duration. For 125000
                    // ms the text is 00:02:05.
                    mCurrentTimeTv.setText(new SimpleDateFormat("HH:mm:ss").format(currentPosition - TimeZone.getDefault().getRawOffset()));
                    sendEmptyMessageDelayed(UPDATE_VIDEOVIEW_BAR, 1000);
                    break;
            }
        }
    };

    /**
     * Registers the player listeners, then prepares the stream from mVid, authInfo and quality
     * "LD". Playback begins in onPrepared, not here, and getVideoInfo calls this after storing
     * authInfo.
     */
    public void play() {
        aliyunVodPlayer.setOnPreparedListener(new IAliyunVodPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                int height = aliyunVodPlayer.getVideoHeight();
                int width = aliyunVodPlayer.getVideoWidth();
                // Once prepared, playback starts, the progress indicator goes away, the controls
                // show and both state flags become true. The total time uses the same offset
                // subtraction as the current time.
                aliyunVodPlayer.start();
                dismissProgress();
                toolsLayout.setVisibility(View.VISIBLE);
                isPlaying = true;
                isplay = true;
                setbg(isplay);
                mTotalTv.setText(new SimpleDateFormat("HH:mm:ss")
                        .format(aliyunVodPlayer.getDuration() - TimeZone.getDefault().getRawOffset()));
            }
        });
        aliyunVodPlayer.setOnFirstFrameStartListener(new IAliyunVodPlayer.OnFirstFrameStartListener() {
            @Override
            public void onFirstFrameStart() {
                // Pending updates are removed first, so only one update loop runs if the first
                // frame starts more than once.
                mHandler.removeMessages(UPDATE_VIDEOVIEW_BAR);
                mHandler.sendEmptyMessageAtTime(UPDATE_VIDEOVIEW_BAR, 1000);
            }
        });
        aliyunVodPlayer.setOnErrorListener(new IAliyunVodPlayer.OnErrorListener() {
            @Override
            public void onError(int what, int extra, String msg) {
                // The player is stopped first. For an invalid input file while storage write
                // permission is not granted, the handler returns there, leaving the progress
                // indicator, flags and toast below untouched. In every other case the state is
                // reset and a failure toast is shown.
                if (aliyunVodPlayer != null) {
                    aliyunVodPlayer.stop();
                }
                if (what == AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode()) {
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(PlayView2Activity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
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
                // At the end the bar is pinned to its max, the controls stay visible and the
                // button shows the stopped state, so a later tap calls start.
                isPlaying = false;
                isplay = false;
                setbg(isplay);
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
        aliyunPlayAuthBuilder.setQuality("LD");
        AliyunPlayAuth aliyunPlayAuth = aliyunPlayAuthBuilder.build();
        aliyunVodPlayer.prepareAsync(aliyunPlayAuth);
    }

    /**
     * Fills the header from the details reply. A null model keeps the title, source and cover url
     * from the intent, clears IS_COLLENT and leaves the time empty. Only a save value of exactly
     * "1" marks the video collected.
     */
    public void setDate(VideoModel model) {
        if (model != null) {
            mTile = model.title;
            from = model.video_src;
            picUrl = model.v_cover_url;
        }
        if (model != null && "1".equals(model.save)) {
            IS_COLLENT = true;
        } else {
            IS_COLLENT = false;
        }

        setCollentimg();

        titleTv.setText(mTile);
        mTitleTv.setText("视频");
        mFromTv.setText("来源：" + from);

        mTimeTv.setText(model != null ? model.create_at : "");

    }

    /**
     * Appends one page to commentList and decides whether more pages can be pulled. With page_size
     * 20, a first page of 20 keeps PULL_FROM_END, and a second of 7 makes 27 rows and disables
     * pulling. A null or empty batch disables pulling and shows the no-comment text only when
     * nothing has been loaded, so an empty later page keeps the earlier rows.
     */
    public void intiComment(List<CommentModel> commentModels) {
        if (commentModels != null && commentModels.size() > 0) {
            commentList.addAll(commentModels);
            if (commentList != null && commentList.size() > 0) {
                commentAdapter.setData(commentList);
                commentAdapter.notifyDataSetChanged();
            }
            if (commentModels.size() < page_size) {
                mScroll.setMode(Mode.DISABLED);
            } else {
                mScroll.setMode(Mode.PULL_FROM_END);
            }
            noCommentTv.setVisibility(View.GONE);
        } else {
            if(commentList.size()==0){
                noCommentTv.setVisibility(View.VISIBLE);
            }
            mScroll.setMode(Mode.DISABLED);
        }

    }

    /**
     * Sends a like for the given comment's id. dianzanHandler reloads the list from page 1 when
     * the reply is 10012.
     */
    public void dianzan(CommentModel model) {
        util.showProgress();
        mCore.dianzan(model.comment_id, user_id, new dianzanHandler(this));
    }

    /**
     * Reply result from the comment dialog. On 10012 it toggles the keyboard with HIDE_NOT_ALWAYS,
     * clears commentList, resets page to 1 and reloads. Any other what shows msg.obj as a toast.
     */
    static class replyCommentHandler extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public replyCommentHandler(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }

            if (msg.what == 10012) {
                util.showToast("评论成功");

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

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

    /**
     * Result of a top-level comment from either send path. It does the same as the reply handler
     * but also empties mCommentEd, which through the text watcher brings back the share, collect
     * and comment icons.
     */
    static class commentHandler extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public commentHandler(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }

            if (msg.what == 10012) {
                util.showToast("评论成功");

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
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

    /**
     * On 10012 the list is fetched again from page 1. Any other what is ignored without a toast.
     */
    static class dianzanHandler extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public dianzanHandler(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }

            if (msg.what == 10012) {
                util.showToast("点赞成功");
                activity.commentList.clear();
                activity.page = 1;
                util.showProgress();
                activity.getCommentList();
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Flips IS_COLLENT only on 10012 and redraws the icon, with the toast text chosen from the new
     * value. Other replies leave the flag and icon untouched and show no message.
     */
    static class collectHandler extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public collectHandler(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }

            if (msg.what == 10012) {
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

    /**
     * Play-auth reply. On 10012 the VideoInfo under "data" supplies PlayAuth and play() runs at
     * once. Otherwise the message text is shown and the player is never prepared.
     */
    static class getVideoInfo extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public getVideoInfo(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }

            if (msg.what == 10012) {
                Bundle bundle = msg.getData();
                VideoInfo info = (VideoInfo) bundle.get("data");
                activity.authInfo = info.PlayAuth;
                activity.play();
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Details reply. On 10012 the VideoModel under "data" goes to setDate. On other replies a
     * toast shows and the header keeps the intent values.
     */
    static class getVideo extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public getVideo(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }

            if (msg.what == 10012) {
                Bundle bundle = msg.getData();
                VideoModel model = (VideoModel) bundle.get("data");
                activity.setDate(model);
            } else {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Shows msg.obj as a toast for any what other than 10012 and does nothing else.
     */
    static class visterHandler extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public visterHandler(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            if (msg.what != 10012) {
                util.showToast((String) msg.obj);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * onRefreshComplete runs before the result is checked, so the pull indicator resets on success
     * and failure alike. A reply other than 10012 is passed on as null, which intiComment treats
     * as an empty page.
     */
    static class commentlistHandler extends Handler {
        private WeakReference<PlayView2Activity> activityRef;

        public commentlistHandler(PlayView2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            PlayView2Activity activity = activityRef.get();
            util.dismissProgress();
            if (activity == null) {
                return;
            }
            activity.mScroll.onRefreshComplete();

            if (msg.what == 10012) {
                List<CommentModel> cms = (List<CommentModel>) msg.getData().get("data");
                String count = (String) msg.getData().get("count");
                activity.intiComment(cms);
            } else {
                activity.intiComment(null);
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {

        // The progress updates end; stop and release happen before super.onDestroy, while the
        // player object and its surface are still in place.
        mHandler.removeCallbacksAndMessages(null);
        aliyunVodPlayer.stop();
        aliyunVodPlayer.release();
        super.onDestroy();
    }
}
