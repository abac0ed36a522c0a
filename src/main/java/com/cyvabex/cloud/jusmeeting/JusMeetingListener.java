package com.cyvabex.cloud.jusmeeting;

import android.content.Context;

import java.util.Set;

/**
 * 会议事件监听
 */
public interface JusMeetingListener {

    /**
     * 参会人员变化
     * 
     * @param action 变化类型 {@link ActorAction}
     * @param actors 参会人信息 {@link MeetingActor}
     * @param meetingId 会议ID
     */
    void onActorUpdate(ActorAction action, MeetingActor actors, int meetingId);

    /**
     * Called with the actor set and meeting ID once the meeting has been joined.
     */
    void onJoin(Set<MeetingActor> actors, int meetingId);

    /**
     * Called when the local user has left the meeting with this ID.
     */
    void onLeave(int meetingId);

    /**
     * 会议开始且没有被邀请者
     * 
     * @param activity 会议的Activity
     * @param meetingId 会议的id
     * @param uris 被邀请者
     * @param video 是否视频
     * @param subject 主题
     * @return 是否订阅成功
     */
    boolean onInviting(Context activity, int meetingId, String[] uris, boolean video,
            String subject);

    /**
     * 你被邀请进入非日程的会议
     * 
     * @param meetingId 会议ID
     * @param inviter 邀请者
     * @param video 是否视频
     * @param subject 主题
     * @return 是否加入会议
     */
    boolean onReceiveInvite(int meetingId, String inviter, boolean video, String subject);

    /**
     * 错误事件
     * 
     * @param event 异常事件
     * @param reason 类型
     * @param data 额外数据
     */
    void onError(int event, int reason, String data);

    /**
     * 有人取消会议 ，取消非会控会议
     * 
     * @param user 取消会议的用户
     * @param meetingId 会议ID
     */
    void onCancel(String user, int meetingId);
}
