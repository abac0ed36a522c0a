package com.cyvabex.cloud.jusmeeting.interfaces;

import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;

/**
 * Operations the meeting service exposes to screens; MeetingChatActivity gets an instance through
 * a Messenger reply, not a direct binding.
 */
public interface IJusMeetingService {
    /**
     * 开始会议——如果有需要用户选择的参加会议的选择
     */
    void onInviting();

    /**
     * 进入会议
     */
    void enterMeeting();

    /**
     * 离开会议
     */
    void leaveMeeting();

    /**
     * 开始音频
     */
    void startAudio();

    /**
     * 结束音频
     */
    void stopAudio();

    /**
     * 开始视频
     */
    void startVideoCapture();

    /**
     * 结束视频
     */
    void stopVideoCapture();

    /**
     * 获取会议信息
     *
     * @return 会议信息
     */
    MeetingBean getMeetingBean();

    /**
     * 发送文字消息
     *
     * @param text 消息内容
     */
    void sendText(String text);

    /**
     * 设置选看对象
     *
     * @param targetUri    目标用户uri
     * @param screenHandle 接收方大屏
     */
    void setVideo(String targetUri, int screenHandle);

    /**
     * 获取当前大屏正在播放的用户
     *
     * @return 用户uri
     */
    String getScreenUser();

    /**
     * 设置视频源
     */
    void setVideoCapture();

    /**
     * 配置其他摄像头
     *
     * @param uniqueIdUTF8 摄像头唯一识别码
     */
    void setCameraId(String uniqueIdUTF8);

    /**
     * 获取当前使用的摄像头
     *
     * @return 摄像头唯一识别码
     */
    String getCameraId();

    /**
     * 开始旁路直播
     */
    void startLiveDataDelivery();

    /**
     * 停止旁路直播
     */
    void stopLiveDataDelivery();

    /**
     * 授权
     *
     * @param actor     用户信息
     * @param privilege 授权类型
     */
    void permit(MeetingActor actor, int privilege);

    /**
     * 撤销
     *
     * @param actor     用户信息
     * @param privilege 授权类型
     */
    void forbid(MeetingActor actor, int privilege);

    /**
     * 踢人
     *
     * @param actor 用户信息
     */
    void kickActor(MeetingActor actor);
}
