/*
 * Checks the app's wiring to the meeting-cloud SDK through its real entry points. App start
 * registers the configured live addresses and resolutions, logs the SDK versions, and turns a
 * loaded-document notification into a MeetingActivity start. A login hands off to JusCloudService,
 * which sets the static FunClassRoomApplication.jusCloudLogin flag once the cloud sign-in
 * succeeds, retries after a delay when it fails, and signs out when destroyed. The sign request is
 * checked for keeping URL-special characters, and headset and connectivity broadcasts are checked
 * for changing the speakerphone and for being re-announced.
 */
package com.welvonor.funclassroom.cyvabex;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.bean.JusLiveAddressBean;
import com.cyvabex.cloud.jusmeeting.bean.JusLiveResolutionBean;
import com.cyvabex.cloud.jusmeeting.impl.MeetingActivity;
import com.cyvabex.cloud.juspush.Gcm;
import com.cyvabex.cloud.juspush.MiPush;
import com.cyvabex.cloud.lemon.MtcUeDb;
import com.cyvabex.cloud.lemon.MtcVer;
import com.cyvabex.cloud.zmf.Zmf;
import com.welvonor.funclassroom.AppTestCase;
import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.databean.JusCloudSign;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.net.publictask.GetJusCloudSign;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.tools.NetStateReceiver;
import com.welvonor.funclassroom.ui.login.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeetingCloudTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void appStartInitialisesMeetingAndDocumentLayers() {
        JusMeetingDelegate meeting = JusMeetingDelegate.getInstance();
        assertNotNull(meeting.getMeetingService());
        String[] addresses = app.getResources().getStringArray(R.array.jsm_cdn_push_addr);
        List<JusLiveAddressBean> liveAddresses = meeting.getLiveAddressBeans();
        // The resource array holds name and address in turn, and the app's entries sit at the end
        // of the delegate's list. With 4 strings (2 pairs) and a list of 5, index 5 - 2 = 3 is the
        // app's first entry.
        JusLiveAddressBean address = liveAddresses.get(liveAddresses.size() - addresses.length / 2);
        assertEquals(addresses[0], address.getName());
        assertEquals(addresses[1], address.getAddress());
        String[] sizes = app.getResources().getStringArray(R.array.jsm_cdn_pic_size);
        List<JusLiveResolutionBean> resolutions = meeting.getLiveResolutionBeans();
        List<String> read = new ArrayList<>();
        // Only the last sizes.length / 2 resolutions come from the app. They are flattened back to
        // name, size, name, size… so that the whole resource array can be compared in one
        // assertion.
        for (JusLiveResolutionBean resolution : resolutions.subList(resolutions.size() - sizes.length / 2, resolutions.size())) {
            read.add(resolution.getName());
            read.add(String.valueOf(resolution.getSize()));
        }
        assertEquals(Arrays.asList(sizes), read);

        // the document layer hands a loaded document to the app, which opens the meeting on it
        postNotification("MtcDsrLoadOkNotification", "{\"Id\":\"doc-7\",\"Thumbs\":[\"/tmp/doc-7/1.png\"]}");
        // getNextStartedActivity takes the start off Robolectric's queue. postNotification has
        // already idled the main looper, so the receiver has run by now.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("doc-7", started.getStringExtra("doc_id"));
        assertTrue(started.getBooleanExtra("doc_start", false));

        // The version lines are written under this tag during app start. The joined text is also
        // the assertion message, so a failure shows what was actually logged.
        String logged = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cloud sample")) {
            logged += item.msg + "\n";
        }
        assertTrue(logged, logged.contains(MtcVer.Mtc_GetVersion()) && logged.contains(MtcVer.Mtc_GetLemonVersion())
                && logged.contains(Zmf.getVersion()));
    }

    @Test
    public void loginSignsInToMeetingCloudAndLogoutSignsOut() throws Exception {
        // The flag is static. Clearing it makes the wait below depend on this test's sign-in, not
        // on a value left true by an earlier test.
        FunClassRoomApplication.jusCloudLogin = false; // a fresh process
        Intent fromMain = LoginActivity.createIntent(app).putExtra("isFromMain", true);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromMain).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_sign_in).performClick();
        waitUntil(login::isFinishing);
        // Robolectric records started services without running them. The service is therefore
        // built by hand from the exact intent LoginActivity sent, extras included.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(JusCloudService.class.getName(), started.getComponent().getClassName());

        ServiceController<JusCloudService> service = Robolectric.buildService(JusCloudService.class, started).create().startCommand(0, 1);
        // the stand-in signs in only with the server's sign of std_1 and the nonce it asked for
        waitUntil(() -> FunClassRoomApplication.jusCloudLogin);
        assertEquals("std_1", MtcUeDb.Mtc_UeDbGetUserName());
        assertTrue(MiPush.isStarted());
        assertTrue(Gcm.isStarted());

        // a failed login is tried again after a pause, not at once
        int asked = authRequests();
        // The failure callback is called directly. The flag drops at once, and no new auth request
        // appears while only tasks already due are run.
        service.get().mtcLoginDidFail();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(FunClassRoomApplication.jusCloudLogin);
        assertEquals(asked, authRequests());
        // Moving the main looper's clock 10 s forward releases the delayed retry. So the delay is
        // above zero and at most 10 s, and exactly one more auth request follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitUntil(() -> FunClassRoomApplication.jusCloudLogin);
        assertEquals(asked + 1, authRequests());

        // Destroying the service signs out of the cloud. The user name becomes empty and both push
        // channels stop.
        service.destroy();
        waitUntil(() -> !FunClassRoomApplication.jusCloudLogin);
        assertEquals("", MtcUeDb.Mtc_UeDbGetUserName());
        assertFalse(MiPush.isStarted());
        assertFalse(Gcm.isStarted());
    }

    /** The sign-ins the cloud asked JusCloudService to authorize. */
    private static int authRequests() {
        // Counts log lines of the JusCloudService tag whose message starts with "mtcAuthRequire",
        // one per authorization the cloud asked for.
        int asked = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("JusCloudService")) {
            asked += item.msg.startsWith("mtcAuthRequire") ? 1 : 0;
        }
        return asked;
    }

    @Test
    public void theSignRequestCarriesItsValuesIntact() throws Exception {
        // A one-slot array lets the anonymous listener hand back either a JusCloudSign or a
        // CError. The wait ends on either, and the cast below then fails with ClassCastException
        // if an error came back.
        final Object[] answer = new Object[1];
        // Both values carry '&', '=' and spaces, which split or change a URL-encoded form. The
        // identifier only comes back whole if the request encoded it.
        new GetJusCloudSign(new ITaskFinishListener() {
            public void onSuccess(String taskName, Object object) {
                answer[0] = object;
            }

            public void onFail(String taskName, CError error) {
                answer[0] = error;
            }
        }, "std_1 & co", "a=b c").request();
        waitUntil(() -> answer[0] != null);
        assertEquals("std_1 & co", ((JusCloudSign) answer[0]).getCyvabex_identifier());
    }

    @Test
    public void headsetTurnsSpeakerOffAndNetworkChangesAreAnnounced() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setSpeakerphoneOn(true);
        // A plug with state 1 turns the speakerphone off, and state 0 turns it back on. Each step
        // waits because the receiver runs from the main looper.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        waitUntil(() -> !audio.isSpeakerphoneOn());
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        waitUntil(audio::isSpeakerphoneOn);

        final List<String> announced = new ArrayList<>();
        // Listens for the app's own re-announced network actions, not for the system's
        // connectivity broadcast.
        BroadcastReceiver listener = BroadCastReceiverUtil.registerBroadcastReceiver(app,
                new String[]{NetStateReceiver.ACTION_NET_ENABLE, NetStateReceiver.ACTION_NET_DISABLE},
                (context, intent) -> announced.add(intent.getAction()));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so NetStateReceiver should answer the
        // connectivity broadcast with ACTION_NET_DISABLE.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitUntil(() -> announced.contains(NetStateReceiver.ACTION_NET_DISABLE));
        // Unregistering keeps this listener from seeing broadcasts in later tests.
        BroadCastReceiverUtil.unRegisterBroadcastReceiver(app, listener);
    }
}
