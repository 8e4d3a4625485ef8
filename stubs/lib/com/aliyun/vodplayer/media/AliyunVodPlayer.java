// Stand-in for the Aliyun VOD player (com.aliyun.vodplayer / com.alivc.player): not served by any
// package registry, and a video decoder/renderer that is not rebuilt here. It decodes nothing.
// It only keeps a play position that runs with SystemClock.uptimeMillis() while started, over a
// fixed duration, and posts the listener callbacks on the main looper.
package com.aliyun.vodplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.alivc.player.AliyunErrorCode;

public class AliyunVodPlayer {
    private static final long DURATION_MS = 60000;
    private static final int VIDEO_WIDTH = 640;
    private static final int VIDEO_HEIGHT = 360;

    /**
     * Callbacks are posted rather than called directly, so listeners run only when the main looper
     * runs. Under Robolectric, tests may have to idle the looper to see them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private IAliyunVodPlayer.OnPreparedListener mPreparedListener;
    private IAliyunVodPlayer.OnFirstFrameStartListener mFirstFrameListener;
    private IAliyunVodPlayer.OnErrorListener mErrorListener;
    private IAliyunVodPlayer.OnCompletionListener mCompletionListener;
    private IAliyunVodPlayer.OnSeekCompleteListener mSeekCompleteListener;
    private IAliyunVodPlayer.OnStoppedListener mStoppedListener;

    private boolean mPrepared;
    private boolean mStarted;
    private boolean mFirstFrameShown;
    private boolean mCompleted;
    private long mBasePosition;
    private long mStartedAt;

    public AliyunVodPlayer(Context context) {
    }

    /**
     * Nothing is drawn in this stub. The real player renders video onto the given surface.
     */
    public void setDisplay(SurfaceHolder holder) {
    }

    public void surfaceChanged() {
    }

    public void enableNativeLog() {
    }

    public void setOnPreparedListener(IAliyunVodPlayer.OnPreparedListener l) {
        mPreparedListener = l;
    }

    public void setOnFirstFrameStartListener(IAliyunVodPlayer.OnFirstFrameStartListener l) {
        mFirstFrameListener = l;
    }

    public void setOnErrorListener(IAliyunVodPlayer.OnErrorListener l) {
        mErrorListener = l;
    }

    public void setOnCompletionListener(IAliyunVodPlayer.OnCompletionListener l) {
        mCompletionListener = l;
    }

    public void setOnSeekCompleteListener(IAliyunVodPlayer.OnSeekCompleteListener l) {
        mSeekCompleteListener = l;
    }

    public void setOnStoppedListner(IAliyunVodPlayer.OnStoppedListener l) {
        mStoppedListener = l;
    }

    public void setOnChangeQualityListener(IAliyunVodPlayer.OnChangeQualityListener l) {
        // Quality never changes here.
    }

    /**
     * This stub only checks that vid and playAuth are non-empty. The real player fetches play info
     * from the Aliyun service, so a well-formed but wrong auth still reaches onPrepared here.
     */
    public void prepareAsync(AliyunPlayAuth auth) {
        final boolean valid = auth != null && !TextUtils.isEmpty(auth.vid)
                && !TextUtils.isEmpty(auth.playAuth);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (valid) {
                    mPrepared = true;
                    mCompleted = false;
                    mFirstFrameShown = false;
                    mBasePosition = 0;
                    if (mPreparedListener != null) {
                        mPreparedListener.onPrepared();
                    }
                } else if (mErrorListener != null) {
                    mErrorListener.onError(AliyunErrorCode.ALIVC_ERR_INVALID_INPUTFILE.getCode(), 0,
                            "invalid vid or play auth");
                }
            }
        });
    }

    public void start() {
        if (!mPrepared || mStarted) {
            return;
        }
        if (mCompleted) {
            mBasePosition = 0;
            mCompleted = false;
        }
        mStarted = true;
        mStartedAt = SystemClock.uptimeMillis();
        if (!mFirstFrameShown) {
            mFirstFrameShown = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mFirstFrameListener != null) {
                        mFirstFrameListener.onFirstFrameStart();
                    }
                }
            });
        }
    }

    public void pause() {
        mBasePosition = position();
        mStarted = false;
    }

    public void stop() {
        boolean wasPrepared = mPrepared;
        mPrepared = false;
        mStarted = false;
        mBasePosition = 0;
        if (wasPrepared) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mStoppedListener != null) {
                        mStoppedListener.onStopped();
                    }
                }
            });
        }
    }

    public void release() {
        mMainHandler.removeCallbacksAndMessages(null);
        mPreparedListener = null;
        mFirstFrameListener = null;
        mErrorListener = null;
        mCompletionListener = null;
        mSeekCompleteListener = null;
        mStoppedListener = null;
    }

    public void seekTo(int positionMs) {
        if (!mPrepared) {
            return;
        }
        mBasePosition = Math.max(0, Math.min(DURATION_MS, positionMs));
        mStartedAt = SystemClock.uptimeMillis();
        mCompleted = false;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    /** Reaching the end while started stops the clock and posts onCompletion once. */
    public long getCurrentPosition() {
        long pos = position();
        if (mStarted && pos >= DURATION_MS) {
            mStarted = false;
            mCompleted = true;
            mBasePosition = DURATION_MS;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mCompletionListener != null) {
                        mCompletionListener.onCompletion();
                    }
                }
            });
        }
        return pos;
    }

    /**
     * The duration is a fixed 60000 ms once prepared, and the video size is fixed at 640x360,
     * whatever the video is. The real player reports the media's own values.
     */
    public long getDuration() {
        return mPrepared ? DURATION_MS : 0;
    }

    public long getBufferingPosition() {
        return mPrepared ? DURATION_MS : 0;
    }

    public int getVideoHeight() {
        return VIDEO_HEIGHT;
    }

    public int getVideoWidth() {
        return VIDEO_WIDTH;
    }

    private long position() {
        if (!mStarted) {
            return mBasePosition;
        }
        return Math.min(DURATION_MS, mBasePosition + SystemClock.uptimeMillis() - mStartedAt);
    }
}
