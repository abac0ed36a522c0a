/*
 * Plays a raw sound resource a set number of times with a pause between plays, then runs a done
 * callback. start resets any earlier run through stop. The completion listener counts plays down
 * and schedules each replay on a main-thread Handler. finish runs done at most once, while stop
 * cancels pending replays and drops done without running it.
 */
package com.cyvabex.cloud.jusmeeting.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * 结束提示音：把一个 raw 资源播放若干次，每次间隔 interval 毫秒，播完后执行 done
 */
public class MtcTermRing {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private Runnable mDone;
    private Runnable mReplay;
    private int mTimesLeft;

    public MtcTermRing() {
    }

    public void start(Context context, int res, int times, final int interval, Runnable done) {
        stop();
        mDone = done;
        mTimesLeft = times;
        mPlayer = MediaPlayer.create(context, res);
        // If the resource cannot be created, or times is zero or less, the run finishes at once,
        // so done still runs.
        if (mPlayer == null || mTimesLeft <= 0) {
            finish();
            return;
        }
        mReplay = new Runnable() {
            @Override
            public void run() {
                // The null check covers a replay that fires after the player has been released.
                if (mPlayer != null) {
                    mPlayer.seekTo(0);
                    mPlayer.start();
                }
            }
        };
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The count is decremented before the test. With times 3, the completions leave 2,
                // 1 and 0, which gives three plays, two waits of interval ms, then done.
                if (--mTimesLeft > 0) {
                    mHandler.postDelayed(mReplay, interval);
                } else {
                    finish();
                }
            }
        });
        mPlayer.start();
    }

    /** Stops without running done. */
    public void stop() {
        // Passing null removes every pending replay posted to this handler.
        mHandler.removeCallbacksAndMessages(null);
        mDone = null;
        release();
    }

    private void finish() {
        // done is cleared and the player released before done runs, so a done that calls start
        // again begins from a clean state and the old callback cannot run twice.
        Runnable done = mDone;
        mDone = null;
        release();
        if (done != null) {
            done.run();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
