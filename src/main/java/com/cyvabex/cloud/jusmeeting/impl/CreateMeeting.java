/*
 * Starts creating a conference and reports the outcome through the create success and failure
 * broadcasts. Options are passed to Mtc_ConfCreateEx as a JSON string, and the CDN push keys are
 * added only when a CDN address is given. A nonzero return from the start call reports failure at
 * once, with a null intent.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.text.TextUtils;

import com.cyvabex.cloud.lemon.MtcConf;

import org.json.JSONException;
import org.json.JSONObject;

/** 创建会议 */
class CreateMeeting extends ASyncOp {
    CreateMeeting(boolean isVideo, String title, int capacity, String cdnAddress,
                  int cdnVideoPicSize, ASyncOp.Listener listener) {
        // super registers the receivers before Mtc_ConfCreateEx runs, so they are in place for any
        // notification the call produces.
        super(listener, "MtcConfCreateOkNotification", "MtcConfCreateDidFailNotification");

        JSONObject jsonOtherOptions = new JSONObject();
        try {
            jsonOtherOptions.put("MtcConfCapacityKey", capacity);//直播人数限制
            jsonOtherOptions.put("MtcConfViewModeKey", 1);
            jsonOtherOptions.put("MtcConfQualityGradeKey", 0);
            jsonOtherOptions.put("MtcConfVideoSquareKey", 1);//裁切模式
            if(!TextUtils.isEmpty(cdnAddress)) {
                jsonOtherOptions.put("MtcConfCdnPushAddressKey", cdnAddress);
                jsonOtherOptions.put("MtcConfCdnViewModeKey", 1);
                jsonOtherOptions.put("MtcConfCdnPictureSizeKey", cdnVideoPicSize);//视频格式
            }
        } catch (JSONException e) {
            // A JSONException is only logged; creation proceeds with whatever keys were put before
            // it.
            e.printStackTrace();
        }
        if (MtcConf.Mtc_ConfCreateEx(0L, title, isVideo,jsonOtherOptions.toString()) != 0) {
            onResult(0, null);
        }
    }
}
