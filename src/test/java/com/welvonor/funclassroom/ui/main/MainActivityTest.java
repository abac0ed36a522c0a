package com.welvonor.funclassroom.ui.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.welvonor.funclassroom.AppTestCase;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.base.BaseFragmentActivity;
import com.welvonor.funclassroom.tools.BroadCastReceiverUtil;
import com.welvonor.funclassroom.ui.login.login.LoginActivity;
import com.welvonor.funclassroom.ui.main.tabclass.ClassFragment;
import com.welvonor.funclassroom.ui.main.tabmine.MineFragment;
import com.welvonor.funclassroom.ui.teacher.TeacherDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void coldStartPassesGuestToMainOnClassTab() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.getBooleanExtra("login", true));
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> true);
        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.tab_appointclass), tabText(tabs, 0));
        assertEquals(main.getString(R.string.tab_mine), tabText(tabs, 1));
        assertTrue(tabs.getChildTabViewAt(0).isSelected());
        assertTrue(fragment(main, R.string.tab_appointclass) instanceof ClassFragment);
        assertTrue(fragment(main, R.string.tab_appointclass).getView().isShown());
        assertFalse(fragment(main, R.string.tab_mine).isVisible());
    }

    @Test
    public void classTabListsTeachersPagesRefreshesAndOpensTeacher() throws Exception {
        MainActivity main = openMain();
        final RecyclerView list = (RecyclerView) fragment(main, R.string.tab_appointclass).getView().findViewById(R.id.recycler_list);
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0);
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Li Hua", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        final ImageView avatar = (ImageView) first.findViewById(R.id.iv_avatar);
        assertEquals(server.baseUrl() + "/files/teacher1.png", avatar.getTag(R.id.image_load_source));
        waitUntil(() -> avatar.getDrawable() instanceof RoundedBitmapDrawable);

        // the seed holds 25 teachers: 10, 10, then 5 and no more
        list.scrollToPosition(9);
        waitUntil(() -> list.getAdapter().getItemCount() == 20);
        list.scrollToPosition(19);
        waitUntil(() -> list.getAdapter().getItemCount() == 25);

        SwipeRefreshLayout refresh = (SwipeRefreshLayout) fragment(main, R.string.tab_appointclass).getView().findViewById(R.id.refresh_layout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitUntil(() -> list.getAdapter().getItemCount() == 10);

        list.scrollToPosition(2);
        waitUntil(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent teacher = shadowOf(main).getNextStartedActivity();
        assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
        assertEquals(3, teacher.getIntExtra("tchId", 0));
    }

    @Test
    public void emptyClassListShowsHint() throws Exception {
        server.clearTeachers();
        MainActivity main = openMain();
        final View page = fragment(main, R.string.tab_appointclass).getView();
        waitUntil(() -> page.findViewById(R.id.ll_empty).isShown());
        assertEquals(main.getString(R.string.hint_no_class), ((TextView) page.findViewById(R.id.tv_empty)).getText().toString());
        assertFalse(page.findViewById(R.id.recycler_list).isShown());

        // without a network the same empty page asks to reload instead
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity offline = openMain();
        TextView hint = (TextView) fragment(offline, R.string.tab_appointclass).getView().findViewById(R.id.tv_empty);
        assertEquals(main.getString(R.string.click_to_reload), hint.getText().toString());
        assertTrue(hint.isShown());
    }

    @Test
    public void newerVersionOffersTheDownload() throws Exception {
        server.setVersion(2, 0, "new", "http://downloads.example/app.apk");
        openMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_has_new_version), text(dialog, R.id.tv_dialog_title));
        assertEquals(app.getString(R.string.cancel), text(dialog, R.id.btn_dialog_neg));
        assertEquals(app.getString(R.string.sure), text(dialog, R.id.btn_dialog_pos));
        dialog.findViewById(R.id.btn_dialog_pos).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://downloads.example/app.apk", download.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionShowsNothingAndForcedUpdateOffersExit() throws Exception {
        final MainActivity main = openMain();
        waitUntil(() -> versionAnswered(main));
        assertNull(ShadowDialog.getLatestDialog());

        dropHttpCache();
        server.setVersion(2, 1, "", "http://downloads.example/app.apk");
        MainActivity outdated = openMain();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(app.getString(R.string.exit), text(ShadowDialog.getLatestDialog(), R.id.btn_dialog_neg));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_neg).performClick();
        assertTrue(outdated.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aRecreatedMainKeepsOneFragmentPerTab() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup();
        waitUntil(() -> true);
        controller.recreate();
        waitUntil(() -> true);
        MainActivity main = controller.get();
        int fragments = 0;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            fragments += fragment == null ? 0 : 1;
        }
        assertEquals(3, fragments);
        assertTrue(fragment(main, R.string.tab_appointclass).getView().isShown());
        assertFalse(fragment(main, R.string.tab_mine).isVisible());
        // a login while the Mine tab has no view yet: the tab reads it when it opens
        BroadCastReceiverUtil.sendBroadcast(app, "com.welvonor.funclassroom.LOGIN_SUCCESS");
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backAsksBeforeExitAndSureExitsTheApp() throws Exception {
        MainActivity main = openMain();
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.title_dialog_sure_to_exit), text(dialog, R.id.tv_dialog_title));
        main.onBackPressed();
        assertFalse(dialog.isShowing());
        main.onBackPressed();
        dialog.findViewById(R.id.btn_dialog_neg).performClick();
        assertFalse(main.isFinishing());

        MainActivity other = openMain();
        main.onBackPressed();
        dialog.findViewById(R.id.btn_dialog_pos).performClick();
        assertTrue(main.isFinishing());
        assertTrue(other.isFinishing());
    }

    @Test
    public void guestMineTabOpensLoginForm() throws Exception {
        MainActivity main = openMain();
        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildTabViewAt(1).performClick();
        waitUntil(() -> true);
        assertTrue(fragment(main, R.string.tab_mine) instanceof MineFragment);
        assertFalse(fragment(main, R.string.tab_appointclass).isVisible());
        TextView entry = (TextView) fragment(main, R.string.tab_mine).getView().findViewById(R.id.tv_name);
        assertTrue(entry.isShown());
        assertEquals(app.getString(R.string.login) + "/" + app.getString(R.string.register), entry.getText().toString());

        entry.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFromMain", false));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertTrue(login.findViewById(R.id.et_mobile).isShown());
        assertTrue(login.findViewById(R.id.et_password).isShown());
        // the guest stays on the form instead of being sent back to Main
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    private MainActivity openMain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup().get();
        waitUntil(() -> true);
        return main;
    }

    private static Fragment fragment(MainActivity main, int tag) {
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
    }

    private static String tabText(TabWidget tabs, int index) {
        return ((TextView) tabs.getChildTabViewAt(index).findViewById(R.id.tv_tab)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static boolean versionAnswered(MainActivity main) throws Exception {
        Field presenter = BaseFragmentActivity.class.getDeclaredField("mPresenter");
        presenter.setAccessible(true);
        Field task = MainPresenter.class.getDeclaredField("getVersionTask");
        task.setAccessible(true);
        return task.get(presenter.get(main)) == null;
    }
}
