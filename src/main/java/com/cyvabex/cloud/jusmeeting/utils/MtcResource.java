package com.cyvabex.cloud.jusmeeting.utils;

import android.content.Context;

/**
 * 会议模块的资源上下文，JusMeetingDelegateImpl.initialize 时保存
 */
public class MtcResource {

    /** Only the application context is kept, so no Activity is held. */
    private static Context sContext;

    private MtcResource() {
    }

    /**
     * Call this before anything reads sContext; until then it stays null.
     */
    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }
}
