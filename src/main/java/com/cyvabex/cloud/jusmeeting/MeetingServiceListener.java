/*
 * Callbacks that one meeting session's service reports through: the result of entering, actors
 * joining, leaving or changing state, volume and render updates, text messages, property changes,
 * and errors.
 */
package com.cyvabex.cloud.jusmeeting;

import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;

public interface MeetingServiceListener {
    void onEntry(int meetingId, int sip, boolean result, String info);

    void onActorJoin(MeetingActor actor);

    void onActorLeave(String actor);

    void onActorState(String actor, int state);

    void onActorVolume(String[] actor, int[] volume);

    void onRenderState(int meetingId, String[] actor, int[] renderState);

    void onTextMessage(MessageBean message);

    void onProperty(String type, String data);

    void onError(int meetingId, int code, String info);
}
