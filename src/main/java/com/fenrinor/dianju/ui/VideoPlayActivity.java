/*
 * Plays one video. Its details are fetched by the "vid" extra each time the activity starts, and
 * the first play URL from the result is given to playMethod. playMethod sets the prepared, error
 * and completion listeners, starts playback and starts a once-per-second loop on mHandler that
 * moves the seek bar and the time text. mUiHandler hides the title and tool bars
 * PROGRESS_CONTROLLER_KEEP_DURATION after playback starts or the bars are shown. Taps and the play
 * button show the bars again and reschedule the hide. SeekBarChangeEvent turns the bar's 0–100
 * range into milliseconds and seeks when a drag ends.
 */
package com.fenrinor.dianju.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenrinor.dianju.BaseActivity;
import com.fenrinor.dianju.R;
import com.fenrinor.dianju.httpclient.Core;
import com.fenrinor.dianju.model.VideoInfo;
import com.fenrinor.dianju.utils.util;
import com.fenrinor.dianju.view.MyVideoView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class VideoPlayActivity extends BaseActivity {

	private MyVideoView mVideoview;
	private LinearLayout toolsLayout;
	/**
	 * Set true only once the player is prepared and false on error or completion; the touch
	 * handler acts only while it is true.
	 */
	private boolean isPlaying = false;
	/**
	 * Whether the play button treats the video as playing; it is flipped on each button press and
	 * also passed to setbg.
	 */
	private boolean isplay = false;
	private TextView mCurrentTimeTv;
	private ImageView play_paseImg;
	private SeekBar seekbar;
	private TextView mTotalTv;
	private RelativeLayout titleLayout;
	/**
	 * Message code for the progress loop on mHandler.
	 */
	private static final int UPDATE_VIDEOVIEW_BAR = 2;
	/**
	 * Message code for hiding the bars on mUiHandler.
	 */
	private static final int HIDE_TITLE_BAR = 4;
	private Core mCore;
	private String vid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_play);
		initViews();
		initClick();
	}
	
	/**
	 * Bars stay visible for 5000 ms after being shown before mUiHandler hides them.
	 */
	public final long PROGRESS_CONTROLLER_KEEP_DURATION = 5000;

	private void initClick() {
		seekbar.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		play_paseImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(isplay){
					mVideoview.pause();
					// Pausing cancels any pending hide, so the bars stay up while paused.
					mUiHandler.removeMessages(HIDE_TITLE_BAR);
					toolsLayout.setVisibility(View.VISIBLE);
					titleLayout.setVisibility(View.VISIBLE);
				}else{
					mVideoview.start();
					mUiHandler.removeMessages(HIDE_TITLE_BAR);
					// Resuming removes the old hide and schedules a new one, so there is never
					// more than one pending.
					mUiHandler.sendEmptyMessageDelayed(HIDE_TITLE_BAR, PROGRESS_CONTROLLER_KEEP_DURATION);
				}
				// The flag flips only after the action, so this branch reads the state from before
				// the press.
				isplay = !isplay;
				setbg(isplay);
			}
		});
		
		
		mVideoview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Before the player is prepared, touches change nothing.
				if (isPlaying) {
					if (toolsLayout.getVisibility() == View.GONE) {
						toolsLayout.setVisibility(View.VISIBLE);
						titleLayout.setVisibility(View.VISIBLE);
						mUiHandler.removeMessages(HIDE_TITLE_BAR);
						mUiHandler.sendEmptyMessageDelayed(HIDE_TITLE_BAR,
								PROGRESS_CONTROLLER_KEEP_DURATION);
					} else {
						toolsLayout.setVisibility(View.GONE);
						titleLayout.setVisibility(View.GONE);
						mUiHandler.removeMessages(HIDE_TITLE_BAR);
					}
				}
				// Returning false lets the touch go on to the view's own handling.
				return false;
			}
		});
	}

	/**
	 * HIDE_TITLE_BAR is the only code it acts on; any other message is ignored.
	 */
	private Handler mUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_TITLE_BAR:
				toolsLayout.setVisibility(View.GONE);
				titleLayout.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so the info request and playMethod run
		// again each time.
		vid = this.getIntent().getStringExtra("vid");
		util.showProgress();
		mCore.getvideoInfo(vid,new getVideoInfo(this));
	}
	
	static class getVideoInfo extends Handler {
		private WeakReference<VideoPlayActivity> activityRef;

		public getVideoInfo(VideoPlayActivity activity) {
			activityRef = new WeakReference<VideoPlayActivity>(activity);
		}

		public void handleMessage(Message msg) {
			VideoPlayActivity activity = activityRef.get();
			util.dismissProgress();
			if (activity == null) {
				return;
			}
			if (msg.what == 10012) {
				VideoInfo mVideoInfo = (VideoInfo)msg.getData().get("data");
				// The first entry of PlayInfoList is used, so the result must hold at least one.
				activity.mVideoview.setVideoPath(mVideoInfo.PlayInfoList.get(0).PlayURL);
				activity.playMethod();
			}else{
				// On any other code, msg.obj is shown as a String toast.
				util.showToast((String)msg.obj);
			}
			super.handleMessage(msg);
		}
	}
	

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initViews() {
		mCore = Core.getInstance();
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		mVideoview = (MyVideoView) findViewById(R.id.videoview);
		toolsLayout = (LinearLayout) findViewById(R.id.video_tools_layout);
		play_paseImg = (ImageView) findViewById(R.id.video_play_img);
		mCurrentTimeTv = (TextView) findViewById(R.id.video_current_time_tv);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		mTotalTv = (TextView) findViewById(R.id.video_total_time_tv);
	}

	
	/**
	 * Each UPDATE_VIDEOVIEW_BAR message updates the bar and the time text, then schedules the next
	 * one a second later.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_VIDEOVIEW_BAR: // 更新时间
				int currentPosition = mVideoview.getCurrentPosition();
				int total = mVideoview.getDuration();
				// Before the duration is known it may not be positive, and this check stops the
				// division by zero.
				if (total > 0) {
					// The product is int arithmetic. Example: max 100, position 30000, total 120000
					// gives 25.
					seekbar.setProgress(seekbar.getMax() * currentPosition / total);
				}
				SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		    	// The default zone's raw offset is subtracted so that formatting the milliseconds
		    	// in local time gives elapsed time. With an offset of 28800000, 65000 ms is
		    	// formatted as 00:01:05. HH wraps at 24 hours.
		    	mCurrentTimeTv.setText(formatter.format(currentPosition - TimeZone.getDefault().getRawOffset()));
				this.sendEmptyMessageDelayed(UPDATE_VIDEOVIEW_BAR, 1000);
				break;
			default:
				break;
			}
		}
	};

	// 设置背景图片
	private void setbg(boolean palys) {
		if (palys) {
			// 按钮暂停与播放的变化
			play_paseImg.setBackgroundResource(R.mipmap.img_play_small_icon);
		} else {
			play_paseImg.setBackgroundResource(R.mipmap.img_pause_small_icon);
		}
	}

	/**
	 * The listeners are set before start so that the prepared callback can show the bars and the
	 * total time.
	 */
	private void playMethod() {
		showProgress();
		new Thread() {
			@Override
			public void run() {
				while (mVideoview.getBufferPercentage() < 100) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
				}
			}
		}.start();
		mVideoview.requestFocus();
		mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				dismissProgress();
				toolsLayout.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
				isPlaying = true;
				isplay = true;
				setbg(isplay);
				SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
		      	// Uses the same offset subtraction as the progress loop, so the total reads as a
		      	// duration.
		      	mTotalTv.setText(formatter.format(mVideoview.getDuration() - TimeZone.getDefault().getRawOffset()));
				mUiHandler.sendEmptyMessageDelayed(HIDE_TITLE_BAR, PROGRESS_CONTROLLER_KEEP_DURATION);
			}
		});
		
		mVideoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer player, int what, int extra) {
				switch (what) {
				case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
					System.out
							.println("VideoPlayer Error====>MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					System.out
							.println("VideoPlayer Error====>MEDIA_ERROR_SERVER_DIED");
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					System.out
							.println("VideoPlayer Error====>MEDIA_ERROR_UNKNOWN");
					break;
				default:
					break;
				}
				dismissProgress();
				// Clearing isPlaying after an error stops taps from toggling the bars.
				isPlaying = false;
				isplay = true;
				setbg(isplay);
				return false;
			}
		});
		mVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				finish();
				isPlaying = false;
				isplay = false;
				setbg(isplay);
				seekbar.setProgress(100);
				mUiHandler.removeMessages(HIDE_TITLE_BAR);
				toolsLayout.setVisibility(View.VISIBLE);
				titleLayout.setVisibility(View.VISIBLE);
			}
		});
		mVideoview.start();
		mVideoview.seekTo(0);
		// With a maximum of 100, the bar's progress is a percentage of the duration.
		seekbar.setMax(100);
		
        // Removing pending updates first keeps one loop running when playMethod runs again on a
        // later onStart.
        mHandler.removeMessages(UPDATE_VIDEOVIEW_BAR);
        mHandler.sendEmptyMessageAtTime(UPDATE_VIDEOVIEW_BAR, 1000);
	}

	/**
	 * <p>
	 * 相关 SeekBar 的更新
	 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		int progress;

		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// fromUser is not checked, so timer updates also overwrite progress. The product is an
			// int: 25 with a duration of 120000 and a maximum of 100 gives 30000 ms, and it stays
			// exact only while progress times duration fits in an int.
			this.progress = progress * mVideoview.getDuration()
					/ seekBar.getMax();
		}

		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeks to the last computed millisecond position, then resumes playback.
			mVideoview.seekTo(progress);
			mVideoview.start();
		}
	}
	
	/**
	 * Looks up the internal status_bar_height dimension by reflection and converts it to pixels;
	 * any exception gives 0.
	 */
	public int getStatusBarHeight() {  
        try {  
            Class<?> c = Class.forName("com.android.internal.R$dimen");  
            Object obj = c.newInstance();  
            Field field = c.getField("status_bar_height");  
            int x = Integer.parseInt(field.get(obj).toString());  
            return getResources().getDimensionPixelSize(x);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  
        return 0;  
    }  

}
