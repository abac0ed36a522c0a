// Stand-in for the meeting cloud's SDK (a plain stand-in that lets the project's code run),
// written from its callers in this project.
package com.cyvabex.cloud.zmf;

import android.media.AudioManager;

public final class ZmfAudio {
    private ZmfAudio() {
    }

    /** Stream type for tones on the given output device: always the voice-call stream. */
    public static int outputGetStreamType(String outputDevice) {
        return AudioManager.STREAM_VOICE_CALL;
    }
}
