/*
 * Full-screen incoming invitation: launched with the meeting id, inviter URI, nickname and avatar
 * as extras, it shows the inviter, previews the front camera behind the layout and rings. While
 * open it takes the delegate's invite-listener slot, and finish restores the previous listener
 * only if this screen still holds the slot. A handler checks once per second and declines
 * automatically after 30 seconds. Answering, declining and a matching cancel all end in finish,
 * which stops ringing, polling, rendering and capture.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.loadImageView.ImageLoadHelper;
import com.cyvabex.cloud.jusmeeting.InviteReceiveListener;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.MeetingService;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.jusmeeting.ui.config.CustomerConfig;
import com.cyvabex.cloud.jusmeeting.ui.config.ICustomer;
import com.cyvabex.cloud.jusmeeting.utils.RingHelper;
import com.cyvabex.cloud.lemon.MtcMdm;
import com.cyvabex.cloud.lemon.MtcNumber;
import com.cyvabex.cloud.lemon.MtcUser;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.lang.ref.WeakReference;

public class InviteMeetingActivity extends Activity implements InviteReceiveListener {

    private static final String MEETING_ID = "meeting_id";
    private static final String OWNER_ID = "owner_id";
    private static final String NICK_NAME = "nick_name";
    private static final String AVATAR_URL = "avatar_url";
    private static final String TITLE = "title";

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting this screen from a context that is not an activity.
     */
    public static void inviteMeeting(Context context, String title, String nickName, String avatarUrl, int meetingId, String ownerId) {
        Intent intent = new Intent(context, InviteMeetingActivity.class);
        intent.putExtra(MEETING_ID, meetingId);
        intent.putExtra(OWNER_ID, ownerId);
        intent.putExtra(TITLE, title);
        intent.putExtra(AVATAR_URL, avatarUrl);
        intent.putExtra(NICK_NAME, nickName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The previous listener returned by the swap is kept so finish can hand the slot back.
        mLastInviteReceiveListener = JusMeetingDelegate.getInstance().setInviteReceiveListener(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_meeting);
        initWindow();
        parseIntent();
        initViews();
        initViewsData();
        createVideo();
        initHandler();
        RingHelper.getInstance().ring(getApplicationContext(), false);
    }

    @Override
    public void finish() {
        // mHandler is created in initHandler, so finish relies on onCreate having completed.
        mHandler.removeMessages(TIME_OUT);
        RingHelper.getInstance().ringStop();
        ZmfVideo.renderRemoveAll(mSurfaceView);
        ZmfVideo.captureStopAll();
        JusMeetingDelegate delegate = JusMeetingDelegate.getInstance();
        // Restores only when no other screen has taken the slot since, so a newer owner is not
        // overwritten.
        if (delegate.getInviteReceiveListener() == this) {
            delegate.setInviteReceiveListener(mLastInviteReceiveListener);
        }
        super.finish();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Lets the invitation wake the device, show over the lock screen and keep the display on
        // while ringing.
        params.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
        window.setAttributes(params);
    }

    private void parseIntent() {
        Intent intent = getIntent();
        if (intent.hasExtra(MEETING_ID)) {
            mMeetingId = intent.getIntExtra(MEETING_ID, 0);
        }
        // Avatar and nickname are read only when the owner extra is present; otherwise they stay
        // null and the avatar load is skipped.
        if (intent.hasExtra(OWNER_ID)) {
            mOwnerUri = intent.getStringExtra(OWNER_ID);
            mOwnerId = MtcUser.Mtc_UserGetId(mOwnerUri);
            mAvatarUrl = intent.getStringExtra(AVATAR_URL);
            mNickName = intent.getStringExtra(NICK_NAME);
        }
    }

    private void initViews() {
        mMain = (RelativeLayout) findViewById(R.id.main);
        mInviterTxt = (TextView) findViewById(R.id.txt_inviter);
        mMeetingIdTxt = (TextView) findViewById(R.id.txt_meeting_id);
        mImgAvatar = (ImageView) findViewById(R.id.iv_avatar);

        // For these two customers the meeting number is hidden and only the inviter is shown.
        if(CustomerConfig.getCurrentCustomer() == ICustomer.ZHENG_QI ||CustomerConfig.getCurrentCustomer() == ICustomer.QU_KE_TANG){
                mMeetingIdTxt.setVisibility(View.GONE);
        }
    }

    private void initViewsData() {
        mInviterTxt.setText(mNickName);
        mMeetingIdTxt.setText(String.valueOf(mMeetingId));
        if (!TextUtils.isEmpty(mAvatarUrl)) {
            ImageLoadHelper.getImageLoader().loadCircleImage(this, mImgAvatar, mAvatarUrl);
        }
    }

    private void createVideo() {
        String uvidCapture = captureStart();
        // Rendering is set up only when a capture id comes back; the surface goes in at index 0 so
        // it sits behind the other views of the layout.
        if (uvidCapture != null) {
            Context context = getApplicationContext();
            RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            mSurfaceView = ZmfVideo.renderNew(context);
            mSurfaceView.setSoundEffectsEnabled(false);
            mSurfaceView.setLayoutParams(flp);
            mMain.addView(mSurfaceView, 0);

            ZmfVideo.renderStart(mSurfaceView);
            ZmfVideo.renderAdd(mSurfaceView, uvidCapture, 0, 0);
        }
    }

    private void initHandler() {
        mHandler = new MyHandler(this);
        mTimeStart = System.currentTimeMillis();
        // The first check fires after one second, and checkTimeLimit reschedules itself until
        // TIME_LIMIT has elapsed.
        mHandler.sendEmptyMessageDelayed(TIME_OUT, 1000);
    }

    private static class MyHandler extends Handler {
        /**
         * Holding the activity weakly keeps delayed messages from holding a finished screen in
         * memory.
         */
        private WeakReference<InviteMeetingActivity> mIMAWeakRef;

        MyHandler(InviteMeetingActivity activity) {
            mIMAWeakRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TIME_OUT:
                    mIMAWeakRef.get().checkTimeLimit();
                    break;
                default:
                    break;
            }
        }
    }

    public void onAnswer(View view) {
        MeetingBean meetingBean = new MeetingBean();
        meetingBean.setMeetingNumber(mMeetingId);
        meetingBean.setDisplayName(FunClassRoomApplication.getInstance().getNickname());
        // Joins with the application's nickname and the front camera id, then finish releases the
        // preview capture and ringing.
        JusMeetingDelegate.getInstance().joinMeeting(InviteMeetingActivity.this, meetingBean, ZmfVideo.CaptureFront());
        finish();
    }

    public void onTerm(View view) {
        declineInvite();
    }

    private void declineInvite() {
        MeetingService meetingService = JusMeetingDelegate.getInstance().getMeetingService();
        if (meetingService != null) {
            meetingService.declineInvite(mMeetingId, mOwnerUri);
        }
        finish();
    }

    private String captureStart() {
        String uvid = ZmfVideo.CaptureFront();
        MtcNumber pWidth = new MtcNumber();
        MtcNumber pHeight = new MtcNumber();
        MtcNumber pRate = new MtcNumber();
        MtcMdm.Mtc_MdmGetCaptureParms(pWidth, pHeight, pRate);
        int iWidth = pWidth.getValue();
        int iHeight = pHeight.getValue();
        int iRate = pRate.getValue();
        // Capture is capped: if the width reaches 1280 or the height reaches 720, for example
        // 1280x720 at 15 fps, it drops to 640x480 at 30 fps. Smaller settings pass through
        // unchanged.
        if (iWidth >= 1280 || iHeight >= 720) {
            iWidth = 640;
            iHeight = 480;
            iRate = 30;
        }
        ZmfVideo.captureStart(uvid, iWidth, iHeight, iRate);
        return uvid;
    }

    private void checkTimeLimit() {
        long timeCurrent = System.currentTimeMillis();
        // Elapsed time is measured from mTimeStart, so with one-second checks the decline happens
        // within about a second after 30 seconds.
        if (timeCurrent - mTimeStart >= TIME_LIMIT) {
            declineInvite();
        } else {
            mHandler.sendEmptyMessageDelayed(TIME_OUT, 1000);
        }
    }

    /**
     * Message code the handler matches to run checkTimeLimit.
     */
    private static final int TIME_OUT = 0;
    private static final long TIME_LIMIT = 30000;

    private int mMeetingId;
    private String mOwnerUri;
    private String mOwnerId;
    private String mNickName;
    private String mAvatarUrl;

    private MyHandler mHandler;
    private long mTimeStart;

    private RelativeLayout mMain;
    private TextView mInviterTxt;
    private TextView mMeetingIdTxt;
    private ImageView mImgAvatar;

    private SurfaceView mSurfaceView;

    private InviteReceiveListener mLastInviteReceiveListener;

    @Override
    public boolean onCalling(int dwCallId, String peerName, boolean offerVideo) {
        return false;
    }

    @Override
    public boolean onMeeting(int meetingId, String ownerUri, boolean isVideo, String title) {
        return false;
    }

    @Override
    public boolean onCancel(int meetingId, String ownerUri) {
        // Only a cancel for the meeting shown here closes the screen, but true is returned for
        // every meeting id.
        if (meetingId == mMeetingId) {
            finish();
        }
        return true;
    }

    @Override
    public void invite(String[] members) {

    }

}
