// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.lemon;

/** Media device settings: fixed plain values. */
public final class MtcMdm {
    private MtcMdm() {
    }

    public static String Mtc_MdmGetAndroidAudioOutputDevice() {
        return "Speaker";
    }

    public static String Mtc_MdmGetAndroidAudioInputDevice() {
        return "Mic";
    }

    public static boolean Mtc_MdmGetOsAec() {
        return false;
    }

    public static boolean Mtc_MdmGetOsAgc() {
        return false;
    }

    public static String Mtc_MdmGetMmpVersion() {
        return MtcVer.VERSION;
    }

    /** 3 = MODE_IN_COMMUNICATION. */
    public static int Mtc_MdmGetAndroidAudioMode() {
        return 3;
    }

    /** Capture parameters: 640 x 480 at 30 fps. */
    public static int Mtc_MdmGetCaptureParms(MtcNumber width, MtcNumber height, MtcNumber frameRate) {
        if (width != null) {
            width.setValue(640);
        }
        if (height != null) {
            height.setValue(480);
        }
        if (frameRate != null) {
            frameRate.setValue(30);
        }
        return 0;
    }
}
