/*
 * Starts a meeting lookup when constructed; if Mtc_ConfQuery returns a non-zero code, the listener
 * immediately gets result 0 and a null intent.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import com.cyvabex.cloud.lemon.MtcConf;

public class QueryMeeting extends ASyncOp {


    public QueryMeeting(int meetingId, ASyncOp.Listener listener) {
        super(listener, "MtcConfQueryOkNotification", "MtcConfQueryDidFailNotification");
        int retCode = MtcConf.Mtc_ConfQuery(0L, meetingId);
        if (retCode != 0) {
            onResult(0, null);
        }
    }
}
