package com.cyvabex.cloud.jusmeeting;

/**
 * 参会人员基本状态
 */
public enum ActorAction {
    /** 有人加入 **/
    JOIN,
    /** 有人状态改变 **/
    STATE,
    /** 有人离开 **/
    LEAVE
}
