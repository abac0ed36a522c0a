/*
 * Sets up the meeting layer and routes meeting invites and cancellations. initialize keeps the
 * application context, builds a MeetingEvent and a MeetingServiceImpl that share one
 * JusMeetingListener list, loads live-stream addresses and resolutions from string-array
 * resources, and registers local-broadcast receivers for invites and cancellations. An incoming
 * invite goes to the single InviteReceiveListener when one is set, and otherwise to the
 * JusMeetingListeners in order. startMeeting and invite check a member limit when the current
 * customer is ZHENG_QI, then hand off to MeetingActivity or the invite listener. initialize must
 * run before any method that uses appContext or mMeetingService.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.tools.ToastUtils;
import com.cyvabex.cloud.jusmeeting.InviteReceiveListener;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.JusMeetingListener;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.MeetingService;
import com.cyvabex.cloud.jusmeeting.MeetingServiceListener;
import com.cyvabex.cloud.jusmeeting.bean.JusLiveAddressBean;
import com.cyvabex.cloud.jusmeeting.bean.JusLiveResolutionBean;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.jusmeeting.impl.view.MessageBar;
import com.cyvabex.cloud.jusmeeting.ui.config.CustomerConfig;
import com.cyvabex.cloud.jusmeeting.ui.config.ICustomer;
import com.cyvabex.cloud.jusmeeting.ui.interfaces.MeetingUiListener;
import com.cyvabex.cloud.jusmeeting.utils.MtcResource;
import com.cyvabex.cloud.lemon.MtcUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 实现类
 */
public class JusMeetingDelegateImpl extends JusMeetingDelegate {

    public static final String INTENT_KEY_MEETING_FROM_NOTIFICATION = "JuphoonMeetingFromNotification";
    /**
     * 主要用于toast
     */
    static Context appContext;
    /**
     * Extra key under which each meeting broadcast carries its JSON payload string; MeetingEvent
     * reads the same key.
     */
    static String INTENT_EXTRA_INFO = "extra_info";
    BroadcastReceiver mConfCancelReceiver;
    BroadcastReceiver mConfInviteReceiver;
    MeetingService mMeetingService;
    MeetingEvent mMeetingEvent;
    InviteReceiveListener mInviteReceiveListener;
    /**
     * Passed by reference to MeetingEvent and MeetingServiceImpl, so listeners added after
     * initialize also receive their events. The dispatch loops here and in MeetingEvent skip null
     * entries.
     */
    private List<JusMeetingListener> mJusMeetingListeners = new ArrayList<>();
    /**
     * Filled by initLiveBeans and returned directly by its getter, so callers see and can change
     * this same list.
     */
    private final List<JusLiveAddressBean> mJusLiveAddressBeans = new ArrayList<>();
    private final List<JusLiveResolutionBean> mJusLiveResolutionBeans = new ArrayList<>();
    private MeetingUiListener mMeetingUiListener;
    /**
     * Stored and returned exactly as given; no range check is made on it here.
     */
    private int mMeetingState;

    public JusMeetingDelegateImpl() {

    }

    @Override
    public MeetingService getMeetingService() {
        return mMeetingService;
    }

    @Override
    public InviteReceiveListener getInviteReceiveListener() {
        return mInviteReceiveListener;
    }

    @Override
    public void stopMeeting() {
        Intent intent = new Intent("com.cyvabex.cloud.jusmeeting.MeetingAction.ACTION_STOP_MEETING");
        appContext.sendBroadcast(intent);
    }

    @Override
    public List<JusLiveAddressBean> getLiveAddressBeans() {
        return mJusLiveAddressBeans;
    }

    @Override
    public List<JusLiveResolutionBean> getLiveResolutionBeans() {
        return mJusLiveResolutionBeans;
    }

    @Override
    public void setMeetingUiListener(MeetingUiListener meetingUiListener) {
        this.mMeetingUiListener = meetingUiListener;
    }

    @Override
    public MeetingUiListener getMeetingUiListener() {
        return mMeetingUiListener;
    }

    @Override
    public InviteReceiveListener setInviteReceiveListener(InviteReceiveListener listener) {
        // Returns the listener being replaced, or null if there was none, so a caller can put it
        // back later.
        InviteReceiveListener previous = mInviteReceiveListener;
        mInviteReceiveListener = listener;
        return previous;
    }

    @Override
    public boolean initialize(Context context) {
        // Holding the application context rather than the one passed in keeps an Activity out of
        // this static field.
        appContext = context.getApplicationContext();
        MtcResource.init(appContext);
        // Each call builds a new MeetingEvent, and its constructor registers its own set of
        // receivers.
        mMeetingEvent = new MeetingEvent(appContext, mJusMeetingListeners);
        mMeetingService = new MeetingServiceImpl(mMeetingEvent, mJusMeetingListeners);
        CustomerConfig.init(ICustomer.QU_KE_TANG);
        // Each call fills the live lists afresh.
        initLiveBeans(appContext);

        // Both receivers are registered together inside the invite block below, so they are
        // created and registered only on the first initialize.
        if (mConfCancelReceiver == null) {
            // 取消会议 receiver
            mConfCancelReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Read once into a local so the whole handling of this broadcast uses one
                    // listener.
                    InviteReceiveListener listener = mInviteReceiveListener;
                    try {
                        // With no invite listener a cancellation is dropped. Invites, by contrast,
                        // fall back to the JusMeetingListeners.
                        if (listener != null) {
                            String info = intent.getStringExtra(INTENT_EXTRA_INFO);
                            // The extra must hold a JSON object. A JSONException from bad JSON or
                            // a missing number or uri key is caught below, and the cancellation is
                            // then dropped.
                            JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();

                            int meetingId = payload.getInt("MtcConfNumberKey");
                            String userUri = payload.getString("MtcConfUserUriKey");
                            // If onCancel returns false, the meeting's own service listener is
                            // found from the payload's id or number and gets onError(9, 2,
                            // userUri). If it returns true, every non-null JusMeetingListener gets
                            // onCancel.
                            if (!listener.onCancel(meetingId, userUri)) {
                                MeetingServiceListener serviceListener = mMeetingEvent.getListener(payload);
                                if (serviceListener != null) {
                                    serviceListener.onError(9, 2, userUri);
                                }
                            } else {
                                for (JusMeetingListener jusMeetingListener : mJusMeetingListeners) {
                                    if (jusMeetingListener == null) {
                                        continue;
                                    }
                                    jusMeetingListener.onCancel(userUri, meetingId);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        // 使用mtc接收邀请receiver
        if (mConfInviteReceiver == null) {
            mConfInviteReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String info = intent.getStringExtra(INTENT_EXTRA_INFO);

                        JSONObject payload = (JSONObject) new JSONTokener(info).nextValue();
                        int meetingId = payload.getInt("MtcConfNumberKey");
                        String meetingTitle = payload.getString("MtcConfTitleKey");
                        boolean isVideo = payload.getBoolean("MtcConfIsVideoKey");
                        String userUri = payload.getString("MtcConfUserUriKey");

                        InviteReceiveListener listener = mInviteReceiveListener;
                        if (listener != null) {
                            // A false return declines the invite through the meeting service and
                            // shows the missed-meeting toast. A true return leaves any further
                            // handling to the listener.
                            boolean accept = listener.onMeeting(meetingId, userUri, isVideo, meetingTitle);
                            if (!accept) {
                                mMeetingService.declineInvite(meetingId, userUri);
                                MtcUser.Mtc_UserGetId(userUri);
                                ToastUtils.show(context, R.string.jsm_miss_meeting);
                            }
                        } else {
                            // Listeners are asked in order until one returns true, and the rest
                            // are skipped. For example, with A returning false, then null, then B
                            // returning true, then C: A is asked, the null is skipped, B handles
                            // the invite, and C is never called.
                            boolean handled = false;
                            for (JusMeetingListener jusMeetingListener : mJusMeetingListeners) {
                                if (jusMeetingListener == null) {
                                    continue;
                                }
                                if (handled == true) {
                                    continue;
                                }
                                handled = jusMeetingListener.onReceiveInvite(meetingId, userUri, isVideo, meetingTitle);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // 注册会议邀请receiver
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(appContext);
            // Registered with LocalBroadcastManager, so only broadcasts sent inside this process
            // reach these receivers.
            manager.registerReceiver(mConfInviteReceiver, new IntentFilter("MtcConfInviteReceivedNotification"));
            manager.registerReceiver(mConfCancelReceiver, new IntentFilter("MtcConfCancelReceivedNotification"));
        }
        return true;
    }

    /**
     * Each resource array holds flat pairs: a name at an even index and its value at the next
     * index. For example, {"720P", "720"} gives a resolution named 720P with size 720. Each array
     * must have even length, and every size value must parse as an int, or this throws.
     */
    private void initLiveBeans(final Context context) {
        final Resources resources = context.getResources();
        String[] cdnPushAddrs = resources.getStringArray(R.array.jsm_cdn_push_addr);
        String[] cdnPicSize = resources.getStringArray(R.array.jsm_cdn_pic_size);
        mJusLiveAddressBeans.clear();
        mJusLiveResolutionBeans.clear();

        for (int i = 0; i < cdnPushAddrs.length; i += 2) {
            JusLiveAddressBean model = new JusLiveAddressBean();
            model.setName(cdnPushAddrs[i]);
            model.setAddress(cdnPushAddrs[i + 1]);
            mJusLiveAddressBeans.add(model);
        }

        for (int i = 0; i < cdnPicSize.length; i += 2) {
            JusLiveResolutionBean model = new JusLiveResolutionBean();
            model.setName(cdnPicSize[i]);
            model.setSize(Integer.parseInt(cdnPicSize[i + 1]));
            mJusLiveResolutionBeans.add(model);
        }
    }

    @Override
    public void joinMeeting(Context context, MeetingBean meetingBean, String captureId) {
        // Hands off entirely to MeetingActivity; no member limit is checked here.
        MeetingActivity.joinMeeting(context, meetingBean, captureId);
    }

    @Override
    public void addJusMeetingListener(JusMeetingListener listener) {
        // Duplicates are allowed, so a listener added twice gets each event twice. remove drops
        // only its first occurrence.
        mJusMeetingListeners.add(listener);
    }

    @Override
    public void removeJusMeetingListener(JusMeetingListener listener) {
        mJusMeetingListeners.remove(listener);
    }

    @Override
    public void clearJusMeetingListener(JusMeetingListener listener) {
        // The argument is ignored; every listener is removed.
        mJusMeetingListeners.clear();
    }

    @Override
    public void setMeetingState(int meetingState) {
        mMeetingState = meetingState;
    }

    @Override
    public int getMeetingState() {
        return mMeetingState;
    }

    @Override
    public void startMeeting(Context context, boolean bVideo, String title, Set<MeetingActor> actorSet) {
        // Passes a null live address and a resolution of -1 to the full overload.
        startMeeting(context, bVideo, title, actorSet, null, -1);
    }

    @Override
    public void startMeeting(Context context, boolean bVideo, String title, Set<MeetingActor> actorSet,
                             String liveAddr, int resolution) {
        // Only for ZHENG_QI: a null actor set returns silently, and more than three actors shows
        // the limit message instead of creating the meeting. Other customers skip both checks.
        if (CustomerConfig.getCurrentCustomer() == ICustomer.ZHENG_QI) {
            if (actorSet == null) {
                return;
            }
            if (actorSet.size() > 3) {
                MessageBar.showMessageBar(appContext, R.string.jsm_meeting_member_max);
                return;
            }
        }
        MeetingBean meetingBean = new MeetingBean();
        meetingBean.setMeetingTitle(title);
        meetingBean.setIsVideo(bVideo);
        meetingBean.setLiveAddress(liveAddr);
        meetingBean.setResolution(resolution);
        MeetingActivity.createMeeting(context, meetingBean, actorSet);
    }

    @Override
    public void invite(String[] userUris) {

        // The limit counts the current actors plus the new URIs. For example, 2 actors and 3 URIs
        // give 5, which is over 4, so the invite is blocked. 2 and 2 give 4, which passes.
        if (CustomerConfig.getCurrentCustomer() == ICustomer.ZHENG_QI
                && (ActorManager.getInstance().getActors().size() + userUris.length) > 4) {
            MessageBar.showMessageBar(appContext, R.string.jsm_meeting_member_max);
            return;
        }
        InviteReceiveListener listener = getInviteReceiveListener();
        // With no invite listener set, the invite is silently dropped.
        if (listener != null) {
            listener.invite(userUris);
        }
    }

    @Override
    public void onInviting(Context ctx, String[] uris, int confId, String confTitle, boolean bVideo) {
        // First-true-wins, as with incoming invites, but here break ends the loop at once. The
        // result is not returned to the caller.
        boolean handled = false;
        for (JusMeetingListener jusMeetingListener : mJusMeetingListeners) {
            if (jusMeetingListener == null) {
                continue;
            }
            if (handled == true) {
                break;
            }
            handled = jusMeetingListener.onInviting(ctx, confId, uris, bVideo, confTitle);
        }
    }
}
