/*
 * Logs each event id at debug level under the tag UmengAgentUtils, with the prefix event:.
 */
package com.welvonor.funclassroom.tools;

import android.content.Context;

/**
 * 统计事件：统计服务不在本工程中，事件只写入日志
 */
public class UmengAgentUtils {

    public static void event(Context context, String eventId) {
        LogUtils.d("UmengAgentUtils", "event:" + eventId);
    }
}
