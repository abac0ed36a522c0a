/*
 * Turns the meeting engine's local broadcasts into callbacks. The constructor registers receivers
 * for joins, leaves, errors, volume, rendering, properties, participant state and text, and each
 * receiver parses the JSON string in the extra_info extra. Every event goes to at most one
 * per-meeting MeetingServiceListener, chosen by getListener from the conference handle in the
 * payload or, failing that, from the meeting number through mMeetingId2Handle. Join, leave, error
 * and participant-state events also go to each JusMeetingListener in the list shared with
 * JusMeetingDelegateImpl. addListener must map a handle and a number before events for that
 * meeting reach a per-meeting listener.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;

import com.welvonor.funclassroom.tools.LogUtils;
import com.cyvabex.cloud.jusmeeting.ActorAction;
import com.cyvabex.cloud.jusmeeting.JusMeetingListener;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.MeetingServiceListener;
import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class MeetingEvent {

    private static final String TAG = "MeetingEvent";

    /**
     * Per-meeting listeners, keyed by conference handle.
     */
    SparseArray<MeetingServiceListener> mListeners = new SparseArray<>();
    /**
     * Maps meeting number to handle. removeListener and clear leave this map untouched, so a
     * number can still resolve to a handle whose listener is gone; getListener then returns null.
     */
    SparseArray<Integer> mMeetingId2Handle = new SparseArray<>();
    /**
     * The same list object the delegate holds, not a copy, so later adds and removes show up here.
     */
    List<JusMeetingListener> mJusMeetingListeners;
    /**
     * 成员加入
     */
    BroadcastReceiver mActorJoinReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d(TAG, "成员加入:  " + info);

                // Every key read up to the listener call is required. A missing one throws
                // JSONException, and nobody is notified of the join.
                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                //成员数据
                MeetingActor actor = new MeetingActor();
                actor.setUserUri(payload.getString("MtcConfUserUriKey"));
                actor.setStates(payload.getInt("MtcConfStateKey"));
                actor.setRoles(payload.getInt("MtcConfRoleKey"));
                actor.setDisplayName(payload.getString("MtcConfDisplayNameKey"));
                //获取MeetingServiceListener
                MeetingServiceListener listener = getListener(payload);
                if (listener != null) {
                    listener.onActorJoin(actor);
                }

                // Read only after the per-meeting listener has been called. If the number is
                // missing, that listener has the event but no JusMeetingListener gets it.
                int meetingId = payload.getInt("MtcConfNumberKey");
                for (int i = 0; i < mJusMeetingListeners.size(); i++) {
                    JusMeetingListener jusMeetingListener = mJusMeetingListeners.get(i);
                    if (null == jusMeetingListener) {
                        continue;
                    }
                    jusMeetingListener.onActorUpdate(ActorAction.JOIN, actor, meetingId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 成员离开
     */
    BroadcastReceiver mActorLeaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d(TAG, "成员离开:  " + info);

                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                MeetingServiceListener listener = getListener(payload);
                if (listener != null) {
                    // The per-meeting listener receives only the user URI, not a MeetingActor.
                    listener.onActorLeave(payload.getString("MtcConfUserUriKey"));
                }

                int meetingId = payload.getInt("MtcConfNumberKey");
                for (int i = 0; i < mJusMeetingListeners.size(); i++) {
                    JusMeetingListener jusMeetingListener = mJusMeetingListeners.get(i);
                    if (null == jusMeetingListener) {
                        continue;
                    }
                    // A fresh actor holding just the URI is built for each listener, so no two
                    // listeners share one object.
                    String userUri = payload.getString("MtcConfUserUriKey");
                    MeetingActor actor = new MeetingActor();
                    actor.setUserUri(userUri);
                    jusMeetingListener.onActorUpdate(ActorAction.LEAVE, actor, meetingId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 错误
     */
    BroadcastReceiver mErrorReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d(TAG, "发生错误:  " + info);
                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                MeetingServiceListener listener = getListener(payload);
                // opt reads give 0, 0 and an empty URI when keys are missing, so the error is
                // still delivered. Only unparsable JSON stops it.
                int event = payload.optInt("MtcConfEventKey", 0);
                int reason = payload.optInt("MtcConfReasonKey", 0);
                String userUri = payload.optString("MtcConfUserUriKey");
                if (listener != null) {
                    listener.onError(event, reason, userUri);
                }
                for (int i = 0; i < mJusMeetingListeners.size(); i++) {
                    JusMeetingListener jusMeetingListener = mJusMeetingListeners.get(i);
                    if (null == jusMeetingListener) {
                        continue;
                    }
                    jusMeetingListener.onError(event, reason, userUri);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 音量
     */
    BroadcastReceiver mVolChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                MeetingServiceListener listener = getListener(payload);
                if (listener != null) {
                    // The list is parsed only when a per-meeting listener exists. The two arrays
                    // line up by index: [{uri a, volume 3}, {uri b, volume 7}] gives actors [a, b]
                    // and volumes [3, 7]. One entry missing a key drops the whole callback.
                    JSONArray volumeList = payload.getJSONArray("MtcConfPartpVolumeLstKey");
                    String[] actors = new String[volumeList.length()];
                    int[] volumes = new int[volumeList.length()];
                    for (int i = 0; i < volumeList.length(); i++) {
                        JSONObject entry = volumeList.getJSONObject(i);

                        actors[i] = entry.getString("MtcConfUserUriKey");
                        volumes[i] = entry.getInt("MtcConfVolumeKey");
                    }
                    listener.onActorVolume(actors, volumes);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 渲染
     */
    BroadcastReceiver mRenderChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d(TAG, "渲染状态:  " + info);

                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();
                MeetingServiceListener listener = getListener(payload);
                if (listener != null) {
                    int screenState = payload.getInt("MtcConfScreenStateKey");
                    // Optional: when absent, the listener gets null actor and state arrays, while
                    // the screen state is still required.
                    JSONArray stateList = payload.optJSONArray("MtcConfPartpVideoStateLstKey");
                    String[] actors = null;
                    int[] states = null;
                    if (stateList != null) {
                        actors = new String[stateList.length()];
                        states = new int[stateList.length()];
                        for (int i = 0; i < stateList.length(); i++) {
                            JSONObject entry = stateList.getJSONObject(i);
                            actors[i] = entry.getString("MtcConfUserUriKey");
                            states[i] = entry.getInt("MtcConfVideoStateKey");
                        }
                    }
                    listener.onRenderState(screenState, actors, states);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * 会议属性变化
     */
    BroadcastReceiver mPropertyChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d(TAG, "会议属性变化:  " + info);
                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                MeetingServiceListener listener = getListener(payload);
                if (listener != null) {
                    // Missing title or screen-user keys arrive as empty strings. The second
                    // argument is filled from the screen-user key.
                    String confTitle = payload.optString("MtcConfTitleKey");
                    String chair = payload.optString("MtcConfScreenUserKey");
                    listener.onProperty(confTitle, chair);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * 成员状态变化
     */
    BroadcastReceiver mParticipantChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d(TAG, "成员状态:  " + info);
                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                // Both values are read before the listener lookup, so a missing URI or state stops
                // delivery to everyone.
                String actor = payload.getString("MtcConfUserUriKey");
                int state = payload.getInt("MtcConfStateKey");

                MeetingServiceListener listener = getListener(payload);
                if (listener != null) {
                    listener.onActorState(actor, state);
                }

                MeetingActor meetingActor = new MeetingActor();
                meetingActor.setUserUri(actor);
                meetingActor.setStates(state);
                int meetingId = payload.getInt("MtcConfNumberKey");
                for (int i = 0; i < mJusMeetingListeners.size(); i++) {
                    JusMeetingListener jusMeetingListener = mJusMeetingListeners.get(i);
                    if (null == jusMeetingListener) {
                        continue;
                    }
                    jusMeetingListener.onActorUpdate(ActorAction.STATE, meetingActor, meetingId);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 消息接收
     */
    BroadcastReceiver mTextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String info = intent.getStringExtra(JusMeetingDelegateImpl.INTENT_EXTRA_INFO);
                LogUtils.d("text", "receiver:" + info);
                JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                String userUri = payload.optString("MtcConfUserUriKey");
                String content = payload.optString("MtcConfTextKey");
                //解释json
                JSONObject contentJson = (JSONObject) new JSONTokener(content).nextValue();
                String avatar = contentJson.optString("avatar");
                String text = contentJson.optString("content");
                String name = contentJson.optString("nickname");
                //实例化
                MessageBean msgItem = new MessageBean(userUri, text, System.currentTimeMillis(), avatar, name);
                //获取MeetingServiceListener
                MeetingServiceListener listener = getListener(payload);
                if (listener != null) {
                    listener.onTextMessage(msgItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Registration happens here, so receivers are live as soon as the object exists. This class
     * has no method that unregisters them.
     */
    MeetingEvent(Context context, List<JusMeetingListener> jusMeetingListeners) {

        mJusMeetingListeners = jusMeetingListeners;

        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        //成员加入receiver
        manager.registerReceiver(mActorJoinReceiver, new IntentFilter("MtcConfJoinedNotification"));
        //成员离开receiver
        manager.registerReceiver(mActorLeaveReceiver, new IntentFilter("MtcConfLeavedNotification"));

        //发生错误receiver
        manager.registerReceiver(mErrorReceiver, new IntentFilter("MtcConfInviteDidFailNotification"));
        // One error receiver serves four actions. It does not read the action, so listeners can
        // tell them apart only by the event and reason values in the payload.
        manager.registerReceiver(mErrorReceiver, new IntentFilter("MtcConfKickDidFailNotification"));
        manager.registerReceiver(mErrorReceiver, new IntentFilter("MtcConfErrorNotification"));
        manager.registerReceiver(mErrorReceiver, new IntentFilter("MtcConfDidLeaveNotification"));

        manager.registerReceiver(mVolChangedReceiver, new IntentFilter("MtcConfVolumeChangedNotification"));
        manager.registerReceiver(mRenderChangedReceiver, new IntentFilter("MtcConfRenderChangedNotification"));

        manager.registerReceiver(mPropertyChangedReceiver, new IntentFilter("MtcConfPropertyChangedNotfication"));
        manager.registerReceiver(mParticipantChangedReceiver, new IntentFilter("MtcConfParticipantChangedNotification"));

        //消息接收
        manager.registerReceiver(mTextReceiver, new IntentFilter("MtcConfTextReceivedNotification"));
    }

    /**
     * Handle and number must both be nonzero, because getListener treats 0 as absent. For example,
     * after addListener(5, 1001, L), a payload with id 5, or with no id and number 1001, both
     * resolve to L. A later call with the same number replaces its handle.
     */
    void addListener(int handle, int meetingId, MeetingServiceListener listener) {
        mListeners.put(handle, listener);
        mMeetingId2Handle.put(meetingId, handle);
    }

    /**
     * Returns null for an unknown handle. The number-to-handle mapping is kept.
     */
    MeetingServiceListener removeListener(int handle) {
        MeetingServiceListener listener = mListeners.get(handle);
        mListeners.remove(handle);
        return listener;
    }

    /**
     * Removes only the listeners; the number-to-handle map keeps its entries.
     */
    public void clear() {
        mListeners.clear();
    }

    MeetingServiceListener getListener(JSONObject payload) {
        // A nonzero id takes precedence. If no listener is stored under that handle, null is
        // returned without trying the meeting number.
        int handle = payload.optInt("MtcConfIdKey", 0);
        if (handle == 0) {
            int meetingId = payload.optInt("MtcConfNumberKey", 0);
            handle = mMeetingId2Handle.get(meetingId, 0);
        }
        if (handle != 0) {
            return mListeners.get(handle);
        }
        return null;
    }
}
