package com.cyvabex.cloud.jusmeeting;

import android.text.format.Time;

import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;

/**
 * 会议MTC接口
 * 
 * @see MeetingServiceListener
 */
public interface MeetingService {

    /** 开始一个非日程会议，后续若创建成功，可通过派生ID管理该会议 */
    void startMeeting(boolean video, String subject, String[] uris,
            MeetingServiceListener privateMeetingHandler);

    /** 开始一个非日程会议，创建并加入，基于 startMeeting(boolean video, String subject, String[] uris, MeetingServiceListener privateMeetingHandler); */
    void startMeeting(boolean video, String subject, String[] uris, String password, int kind,
            MeetingServiceListener meetingServiceListener);

    /** 邀请用户加入 **/
    void invite(int meetingId, String uri);

    /**
     * 申请加入到会议
     * 
     * @param meetingBean 会议URI
     * @param handle 加入到会议事件通知
     */
    void joinMeeting(MeetingBean meetingBean, MeetingServiceListener handle);

    /**
     * 申请加入到会议
     * @param meetingBean 会议URI
     * @param currentActors 正在通话的actors
     * @param handle 加入到会议事件通知
     */
    void joinMeeting(MeetingBean meetingBean, String[] currentActors,
            MeetingServiceListener handle);

    /**
     * 会控强制把某个actor踢出会议
     *
     * @param meetingId 会议URI
     * @param uri actor
     */
    void kickout(int meetingId, String uri);

    /**
     * 拒绝加入到会议
     * 
     * @param type 拒绝原因
     * @param uri 会议URI
     */
    void declineInvite(int type, String uri);

    /**
     * 离开会议
     * 
     * @param meetingId 会议ID
     * @param handler 离开会议事件通知
     * @param kind 离开原因
     */
    void leave(int meetingId, MeetingServiceListener handler, int kind);

    /**
     * 加入指定媒体类型
     * 
     * @param flag 标记类型
     */
    void startMedia(int flag, int media);

    /**
     * 停止加入指定媒体类型
     * 
     * @param flag 标记类型
     */
    void stopMedia(int flag, int media);

    /**
     * 发起一个会议
     * 
     * @param startTime 开始时间
     * @param subject 主题
     * @param list 参会者
     * @param privateMeetingHandler 回调事件
     */
    void planMeeting(Time startTime, String subject, String[] list,
            MeetingServiceListener privateMeetingHandler);

    /**
     * 清除当前正在观看的回调
     */
    void clear();

    /**
     * 设置视频参会人物分辨参数
     * 
     * @param actor 参会人物
     * @param media 分辨率参数
     */
    void setVideo(int meetingId, String actor, int media);

    /**
     * 条参会人员订阅辅流（屏幕分享）参数
     * 
     * @param actor 参会人物
     */
    void setVideoCapture(int meetingId, String actor);

    /**
     * Sets the actor whose screen-share stream is captured in the meeting.
     */
    void setScreenCapture(int meetingId, String actor);

    /**
     * 会控操作
     * 
     * @param actor 参会人物
     * @param permit 权限标识
     */
    void permit(int meetingId, String actor, int permit);

    /**
     * The counterpart of permit, with type selecting what is forbidden.
     */
    void forbid(int meetingId, String actor, int type);

    /** 发送文本消息 */
    boolean sendText(int meetingId, String userUri, String content, String avatar, String name);

    void setScreenUser(int meetingId, String user);

    String getScreenUser(int meetingId);

    String statistics(int meetingId, String type, String data);

    void startDelivery(int meetingId);

    void stopDelivery(int meetingId);

    /**
     * The meetingType passed here must match the one given to removeMeetingServiceListener.
     */
    void addMeetingServiceListener(MeetingServiceListener privateMeetingHandler, int meetingId,
            int meetingType);

    Object removeMeetingServiceListener(MeetingServiceListener privateMeetingHandler,
            int meetingType);

}
