/*
 * Exercises the live class's chat, invites, meeting creation and live delivery under Robolectric
 * on a 360x760 dp screen. A Recorder added to the shared delegate in signIn() keeps the handle
 * from onJoin, the last inviting and every cancelled meeting number. Tests use recorder.handle to
 * read MtcConf properties and statistics. Incoming chat, invites and cancels are simulated by
 * posting SDK notifications as JSON. The screens they start are taken from the application's
 * started-activity queue and brought up with Robolectric. leave() stops any meeting and drains the
 * looper before it removes the recorder.
 */
package com.cyvabex.cloud.jusmeeting.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.JusMeetingWrapper;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.MeetingServiceListener;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.jusmeeting.impl.model.MessageBean;
import com.cyvabex.cloud.jusmeeting.ui.activity.MeetingChatActivity;
import com.cyvabex.cloud.jusmeeting.ui.dialog.MeetingLivePrepareDialogFragment;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.StandIn;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.welvonor.funclassroom.AppTestCase;
import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The live class: chat, invites, creating a meeting, live (on a phone tall enough to show the meeting's chat list). */
@Config(qualifiers = "w360dp-h760dp")
public class MeetingChatInviteTest extends AppTestCase {
    private static final String PEER = "[username:std_2@cyvabex.cloud]";
    private static final String PEER2 = "[username:std_3@cyvabex.cloud]";
    private static final String TEACHER = "[username:tch_5@cyvabex.cloud]";

    private final Application app = RuntimeEnvironment.getApplication();
    private final Recorder recorder = new Recorder();

    /** What the meeting's listeners are told: the joined handle, invitings and cancels. */
    private static class Recorder extends JusMeetingWrapper {
        /**
         * Overwritten on each join, so after a second join in one test it names the newer
         * conference.
         */
        int handle;
        int invitingNumber;
        String[] invitingUris;
        final List<Integer> cancelled = new ArrayList<>();

        @Override
        public void onJoin(Set<MeetingActor> actors, int meetingId) {
            handle = meetingId;
        }

        @Override
        public boolean onInviting(Context activity, int meetingId, String[] uris, boolean video, String subject) {
            invitingNumber = meetingId;
            invitingUris = uris;
            // Returns true to take the inviting, the first-come-first-served hand-off named in the
            // test below.
            return true;
        }

        @Override
        public void onCancel(String user, int meetingId) {
            // Every cancelled meeting number in arrival order, duplicates kept.
            cancelled.add(meetingId);
        }
    }

    @Before
    public void signIn() {
        StandIn.setAccount("std_1");
        // This nickname is the name on this user's own chat rows ("Amy:").
        FunClassRoomApplication.getInstance().setNickName("Amy");
        JusMeetingDelegate.getInstance().setMeetingState(JusMeetingDelegate.MEETING_STATE_IDLE);
        JusMeetingDelegate.getInstance().addJusMeetingListener(recorder);
    }

    @After
    public void leave() {
        JusMeetingDelegate.getInstance().stopMeeting();
        // Lets the stop finish on the main looper before the recorder is removed.
        shadowOf(Looper.getMainLooper()).idle();
        JusMeetingDelegate.getInstance().removeJusMeetingListener(recorder);
        StandIn.setAccount(null);
    }

    private MeetingActivity join(int number, String capture) {
        MeetingBean bean = new MeetingBean();
        bean.setMeetingNumber(number);
        bean.setDisplayName("Amy");
        // the bind of an earlier meeting screen is queued as a started service too
        shadowOf(app).clearStartedServices();
        // The capture id is passed through to the conference; a later test reads it back as
        // VideoCapture.
        JusMeetingDelegate.getInstance().joinMeeting(app, bean, capture);
        return openMeeting(shadowOf(app).getNextStartedActivity()).get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void peerText(int number, String uri, String name, String content) throws Exception {
        // The chat text is itself a JSON string (avatar, content, nickname) stored under
        // MtcConfTextKey; the notification names the meeting by number only.
        String text = new JSONObject().put("avatar", "").put("content", content).put("nickname", name).toString();
        postNotification("MtcConfTextReceivedNotification", new JSONObject().put("MtcConfNumberKey", number)
                .put("MtcConfUserUriKey", uri).put("MtcConfTextKey", text).toString());
    }

    /** The last row of a chat list: its kind (0 this user, 1 other, 2 teacher), name and text. */
    private static void assertLastRow(ListView list, int kind, String name, String content) {
        Adapter adapter = list.getAdapter();
        int last = adapter.getCount() - 1;
        assertEquals(kind, adapter.getItemViewType(last));
        // Builds the row afresh with no view to reuse, so it reflects the adapter's current data.
        View row = adapter.getView(last, null, list);
        assertEquals(name, ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(content, ((TextView) row.findViewById(R.id.txt_text)).getText().toString());
    }

    @Test
    public void chatSendsAndShowsTexts() throws Exception {
        // a listener that stops listening in its own callback leaves the others theirs
        MessageManager.getInstance().addOnMessageReceiveListener(new MessageManager.OnMessageReceiveListener() {
            @Override
            public void onMessageReceive(List<MessageBean> list, MessageBean messageBean) {
                MessageManager.getInstance().removeOnMessageReceiveListener(this);
            }
        });
        MeetingActivity meeting = join(46401, ZmfVideo.CaptureFront());
        // The message button opens the chat screen, taken from the queue and set up with its own
        // intent.
        meeting.findViewById(R.id.image_message).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingChatActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MeetingChatActivity> chat = Robolectric.buildActivity(MeetingChatActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        View send = chat.get().findViewById(R.id.iv_send);
        ListView list = (ListView) chat.get().findViewById(R.id.lv_msg_list);

        send.performClick();
        // Sending an empty message shows a toast instead of a row.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(android.support.design.R.id.text);
        assertEquals(app.getString(R.string.jsm_meeting_chat_message_null), toast.getText().toString());
        ((EditText) chat.get().findViewById(R.id.edt_msg)).setText("hello");
        send.performClick();
        assertLastRow(list, 0, "Amy:", "hello");
        // The transport statistics count the one text sent.
        assertTrue(MtcConf.Mtc_ConfGetStatistics(recorder.handle, "MtcConfStsTransport", null).contains("Texts sent:\t1"));

        peerText(46401, PEER, "Bob", "hi");
        assertLastRow(list, 1, "Bob:", "hi");
        peerText(46401, TEACHER, "Tom", "listen");
        // A teacher's row uses kind 2 and prefixes the name with "Teacher ".
        assertLastRow(list, 2, "Teacher Tom:", "listen");
        // While the chat screen is open, the meeting's red dot stays hidden.
        assertEquals(View.GONE, meeting.findViewById(R.id.img_red_point).getVisibility());

        chat.get().findViewById(R.id.iv_finish).performClick();
        chat.pause().stop().destroy();
        peerText(46401, PEER, "Bob", "again");
        // With the chat screen gone, a new message lights the red dot and lands in the meeting's
        // own list.
        assertEquals(View.VISIBLE, meeting.findViewById(R.id.img_red_point).getVisibility());
        assertLastRow((ListView) meeting.findViewById(R.id.lv_msg_list), 1, "Bob:", "again");
    }

    @Test
    public void theNextClassStartsWithAnEmptyChat() throws Exception {
        MeetingActivity meeting = join(46403, ZmfVideo.CaptureFront());
        peerText(46403, PEER, "Bob", "bye");
        // The first meeting's list holds the one received message.
        assertEquals(1, ((ListView) meeting.findViewById(R.id.lv_msg_list)).getAdapter().getCount());
        meeting.findViewById(R.id.image_hangup_large).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_pos).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(meeting.isFinishing());

        MeetingActivity next = join(46404, ZmfVideo.CaptureFront());
        // The next meeting starts with an empty list, so chat does not carry over between classes.
        assertEquals(0, ((ListView) next.findViewById(R.id.lv_msg_list)).getAdapter().getCount());
    }

    /** An invite from the teacher to meeting number, opened as the app opens it. */
    private InviteMeetingActivity invite(int number) throws Exception {
        // Registers the default ringtone with ShadowMediaPlayer (60000 ms long, no preparation
        // delay) so the invite's ring can play.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Settings.System.DEFAULT_RINGTONE_URI),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // The avatar comes from the local test server so the screen can load it.
        String title = new JSONObject().put("title", "Maths").put("nickname", "Tom")
                .put("avatar", server.baseUrl() + "/files/teacher1.png").toString();
        postNotification("MtcConfInviteReceivedNotification", new JSONObject().put("MtcConfNumberKey", number)
                .put("MtcConfTitleKey", title).put("MtcConfIsVideoKey", true).put("MtcConfUserUriKey", TEACHER).toString());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InviteMeetingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(InviteMeetingActivity.class, intent).setup().get();
    }

    private static void press(Activity activity, int label) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(label), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view showing the label's text; throws if none is found.
        found.get(0).performClick();
    }

    private void cancel(int number) throws Exception {
        postNotification("MtcConfCancelReceivedNotification",
                new JSONObject().put("MtcConfNumberKey", number).put("MtcConfUserUriKey", TEACHER).toString());
    }

    @Test
    public void inviteRingsClosesOnCancelAndAnswerJoins() throws Exception {
        final MediaPlayer[] ring = new MediaPlayer[1];
        // Captures the player the invite screen creates, to check its ring.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> ring[0] = player);
        final InviteMeetingActivity invite = invite(46402);
        assertEquals("Tom", text(invite, R.id.txt_inviter));
        // The avatar loads asynchronously; waits until it is set as a rounded drawable.
        waitUntil(() -> ((ImageView) invite.findViewById(R.id.iv_avatar)).getDrawable() instanceof RoundedBitmapDrawable);
        assertTrue(ring[0].isPlaying());
        cancel(46499);
        // A cancel for another meeting number leaves this invite open.
        assertFalse(invite.isFinishing());
        cancel(46402);
        assertTrue(invite.isFinishing());
        // The matching cancel closes the invite and releases the player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ring[0]).getState());

        InviteMeetingActivity answered = invite(46403);
        press(answered, R.string.jsm_answer);
        assertTrue(answered.isFinishing());
        MeetingActivity meeting = openMeeting(shadowOf(app).getNextStartedActivity()).get();
        // Answering joins the invited meeting, which the conference and the id label both show.
        assertEquals("46403", MtcConf.Mtc_ConfGetProp(recorder.handle, "Number"));
        assertEquals(String.format(app.getString(R.string.jsm_meeting_id), 46403), text(meeting, R.id.text_meeting_id_large));

        // image_add hands the inviting on to the meeting listeners, first come first served
        JusMeetingDelegate.getInstance().clearJusMeetingListener(null);
        JusMeetingDelegate.getInstance().addJusMeetingListener(recorder);
        meeting.findViewById(R.id.image_add).performClick();
        assertEquals(46403, recorder.invitingNumber);
        // The inviting's URIs include this user's own URI.
        assertTrue(Arrays.asList(recorder.invitingUris).contains("[username:std_1@cyvabex.cloud]"));
    }

    @Test
    public void declineOrNoAnswerDeclinesTheInvite() throws Exception {
        InviteMeetingActivity declined = invite(46404);
        press(declined, R.string.jsm_decline);
        // Declining reaches the listeners as a cancel for this meeting number, asynchronously.
        waitUntil(() -> recorder.cancelled.contains(46404));
        assertTrue(declined.isFinishing());

        // the invite screen counts its 30 s on the wall clock, checked each second: 29 s and 31 s have passed
        InviteMeetingActivity ignored = invite(46405);
        // Moving the start time back stands in for real waiting; each one-second idle runs one
        // check.
        Field start = InviteMeetingActivity.class.getDeclaredField("mTimeStart");
        start.setAccessible(true);
        start.set(ignored, System.currentTimeMillis() - 29000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(ignored.isFinishing());
        start.set(ignored, System.currentTimeMillis() - 31000);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Past 30 s the screen declines on its own, reported as a cancel.
        waitUntil(() -> recorder.cancelled.contains(46405));
        assertTrue(ignored.isFinishing());
    }

    @Test
    public void startMeetingCreatesJoinsAndInvites() throws Exception {
        // Insertion order is kept, so the Invited list reads PEER then PEER2.
        Set<MeetingActor> members = new LinkedHashSet<>();
        for (String uri : new String[]{PEER, PEER2}) {
            MeetingActor actor = new MeetingActor();
            actor.setUserUri(uri);
            members.add(actor);
        }
        JusMeetingDelegate.getInstance().startMeeting(app, true, "Physics", members);
        MeetingActivity meeting = openMeeting(shadowOf(app).getNextStartedActivity()).get();
        String config = MtcConf.Mtc_ConfGetStatistics(recorder.handle, "MtcConfStsConfig", null);
        assertTrue(config, config.contains("Title:\tPhysics\n"));
        assertTrue(config, config.contains("Invited:\t[" + PEER + ", " + PEER2 + "]\n"));
        // A plain meeting has no Cdn option in its config.
        assertFalse(config, config.contains("Cdn"));
        assertEquals(ZmfVideo.CaptureFront(), MtcConf.Mtc_ConfGetProp(recorder.handle, "VideoCapture"));
        // The SDK picks the number of a new meeting; the id label shows it.
        String number = MtcConf.Mtc_ConfGetProp(recorder.handle, "Number");
        assertEquals(String.format(app.getString(R.string.jsm_meeting_id), Integer.parseInt(number)), text(meeting, R.id.text_meeting_id_large));

        JusMeetingDelegate.getInstance().stopMeeting();
        shadowOf(Looper.getMainLooper()).idle();
        // Stopping clears the conference number, finishes the screen and returns the state to
        // IDLE.
        assertEquals("", MtcConf.Mtc_ConfGetProp(recorder.handle, "Number"));
        assertTrue(meeting.isFinishing());
        assertEquals(JusMeetingDelegate.MEETING_STATE_IDLE, JusMeetingDelegate.getInstance().getMeetingState());

        // joining hands the service the capture id it was given
        join(46406, ZmfVideo.CaptureBack());
        assertEquals("46406", MtcConf.Mtc_ConfGetProp(recorder.handle, "Number"));
        assertEquals(ZmfVideo.CaptureBack(), MtcConf.Mtc_ConfGetProp(recorder.handle, "VideoCapture"));
    }

    @Test
    public void theMeetingServiceJoinsByUriAndInvites() throws Exception {
        MeetingBean bean = new MeetingBean();
        // Joins by URI rather than by number; onEntry reports 46407, the number the URI carries.
        bean.setMeetingUri("[conf:46407]");
        bean.setDisplayName("Amy");
        final int[] entered = new int[1];
        JusMeetingDelegate.getInstance().getMeetingService().joinMeeting(bean, new String[]{PEER}, new MeetingServiceListener() {
            public void onEntry(int meetingId, int sip, boolean result, String info) {
                entered[0] = meetingId;
            }

            public void onActorJoin(MeetingActor actor) {
            }

            public void onActorLeave(String actor) {
            }

            public void onActorState(String actor, int state) {
            }

            public void onActorVolume(String[] actor, int[] volume) {
            }

            public void onRenderState(int meetingId, String[] actor, int[] renderState) {
            }

            public void onTextMessage(MessageBean message) {
            }

            public void onProperty(String type, String data) {
            }

            public void onError(int meetingId, int code, String info) {
            }
        });
        waitUntil(() -> entered[0] == 46407);
        String config = MtcConf.Mtc_ConfGetStatistics(recorder.handle, "MtcConfStsConfig", null);
        assertTrue(config, config.contains("Invited:\t[" + PEER + "]\n"));
        // No meeting screen was opened, so the conference is left directly through MtcConf.
        MtcConf.Mtc_ConfLeave(recorder.handle);
    }

    private static String shown(Spinner spinner, int position) {
        return ((TextView) spinner.getAdapter().getDropDownView(position, null, spinner)).getText().toString();
    }

    @Test
    public void liveSetupStartsTheMeetingAndChkLiveSwitchesDelivery() throws Exception {
        // A bare activity hosts the live setup dialog.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MeetingLivePrepareDialogFragment dialog = MeetingLivePrepareDialogFragment.newInstance((address, resolution) ->
                JusMeetingDelegate.getInstance().startMeeting(host, true, "Live", Collections.<MeetingActor>emptySet(), address, resolution));
        dialog.show(host.getSupportFragmentManager(), "live");
        // Runs the pending show so the dialog's view exists for the lookups below.
        host.getSupportFragmentManager().executePendingTransactions();
        Spinner addresses = (Spinner) dialog.getView().findViewById(R.id.spinner_address);
        Spinner resolutions = (Spinner) dialog.getView().findViewById(R.id.spinner_resolution);
        assertEquals("Local", shown(addresses, 0));
        assertEquals("360p", shown(resolutions, 0));
        assertEquals("480p", shown(resolutions, 1));
        assertEquals("720p", shown(resolutions, 2));
        // Chooses 480p; the pushed picture size below is 480.
        resolutions.setSelection(1);
        dialog.getView().findViewById(R.id.btn_ok).performClick();

        MeetingActivity meeting = openMeeting(shadowOf(app).getNextStartedActivity()).get();
        String config = MtcConf.Mtc_ConfGetStatistics(recorder.handle, "MtcConfStsConfig", null);
        // Options is a JSON object after "Options:\t" (9 characters) and runs to the end of the
        // text, so it must be the last entry.
        JSONObject options = new JSONObject(config.substring(config.indexOf("Options:\t") + 9));
        assertEquals("rtmp://127.0.0.1/live/room", options.getString("MtcConfCdnPushAddressKey"));
        assertEquals(480, options.getInt("MtcConfCdnPictureSizeKey"));

        View live = meeting.findViewById(R.id.chk_live);
        // The live switch stays hidden until the delivery user joins.
        assertEquals(View.GONE, live.getVisibility());
        String delivery = "[username:cdn@delivery.cyvabex.cloud]";
        String number = MtcConf.Mtc_ConfGetProp(recorder.handle, "Number");
        postNotification("MtcConfJoinedNotification", new JSONObject().put("MtcConfIdKey", recorder.handle)
                .put("MtcConfNumberKey", Integer.parseInt(number)).put("MtcConfUserUriKey", delivery)
                .put("MtcConfStateKey", 0).put("MtcConfRoleKey", 0).put("MtcConfDisplayNameKey", "live").toString());
        assertEquals(View.VISIBLE, live.getVisibility());
        live.performClick();
        // Turning live on sets the conference's Cdn property to "1".
        assertEquals("1", MtcConf.Mtc_ConfGetProp(recorder.handle, "Cdn"));
        postNotification("MtcConfParticipantChangedNotification", new JSONObject().put("MtcConfIdKey", recorder.handle)
                .put("MtcConfNumberKey", Integer.parseInt(number)).put("MtcConfUserUriKey", delivery)
                .put("MtcConfStateKey", 0x10).toString());
        live.performClick();
        assertEquals("0", MtcConf.Mtc_ConfGetProp(recorder.handle, "Cdn"));
    }
}
