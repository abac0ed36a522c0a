package com.cyvabex.cloud.jusmeeting;

/** 有 会议邀请 **/
public interface InviteReceiveListener {
    /**
     * 有 会议邀请
     * 
     * @param meetingId 会议ID
     * @param inviter 邀请者
     * @param chat 是否是聊天
     * @param subject 主题
     * @return 是否需要进入日程页面
     */
    boolean onMeeting(int meetingId, String inviter, boolean chat, String subject);

    /**
     * 有 语音呼入
     * 
     * @param callId 通话ID
     * @param callee 被呼叫者
     * @param video 是否视频
     * @return 是否接听y
     */
    boolean onCalling(int callId, String callee, boolean video);

    /**
     * The callee parameter is not used by implementations.
     */
    @SuppressWarnings("UnusedParameters")
    boolean onCancel(int callId, String callee);

    /**
     * 外部邀请 (非日程)
     * 
     * @param uris 用户列表
     */
    void invite(String[] uris);

}
