/*
 * A single shared instance plays call sounds: short supervisory tones through one lazily created
 * ToneGenerator, and ringing or vibration through a lazily created MtcRing. The generator is built
 * on the stream type that the current audio output device reports at first use and is then reused.
 * ringBackStop stops whatever tone the shared generator is playing, and ringStop stops the ring.
 * Each stop call does nothing if its player was never created.
 */
package com.cyvabex.cloud.jusmeeting.utils;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Vibrator;

import com.cyvabex.cloud.lemon.MtcMdm;
import com.cyvabex.cloud.zmf.ZmfAudio;

/**
 * 铃声工具
 */
public class RingHelper {

    /**
     * This is the tone volume as a percentage, from 0 to 100, of the stream's maximum.
     */
    private static final int TONE_RELATIVE_VOLUME = 80;
    private ToneGenerator mToneGenerator;
    private MtcRing mRing;
    private MtcTermRing mTermRing;

    private static RingHelper ourInstance = new RingHelper();

    /**
     * 获取实例
     *
     * @return 实例
     */
    public static RingHelper getInstance() {
        return ourInstance;
    }

    private RingHelper() {
    }

    private int getStreamType() {
        return ZmfAudio.outputGetStreamType(MtcMdm.Mtc_MdmGetAndroidAudioOutputDevice());
    }

    /**
     * 播放回铃音
     */
    public void ringBack() {
        if (mToneGenerator == null) {
            // The stream type is fixed when the generator is first created, so ringAlert and
            // ringTerm use the same stream afterwards.
            mToneGenerator = new ToneGenerator(getStreamType(), TONE_RELATIVE_VOLUME);
        }
        mToneGenerator.startTone(ToneGenerator.TONE_SUP_RINGTONE);
    }

    /**
     * 停止回铃音
     */
    public void ringBackStop() {
        if (mToneGenerator != null) {
            mToneGenerator.stopTone();
        }
    }

    private void vibrate(Context context) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(123L);
    }

    /**
     * 播放铃声
     *
     * @param context  上下文
     * @param vibrator 控制是否震动
     */
    public void ring(Context context, boolean vibrator) {
        if (mRing == null) {
            mRing = new MtcRing();
        }
        // The flag chooses between the two calls, so passing true vibrates and does not ring.
        if (vibrator) {
            mRing.vibrate(context);
        } else {
            mRing.ring(context);
        }
    }

    /**
     * 停止铃声
     */
    public void ringStop() {
        if (mRing != null) {
            mRing.stop();
        }
    }

    /**
     * 播放预警
     */
    public void ringAlert() {
        if (mToneGenerator == null) {
            mToneGenerator = new ToneGenerator(getStreamType(), TONE_RELATIVE_VOLUME);
        }
        mToneGenerator.startTone(ToneGenerator.TONE_SUP_CONFIRM);
    }

    /**
     * 播放终止铃声
     */
    public void ringTerm() {
        if (mToneGenerator == null) {
            mToneGenerator = new ToneGenerator(getStreamType(), TONE_RELATIVE_VOLUME);
        }
        mToneGenerator.startTone(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL);
    }

    /**
     * An existing MtcTermRing is stopped before start is called again, so two runs never overlap.
     * The completion callback does nothing.
     */
    private void ringTerm(final Context context, final int finishRes, int count, boolean delay) {
        if (mTermRing == null) {
            mTermRing = new MtcTermRing();
        } else {
            mTermRing.stop();
        }
        mTermRing.start(context, finishRes, 2, 0, new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void ringTermStop() {
        if (mTermRing != null) {
            mTermRing.stop();
        }
    }
}
