/*
 * Implements every JusMeetingListener callback with an empty body, so a subclass only needs to
 * override the events it cares about. The two boolean callbacks both answer false by default.
 */
package com.cyvabex.cloud.jusmeeting;

import android.content.Context;

import java.util.Set;

/**
 * 监听类实现包装类
 * 
 * @see JusMeetingListener
 */
public class JusMeetingWrapper implements JusMeetingListener {

    @Override
    public void onJoin(Set<MeetingActor> actors, int meetingId) {}

    @Override
    public void onLeave(int meetingId) {}

    @Override
    public void onActorUpdate(ActorAction action, MeetingActor actors, int meetingId) {

    }

    @Override
    public boolean onReceiveInvite(int meetingId, String inviter, boolean video, String subject) {
        // By default this does not accept the incoming invite.
        return false;
    }

    @Override
    public boolean onInviting(Context activity, int meetingId, String[] uris, boolean video,
            String subject) {
        // By default this reports false for the inviting step.
        return false;
    }

    @Override
    public void onError(int event, int reason, String userUri) {

    }

    @Override
    public void onCancel(String user, int meetingId) {

    }
}
