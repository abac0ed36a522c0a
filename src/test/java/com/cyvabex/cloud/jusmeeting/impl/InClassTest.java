/*
 * Drives the live class screen under Robolectric. Each test first calls open(), which joins
 * meeting NUMBER, starts the meeting activity, waits for the delegate to report JOINED, then binds
 * the meeting service to read the conference handle. Tests then post conference notifications
 * built by conf(), carrying that handle and number. They read back the member strip, the large
 * screen's render ids, check boxes, dialogs and SDK statistics. The delegate is a singleton shared
 * across tests, so signIn() and leave() reset its state, listeners and account around each test.
 * Any helper that touches activity, service or handle needs open() to have run first.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvabex.cloud.jusmeeting.ActorAction;
import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.JusMeetingListener;
import com.cyvabex.cloud.jusmeeting.JusMeetingWrapper;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.jusmeeting.interfaces.IJusMeetingService;
import com.cyvabex.cloud.jusmeeting.service.JusMeetingService;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.StandIn;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.welvonor.funclassroom.AppTestCase;
import com.welvonor.funclassroom.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live class screen: members, controls, leaving, statistics, network. */
public class InClassTest extends AppTestCase {
    /**
     * User URIs in the form the notifications carry; SELF is the URI of the std_1 account that
     * signIn() sets, which the statistics test shows flagged "Self: yes".
     */
    private static final String SELF = "[username:std_1@cyvabex.cloud]";
    private static final String TEACHER = "[username:tch_7@cyvabex.cloud]";
    private static final String PEER = "[username:std_2@cyvabex.cloud]";
    /**
     * Passed to the join, sent as MtcConfNumberKey in every conf() notification, and expected back
     * in the bean of the reload intent.
     */
    private static final int NUMBER = 612345;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so leave() can take the activity through pause, stop and destroy.
     */
    private ActivityController<MeetingActivity> meeting;
    private MeetingActivity activity;
    /**
     * Stays null when a test fails before open() binds, which is why leave() checks it.
     */
    private IJusMeetingService service;
    /**
     * Conference id from the service's meeting bean; sent as MtcConfIdKey and used for every
     * MtcConf query.
     */
    private int handle;

    @Before
    public void signIn() {
        StandIn.setAccount("std_1");
        // Starts from IDLE so open() can wait for the move to JOINED, whatever state an earlier
        // test left on the shared delegate.
        JusMeetingDelegate.getInstance().setMeetingState(JusMeetingDelegate.MEETING_STATE_IDLE);
    }

    @After
    public void leave() {
        if (service != null) {
            // Leaving through the service comes before the activity is destroyed, while the
            // binding still answers.
            service.leaveMeeting();
        }
        if (meeting != null) {
            meeting.pause().stop().destroy();
        }
        // One test adds a null listener to the shared delegate; removing null here keeps it from
        // reaching later tests.
        JusMeetingDelegate.getInstance().removeJusMeetingListener(null);
        StandIn.setAccount(null);
    }

    /** Joins meeting NUMBER as the app does and waits until the SDK let this user in. */
    private void open() throws Exception {
        MeetingBean bean = new MeetingBean();
        bean.setMeetingNumber(NUMBER);
        bean.setDisplayName("Lily");
        // The join starts the meeting activity, which is then taken from the application's
        // started-activity queue and brought up by openMeeting.
        JusMeetingDelegate.getInstance().joinMeeting(app, bean, ZmfVideo.CaptureFront());
        meeting = openMeeting(shadowOf(app).getNextStartedActivity());
        activity = meeting.get();
        // Binding only after JOINED ensures the service's meeting bean already holds the handle
        // read on the next lines.
        waitUntil(() -> JusMeetingDelegate.getInstance().getMeetingState() == JusMeetingDelegate.MEETING_STATE_JOINED);
        service = bind();
        handle = service.getMeetingBean().getHandle();
    }

    /** The running service, asked for as the meeting's screens ask for it. */
    private IJusMeetingService bind() throws Exception {
        // One-element array so the anonymous handler can hand its result back to this method.
        final IJusMeetingService[] out = new IJusMeetingService[1];
        // The handler runs on the main looper and reads the reply's obj as the service.
        final Messenger reply = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                out[0] = (IJusMeetingService) msg.obj;
            }
        });
        app.bindService(new Intent(app, JusMeetingService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A what-0 message with replyTo set asks the service to answer through the reply
                // messenger above.
                Message msg = Message.obtain(null, 0);
                msg.replyTo = reply;
                try {
                    new Messenger(binder).send(msg);
                } catch (RemoteException e) {
                    // The callback cannot throw a checked exception, so a failed send is rethrown
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Binding and the reply are asynchronous; this blocks until handleMessage has filled the
        // slot.
        waitUntil(() -> out[0] != null);
        return out[0];
    }

    /** A conference notification about this meeting: keys without "MtcConf"/"Key", then values. */
    private void conf(String name, Object... keysAndValues) throws Exception {
        // Every notification names this meeting by handle and number so the app applies it to the
        // open meeting.
        JSONObject info = new JSONObject().put("MtcConfIdKey", handle).put("MtcConfNumberKey", NUMBER);
        // Arguments go in key-value pairs, e.g. conf(n, "UserUri", PEER) adds MtcConfUserUriKey =
        // PEER; an odd count throws on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put("MtcConf" + keysAndValues[i] + "Key", keysAndValues[i + 1]);
        }
        postNotification(name, info.toString());
    }

    private void joined(String uri, String name) throws Exception {
        // Posts a Joined notification for uri with display name name, state 15 and role 0.
        conf("MtcConfJoinedNotification", "UserUri", uri, "State", 15, "Role", 0, "DisplayName", name);
    }

    private ViewGroup strip() {
        return (ViewGroup) activity.findViewById(R.id.ll_member_list);
    }

    /** Names of the members shown in the strip. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip().getChildCount(); i++) {
            View member = strip().getChildAt(i);
            // Only visible children count, so a member whose slot is hidden rather than removed
            // drops out of the list.
            if (member.getVisibility() == View.VISIBLE) {
                names.add(((TextView) member.findViewById(R.id.text_member_name)).getText().toString());
            }
        }
        return names;
    }

    private String stats(String uri) {
        // The SDK's statistics text for one participant; tests match lines such as "Forbidden
        // media:\t1".
        return MtcConf.Mtc_ConfGetStatistics(handle, "MtcConfStsParticipant", uri);
    }

    private int state() {
        return JusMeetingDelegate.getInstance().getMeetingState();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    /** A tap on a button the user can see and reach. */
    private void click(int id) {
        View button = view(id);
        // Fails the test if the control is hidden or disabled instead of clicking something the
        // user could not reach.
        assertTrue(button.isShown() && button.isEnabled());
        button.performClick();
        // Runs the work the click posted to the main looper before the test reads the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(int id) {
        return ((CheckBox) view(id)).isChecked();
    }

    private TextView name(int member) {
        return (TextView) strip().getChildAt(member).findViewById(R.id.text_member_name);
    }

    /** What the large screen renders: ids with their render option. */
    private Map<String, Integer> large() {
        // The first child of the large container is taken as the surface; the map goes from render
        // id to render option.
        return ZmfVideo.renderIds((SurfaceView) ((ViewGroup) view(R.id.fl_large_screen_container)).getChildAt(0));
    }

    /** The member's video is replaced by the camera-off picture. */
    private boolean cameraOff(int member) {
        ViewGroup box = (ViewGroup) strip().getChildAt(member).findViewById(R.id.view_container);
        // Camera off means the video view at index 0 is GONE and a second, visible child is
        // present, with exactly two children.
        return box.getChildAt(0).getVisibility() == View.GONE && box.getChildCount() == 2
                && box.getChildAt(1).getVisibility() == View.VISIBLE;
    }

    @Test
    public void peersComeAndGoOnTheStripAndTheLargeScreen() throws Exception {
        open();
        joined(TEACHER, "Mr Li");
        joined(PEER, "Tom");
        // Strip order: the teacher, then this user, then the peer, even though the peer joined
        // after the teacher.
        assertEquals(Arrays.asList("Mr Li", "Lily", "Tom"), names());
        // the teacher takes the large screen
        assertEquals(Collections.singletonMap(TEACHER, 0), large());
        // An enabled name marks the member currently on the large screen, as the checks after the
        // switch show.
        assertTrue(name(0).isEnabled());

        // the teacher puts Tom on everyone's large screen
        conf("MtcConfDataReceivedNotification", "UserUri", TEACHER, "DataType", "VideoSelect",
                "DataContent", new JSONObject().put("userUri", PEER).toString());
        assertEquals(Collections.singletonMap(PEER, 0), large());
        assertTrue(name(2).isEnabled());
        assertFalse(name(0).isEnabled());

        // Tom leaves: the large screen falls back to this user
        conf("MtcConfLeavedNotification", "UserUri", PEER);
        assertEquals(Arrays.asList("Mr Li", "Lily"), names());
        // With no other peer left, the large screen renders this user's own capture id.
        assertEquals(Collections.singletonMap(ZmfVideo.CaptureFront(), 0), large());

        // the teacher leaves: asked whether to leave too
        conf("MtcConfLeavedNotification", "UserUri", TEACHER);
        assertEquals(Arrays.asList("Lily"), names());
        AlertDialog alone = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.jsm_chairman_alone_prompt), shadowOf(alone).getMessage().toString());
        // Accepting the prompt leaves: the state returns to IDLE and the activity finishes.
        alone.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(JusMeetingDelegate.MEETING_STATE_IDLE, state());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stateRenderAndScreenChangesShowOnTheMembers() throws Exception {
        // an empty entry in the meeting's listeners, which they skip
        JusMeetingDelegate.getInstance().addJusMeetingListener(null);
        open();
        // the cloud takes this user's video permission away, then the audio one
        conf("MtcConfParticipantChangedNotification", "UserUri", SELF, "State", 0x2 | 0x8);
        assertTrue(checked(R.id.chk_mic_large));
        assertFalse(checked(R.id.chk_camera_large));
        assertTrue(cameraOff(1));
        conf("MtcConfParticipantChangedNotification", "UserUri", SELF, "State", 0x1 | 0x4);
        assertFalse(checked(R.id.chk_mic_large));
        assertTrue(checked(R.id.chk_camera_large));
        assertFalse(cameraOff(1));
        // the meeting's listeners hear of it, past the empty entry
        final List<Integer> states = new ArrayList<>();
        // Overrides only onActorUpdate and records each actor's state flags.
        JusMeetingListener recorder = new JusMeetingWrapper() {
            @Override
            public void onActorUpdate(ActorAction action, MeetingActor actor, int meetingId) {
                states.add(actor.getStates());
            }
        };
        JusMeetingDelegate.getInstance().addJusMeetingListener(recorder);
        conf("MtcConfParticipantChangedNotification", "UserUri", SELF, "State", 0x1 | 0x4);
        // Removed straight away so the recorder does not stay on the shared delegate.
        JusMeetingDelegate.getInstance().removeJusMeetingListener(recorder);
        // Checks the recorded states include the flags just sent.
        assertTrue(states.contains(0x1 | 0x4));

        joined(TEACHER, "Mr Li");
        joined(PEER, "Tom");
        // A video state of 0 for the peer shows its camera-off picture in slot 2; a state of 1
        // brings the video back.
        conf("MtcConfRenderChangedNotification", "ScreenState", 0, "PartpVideoStateLst", new JSONArray()
                .put(new JSONObject().put("MtcConfUserUriKey", PEER).put("MtcConfVideoStateKey", 0)));
        assertTrue(cameraOff(2));
        conf("MtcConfRenderChangedNotification", "ScreenState", 0, "PartpVideoStateLst", new JSONArray()
                .put(new JSONObject().put("MtcConfUserUriKey", PEER).put("MtcConfVideoStateKey", 1)));
        assertFalse(cameraOff(2));

        // the teacher shares the screen (the conference's ScreenURI names it), then stops
        View sharing = strip().getChildAt(0).findViewById(R.id.image_screen_sharing_indicator);
        MtcConf.Mtc_ConfSetScreenUser(handle, TEACHER);
        conf("MtcConfPropertyChangedNotfication", "ScreenUser", TEACHER);
        // Render option 1 while the teacher shares, 0 once sharing stops.
        assertEquals(Collections.singletonMap(TEACHER, 1), large());
        assertEquals(View.VISIBLE, sharing.getVisibility());
        // An empty ScreenUser ends the sharing and hides the indicator.
        conf("MtcConfPropertyChangedNotfication", "ScreenUser", "");
        assertEquals(Collections.singletonMap(TEACHER, 0), large());
        assertEquals(View.INVISIBLE, sharing.getVisibility());
    }

    @Test
    public void controlsGoThroughTheSdk() throws Exception {
        open();
        joined(PEER, "Tom");
        click(R.id.chk_mic_large);
        // Muting the mic shows in the SDK statistics as forbidden media 1; unmuting returns it to
        // 0.
        assertTrue(stats(SELF).contains("Forbidden media:\t1"));
        click(R.id.chk_mic_large);
        assertTrue(stats(SELF).contains("Forbidden media:\t0"));

        click(R.id.chk_camera_large);
        // Turning the camera off gives forbidden media 2, releases every capture and shows the
        // camera-off picture.
        assertTrue(stats(SELF).contains("Forbidden media:\t2"));
        assertTrue(ZmfVideo.captures().isEmpty());
        assertTrue(cameraOff(1));
        click(R.id.chk_camera_large);
        assertTrue(stats(SELF).contains("Forbidden media:\t0"));
        assertEquals(Collections.singleton(ZmfVideo.CaptureFront()), ZmfVideo.captures());
        assertFalse(cameraOff(1));

        click(R.id.chk_mute);
        // The mute box acts on the peer, not on this user.
        assertTrue(stats(PEER).contains("Forbidden media:\t1"));
        assertTrue(stats(SELF).contains("Forbidden media:\t0"));
        click(R.id.chk_mute);
        assertTrue(stats(PEER).contains("Forbidden media:\t0"));

        click(R.id.image_camera_switch_large);
        // Switching the camera changes the running capture, the conference's VideoCapture property
        // and the large screen's render id.
        assertEquals(Collections.singleton(ZmfVideo.CaptureBack()), ZmfVideo.captures());
        assertEquals(ZmfVideo.CaptureBack(), MtcConf.Mtc_ConfGetProp(handle, "VideoCapture"));
        assertEquals(Collections.singletonMap(ZmfVideo.CaptureBack(), 0), large());
        click(R.id.image_camera_switch_large);
        assertEquals(ZmfVideo.CaptureFront(), MtcConf.Mtc_ConfGetProp(handle, "VideoCapture"));

        // full screen: the chat under the large screen gives way
        click(R.id.chk_full_screen_large);
        assertEquals(View.INVISIBLE, view(R.id.lv_msg_list).getVisibility());
        click(R.id.chk_full_screen_large);
        assertEquals(View.VISIBLE, view(R.id.lv_msg_list).getVisibility());

        // a phone call stops this user's audio until it ends
        TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow's state change reaches the app's call-state listener; ringing turns this
        // user's audio off and idle turns it back on.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(stats(SELF).contains("Audio:\toff"));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(stats(SELF).contains("Audio:\ton"));
    }

    @Test
    public void hangingUpAsksThenLeaves() throws Exception {
        open();
        joined(PEER, "Tom");
        // Kicks through the bound service, using the actor the ActorManager holds for the peer.
        service.kickActor(ActorManager.getInstance().findActor(PEER));
        assertTrue(stats(PEER).contains("Kicked:\tyes"));

        click(R.id.image_hangup_large);
        // Declining the prompt keeps the meeting joined and the activity open.
        askedToLeave().findViewById(R.id.btn_dialog_neg).performClick();
        assertEquals(JusMeetingDelegate.MEETING_STATE_JOINED, state());
        assertFalse(activity.isFinishing());

        // The back key opens the same prompt as the hang-up button.
        activity.onBackPressed();
        askedToLeave().findViewById(R.id.btn_dialog_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting ends everything: state IDLE, the conference number cleared, captures released,
        // the end broadcast sent and the activity finishing.
        assertEquals(JusMeetingDelegate.MEETING_STATE_IDLE, state());
        assertEquals("", MtcConf.Mtc_ConfGetProp(handle, "Number"));
        assertTrue(ZmfVideo.captures().isEmpty());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> JusMeetingService.ACTION_MEETING_END.equals(sent.getAction())));
        assertTrue(activity.isFinishing());
    }

    private Dialog askedToLeave() {
        // Asserting the title makes the test fail if some other dialog is the latest one.
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sure_to_exit_room), ((TextView) ask.findViewById(R.id.tv_dialog_title)).getText().toString());
        return ask;
    }

    @Test
    public void onlyAnErrorWithoutAUserEndsTheMeeting() throws Exception {
        open();
        // A failure event that names a user leaves the meeting as it is.
        conf("MtcConfKickDidFailNotification", "Event", 1, "Reason", 2, "UserUri", PEER);
        assertEquals(JusMeetingDelegate.MEETING_STATE_JOINED, state());
        assertFalse(activity.isFinishing());
        // Did-leave carries no user, so it ends the meeting.
        conf("MtcConfDidLeaveNotification", "Reason", 3);
        assertEquals(JusMeetingDelegate.MEETING_STATE_IDLE, state());
        assertTrue(activity.isFinishing());
    }

    private void tap(View view) {
        // A down and an up at (5, 5), dispatched straight to the view, both stamped with the
        // current uptime.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private void later(long millis) {
        // Advances the main looper's clock and runs every delayed task due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void threeQuickTapsShowTheStatistics() throws Exception {
        open();
        View strip = view(R.id.hsl_member_list);
        ViewGroup root = (ViewGroup) view(R.id.rl_root);
        // The statistics view is appended to root, so the count taken before the taps gives its
        // index.
        int children = root.getChildCount();
        tap(strip);
        // the strip counts taps by the wall clock: the first one is too slow
        final long first = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - first > 250);
        tap(strip);
        tap(strip);
        // Two quick taps after the slow one are not enough; the third opens the panel.
        assertEquals(children, root.getChildCount());
        tap(strip);
        Statistics statistics = (Statistics) root.getChildAt(children);
        // The text sits at child 0 of child 1 of the panel's first child.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) statistics.getChildAt(0)).getChildAt(1)).getChildAt(0);
        assertTrue(text.isShown());
        assertTrue(text.getText().toString().contains(SELF + "\nUserUri:\t" + SELF + "\nSelf:\tyes"));
        joined(PEER, "Tom");
        // The panel does not update at once; only after 1000 ms of looper time does it list the
        // new peer.
        assertFalse(text.getText().toString().contains(PEER));
        later(1000);
        assertTrue(text.getText().toString().contains(PEER + "\nUserUri:\t" + PEER));
        // Clicking the text closes the panel.
        text.performClick();
        assertFalse(text.isShown());
    }

    @Test
    public void lostNetworkShowsTheBarAndReloadJoinsAgain() throws Exception {
        open();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be restored at the end.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network plus the connectivity broadcast, with the looper drained, makes
        // the app see no network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view(R.id.ll_neterror).isShown());

        click(R.id.tv_reload);
        // Reload restarts the meeting activity with the same meeting number in its
        // DATA_MEETING_BEAN extra.
        Intent again = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(NUMBER, again.<MeetingBean>getParcelableExtra("DATA_MEETING_BEAN").getMeetingNumber());

        // Restoring the network and broadcasting again hides the error bar.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(view(R.id.ll_neterror).isShown());
    }
}
