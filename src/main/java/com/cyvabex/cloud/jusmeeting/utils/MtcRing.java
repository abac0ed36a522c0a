/*
 * Plays an incoming-call alert, either as the default ringtone looped on the ring stream or as a
 * repeating vibration. ring and vibrate each call stop first, so an instance has at most one alert
 * active at a time. stop releases the player and cancels the vibrator, then nulls both fields, so
 * calling it again does nothing.
 */
package com.cyvabex.cloud.jusmeeting.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * 来电铃声：循环播放系统默认铃声，或按节奏循环震动
 */
public class MtcRing {

    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private MediaPlayer mPlayer;
    private Vibrator mVibrator;

    public MtcRing() {
    }

    public void ring(Context context) {
        // Ends any earlier ring or vibration so it does not keep running beside the new one.
        stop();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        // When no default ringtone is configured, ring returns here and nothing plays.
        if (uri == null) {
            return;
        }
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.prepare();
            player.start();
            // mPlayer is assigned only after start succeeds, so stop never sees a player that
            // failed to prepare.
            mPlayer = player;
        } catch (Exception e) {
            e.printStackTrace();
            // A player that failed anywhere in setup is released here rather than kept.
            player.release();
        }
    }

    public void vibrate(Context context) {
        stop();
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            // Repeats from index 0: wait 0, vibrate 1 s, pause 1 s.
            mVibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    public void stop() {
        if (mPlayer != null) {
            try {
                // stop can throw IllegalStateException in some player states. The exception is
                // caught so that release and the reset to null still run.
                mPlayer.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            mPlayer.release();
            mPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}
