package com.cyvabex.cloud.jusmeeting.interfaces;

import com.cyvabex.cloud.jusmeeting.MeetingActor;

/**
 * Callbacks the meeting layer uses to tell the UI about meeting, participant and rendering
 * changes.
 */
public interface IJusMeetingUi {
    /**
     * 开始会议
     *
     * @param reasonCode 结果码
     */
    void startMeeting(int reasonCode);

    /**
     * 结束会议
     */
    void endMeeting();

    /**
     * 有用户加入会议
     *
     * @param actor       用户信息
     * @param renderState 当前渲染状态
     */
    void addActor(MeetingActor actor, int renderState);

    /**
     * 有用户离开会议
     *
     * @param actor       用户信息
     * @param renderState 当前渲染状态
     */
    void removeActor(MeetingActor actor, int renderState);

    /**
     * 用户状态改变
     *
     * @param actor         用户信息
     * @param operatedState 改变的状态
     */
    void changeActorState(MeetingActor actor, int operatedState);

    /**
     * 渲染状态改变
     *
     * @param actor 用户信息
     */
    void changeRenderState(MeetingActor actor);

    /**
     * 切换上大屏用户
     *
     * @param oldActor         老用户信息
     * @param oldRenderState   老用户渲染状态
     * @param newActor         新用户信息
     * @param newRenderState 新用户渲染状态
     */
    void changeScreenUser(MeetingActor oldActor, int oldRenderState, MeetingActor newActor, int newRenderState);
}
