package com.welvonor.funclassroom;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvabex.cloud.jusmeeting.impl.MeetingActivity;
import com.cyvabex.cloud.jusmeeting.service.JusMeetingService;
import com.lidroid.xutils.HttpUtils;
import com.welvonor.funclassroom.tools.PrefsUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.AppServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the app's tests: the server stand-in on this machine, fresh prefs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /**
     * Started once per test class and shared by its tests; freshState resets its data before each
     * test instead of starting a new server.
     */
    protected static AppServer server;
    private static final List<ActivityController<MeetingActivity>> meetings = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = AppServer.start();
    }

    @Before
    public void freshState() throws Exception {
        server.reset();
        // Without this, a GET answered in the previous test could be served from the cache without
        // reaching the reset server.
        dropHttpCache();
    }

    /** xUtils keeps GET answers for 5 s in static maps: a fresh process starts without them. */
    public static void dropHttpCache() throws Exception {
        for (String name : new String[]{"CACHE", "CACHE_TIME"}) {
            Field cache = HttpUtils.class.getDeclaredField(name);
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }
    }

    @After
    public void closeMeetings() {
        // a meeting screen left open keeps its receivers on the process-wide LocalBroadcastManager
        for (ActivityController<MeetingActivity> meeting : meetings) {
            // A test may destroy a meeting itself, so only meetings still alive are destroyed
            // here.
            if (!meeting.get().isDestroyed()) {
                meeting.destroy();
            }
        }
        // The list is static: clearing it keeps one test's controllers from being destroyed again
        // in the next test.
        meetings.clear();
    }

    @After
    public void dropPrefs() throws Exception {
        // PrefsUtils keeps its application's preferences in a static field: the next test's
        // application must make its own
        Field instance = PrefsUtils.class.getDeclaredField("mPrefsUtils");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (answers from the server come on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Gives up after 10 s (10000 ms) by failing the test, not by returning false.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Posted main-thread work runs first, so a condition set by a callback for a server
            // answer can be seen.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // Gives the other threads time to deliver answers between checks.
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /**
     * Opens MeetingActivity with this intent as Android would: JusMeetingService is created,
     * started with the intent MeetingActivity starts it with, and bound.
     */
    public static ActivityController<MeetingActivity> openMeeting(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Registered before the activity is built, so a bindService call made during create gets
        // this service's binder.
        ServiceController<JusMeetingService> service = Robolectric.buildService(JusMeetingService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, JusMeetingService.class), service.get().onBind(null));
        ActivityController<MeetingActivity> meeting = Robolectric.buildActivity(MeetingActivity.class, intent).create();
        meetings.add(meeting);
        // The start command is run only if MeetingActivity started the service for this intent.
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            service.withIntent(started).startCommand(0, 1);
        }
        meeting.start().postCreate(null).resume().visible();
        // Delivers the work the lifecycle posted, such as the service connection, before the test
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return meeting;
    }

    /** A notification of the meeting cloud, as its SDK posts it. */
    public static void postNotification(String name, String json) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent(name).putExtra("extra_info", json));
        // Local broadcasts are delivered on the main looper, so the receivers have run when this
        // returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
