// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

/** Version strings of this stand-in. */
public final class MtcVer {
    static final String VERSION = "1.0.0-standin";

    private MtcVer() {
    }

    public static String Mtc_GetAvatarVersion() {
        return "avatar " + VERSION;
    }

    public static String Mtc_GetLemonVersion() {
        return "lemon " + VERSION;
    }

    public static String Mtc_GetMelonVersion() {
        return "melon " + VERSION;
    }

    public static String Mtc_GetVersion() {
        return "mtc " + VERSION;
    }
}
