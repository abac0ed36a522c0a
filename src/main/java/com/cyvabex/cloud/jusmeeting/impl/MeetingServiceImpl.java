/*
 * Wraps MtcConf to start, join and leave meetings, invite users, control media, send text and
 * switch CDN delivery on and off. Starting or joining chains asynchronous operations:
 * CreateMeeting or QueryMeeting produces a meeting URI, then joinMeetingWithUri runs JoinMeeting,
 * parses the participant list and reports entry, actors and errors. These reports go to the
 * caller's listener and to every shared JusMeetingListener. mListeners holds each caller
 * listener's state: 0 while its join is pending, the join handle once joined, and no entry once
 * cancelled or finished. mEvent maps join handles to listeners, and a join that completes after
 * its listener was removed is left at once.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.content.Intent;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import com.welvonor.funclassroom.tools.LogUtils;
import com.cyvabex.cloud.jusmeeting.JusMeetingListener;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.MeetingService;
import com.cyvabex.cloud.jusmeeting.MeetingServiceListener;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.lemon.MtcConf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implementation of MeetingService
 *
 */
class MeetingServiceImpl implements MeetingService {
    /**
     * Maps a join handle and meeting number to the listener for that meeting's events; filled
     * after a successful join or through addMeetingServiceListener.
     */
    MeetingEvent mEvent;
    /**
     * A value of 0 means the listener's operation is pending, and a positive value is the
     * JoinMeeting handle. Removing the key cancels the operation, and the result of that remove
     * decides whether an error is still reported.
     */
    HashMap<MeetingServiceListener, Integer> mListeners;
    /**
     * Shared observers; null entries are skipped at every dispatch.
     */
    List<JusMeetingListener> mJusMeetingListeners;
    private static String TAG = MeetingServiceImpl.class.getSimpleName();
    /**
     * While false, log() prints nothing.
     */
    private static boolean DEBUG = false;

    MeetingServiceImpl(MeetingEvent event,List<JusMeetingListener> jusMeetingListener) {
        mListeners = new HashMap<MeetingServiceListener, Integer>();
        mEvent = event;
        mJusMeetingListeners=jusMeetingListener;
    }

    @Override
    public void startMeeting(final boolean isVideo, final String title, final String[] userUris, final MeetingServiceListener listener){
        // Delegates with no CDN address and a picSize of -1.
        startMeeting(isVideo,title,userUris,null,-1,listener);
    }

    @Override
    public void startMeeting(final boolean isVideo,
                              final String title,
                              final String[] userUris,
                              final String cdnAddress,
                              final int picSize,
                              final MeetingServiceListener listener) {
        // Marks the listener as pending so the chained callbacks can tell whether it was cancelled
        // in the meantime.
        mListeners.put(listener, 0);
        // CreateMeeting receives only the number of invitees; the URIs themselves are sent after
        // the join gives a meeting id.
        new CreateMeeting(isVideo,title, userUris != null ? userUris.length : 0
                ,cdnAddress,picSize, new ASyncOp.Listener() {

            @Override
            public void onResult(int handle, final Intent intent) {
                // A positive handle means creation succeeded and the intent carries a JSON info
                // string; on the failure path the intent is never read.
                if (handle > 0) {
                    String meetingUri;
                    try {
                        String info = intent.getStringExtra( JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                        JSONTokener jsonParser = new JSONTokener(info);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        meetingUri = json.getString("MtcConfUriKey");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // remove returns null if leave or removeMeetingServiceListener already
                        // dropped the listener, so a cancelled caller gets no error.
                        Integer pendingHandle = mListeners.remove(listener);

                        if (pendingHandle != null) {
                            // Reason 3 is used for an unreadable reply here, and reason 0 for
                            // failed creation in the else branch.
                            listener.onError( 9, 3, null);
                        }
                        return;
                    }

                    MeetingBean meetingBean=new MeetingBean();
                    meetingBean.setIsVideo(isVideo);
                    meetingBean.setMeetingTitle(title);
                    meetingBean.setLiveAddress(cdnAddress);
                    meetingBean.setResolution(picSize);
                    meetingBean.setMeetingUri(meetingUri);
                    // The listener stays at 0 through the join; userUris are invited inside
                    // joinMeetingWithUri once the meeting id is known.
                    joinMeetingWithUri(meetingBean, userUris, listener);
                } else {
                    Integer pendingHandle = mListeners.remove(listener);
                    if (pendingHandle != null) {
                        listener.onError( 9, 0, null);
                    }
                }
                return;
            }

        });
    }

    @Override
    public void joinMeeting(final MeetingBean meetingBean, final MeetingServiceListener listener) {
        // Marks the listener as pending; a later remove makes the join leave as soon as it
        // succeeds and suppresses the error callbacks.
        mListeners.put(listener, 0);
        // Looks the meeting up by its number to obtain the URI, title and video flag that
        // JoinMeeting and onEntry need.
        new QueryMeeting( meetingBean.getMeetingNumber(), new ASyncOp.Listener() {

            @Override
            public void onResult(int handle, final Intent intent) {
                if (handle > 0) {
                    String meetingUri;
                    String meetingTitle;
                    boolean isVideo;

                    try {
                        String info = intent.getStringExtra( JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                        JSONTokener jsonParser = new JSONTokener(info);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        meetingUri = json.getString("MtcConfUriKey");
                        meetingTitle = json.getString("MtcConfTitleKey");
                        isVideo = json.getBoolean("MtcConfIsVideoKey");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Integer pendingHandle = mListeners.remove(listener);
                        if (pendingHandle != null) {
                            listener.onError( 9, 3, null);
                        }
                        return;
                    }

                    // Writes the queried values into the caller's own bean, so the caller sees
                    // them too.
                    meetingBean.setMeetingUri(meetingUri);
                    meetingBean.setMeetingTitle(meetingTitle);
                    meetingBean.setIsVideo(isVideo);
                    // Joining an existing meeting invites no one.
                    joinMeetingWithUri(meetingBean, null, listener);
                } else {
                    Integer pendingHandle = mListeners.remove(listener);
                    if (pendingHandle != null) {
                        listener.onError( 9, 3, null);
                    }
                }
                return;
            }

        });
    }

    @Override
    public void joinMeeting(final MeetingBean meetingBean, final String[] userUris, final MeetingServiceListener listener) {
        // Marked pending like the other entries, or the join is left as soon as it succeeds.
        mListeners.put(listener, 0);
        joinMeetingWithUri(meetingBean, userUris, listener);
    }

    /**
     * Join a meeting, called by startMeeting and joinMeeting.
     * <p>
     * @param meetingBean     Meeting information
     *                           {@link MeetingBean#getDisplayName()}
     *                           {@link MeetingBean#getPassword()}
     *                           {@link MeetingBean#isVideo()}
     *                           {@link MeetingBean#getMeetingUri()} }
     * @param userUris users to invite once the meeting is joined
     * @param listener   {@link MeetingServiceListener}
     * @see MeetingServiceListener
     */
    void joinMeetingWithUri(final MeetingBean meetingBean, final String[] userUris, final MeetingServiceListener listener ) {
        new JoinMeeting(meetingBean.getMeetingUri(),meetingBean.getDisplayName(),7,
                meetingBean.getPassword(), new ASyncOp.Listener() {

            @Override
            public void onResult(int handle, final Intent intent) {
                if (handle > 0) {
                    // A missing key means the caller left or removed the listener during the join.
                    // For example, leave(…, listener, …) while the value is still 0 removes the
                    // key without calling Mtc_ConfLeave, and this branch then leaves using the new
                    // handle.
                    if (mListeners.get(listener) == null) {
                        MtcConf.Mtc_ConfLeave(handle);
                    } else {
                        // Replaces the pending 0 with the handle so that leave(…, listener, …) can
                        // find it later.
                        final int pendingHandle = mListeners.put(listener, handle);
                        assert pendingHandle == 0;
                        // Starts empty so the callback loops below run zero times when the
                        // participant list is empty.
                        MeetingActor[] actors = new MeetingActor[0];
                        int meetingNumber;
                        int meetingId;
                        try {
                            String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                            log("加入成功："+info);
                            JSONTokener jsonParser = new JSONTokener(info);
                            JSONObject json = (JSONObject) jsonParser.nextValue();
                            // 会议Id (与服务器的会议Id相对应, 与Handle不同)
                            meetingNumber = json.getInt("MtcConfNumberKey");
                            // This id, not meetingNumber, is what the invite command below
                            // receives and what onJoin reports.
                            meetingId=json.getInt("MtcConfIdKey");

                            JSONArray array = json.getJSONArray("MtcConfPartpLstKey");
                            // Each participant's URI is compared with this one, and only the
                            // matching actor is flagged as screen sharing.
                            String screenUserUri = json.getString("MtcConfScreenUserKey");
                            if (array.length() != 0) {
                                actors = new MeetingActor[array.length()];

                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject participant = array.getJSONObject(i);
                                    actors[i] = new MeetingActor();
                                    String userUri = participant.getString("MtcConfUserUriKey");
                                    actors[i].setUserUri(userUri);
                                    actors[i].setStates(participant.getInt("MtcConfStateKey"));
                                    actors[i].setRoles(participant.getInt("MtcConfRoleKey"));
                                    actors[i].setDisplayName(participant.getString("MtcConfDisplayNameKey"));
                                    if (TextUtils.equals(userUri, screenUserUri)) {
                                        actors[i].setIsScreenSharing(true);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A malformed reply sends error (9, 3) to the caller and to every
                            // shared listener.
                            listener.onError( 9, 3, null);
                            for (JusMeetingListener jusMeetingListener : mJusMeetingListeners)
                            {
                                if(jusMeetingListener!=null)
                                {
                                    jusMeetingListener.onError(9, 3, null);
                                }
                            }
                            return;
                        }

                        // Registers the listener with mEvent under the handle before the invites
                        // and callbacks below.
                        mEvent.addListener(handle, meetingNumber, listener);
                        if (userUris != null
                                && userUris.length > 0) {
                            // The invite command takes the URIs as a JSON array string; for
                            // example, {"a","b"} becomes ["a","b"].
                            JSONArray array = new JSONArray();
                            for (String uri : userUris) {
                                array.put(uri);
                            }
                            MtcConf.Mtc_ConfCommand(meetingId,
                                    "MtcConfCmdInviteUsers", array.toString());
                        }
                        // Callback order: onEntry first, then one onActorJoin per participant,
                        // then onJoin on the shared listeners with the actors as a set.
                        listener.onEntry( meetingNumber,meetingId, meetingBean.isVideo(), meetingBean.getMeetingTitle());
                        for (MeetingActor a : actors) {
                            listener.onActorJoin( a);
                        }
                        HashSet<MeetingActor> meetingActors=new HashSet<MeetingActor>();
                        for (int i = 0; i < actors.length; i++) {
                            meetingActors.add(actors[i]);
                        }

                        for (JusMeetingListener jusMeetingListener : mJusMeetingListeners) {
                            if(jusMeetingListener!=null)
                            {
                                jusMeetingListener.onJoin(meetingActors,meetingId);
                            }
                        }
                    }
                } else {
                    // On a failed join the caller gets an error only if it is still pending, but
                    // the shared listeners always get one.
                    Integer pendingHandle = mListeners.remove(listener);
                    if (pendingHandle != null) {
                        listener.onError( 9, 3, null);
                    }
                    for (JusMeetingListener jusMeetingListener : mJusMeetingListeners) {
                        if(jusMeetingListener!=null)
                        {
                            jusMeetingListener.onError( 9, 3, null);
                        }
                    }
                }
            }

        });
    }

    @Override
    public void planMeeting(final Time time, final String title, final String[] userUris, final MeetingServiceListener listener) {
    }

    @Override
    public void invite(final int meetingId, final String userUri) {
        MtcConf.Mtc_ConfInviteUser(meetingId, userUri);
    }

    @Override
    public void declineInvite(final int meetingId, final String userUri) {
        // Declining needs the meeting URI rather than the id, so the meeting is queried first; a
        // failed query does nothing, and an unreadable reply only prints its trace.
        new QueryMeeting( meetingId, new ASyncOp.Listener() {
            @Override
            public void onResult(int result, final Intent intent) {
                if (result > 0) {
                    try {
                        String info = intent.getStringExtra( JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                        JSONTokener jsonParser = new JSONTokener(info);
                        JSONObject json = (JSONObject) jsonParser.nextValue();
                        String meetingUri = json.getString("MtcConfUriKey");
                        MtcConf.Mtc_ConfDeclineInvite(meetingUri, userUri);
                        for (int i=0;i<mJusMeetingListeners.size();i++)
                        {
                            JusMeetingListener jusMeetingListener=mJusMeetingListeners.get(i);
                            if(jusMeetingListener!=null)
                            {
                                // Shared listeners get onCancel with a null actor set.
                                jusMeetingListener.onCancel(null,meetingId);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    @Override
    public void kickout(int meetingId, String userUri) {
        MtcConf.Mtc_ConfKickUser(meetingId, userUri);
    }

    @Override
    public void setVideo(int meetingId, String userUri, int sizeLevel) {
        // The frame rate is fixed at 30. For example, "u1" with sizeLevel 2 gives
        // {"MtcConfUserUriKey":"u1","MtcConfPictureSizeKey":2,"MtcConfFrameRateKey":30}.
        String videoJson = String.format(Locale.getDefault(),
                "{\"MtcConfUserUriKey\":\"%s\",\"MtcConfPictureSizeKey\":%d,\"MtcConfFrameRateKey\":%d}",
                userUri, sizeLevel, 30);
        MtcConf.Mtc_ConfCommand(meetingId, "MtcConfCmdRequestVideo", videoJson);
    }

    @Override
    public void leave(final int meetingId, final MeetingServiceListener listener ,final int confId ) {
        log("leave");
        // Tries meetingId as a join handle registered in mEvent first.
        MeetingServiceListener holdlistener = mEvent.removeListener(meetingId);


        if (holdlistener != null) {
            mListeners.remove(holdlistener);
            MtcConf.Mtc_ConfLeave(meetingId);
        } else if (listener != null) {
            Integer handle= mListeners.remove(listener);
            if ((handle != null) && (handle > 0)) {
                mEvent.removeListener(handle);       //remember to remove holdlistener
                MtcConf.Mtc_ConfLeave(handle);
            }
        }

        // Shared listeners get onLeave(confId) even when no meeting was found to leave.
        for (int i=0;i<mJusMeetingListeners.size();i++)
        {
            JusMeetingListener jusMeetingListener=mJusMeetingListeners.get(i);
            if(jusMeetingListener!=null)
            {
                jusMeetingListener.onLeave(confId);
            }
        }
    }

    @Override
    public void startMedia(int meetingId, int media) {
        MtcConf.Mtc_ConfStartSend(meetingId, media);
    }

    @Override
    public void stopMedia(int meetingId, int media) {
        MtcConf.Mtc_ConfStopSend(meetingId, media);
    }

    @Override
    public void forbid(int meetingId, String userUri, int media) {
        // forbid and permit send the same JSON shape and differ only in the command name.
        String videoJson = String.format(Locale.getDefault(),
                "{\"MtcConfUserUriKey\":\"%s\",\"MtcConfMediaOptionKey\":%d}",
                userUri, media);
        MtcConf.Mtc_ConfCommand(meetingId, "MtcConfCmdStopForward", videoJson);
    }

    @Override
    public void permit(int meetingId, String userUri, int media) {
        String videoJson = String.format(Locale.getDefault(),
                "{\"MtcConfUserUriKey\":\"%s\",\"MtcConfMediaOptionKey\":%d}",
                userUri, media);
        MtcConf.Mtc_ConfCommand(meetingId, "MtcConfCmdStartForward", videoJson);
    }

    @Override
    public void setVideoCapture(int meetingId, String videoCapUri) {
        MtcConf.Mtc_ConfSetVideoCapture( meetingId, videoCapUri);
    }

    @Override
    public void setScreenCapture(int meetingId, String screenCapUri) {
        MtcConf.Mtc_ConfSetScreenCapture( meetingId, screenCapUri);
    }

    @Override
    public void setScreenUser(int meetingId, String userUri) {
        MtcConf.Mtc_ConfSetScreenUser(meetingId, userUri);
    }

    @Override
    public String getScreenUser(int meetingId) {
        return MtcConf.Mtc_ConfGetProp(meetingId, "ScreenURI");
    }

    @Override
    public String statistics(int meetingId, String type, String userUri) {
        return MtcConf.Mtc_ConfGetStatistics(meetingId, type, userUri);
    }

    @Override
    public boolean sendText(int meetingId, String userUri, String content,String avatar, String name) {
        JSONObject jsonObject = new JSONObject();
        try {
            // putOpt skips null values, so a null argument leaves its key out.
            jsonObject.putOpt("avatar",avatar);
            jsonObject.putOpt("content",content);
            jsonObject.putOpt("nickname",name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtils.d("text", "send:"+jsonObject.toString());
        int ret=MtcConf.Mtc_ConfSendText(meetingId,userUri,jsonObject.toString());
        // Only a return code of 0 counts as sent.
        if(ret==0){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public void addMeetingServiceListener(MeetingServiceListener listener , int meetingId, int meetingNumber) {
        // Adopts an existing meeting: the listener is stored as 0, and mEvent files it under
        // meetingId, so leave(meetingId, …) finds it through mEvent.
        mListeners.put(listener, 0);
        mEvent.addListener(meetingId, meetingNumber, listener);
    }

    @Override
    public Object removeMeetingServiceListener(MeetingServiceListener listener, int holdId) {
        mEvent.removeListener(holdId);
        // Returns the stored 0 or handle, or null if the listener was not registered.
        return mListeners.remove(listener);
    }

    @Override
    public void clear() {
        // Drops all listeners without leaving any meeting; a join still in progress then leaves on
        // completion through the missing-key check.
        mListeners.clear();
        mEvent.clear();
    }

    @Override
    public void startDelivery(int meetingId) {
        MtcConf.Mtc_ConfStartCdn(meetingId);
    }

    @Override
    public void stopDelivery(int meetingId) {
        MtcConf.Mtc_ConfStopCdn(meetingId);
    }

    private void log(String text) {
        // Uses the error level even for debug text.
        if (DEBUG) {
            Log.e(TAG, text);
        }
    }

}
