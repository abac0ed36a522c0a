/*
 * Gives one shared access point to the meeting features: setup, UI and invite listeners, the
 * meeting service, starting, joining, inviting and stopping meetings, live settings, event
 * listeners and a meeting state value. getInstance creates a single JusMeetingDelegateImpl on
 * first use. It uses double-checked locking on a volatile field, so threads that race on the first
 * call all get the same object. The MEETING_STATE_* constants are the plain int values for the
 * state getter and setter.
 */
package com.cyvabex.cloud.jusmeeting;

import android.content.Context;

import com.cyvabex.cloud.jusmeeting.bean.JusLiveAddressBean;
import com.cyvabex.cloud.jusmeeting.bean.JusLiveResolutionBean;
import com.cyvabex.cloud.jusmeeting.impl.JusMeetingDelegateImpl;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.jusmeeting.ui.interfaces.MeetingUiListener;

import java.util.List;
import java.util.Set;

public abstract class JusMeetingDelegate {

    public static final String ACTION_STOP_MEETING =
            "com.cyvabex.cloud.jusmeeting.MeetingAction.ACTION_STOP_MEETING";
    /** 会议状态，默认 **/
    public static final int MEETING_STATE_IDLE = 0;
    /** 会议状态，已加入 **/
    public static final int MEETING_STATE_JOINED = 1;
    /** 会议状态，呼出 **/
    public static final int MEETING_STATE_CALLING_OUT = 2;
    /** 会议状态，呼入 **/
    public static final int MEETING_STATE_CALLING_IN = 3;

    /**
     * volatile makes sure a thread that sees a non-null value also sees the fully constructed
     * object. The unlocked first check depends on this.
     */
    private static volatile JusMeetingDelegate singleton;

    protected JusMeetingDelegate() {}

    /**
     * The first null check avoids taking the lock once the instance exists. The second check,
     * inside the lock, stops two threads that both saw null from each creating an instance.
     */
    public static JusMeetingDelegate getInstance() {
        if (singleton == null) {
            synchronized (JusMeetingDelegate.class) {
                if (singleton == null) {
                    singleton = new JusMeetingDelegateImpl();
                }
            }
        }
        return singleton;
    }

    public abstract boolean initialize(Context context);

    public abstract void setMeetingUiListener(MeetingUiListener meetingUiListener);
    public abstract MeetingUiListener getMeetingUiListener();

    public abstract InviteReceiveListener getInviteReceiveListener();

    public abstract MeetingService getMeetingService();

    /**
     * 创建并进入会议
     *
     * @param activity 对应的Activity
     * @param video 是否视频
     * @param subject 会议主题
     * @param uris 邀请参会的用户
     */
    public abstract void startMeeting(Context activity, boolean video, String subject,
            Set<MeetingActor> uris);

    /**
     * 创建并进入会议。 基于 startMeeting(Context activity, boolean video, String subject,
     * Set&lt;MeetingActor&gt; uris);
     * 
     * @param password 会议密码
     * @param kind 会议类型
     */
    public abstract void startMeeting(Context activity, boolean video, String subject,
            Set<MeetingActor> uris, String password, int kind);

    /** 进入会议 **/
    public abstract void joinMeeting(Context activity, MeetingBean meeting, String captureId);

    public abstract void invite(String[] uris);

    /** 是否由外部邀请(只用做非日程会议) **/
    public abstract void onInviting(Context activity, String[] uris, int meetingId, String subject,
            boolean video);

    /** 停止会议 **/
    public abstract void stopMeeting();

    /**
     * The method has a return value as well as setting the listener. What it returns is left to
     * the implementation.
     */
    public abstract InviteReceiveListener setInviteReceiveListener(
            InviteReceiveListener iInviteReceiveListener);

    public abstract List<JusLiveResolutionBean> getLiveResolutionBeans();

    public abstract List<JusLiveAddressBean> getLiveAddressBeans();

    public abstract void addJusMeetingListener(JusMeetingListener jusMeetingListener);

    public abstract void removeJusMeetingListener(JusMeetingListener jusMeetingListener);

    public abstract void clearJusMeetingListener(JusMeetingListener jusMeetingListener);

    public abstract int getMeetingState();

    public abstract void setMeetingState(int meetingState);
}
