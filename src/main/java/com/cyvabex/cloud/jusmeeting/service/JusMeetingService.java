/*
 * Runs one meeting per service lifetime. A start command carries the meeting bean, the camera id
 * and, for a created meeting, the invitee list; these are copied into fields only while no meeting
 * is running. enterMeeting then starts capture and asks MeetingService to create or join. Listener
 * callbacks fill the bean on entry, keep ActorManager's actor list in step with the screen's
 * member slots and feed MessageManager. finishMeeting is the single teardown, reached from
 * leaveMeeting, the stop broadcast, the local user leaving, some errors and onDestroy; mRunning
 * makes every call after the first do nothing.
 */
package com.cyvabex.cloud.jusmeeting.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.tools.LogUtils;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.MeetingService;
import com.cyvabex.cloud.jusmeeting.MeetingServiceListener;
import com.cyvabex.cloud.jusmeeting.impl.ActorManager;
import com.cyvabex.cloud.jusmeeting.impl.MeetingActivity;
import com.cyvabex.cloud.jusmeeting.impl.MessageManager;
import com.cyvabex.cloud.jusmeeting.impl.ProfileManager;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;
import com.cyvabex.cloud.jusmeeting.interfaces.IJusMeetingService;
import com.cyvabex.cloud.jusmeeting.interfaces.IJusMeetingUi;
import com.cyvabex.cloud.lemon.MtcMdm;
import com.cyvabex.cloud.lemon.MtcNumber;
import com.cyvabex.cloud.zmf.ZmfVideo;

import java.lang.ref.WeakReference;

/**
 * 会议服务：持有当前会议，经 MeetingService 完成会议操作，并作为 MeetingServiceListener
 * 驱动会议界面（IJusMeetingUi）、会议状态、ActorManager 与 MessageManager。
 * <p>
 * Screens bind it and send a Messenger message (what 0, obj = the IJusMeetingUi to drive, or null
 * for the chat); the reply carries this service as IJusMeetingService (same process only).
 */
public class JusMeetingService extends Service implements IJusMeetingService, MeetingServiceListener {

    private static final String TAG = "JusMeetingService";

    /** 会议结束广播（全局），MeetingChatActivity 收到后关闭 */
    public static final String ACTION_MEETING_END = "com.cyvabex.cloud.jusmeeting.service.MEETING_END";

    private static final String EXTRA_MEETING_BEAN = "extra_meeting_bean";
    private static final String EXTRA_CAPTURE_ID = "extra_capture_id";
    private static final String EXTRA_INVITING_URIS = "extra_inviting_uris";
    /** true: 创建会议（start 的四参数形式）, false: 加入会议 */
    private static final String EXTRA_IS_CREATE = "extra_is_create";

    /**
     * The only message code handled; it is used both for the request and for the reply.
     */
    private static final int SERVICE_INTERFACE = 0;

    /**
     * The handler holds the service only weakly and runs on the main looper, so every request from
     * a screen is handled on the main thread.
     */
    private final Messenger mMessenger = new Messenger(new ServiceHandler(this));
    /**
     * Starts as an empty bean so getConfId and getMeetingBean have something to read before any
     * start command; onStartCommand replaces it.
     */
    private MeetingBean mMeetingBean = new MeetingBean();
    private String mCameraId;
    private boolean mIsCreate;
    /**
     * Never null: with no invitees it is an empty array, which is what startMeeting and
     * setInvitingActors then receive.
     */
    private String[] mInvitingUris = new String[0];
    /** 已发起加入/创建，直到会议结束 */
    private boolean mRunning;
    /** 已收到 onEntry */
    private boolean mJoined;
    /**
     * The screen that callbacks drive; it is set by ServiceHandler and cleared in finishMeeting,
     * and it is null while no meeting screen is bound, so each callback checks it first.
     */
    private IJusMeetingUi mUi;

    /** JusMeetingDelegate.stopMeeting 发出的全局广播：离开正在进行的会议 */
    private BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            leaveMeeting();
        }
    };

    /** 加入会议 */
    public static void start(Context context, MeetingBean meetingBean, String captureId) {
        // The join form puts no EXTRA_IS_CREATE, so onStartCommand reads the default false and
        // enterMeeting joins.
        context.startService(createIntent(context, meetingBean, captureId));
    }

    /** 创建会议，invitingUris 为以 "JUPHOON" 连接的被邀请者 uri */
    public static void start(Context context, MeetingBean meetingBean, String captureId, String invitingUris) {
        Intent intent = createIntent(context, meetingBean, captureId);
        intent.putExtra(EXTRA_INVITING_URIS, invitingUris);
        intent.putExtra(EXTRA_IS_CREATE, true);
        context.startService(intent);
    }

    private static Intent createIntent(Context context, MeetingBean meetingBean, String captureId) {
        Intent intent = new Intent(context, JusMeetingService.class);
        // The bean travels as a Parcelable extra and is read back with getParcelableExtra.
        intent.putExtra(EXTRA_MEETING_BEAN, meetingBean);
        intent.putExtra(EXTRA_CAPTURE_ID, captureId);
        return intent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.d(TAG, "onCreate");
        // A new service means a new meeting: MeetingActivity.initSelf fills the list afresh.
        ActorManager.getInstance().clear();
        IntentFilter filter = new IntentFilter(JusMeetingDelegate.ACTION_STOP_MEETING);
        // From Android 13 the not-exported flag is passed, so only broadcasts from this app reach
        // the receiver; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mStopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mStopReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start while a meeting is running does not replace it.
        if (intent != null && !mRunning) {
            MeetingBean meetingBean = intent.getParcelableExtra(EXTRA_MEETING_BEAN);
            // A missing bean becomes a fresh one, and an empty display name falls back to the
            // app's nickname.
            mMeetingBean = meetingBean != null ? meetingBean : new MeetingBean();
            if (TextUtils.isEmpty(mMeetingBean.getDisplayName())) {
                mMeetingBean.setDisplayName(FunClassRoomApplication.getInstance().getNickname());
            }
            mCameraId = intent.getStringExtra(EXTRA_CAPTURE_ID);
            if (TextUtils.isEmpty(mCameraId)) {
                // With no camera given, the front camera's id is used.
                mCameraId = ZmfVideo.CaptureFront();
            }
            mIsCreate = intent.getBooleanExtra(EXTRA_IS_CREATE, false);
            String uris = intent.getStringExtra(EXTRA_INVITING_URIS);
            // The joined string is split back into uris: two uris joined by the separator give a
            // two-element array, and an empty or null extra gives zero invitees.
            mInvitingUris = TextUtils.isEmpty(uris) ? new String[0] : uris.split(MeetingActivity.JUPHOON_SEPARATOR);
            ActorManager.getInstance().setInvitingActors(mInvitingUris);
        }
        // The system does not restart the service with a null intent after killing it; the null
        // check above still guards the command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same Messenger binder; everything else goes through messages handled
        // by ServiceHandler.
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Unregistered first; finishMeeting then tears down a meeting still running when the
        // service is destroyed, and returns at once if the meeting already ended.
        unregisterReceiver(mStopReceiver);
        finishMeeting();
        super.onDestroy();
    }

    private MeetingService getMeetingService() {
        return JusMeetingDelegate.getInstance().getMeetingService();
    }

    private int getConfId() {
        // The conference handle is filled in by onEntry; calls made before entry use whatever
        // handle the bean arrived with.
        return mMeetingBean.getHandle();
    }

    /**
     * 会议结束：离开会议、状态回到空闲、清理成员与消息、发送结束广播、关闭界面并停止服务。只执行一次。
     */
    private void finishMeeting() {
        // Both flags are cleared before any other step, so any path back into finishMeeting during
        // teardown, including onDestroy after stopSelf, returns here.
        if (!mRunning) {
            return;
        }
        mRunning = false;
        mJoined = false;
        getMeetingService().leave(getConfId(), this, getConfId());
        stopVideoCapture();
        JusMeetingDelegate.getInstance().setMeetingState(JusMeetingDelegate.MEETING_STATE_IDLE);
        ActorManager.getInstance().clear();
        MessageManager.getInstance().clear();
        sendBroadcast(new Intent(ACTION_MEETING_END));
        IJusMeetingUi ui = mUi;
        // mUi is cleared before endMeeting runs on the local copy, so later callbacks no longer
        // reach the closing screen.
        mUi = null;
        if (ui != null) {
            ui.endMeeting();
        }
        // If screens are still bound, the service lives on until they unbind, and the later
        // onDestroy finds mRunning false.
        stopSelf();
    }

    ////////////////////////////////////////////////////////////////////////
    // IJusMeetingService
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onInviting() {
        // The bound screen serves as the context when it is one, otherwise the service itself.
        Context context = mUi instanceof Context ? (Context) mUi : this;
        JusMeetingDelegate.getInstance().onInviting(context, ActorManager.getInstance().getActorUris(),
                mMeetingBean.getMeetingNumber(), mMeetingBean.getMeetingTitle(), mMeetingBean.isVideo());
    }

    @Override
    public void enterMeeting() {
        // A second call while a meeting is running does nothing; mRunning is set before the create
        // or join request goes out.
        if (mRunning) {
            return;
        }
        mRunning = true;
        // Capture starts before the meeting request; onEntry later hands the camera to the
        // conference through setVideoCapture.
        startVideoCapture();
        if (mIsCreate) {
            // 创建会议，加入后邀请 mInvitingUris
            getMeetingService().startMeeting(mMeetingBean.isVideo(), mMeetingBean.getMeetingTitle(), mInvitingUris,
                    mMeetingBean.getLiveAddress(), mMeetingBean.getResolution(), this);
        } else {
            // The join uses the whole bean as read in onStartCommand, including its display name.
            getMeetingService().joinMeeting(mMeetingBean, this);
        }
    }

    @Override
    public void leaveMeeting() {
        finishMeeting();
    }

    @Override
    public void startAudio() {
        getMeetingService().startMedia(getConfId(), 1);
    }

    @Override
    public void stopAudio() {
        getMeetingService().stopMedia(getConfId(), 1);
    }

    @Override
    public void startVideoCapture() {
        MtcNumber width = new MtcNumber();
        MtcNumber height = new MtcNumber();
        MtcNumber rate = new MtcNumber();
        // Width, height and frame rate come back through the MtcNumber output parameters, then
        // capture starts on mCameraId with them.
        MtcMdm.Mtc_MdmGetCaptureParms(width, height, rate);
        ZmfVideo.captureStart(mCameraId, width.getValue(), height.getValue(), rate.getValue());
    }

    @Override
    public void stopVideoCapture() {
        // Stops every capture, not only the one on mCameraId.
        ZmfVideo.captureStopAll();
    }

    @Override
    public MeetingBean getMeetingBean() {
        return mMeetingBean;
    }

    @Override
    public void sendText(String text) {
        // Avatar and name come from the app profile and go out with the text; the local copy is
        // added only when sendText reports success, stamped with the local clock.
        String avatar = FunClassRoomApplication.getInstance().getAvatar();
        String name = FunClassRoomApplication.getInstance().getNickname();
        // null: 发给会议中所有人
        if (getMeetingService().sendText(getConfId(), null, text, avatar, name)) {
            // 自己发的消息不会收到，直接加入消息列表
            MessageManager.getInstance().add(new MessageBean(ProfileManager.getInstance().getUserUri(), text,
                    System.currentTimeMillis(), avatar, name));
        }
    }

    @Override
    public void setVideo(String targetUri, int screenHandle) {
        getMeetingService().setVideo(getConfId(), targetUri, screenHandle);
    }

    @Override
    public String getScreenUser() {
        return getMeetingService().getScreenUser(getConfId());
    }

    @Override
    public void setVideoCapture() {
        getMeetingService().setVideoCapture(getConfId(), mCameraId);
    }

    @Override
    public void setCameraId(String uniqueIdUTF8) {
        // Only stored; it takes effect on the next setVideoCapture or startVideoCapture.
        mCameraId = uniqueIdUTF8;
    }

    @Override
    public String getCameraId() {
        // Falls back to the front camera without storing it, so mCameraId stays null.
        return mCameraId != null ? mCameraId : ZmfVideo.CaptureFront();
    }

    @Override
    public void startLiveDataDelivery() {
        getMeetingService().startDelivery(getConfId());
    }

    @Override
    public void stopLiveDataDelivery() {
        getMeetingService().stopDelivery(getConfId());
    }

    @Override
    public void permit(MeetingActor actor, int privilege) {
        getMeetingService().permit(getConfId(), actor.getUserUri(), privilege);
    }

    @Override
    public void forbid(MeetingActor actor, int privilege) {
        getMeetingService().forbid(getConfId(), actor.getUserUri(), privilege);
    }

    @Override
    public void kickActor(MeetingActor actor) {
        getMeetingService().kickout(getConfId(), actor.getUserUri());
    }

    ////////////////////////////////////////////////////////////////////////
    // MeetingServiceListener
    ////////////////////////////////////////////////////////////////////////

    @Override
    public void onEntry(int meetingNumber, int confId, boolean isVideo, String title) {
        LogUtils.d(TAG, "onEntry " + meetingNumber);
        // The bean takes the number, handle, media type and title reported by the conference,
        // replacing what it was started with.
        mMeetingBean.setMeetingNumber(meetingNumber);
        mMeetingBean.setHandle(confId);
        mMeetingBean.setIsVideo(isVideo);
        mMeetingBean.setMeetingTitle(title);
        // From here on onError ends the meeting only for errors without a user.
        mJoined = true;
        JusMeetingDelegate.getInstance().setMeetingState(JusMeetingDelegate.MEETING_STATE_JOINED);
        // Runs after setHandle above, since setVideoCapture addresses the conference by that
        // handle.
        setVideoCapture();
        if (mUi != null) {
            mUi.startMeeting(meetingNumber);
        }
    }

    @Override
    public void onActorJoin(MeetingActor actor) {
        ActorManager actorManager = ActorManager.getInstance();
        // The delivery actor is kept apart from the actor list and reaches the screen with slot
        // -1.
        if (actor.isDelivery()) {
            actorManager.setDeliveryActor(actor);
            if (mUi != null) {
                mUi.addActor(actor, -1);
            }
            return;
        }
        // 已在列表中（如自己）：更新状态
        if (actorManager.contains(actor)) {
            // update returns the stored instance, whose state and index the screen then gets.
            MeetingActor known = actorManager.update(actor);
            if (mUi != null) {
                mUi.changeActorState(known, actorManager.indexOf(known));
            }
            return;
        }
        // Slot index = index in the actor list, which the member strip mirrors. When initSelf
        // reserved slot 0 (self at 1), the owner takes that placeholder.
        int position;
        // Example: initSelf left a placeholder at slot 0 with self at 1; when the owner joins it
        // replaces the placeholder at 0 and self stays at 1. Anyone else is appended and takes the
        // last slot.
        if (actor.isOwner() && actorManager.getSelfPosition() > 0 && !actorManager.getActors().isEmpty()
                && actorManager.getActors().get(0).isEmptyUser()) {
            actorManager.getActors().set(0, actor);
            position = 0;
        } else {
            actorManager.add(actor);
            position = actorManager.indexOf(actor);
        }
        if (mUi != null) {
            mUi.addActor(actor, position);
        }
    }

    @Override
    public void onActorLeave(String actorUri) {
        ActorManager actorManager = ActorManager.getInstance();
        // An empty or unknown uri is ignored.
        MeetingActor actor = TextUtils.isEmpty(actorUri) ? null : actorManager.findActor(actorUri);
        if (actor == null) {
            return;
        }
        // The local user leaving ends the whole meeting here.
        if (actor.isSelf()) {
            finishMeeting();
            return;
        }
        // The screen is told about the delivery actor before it is cleared from ActorManager.
        if (actor.isDelivery()) {
            if (mUi != null) {
                mUi.removeActor(actor, -1);
            }
            actorManager.setDeliveryActor(null);
            return;
        }
        // The index is taken before the list changes, so the screen gets the slot the actor held.
        int position = actorManager.indexOf(actor);
        // The screen reads the list while removing, so it is told first.
        if (mUi != null) {
            mUi.removeActor(actor, position);
        }
        if (actor.isOwner()) {
            // 老师的视图只隐藏不删除，列表中留一个占位保持位置对齐
            actorManager.getActors().set(position, new MeetingActor());
        } else {
            actorManager.remove(actor);
        }
    }

    @Override
    public void onActorState(String actorUri, int state) {
        ActorManager actorManager = ActorManager.getInstance();
        MeetingActor actor = TextUtils.isEmpty(actorUri) ? null : actorManager.findActor(actorUri);
        if (actor == null) {
            return;
        }
        // The state is stored on the actor before the screen reads it; the delivery actor is
        // reported with slot -1.
        actor.setStates(state);
        if (mUi != null) {
            mUi.changeActorState(actor, actor.isDelivery() ? -1 : actorManager.indexOf(actor));
        }
    }

    @Override
    public void onActorVolume(String[] actor, int[] volume) {
    }

    @Override
    public void onRenderState(int screenState, String[] actorUris, int[] renderStates) {
        if (actorUris == null || renderStates == null) {
            return;
        }
        ActorManager actorManager = ActorManager.getInstance();
        // The loop stops at the shorter array: three uris with two states update only the first
        // two actors.
        for (int i = 0; i < actorUris.length && i < renderStates.length; i++) {
            MeetingActor actor = TextUtils.isEmpty(actorUris[i]) ? null : actorManager.findActor(actorUris[i]);
            // Empty uris, unknown actors and the delivery actor are skipped.
            if (actor == null || actor.isDelivery()) {
                continue;
            }
            actor.setRenderState(renderStates[i]);
            if (mUi != null) {
                mUi.changeRenderState(actor);
            }
        }
    }

    @Override
    public void onTextMessage(MessageBean message) {
        // 自己的消息已在 sendText 时加入
        if (!TextUtils.equals(message.getUserUri(), ProfileManager.getInstance().getUserUri())) {
            MessageManager.getInstance().add(message);
        }
    }

    @Override
    public void onProperty(String title, String screenUserUri) {
        if (!TextUtils.isEmpty(title)) {
            mMeetingBean.setMeetingTitle(title);
        }
        // Stored even when empty, which clears the sharer on the bean.
        mMeetingBean.setScreenUserUri(screenUserUri);
        ActorManager actorManager = ActorManager.getInstance();
        MeetingActor previous = actorManager.getScreenSharingActor();
        MeetingActor current = TextUtils.isEmpty(screenUserUri) ? null : actorManager.findActor(screenUserUri);
        // The delivery actor is never taken as the sharer.
        if (current != null && current.isDelivery()) {
            current = null;
        }
        // No change, including both being null, makes no state change and no call to the screen.
        if (current == previous) {
            return;
        }
        if (previous != null) {
            previous.setIsScreenSharing(false);
        }
        if (current != null) {
            current.setIsScreenSharing(true);
        }
        if (mUi == null) {
            return;
        }
        // MeetingActivity reads (current, currentPos, previous, previousPos); when sharing ends the
        // previous sharer is passed as current, no longer sharing.
        if (current != null) {
            mUi.changeScreenUser(current, actorManager.indexOf(current),
                    previous, previous != null ? actorManager.indexOf(previous) : -1);
        } else {
            mUi.changeScreenUser(previous, actorManager.indexOf(previous), null, -1);
        }
    }

    @Override
    public void onError(int event, int reason, String info) {
        LogUtils.d(TAG, "onError event=" + event + " reason=" + reason + " info=" + info);
        // Before onEntry only the create/query/join can fail: the meeting is over. Afterwards an
        // error naming a user (invite or kick failed, cancel refused) leaves the meeting running;
        // one without a user is about the conference itself (error, left).
        if (!mJoined || TextUtils.isEmpty(info)) {
            finishMeeting();
        }
    }

    /**
     * 处理界面发来的请求：what 0 → 回复本服务（IJusMeetingService）；obj 为会议界面时记下它。
     */
    private static class ServiceHandler extends Handler {
        private WeakReference<JusMeetingService> mServiceRef;

        ServiceHandler(JusMeetingService service) {
            super(Looper.getMainLooper());
            mServiceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            JusMeetingService service = mServiceRef.get();
            // Requests after the service is gone, or with another code, are dropped.
            if (service == null || msg.what != SERVICE_INTERFACE) {
                return;
            }
            // Any other obj, such as null from the chat, leaves the current screen in place.
            if (msg.obj instanceof IJusMeetingUi) {
                service.mUi = (IJusMeetingUi) msg.obj;
            }
            // Without a replyTo the request only sets the screen and gets no answer.
            if (msg.replyTo != null) {
                Message reply = Message.obtain(null, SERVICE_INTERFACE);
                // The reply carries the service object itself, which only a client in the same
                // process can use.
                reply.obj = service;
                try {
                    msg.replyTo.send(reply);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
