package com.welvonor.funclassroom.ui.teacher;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvabex.cloud.jusmeeting.JusMeetingDelegate;
import com.cyvabex.cloud.jusmeeting.impl.MeetingActivity;
import com.cyvabex.cloud.jusmeeting.impl.model.MeetingBean;
import com.welvonor.funclassroom.AppTestCase;
import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.cyvabex.JusCloudService;
import com.welvonor.funclassroom.databean.Course;
import com.welvonor.funclassroom.databean.User;
import com.welvonor.funclassroom.net.base.CError;
import com.welvonor.funclassroom.net.base.ITaskFinishListener;
import com.welvonor.funclassroom.tools.AppUtils;
import com.welvonor.funclassroom.ui.login.login.LoginModelImpl;
import com.welvonor.funclassroom.ui.login.login.LoginTask;
import com.welvonor.funclassroom.ui.main.MainActivity;
import com.welvonor.funclassroom.ui.main.tabpublicclass.PublicClassFragment;
import com.welvonor.funclassroom.ui.mine.MyCourseListActivity;
import com.welvonor.funclassroom.ui.publicclass.PubClassDetailActivity;
import com.welvonor.funclassroom.view.MyProgressDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the teacher page, booking, my courses, the course lists and entering a live class. */
public class CoursesTest extends AppTestCase {

    /** Logs in as the app does with a /user/login answer: prefs and the application's session. */
    private static void logIn(String mobile, String password) throws Exception {
        final Object[] answer = new Object[1];
        new LoginTask(new ITaskFinishListener() {
            public void onSuccess(String taskName, Object object) {
                answer[0] = object;
            }

            public void onFail(String taskName, CError error) {
                answer[0] = error;
            }
        }, mobile, password, AppUtils.getDeviceId(RuntimeEnvironment.getApplication())).request();
        waitUntil(() -> answer[0] != null);
        User user = (User) answer[0];
        LoginModelImpl model = new LoginModelImpl();
        model.saveUid(user.getUid());
        model.saveToken(user.getAuth_token());
        model.saveNickname(user.getNickname());
    }

    /** The teacher page of the first teacher in the class tab, opened by tapping the teacher. */
    private static TeacherDetailActivity openTeacherPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView teachers = main.getSupportFragmentManager()
                .findFragmentByTag(main.getString(R.string.tab_appointclass)).getView().findViewById(R.id.recycler_list);
        waitUntil(() -> teachers.getAdapter().getItemCount() > 0);
        row(teachers, 0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        TeacherDetailActivity page = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);
        return page;
    }

    /** The row at this position, scrolled into view. */
    private static View row(RecyclerView list, int position) throws Exception {
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int background(View row) {
        return shadowOf(row.findViewById(R.id.btn_appoint).getBackground()).getCreatedFromResId();
    }

    private static void pullToRefresh(View view) {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) view;
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
    }

    @Test
    public void teacherPageShowsTheTeacherAndPagesHisCourses() throws Exception {
        logIn("13800000001", "123456");
        TeacherDetailActivity page = openTeacherPage();
        assertEquals("Li Hua", ((TextView) page.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(server.baseUrl() + "/files/teacher1.png", page.findViewById(R.id.iv_head).getTag(R.id.image_load_source));

        RecyclerView list = page.findViewById(R.id.recycler_list);
        // course 101: ended, booked by this user
        View ended = row(list, 0);
        assertEquals("English phonics 1", text(ended, R.id.tv_name));
        assertEquals("English phonics 1 for young learners.", text(ended, R.id.tv_desc));
        long start = ((Course) ended.findViewById(R.id.btn_appoint).getTag()).getStart_time();
        assertTrue(text(ended, R.id.tv_time).endsWith(new SimpleDateFormat("HH:mm").format(new Date(start * 1000))));
        assertEquals("6/30", text(ended, R.id.tv_num));
        assertEquals(page.getString(R.string.btn_text_tch_end), text(ended, R.id.btn_appoint));
        assertEquals(R.drawable.btn_bg_disable_corner_selector, background(ended));
        // 111: under way, not booked; 102: under way, booked; 104: not started, booked; 112: not started, not booked
        View[] rows = {row(list, 1), row(list, 2), row(list, 3), row(list, 4)};
        int[] labels = {R.string.btn_text_is_tch, R.string.btn_text_go_in, R.string.btn_text_wait_tch, R.string.btn_text_apply};
        int[] colours = {R.drawable.btn_bg_orange_corner_selector, R.drawable.btn_bg_orange_corner_selector,
                R.drawable.btn_bg_orange_corner_selector, R.drawable.btn_bg_green_corner_selector};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(page.getString(labels[i]), text(rows[i], R.id.btn_appoint));
            assertEquals(colours[i], background(rows[i]));
        }

        // the last row of a full page brings the next one (13 courses)
        row(list, 9);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        assertEquals("English reading 9", text(row(list, 12), R.id.tv_name));
        // pull-to-refresh starts again from the first page
        row(list, 0);
        pullToRefresh(page.findViewById(R.id.refresh_layout));
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    @Test
    public void courseButtonBooksOrTellsWhy() throws Exception {
        logIn("13800000001", "123456");
        TeacherDetailActivity page = Robolectric.buildActivity(TeacherDetailActivity.class,
                TeacherDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1)).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_list);
        waitUntil(() -> list.getAdapter().getItemCount() > 0);

        // 112: not started, not booked: booked behind the wait dialog
        row(list, 4).findViewById(R.id.btn_appoint).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof MyProgressDialog && wait.isShowing());
        waitUntil(() -> page.getString(R.string.toast_apply_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wait.isShowing());
        View booked = row(list, 4);
        assertEquals("3/30", text(booked, R.id.tv_num));
        assertEquals(page.getString(R.string.btn_text_wait_tch), text(booked, R.id.btn_appoint));
        // now booked and not started: the time left (it starts in 25 hours)
        booked.findViewById(R.id.btn_appoint).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().matches(page.getString(R.string.toast_left_time) + "2[45]小时\\d+分钟"));
        // 104, booked, with a list loaded before its start and the start passed since
        View late = row(list, 3).findViewById(R.id.btn_appoint);
        ((Course) late.getTag()).setStart_time(System.currentTimeMillis() / 1000);
        late.performClick();
        assertEquals(page.getString(R.string.toast_please_wait_course), ShadowToast.getTextOfLatestToast());
        // 111: under way, not booked
        row(list, 1).findViewById(R.id.btn_appoint).performClick();
        assertEquals(page.getString(R.string.toast_u_have_not_sign_up), ShadowToast.getTextOfLatestToast());
        // 101: ended
        row(list, 0).findViewById(R.id.btn_appoint).performClick();
        assertEquals(page.getString(R.string.course_have_end), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnTheEmptyTeacherPageReloadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TeacherDetailActivity page = Robolectric.buildActivity(TeacherDetailActivity.class,
                TeacherDetailActivity.createIntent(app, 1)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.findViewById(R.id.ll_empty).isShown());
        assertEquals(page.getString(R.string.click_to_reload), text(page.findViewById(R.id.ll_empty), R.id.tv_empty));

        // back online, the user taps as asked
        shadowOf(connectivity).setActiveNetworkInfo(network);
        page.findViewById(R.id.ll_empty).performClick();
        RecyclerView list = page.findViewById(R.id.recycler_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(list.isShown());
    }

    @Test
    public void myCoursesListsTheBookedCoursesPagedOrTheHint() throws Exception {
        logIn("18600000003", "pass1234");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_mine))
                .getView().findViewById(R.id.tv_my_courses).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MyCourseListActivity mine = Robolectric.buildActivity(MyCourseListActivity.class, intent).setup().get();
        RecyclerView list = mine.findViewById(R.id.recycler_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // 109 (under way) first, with its teacher
        View first = row(list, 0);
        assertEquals("Open class: Chinese poems", text(first, R.id.tv_name));
        assertEquals("Chen Jing", text(first, R.id.tv_desc));
        assertEquals(mine.getString(R.string.btn_text_go_in), text(first, R.id.btn_appoint));
        row(list, 9);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        assertEquals("English reading 9", text(row(list, 10), R.id.tv_name));

        logIn("15900000002", "abcdef");
        MyCourseListActivity none = Robolectric.buildActivity(MyCourseListActivity.class,
                MyCourseListActivity.createIntent(main)).setup().get();
        waitUntil(() -> none.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.recycler_list).getVisibility());
        assertEquals(none.getString(R.string.hint_no_course), ((TextView) none.findViewById(R.id.tv_empty)).getText().toString());
    }

    @Test
    public void aBookedCourseUnderWayEntersItsLiveClass() throws Exception {
        logIn("13800000001", "123456");
        // after a login the app starts JusCloudService, which signs in to the meeting cloud
        FunClassRoomApplication.jusCloudLogin = false;
        ServiceController<JusCloudService> cloud = Robolectric.buildService(JusCloudService.class).create();
        waitUntil(() -> FunClassRoomApplication.jusCloudLogin);
        Application app = RuntimeEnvironment.getApplication();
        // from the teacher page: 102 is under way and booked
        TeacherDetailActivity page = Robolectric.buildActivity(TeacherDetailActivity.class,
                TeacherDetailActivity.createIntent(app, 1)).setup().get();
        RecyclerView courses = page.findViewById(R.id.recycler_list);
        waitUntil(() -> courses.getAdapter().getItemCount() > 0);
        row(courses, 2).findViewById(R.id.btn_appoint).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MeetingBean bean = shadowOf(app).getNextStartedActivity().getParcelableExtra("DATA_MEETING_BEAN");
        assertEquals(80001021, bean.getMeetingNumber());

        // from my courses: 101 ended, 102 under way with its meeting, 103 under way without one
        MyCourseListActivity mine = Robolectric.buildActivity(MyCourseListActivity.class,
                MyCourseListActivity.createIntent(app)).setup().get();
        RecyclerView list = mine.findViewById(R.id.recycler_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        row(list, 2).findViewById(R.id.btn_appoint).performClick();
        waitUntil(() -> mine.getString(R.string.teacher_be_late).equals(ShadowToast.getTextOfLatestToast()));
        row(list, 1).findViewById(R.id.btn_appoint).performClick();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        MeetingActivity meeting = openMeeting(shadowOf(app).getNextStartedActivity()).get();
        waitUntil(() -> meeting.getString(R.string.jsm_meeting_id, 80001021).equals(
                ((TextView) meeting.findViewById(R.id.text_meeting_id_large)).getText().toString()));
        LinearLayout members = meeting.findViewById(R.id.ll_member_list);
        View self = null;
        for (int i = 0; i < members.getChildCount(); i++) {
            if ("Xiao Ming".equals(text(members.getChildAt(i), R.id.text_member_name))) {
                self = members.getChildAt(i);
            }
        }
        assertTrue(((ViewGroup) self.findViewById(R.id.view_container)).getChildAt(0) instanceof SurfaceView);
        JusMeetingDelegate.getInstance().stopMeeting();
        shadowOf(Looper.getMainLooper()).idle();
        cloud.destroy();
    }

    @Test
    public void homeAndPublicClassListsShowTheirCourses() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_home))
                .getView().findViewById(R.id.recycler_list);
        waitUntil(() -> home.getAdapter().getItemCount() == 10);
        // 109: under way, 31 of 80 booked
        View running = row(home, 0);
        assertEquals("Open class: Chinese poems", text(running, R.id.tv_title));
        assertEquals(main.getString(R.string.main_speaker) + ":Chen Jing", text(running, R.id.tv_person));
        assertEquals(main.getString(R.string.have_sign_up, 31), text(running, R.id.tv_number));
        assertTrue(text(running, R.id.tv_start_of_time).length() > main.getString(R.string.time_of_attend_class, "").length());
        assertEquals(main.getString(R.string.course_sub_num, 1), text(running, R.id.tv_sub_num));
        assertEquals(main.getString(R.string.has_stop_selling), text(running, R.id.tv_stop_of_time));
        // 108 starts in 45 minutes; 110 is full
        View soon = row(home, 1);
        assertEquals(main.getString(R.string.course_sub_num, 2), text(soon, R.id.tv_sub_num));
        assertTrue(text(soon, R.id.tv_stop_of_time).matches(main.getString(R.string.deadline) + " \\d+分钟"));
        assertEquals(main.getString(R.string.only_left_number, 0), text(row(home, 2), R.id.tv_number));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, PublicClassFragment.newInstance()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        // the first page loads when the tab opens, without a pull
        View view = host.findViewById(R.id.swipe_refresh);
        RecyclerView classes = view.findViewById(R.id.recycler_list);
        waitUntil(() -> classes.getAdapter().getItemCount() == 10);
        View first = row(classes, 0);
        assertEquals("Open class: Chinese poems", text(first, R.id.tv_title));
        assertEquals("Chen Jing", text(first, R.id.tv_person));
        assertEquals("31", text(first, R.id.tv_number));
        first.performClick();
        PubClassDetailActivity detail = Robolectric.buildActivity(PubClassDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("课程详情", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_pubclass_intro)).getText().toString().startsWith("\u3000\u3000"));
    }
}
