/*
 * Robolectric tests of document sharing in a meeting. Each test joins meeting 4321 as std_1, then
 * plays a second participant, std_2, by posting conference-data notifications that carry doodle
 * actions. It checks what MeetingActivity, or the full-screen JusDocDetailActivity, then shows.
 * Pages render with native graphics, so assertions read real pixels: page colours, red stroke
 * pixels and the page counter. Outgoing actions are checked through the data-sent count of the
 * transport statistics.
 */
package com.cyvabex.cloud.jusdoc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.JusMeetingWrapper;
import com.cyvabex.cloud.jusmeeting.MeetingActor;
import com.cyvabex.cloud.jusmeeting.impl.MeetingActivity;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.cyvabex.cloud.lemon.MtcConf;
import com.cyvabex.cloud.lemon.StandIn;
import com.cyvabex.cloud.zmf.ZmfVideo;
import com.welvonor.funclassroom.AppTestCase;
import com.welvonor.funclassroom.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared documents in the live class: a peer shares a document, everyone draws on it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharedDocTest extends AppTestCase {
    private Application app;
    private ActivityController<MeetingActivity> controller;
    private MeetingActivity meeting;
    /** The screen the document is on. */
    private Activity screen;
    /**
     * Conference id from onJoin. It stays 0 until the join callback fires, which joinClass waits
     * for, and sent() reads statistics for this id.
     */
    private int handle;
    /**
     * Removed again in leaveClass, so a listener from an earlier test instance does not stay
     * registered with the delegate singleton.
     */
    private final JusMeetingWrapper joined = new JusMeetingWrapper() {
        @Override
        public void onJoin(Set<MeetingActor> actors, int meetingId) {
            handle = meetingId;
        }
    };

    /** Signed in to the meeting cloud as std_1 and in class, as the app joins it. */
    @Before
    public void joinClass() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // the last test's sharing is over
        JusDocManager.setCallback(null);
        JusDocManager.getInstance().receiveActionStop();
        // the account JusCloudService signs in for uid 1
        StandIn.setAccount("std_1");
        // Registered before joining, so onJoin cannot fire unseen and leave handle at 0.
        JusMeetingDelegate.getInstance().addJusMeetingListener(joined);
        MeetingBean bean = new MeetingBean();
        bean.setMeetingNumber(4321);
        JusMeetingDelegate.getInstance().joinMeeting(app, bean, ZmfVideo.CaptureFront());
        // joinMeeting starts MeetingActivity by intent; the test takes that intent and drives the
        // activity through a controller.
        controller = openMeeting(shadowOf(app).getNextStartedActivity());
        meeting = controller.get();
        screen = meeting;
        // Waits for both the listener's id and the delegate's joined state, since they are set by
        // different paths.
        waitUntil(() -> handle > 0 && JusMeetingDelegate.getInstance().getMeetingState() == JusMeetingDelegate.MEETING_STATE_JOINED);
    }

    @After
    public void leaveClass() {
        JusMeetingDelegate.getInstance().stopMeeting();
        // Runs what stopMeeting posted to the main thread while the activity still exists, before
        // it is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().destroy();
        JusMeetingDelegate.getInstance().removeJusMeetingListener(joined);
    }

    /** A document: a folder of one page image a colour, 60x100. */
    private static String doc(int... colors) throws Exception {
        // Each colour becomes one PNG page p0, p1, … in a fresh temp folder, and the folder path
        // is the document id. doc() with no colours gives an empty folder, which peerStartsSharing
        // uses to build a path that does not exist.
        File dir = Files.createTempDirectory("doc").toFile();
        dir.deleteOnExit();
        for (int i = 0; i < colors.length; i++) {
            Bitmap page = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
            page.eraseColor(colors[i]);
            File file = new File(dir, "p" + i + ".png");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                page.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return dir.getPath();
    }

    /**
     * Turns x,y pairs into the point_x/point_y maps the doodle actions take, so it expects an even
     * count; points(0.6f, -0.5f, 0.9f, -0.5f) gives two points. In the tests x runs from -1 at the
     * page's left to 1 at its right, with 0 in the middle.
     */
    private static List<Map<String, Float>> points(float... xy) {
        List<Map<String, Float>> points = new ArrayList<>();
        for (int i = 0; i < xy.length; i += 2) {
            Map<String, Float> point = new HashMap<>();
            point.put("point_x", xy[i]);
            point.put("point_y", xy[i + 1]);
            points.add(point);
        }
        return points;
    }

    /** A doodle action of std_2 arrives as conference data. */
    private static void peerSends(String action) {
        // JSONObject.quote escapes the action JSON so it nests as a string value. The user URI
        // marks the sender as std_2, not the signed-in std_1.
        postNotification("MtcConfDataReceivedNotification", "{\"MtcConfUserUriKey\":\"[username:std_2@cyvabex.cloud]\","
                + "\"MtcConfDataTypeKey\":\"DocumentSharing\",\"MtcConfDataContentKey\":" + JSONObject.quote(action) + "}");
    }

    /** std_2 starts sharing doc; the app restarts MeetingActivity on it (SINGLE_TOP: onNewIntent). */
    private Intent share(String doc) {
        peerSends(JusDocDoodleDelegate.createActionStart(-1, doc));
        Intent restart = shadowOf(app).getNextStartedActivity();
        // A document that can't be loaded starts no activity, so null is returned and the meeting
        // screen is left as it was.
        if (restart != null) {
            controller.newIntent(restart);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return restart;
    }

    /** The "Data sent" count of the class's statistics. */
    private int sent() {
        String stats = MtcConf.Mtc_ConfGetStatistics(handle, "MtcConfStsTransport", null);
        // Takes everything after the 10-character "Data sent:" label as the number, so "Data sent:
        // 7" gives 7; this relies on that field coming last in the string.
        return Integer.parseInt(stats.substring(stats.indexOf("Data sent:") + 10).trim());
    }

    private <T extends View> T view(int id) {
        // Looks up in screen, which fullScreen switches to the detail activity, so the same
        // helpers work on both screens.
        return screen.findViewById(id);
    }

    private String docCount() {
        return this.<TextView>view(R.id.doc_count).getText().toString();
    }

    /** The shared page as it is on screen. */
    private Bitmap page() {
        View pager = view(R.id.doc_full_viewpager);
        // a page turn scrolls: the frames a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Applies the scroller's settled position, so getScrollX below is where the turn ended.
        pager.computeScroll();
        Bitmap shot = Bitmap.createBitmap(pager.getWidth(), pager.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        // ViewPager pages sit side by side along its scroll range; shifting by -scrollX draws the
        // current page at the bitmap's origin.
        canvas.translate(-pager.getScrollX(), 0);
        pager.draw(canvas);
        return shot;
    }

    private int pageColor() {
        Bitmap page = page();
        // Used only on pages with nothing drawn on them, so the pixel is the page image's own
        // colour.
        return page.getPixel(page.getWidth() / 2, 10);
    }

    private int reds() {
        return reds(1);
    }

    /** Red pixels in the left part of the page, of this width as a fraction of the page's. */
    private int reds(float part) {
        Bitmap page = page();
        int reds = 0;
        // x stops at width*part, so reds(0.5f) counts only the left half. Only pixels exactly
        // equal to Color.RED are counted, so blended edge pixels are not.
        for (int x = 0; x < page.getWidth() * part; x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                reds += page.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        return reds;
    }

    /** A peer's action on the left of a page not shown, then a stroke on the right of the shown page: only that stroke shows. */
    private void notWithTheNextStroke(String action, int shown) {
        peerSends(action);
        // This stroke runs from x 0.6 to 0.9, wholly in the right half, so any red in the left
        // half can only come from the earlier action.
        peerSends(JusDocDoodleDelegate.createActionDraw(-1, shown, 0.05f, Color.RED, points(0.6f, -0.5f, 0.9f, -0.5f)));
        assertTrue(reds() > 0);
        assertEquals(0, reds(0.5f));
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up get the same timestamp; idling after each event lets whatever the view
        // posted run before the next one.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger moves across the page from (x0, y) to (x1, y). */
    private void stroke(float x0, float y, float x1) {
        View pager = view(R.id.doc_full_viewpager);
        touch(pager, MotionEvent.ACTION_DOWN, x0, y);
        // A midpoint move between down and up means stroke(100, 100, 200) passes through x 150,
        // where drawingTogether looks for red.
        touch(pager, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y);
        touch(pager, MotionEvent.ACTION_MOVE, x1, y);
        touch(pager, MotionEvent.ACTION_UP, x1, y);
    }

    /** A tap on the thumbnail strip, dx right of its middle. */
    private void tapThumbnail(float dx) {
        View strip = view(R.id.doc_gallery_container);
        // dx 60 right of the middle lands on the thumbnail after the centred one; the tests use it
        // to move to the next page.
        touch(strip, MotionEvent.ACTION_DOWN, strip.getWidth() / 2f + dx, 20);
        touch(strip, MotionEvent.ACTION_UP, strip.getWidth() / 2f + dx, 20);
    }

    private void clickTool(int text) {
        ViewGroup tools = view(R.id.doc_tool);
        for (int i = 0; i < tools.getChildCount(); i++) {
            // Tools are matched by their label text, and every child with that label is clicked.
            if (tools.getChildAt(i) instanceof TextView
                    && screen.getString(text).contentEquals(((TextView) tools.getChildAt(i)).getText())) {
                tools.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View arrowOf(String user) {
        ViewGroup main = view(R.id.doc_main);
        for (int i = 0; i < main.getChildCount(); i++) {
            // Arrows are children of doc_main carrying a tool_arrow_name label. Returning null
            // when none shows the user is how a withdrawn arrow is checked.
            TextView name = main.getChildAt(i).findViewById(R.id.tool_arrow_name);
            if (name != null && name.getText().toString().equals(user)) {
                return main.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void peerStartsSharing() throws Exception {
        ViewGroup large = view(R.id.fl_large_screen_container);
        // a document that can't be loaded: nothing changes
        assertNull(share(new File(doc(), "missing").getPath()));
        // The large container still holds the video SurfaceView.
        assertTrue(large.getChildAt(0) instanceof SurfaceView);

        String doc = doc(Color.BLUE, Color.GREEN, Color.YELLOW);
        Intent restart = share(doc);
        // The restart carries the folder path as doc_id. Afterwards the large container holds only
        // the document, opened on page 1 of 3, blue.
        assertEquals(doc, restart.getStringExtra("doc_id"));
        assertEquals(1, large.getChildCount());
        assertNotNull(large.findViewById(R.id.doc_main));
        assertEquals("1 / 3", docCount());
        assertEquals(Color.BLUE, pageColor());
        ViewPager strip = view(R.id.doc_gallery_viewpager);
        assertEquals(3, strip.getAdapter().getCount());
        assertNotNull(((ImageView) strip.getChildAt(0)).getDrawable());
    }

    @Test
    public void drawingTogether() throws Exception {
        share(doc(Color.WHITE, Color.WHITE));
        // One local stroke must go out as exactly one data message, even though it had several
        // move events.
        int before = sent();
        stroke(100, 100, 200);
        assertEquals(Color.RED, page().getPixel(150, 100));
        assertEquals(before + 1, sent());

        peerSends(JusDocDoodleDelegate.createActionClean(-1, 0));
        assertEquals(0, reds());
        peerSends(JusDocDoodleDelegate.createActionDraw(-1, 0, 0.05f, Color.RED, points(-0.5f, -0.5f, 0, -0.5f, 0.5f, -0.5f)));
        assertTrue(reds() > 0);
        // An erase of width 1 along y 0 across the whole page removes the stroke drawn at y -0.5.
        peerSends(JusDocDoodleDelegate.createActionErase(-1, 0, 1, points(-1, 0, 0, 0, 1, 0)));
        assertEquals(0, reds());

        // a stroke on another page shows when that page is turned to
        peerSends(JusDocDoodleDelegate.createActionDraw(-1, 1, 0.05f, Color.RED, points(-0.5f, 0, 0.5f, 0)));
        assertEquals(0, reds());
        // Pages count from 0, so the stroke sent for page 1 appears once this tap turns to page 2.
        tapThumbnail(60);
        assertEquals("2 / 2", docCount());
        assertTrue(reds() > 0);

        // a stroke or an erase of the page not shown doesn't come with the next stroke here
        peerSends(JusDocDoodleDelegate.createActionClean(-1, 1));
        notWithTheNextStroke(JusDocDoodleDelegate.createActionDraw(-1, 0, 0.05f, Color.RED, points(-0.9f, -0.5f, -0.6f, -0.5f)), 1);
        notWithTheNextStroke(JusDocDoodleDelegate.createActionErase(-1, 0, 0.05f, points(-0.9f, 0, -0.6f, 0)), 1);
    }

    @Test
    public void turningPages() throws Exception {
        String doc = doc(Color.BLUE, Color.GREEN, Color.YELLOW);
        share(doc);
        tapThumbnail(60);
        assertEquals("2 / 3", docCount());
        assertEquals(Color.GREEN, pageColor());

        peerSends(JusDocDoodleDelegate.createActionSelectPage(-1, 2));
        assertEquals("3 / 3", docCount());
        assertEquals(Color.YELLOW, pageColor());
        // Sync is a toggle: after the first click, the peer's turn to page 0 is ignored. The
        // second click turns following back on and jumps to the peer's page.
        clickTool(R.string.jsm_doc_sync);
        peerSends(JusDocDoodleDelegate.createActionSelectPage(-1, 0));
        assertEquals("3 / 3", docCount());
        clickTool(R.string.jsm_doc_sync);
        assertEquals("1 / 3", docCount());
        assertEquals(Color.BLUE, pageColor());

        // the page reached is where the document opens next time
        tapThumbnail(60);
        // After a stop and a new share of the same folder, the document opens on page 2, the last
        // page reached.
        peerSends(JusDocDoodleDelegate.createActionStop(-1));
        share(doc);
        assertEquals("2 / 3", docCount());
        assertEquals(Color.GREEN, pageColor());
    }

    @Test
    @Config(qualifiers = "land")
    public void arrowsAndDragging() throws Exception {
        share(doc(Color.WHITE));
        int before = sent();
        clickTool(R.string.jsm_doc_arrow);
        // Picking the arrow tool shows this user's own arrow and sends one message.
        assertNotNull(arrowOf("std_1"));
        assertEquals(before + 1, sent());

        peerSends(JusDocDoodleDelegate.createActionArrow(-1, 0, points(0, 0), "std_2"));
        View arrow = arrowOf("std_2");
        assertNotNull(arrow);
        // An arrow at (0, 0) sits at half the screen width, within 1 px.
        assertEquals(meeting.getResources().getDisplayMetrics().widthPixels / 2f, arrow.getX(), 1);
        // std_2 picks the brush
        peerSends(JusDocDoodleDelegate.createActionArrow(-1, 0, null, "std_2"));
        assertNull(arrowOf("std_2"));

        // From here on this user drags, and peer arrows must still come and go.
        clickTool(R.string.jsm_doc_drag);
        // an arrow withdrawn while this user drags is gone
        peerSends(JusDocDoodleDelegate.createActionArrow(-1, 0, points(0, 0), "std_2"));
        assertNotNull(arrowOf("std_2"));
        peerSends(JusDocDoodleDelegate.createActionArrow(-1, 0, null, "std_2"));
        assertNull(arrowOf("std_2"));
        ViewPager pager = view(R.id.doc_full_viewpager);
        touch(pager, MotionEvent.ACTION_DOWN, 100, 150);
        touch(pager, MotionEvent.ACTION_MOVE, 100, 100);
        touch(pager, MotionEvent.ACTION_UP, 100, 100);
        // Dragging up by 50 px offsets the page by -50 in y. It draws nothing and sends nothing
        // beyond the earlier arrow message.
        assertEquals(-50, ((JusDocView) pager.getChildAt(0)).getOffsetY(), 0);
        assertEquals(0, reds());
        assertEquals(before + 1, sent());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aThumbnailTapOnThePhoneScreenTurnsThePage() throws Exception {
        share(doc(Color.BLUE, Color.GREEN));
        ViewPager gallery = view(R.id.doc_gallery_viewpager);
        int[] at = new int[2];
        gallery.getLocationInWindow(at);
        // the middle of the next thumbnail, as a finger taps it
        float x = at[0] + gallery.getWidth() * 1.5f + gallery.getPageMargin();
        float y = at[1] + gallery.getHeight() / 2f;
        View window = meeting.getWindow().getDecorView();
        touch(window, MotionEvent.ACTION_DOWN, x, y);
        touch(window, MotionEvent.ACTION_UP, x, y);
        assertEquals("2 / 2", docCount());
        // The tap also leaves chk_camera_large checked.
        assertTrue(this.<CheckBox>view(R.id.chk_camera_large).isChecked());
    }

    @Test
    public void peerStopsSharing() throws Exception {
        share(doc(Color.WHITE, Color.WHITE));
        peerSends(JusDocDoodleDelegate.createActionStop(-1));
        ViewGroup large = view(R.id.fl_large_screen_container);
        // After the stop, the video SurfaceView is again the only child.
        assertEquals(1, large.getChildCount());
        assertTrue(large.getChildAt(0) instanceof SurfaceView);
    }

    /** The shared document opened full screen. */
    private void fullScreen(String doc) {
        share(doc);
        // JusDoc.start opens the detail screen by intent. The test builds that activity and points
        // screen at it, so view() and page() read the full-screen copy.
        JusDoc.start(doc);
        screen = Robolectric.buildActivity(JusDocDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void documentFullScreen() throws Exception {
        fullScreen(doc(Color.BLUE, Color.GREEN));
        assertEquals("1 / 2", docCount());
        assertEquals(Color.BLUE, pageColor());
        assertEquals(2, this.<ViewPager>view(R.id.doc_gallery_viewpager).getAdapter().getCount());
        assertNotNull(view(R.id.doc_btn_arrow));

        peerSends(JusDocDoodleDelegate.createActionDraw(-1, 0, 0.05f, Color.RED, points(-0.5f, -0.5f, 0.5f, -0.5f)));
        assertTrue(reds() > 0);

        // a stroke or an erase of the page not shown doesn't come with the next stroke here
        peerSends(JusDocDoodleDelegate.createActionClean(-1, 0));
        notWithTheNextStroke(JusDocDoodleDelegate.createActionDraw(-1, 1, 0.05f, Color.RED, points(-0.9f, -0.5f, -0.6f, -0.5f)), 0);
        notWithTheNextStroke(JusDocDoodleDelegate.createActionErase(-1, 1, 0.05f, points(-0.9f, 0, -0.6f, 0)), 0);

        // an arrow withdrawn while this user drags is gone
        clickTool(R.string.jsm_doc_drag);
        peerSends(JusDocDoodleDelegate.createActionArrow(-1, 0, points(0, 0), "std_2"));
        assertNotNull(arrowOf("std_2"));
        peerSends(JusDocDoodleDelegate.createActionArrow(-1, 0, null, "std_2"));
        assertNull(arrowOf("std_2"));

        peerSends(JusDocDoodleDelegate.createActionStop(-1));
        // A stop from the peer finishes the full-screen activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    @Config(qualifiers = "w320dp-h640dp")
    public void draggingAPageShorterThanTheScreenMovesNothing() throws Exception {
        fullScreen(doc(Color.WHITE));
        peerSends(JusDocDoodleDelegate.createActionArrow(-1, 0, points(0, 0), "std_2"));
        // The arrow's position is taken before the drag so the check below can show it did not
        // move.
        float y = arrowOf("std_2").getY();
        clickTool(R.string.jsm_doc_drag);
        ViewPager pager = view(R.id.doc_full_viewpager);
        touch(pager, MotionEvent.ACTION_DOWN, 100, 150);
        touch(pager, MotionEvent.ACTION_MOVE, 100, 100);
        touch(pager, MotionEvent.ACTION_UP, 100, 100);
        // With this screen size the drag leaves the page offset at 0 and the peer's arrow where it
        // was.
        assertEquals(0, ((JusDocView) pager.getChildAt(0)).getOffsetY(), 0);
        assertEquals(y, arrowOf("std_2").getY(), 0);
    }
}
