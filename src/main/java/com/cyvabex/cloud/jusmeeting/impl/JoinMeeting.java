/*
 * Starts joining a conference by URI. The start call's return becomes mResult and is reported on
 * the join-success broadcast; a negative return fails at once with a null intent.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import com.cyvabex.cloud.lemon.MtcConf;

/** 加入会议 */
class JoinMeeting extends ASyncOp {
    JoinMeeting(String confUri, String displayName, int role, String password, ASyncOp.Listener listener) {
        super(listener, "MtcConfJoinOkNotification", "MtcConfJoinDidFailNotification");

        mResult = MtcConf.Mtc_ConfJoinEx(confUri, 0L, displayName, role, password);
        if (mResult < 0) {
            onResult(0, null);
        }
    }
}
