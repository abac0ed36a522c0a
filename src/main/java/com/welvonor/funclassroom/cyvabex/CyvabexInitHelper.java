/*
 * Brings up the cloud SDK for the process: init() registers the app key, and only when
 * LoginDelegate.init returns 1 does it go on to set up the meeting module with an invite listener,
 * the document module with this object as its callback, version logging and a headset receiver.
 * The Application is kept in the static sContext, which the headset callback, the document
 * callbacks and the static nested listener all read, so none of them can work before init() has
 * stored it. Document start requests open MeetingActivity and incoming invites open
 * InviteMeetingActivity. terminate() is the static counterpart that tears the login layer down.
 */
package com.welvonor.funclassroom.cyvabex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.LogUtils;
import com.cyvabex.cloud.jusdoc.JusDoc;
import com.cyvabex.cloud.juslogin.LoginDelegate;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.JusMeetingWrapper;
import com.cyvabex.cloud.jusmeeting.impl.InviteMeetingActivity;
import com.cyvabex.cloud.jusmeeting.impl.MeetingActivity;
import com.cyvabex.cloud.jusmeeting.utils.MtcHeadsetPlugReceiver;
import com.cyvabex.cloud.lemon.MtcUtil;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;

import org.json.JSONException;
import org.json.JSONObject;

/**初始化 APPKEY
 */

public class CyvabexInitHelper implements LoginDelegate.InitStat, MtcHeadsetPlugReceiver.Callback, JusDoc.Callback {

    private static final String TAG = "CyvabexInitHelper";
    /**
     * Set only by init() and read by every callback below, including the static nested listener,
     * which has no other way to reach a Context.
     */
    private static Context sContext = null;

    public void init(Application application) {
        if (application == null) {
            LogUtils.d(TAG,"application == null");
            return;
        }

        // Stored before any SDK call so that callbacks fired during setup already find a Context.
        sContext = application;

        /**
         * 首先初始化JusTalk Cloud业务系统
         **/
        if (LoginDelegate.init(application, application.getString(R.string.CyvaBexCloud_AppKey)) == 1 ) {
            /**
             * 初始化JusMeeting系统
             **/
            JusMeetingDelegate delegate = JusMeetingDelegate.getInstance();
            delegate.initialize(application.getApplicationContext());

            /**
             * 添加JusMeeting事件回调，监听相关事件
             **/
            delegate.addJusMeetingListener(new AppJusMeetingListener());

            /**
             * 初始化JusTalk Doc系统
             **/
            JusDoc.init(application);
            // From here on, document start and stop requests arrive at requestToStart and
            // requestToStop on this object.
            JusDoc.setCallback(this);

            /**
             * 打印调试信息
             **/
            String avatarVer = MtcVer.Mtc_GetAvatarVersion();
            String lemonVer = MtcVer.Mtc_GetLemonVersion();
            String melonVer = MtcVer.Mtc_GetMelonVersion();
            String mtcVer = MtcVer.Mtc_GetVersion();
            String zmfVer = Zmf.getVersion();
            MtcUtil.Mtc_AnyLogInfoStr("Cloud sample", "avatarVer" + avatarVer);
            MtcUtil.Mtc_AnyLogInfoStr("Cloud sample", "lemonVer" + lemonVer);
            MtcUtil.Mtc_AnyLogInfoStr("Cloud sample", "melonVer" + melonVer);
            MtcUtil.Mtc_AnyLogInfoStr("Cloud sample", "mtcVer" + mtcVer);
            MtcUtil.Mtc_AnyLogInfoStr("Cloud sample", "zmfVer" + zmfVer);


            // Runs last and only after a successful init, so headset changes are only handled once
            // the SDK is up.
            registerHeadsetPlugReceiver();
        }
    }

    public static void terminate() {
        LoginDelegate.destroy();
    }


    //! 监听耳机热拔插
    private void registerHeadsetPlugReceiver() {
        MtcHeadsetPlugReceiver headsetPlugReceiver = new MtcHeadsetPlugReceiver();
        headsetPlugReceiver.setCallback(this);
        headsetPlugReceiver.start(sContext);
    }

    //! headset state changed, handler Speakerphone
    @Override
    public void mtcHeadsetStateChanged(boolean isHeadsetOn) {
        // Speakerphone is the inverse of the headset state: plugging a headset in turns it off,
        // and unplugging turns it on.
        AudioManager audioManager = (AudioManager) sContext.getSystemService(Context.AUDIO_SERVICE);
        audioManager.setSpeakerphoneOn(!isHeadsetOn);
    }

    /**
     * Cyvabex Doc 回调
     */
    @Override
    public void requestToStart(String jusName) {

        LogUtils.d(TAG, "requestToStart .. in .. ");

            Intent intent = new Intent(sContext, MeetingActivity.class);
            // NEW_TASK is required because sContext is the Application, not an Activity.
            // SINGLE_TOP with CLEAR_TOP reuses an existing MeetingActivity on the stack instead of
            // opening a second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With a null or empty name the meeting screen opens without the document extras.
            if (!TextUtils.isEmpty(jusName)) {
                intent.putExtra("doc_id", jusName);
                intent.putExtra("doc_start", true);
            }
            sContext.startActivity(intent);
    }

    @Override
    public void requestToStop() {
        JusDoc.stop();
    }

    private static class AppJusMeetingListener extends JusMeetingWrapper {

        @Override
        public boolean onReceiveInvite(int callId, String peerUri, boolean video, String appData) {

            String title = null;
            String icon = null;
            String nickname = null;
            try {
                // If appData is not valid JSON, all three fields stay null. If the object is valid
                // but lacks a key, optString yields an empty string for it.
                JSONObject jsonObject = new JSONObject(appData);
                title = jsonObject.optString("title");
                icon = jsonObject.optString("avatar");
                nickname = jsonObject.optString("nickname");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            InviteMeetingActivity.inviteMeeting(sContext, title, nickname, icon, callId, peerUri);

            // Returning true reports the invite as handled. onInviting does the same and nothing
            // else.
            return true;
        }

        @Override
        public boolean onInviting(Context parent, int callId, String[] uriList, boolean video, String appData) {
            return true;
        }
    }
}
