/*
 * Drives login, registration, password reset, logout, token refresh and forced logout through the
 * real screens, against the server AppTestCase starts. Robolectric records activity starts without
 * running them, so each helper builds the next screen from the intent the previous one started.
 * Outcomes are read from PrefsUtils, from the FunClassRoomApplication singleton, from JPush, and
 * from what the server recorded. The server's accounts are 13800000001 / 123456 as uid 1 and uid
 * 2, whose saved session LoggedInBefore puts in prefs. A new registration becomes uid 4.
 */
package com.welvonor.funclassroom.ui.login;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.welvonor.funclassroom.AppTestCase;
import com.welvonor.funclassroom.DeviceApplication;
import com.welvonor.funclassroom.FunClassRoomApplication;
import com.welvonor.funclassroom.R;
import com.welvonor.funclassroom.cyvabex.JusCloudService;
import com.welvonor.funclassroom.tools.PrefsUtils;
import com.welvonor.funclassroom.ui.login.login.LoginActivity;
import com.welvonor.funclassroom.ui.login.register.RegisterActivity;
import com.welvonor.funclassroom.ui.main.MainActivity;
import com.welvonor.funclassroom.view.MyProgressDialog;
import com.welvonor.funclassroom.view.SimpleDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same application object lives for the whole test, so uid and token are read from it
     * after each step.
     */
    private final FunClassRoomApplication fun = FunClassRoomApplication.getInstance();

    private MainActivity openMain() {
        return Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup().get();
    }

    /** Taps the Mine tab; answers its view. */
    private static View mine(MainActivity main) {
        ((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
        // Idling lets the tab switch's fragment transaction commit before the fragment is looked
        // up by its tab_mine tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_mine)).getView();
    }

    /** Taps the Mine tab's login entry and opens the screen it starts. */
    private ActivityController<LoginActivity> openLogin(MainActivity main) {
        // For a guest, the name field is the login entry. LoginActivity is built from the intent
        // it started, so that its extras are kept.
        mine(main).findViewById(R.id.tv_name).performClick();
        return Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    /** The app started from the launcher, as a phone would. */
    private static LoginActivity launch() {
        // Built with no intent, as from the launcher. LoginActivity decides at once where to go
        // and finishes itself, which the assertion checks.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        return login;
    }

    /** The app started from the launcher, then the screen it moves on to. */
    private static MainActivity coldStart() {
        LoginActivity login = launch();
        // The screen it moves on to must be MainActivity, both for a guest and for a saved login.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs what the click posted to the main looper, so toasts and focus changes can be
        // asserted straight after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(Activity login, String mobile, String password) {
        type(login, R.id.et_mobile, mobile);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_sign_in);
    }

    private void logIn(MainActivity main, String mobile, String password) throws Exception {
        LoginActivity login = openLogin(main).get();
        signIn(login, mobile, password);
        // The answer comes on another thread, so the wait runs the main looper until LoginActivity
        // closes.
        waitUntil(login::isFinishing);
    }

    private static void assertShown(Activity a, int message, int focused) {
        // Checks both the message of the latest toast and which field was given focus.
        assertEquals(a.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(a.findViewById(focused).isFocused());
    }

    private RegisterActivity openRegister(LoginActivity login, int entry) {
        click(login, entry);
        return Robolectric.buildActivity(RegisterActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Asks for a code for the mobile typed in; answers the code the server made. */
    private String getCode(RegisterActivity reg, String mobile) throws Exception {
        type(reg, R.id.et_mobile, mobile);
        click(reg, R.id.tv_get_code);
        // The wait needs both the server's code and the success toast. The code alone can be on
        // the server before its answer reaches the screen.
        waitUntil(() -> server.lastCode(mobile) != null && reg.getString(R.string.toast_getcode_success).equals(ShadowToast.getTextOfLatestToast()));
        return server.lastCode(mobile);
    }

    private static void confirm(RegisterActivity reg, String code, String password) {
        type(reg, R.id.et_code, code);
        type(reg, R.id.et_password, password);
        click(reg, R.id.btn_register);
    }

    @Test
    public void logInFromTheMineTab() throws Exception {
        MainActivity main = openMain();
        TextView name = mine(main).findViewById(R.id.tv_name);
        LoginActivity login = openLogin(main).get();
        // A guest has no push running yet.
        assertTrue(JPushInterface.isPushStopped(app));

        signIn(login, "13800000001", "654321");
        // This text comes from the server. The progress dialog shown during the request must be
        // dismissed again, and the screen stays open for another try.
        waitUntil(() -> "wrong mobile or password".equals(ShadowToast.getTextOfLatestToast()));
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof MyProgressDialog && !wait.isShowing());
        assertFalse(login.isFinishing());

        signIn(login, "13800000001", "123456");
        waitUntil(login::isFinishing);
        // Opened from MainActivity, a successful login only finishes and starts no new screen.
        assertNull(shadowOf(login).getNextStartedActivity());
        PrefsUtils prefs = PrefsUtils.getInstance();
        assertEquals("13800000001", prefs.getLoginAccount());
        assertEquals(1, prefs.getLoginUID());
        assertEquals("Xiao Ming", prefs.getNickname());
        assertEquals(server.baseUrl() + "/files/avatar1.png", prefs.getAvatar());
        assertFalse(prefs.getAccessToken().isEmpty() || prefs.getRefreshToken().isEmpty());
        assertEquals(1, fun.getUid());
        assertEquals(prefs.getAccessToken(), fun.getAuthToken());
        assertEquals(prefs.getAvatar(), fun.getAvatar());
        // Login starts JusCloudService, and push resumes with a registration id. The wait then
        // checks that the server stored that id for uid 1.
        assertEquals(JusCloudService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertFalse(JPushInterface.isPushStopped(app));
        assertFalse(JPushInterface.getRegistrationID(app).isEmpty());
        waitUntil(() -> JPushInterface.getRegistrationID(app).equals(server.pushIdOf(1)));

        ImageView head = mine(main).findViewById(R.id.iv_head);
        // The avatar loads asynchronously and is shown as a rounded drawable once it arrives.
        waitUntil(() -> head.getDrawable() instanceof RoundedBitmapDrawable);
        assertEquals("Xiao Ming", name.getText().toString());
        // the login entry has become the plain nickname
        assertFalse(name.isClickable());
        assertNull(name.getBackground());
    }

    @Test
    public void loginFormChecksInOrderAndNeedsANetwork() {
        LoginActivity login = openLogin(openMain()).get();
        // Each case breaks exactly one rule, in the order the form checks them. "1380000000" has
        // 10 digits and is too short, "12345" is too short a password, and "16000000001" has 11
        // digits but still fails the mobile check.
        signIn(login, "", "");
        assertShown(login, R.string.mobile_field_required, R.id.et_mobile);
        signIn(login, "13800000001", "");
        assertShown(login, R.string.psd_field_required, R.id.et_password);
        signIn(login, "1380000000", "123456");
        assertShown(login, R.string.mobile_not_long_enough, R.id.et_mobile);
        signIn(login, "13800000001", "12345");
        assertShown(login, R.string.error_invalid_password, R.id.et_password);
        signIn(login, "16000000001", "123456");
        assertShown(login, R.string.error_invalid_mobile, R.id.et_mobile);

        // With no active network the form stops before any request. No progress dialog is ever
        // created, and the screen stays open.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        signIn(login, "13800000001", "123456");
        assertEquals(app.getString(R.string.network_unbale), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(login.isFinishing());
    }

    /** The app on a phone where user 2 logged in before (the session of seed.json): prefs keep the account and token. */
    public static class LoggedInBefore extends DeviceApplication {
        @Override
        public void onCreate() {
            // Written before super.onCreate so the app's start-up reads them. Token and nickname
            // keys end in the uid (2). commit writes synchronously, so the values are on disk
            // before the app reads them.
            getSharedPreferences(PrefsUtils.PREFERENCE_FILE_STRING, MODE_PRIVATE).edit()
                    .putString(PrefsUtils.LOGIN_ACCOUNT, "15900000002").putInt(PrefsUtils.UID, 2)
                    .putString(PrefsUtils.ACCESS_TOKEN + 2, "saved-token-2").putString(PrefsUtils.NICKNAME + 2, "Xiao Hong").commit();
            super.onCreate();
        }
    }

    @Test
    @Config(application = LoggedInBefore.class)
    public void aSavedLoginGoesStraightToMainAndSendsThePushId() throws Exception {
        MainActivity main = coldStart();
        // A saved session starts MainActivity with "login" true and restores uid, token and
        // nickname without any dialog. It also sends the push id for uid 2.
        assertTrue(main.getIntent().getBooleanExtra("login", false));
        assertEquals(2, fun.getUid());
        assertEquals("saved-token-2", fun.getAuthToken());
        assertEquals(JusCloudService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals("Xiao Hong", ((TextView) mine(main).findViewById(R.id.tv_name)).getText().toString());
        waitUntil(() -> JPushInterface.getRegistrationID(app).equals(server.pushIdOf(2)));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerWithACode() throws Exception {
        ActivityController<LoginActivity> login = openLogin(openMain());
        RegisterActivity reg = openRegister(login.get(), R.id.tv_register);
        TextView getCode = reg.findViewById(R.id.tv_get_code);
        click(reg, R.id.tv_get_code);
        // With no mobile typed, no code is asked for.
        assertShown(reg, R.string.error_field_required, R.id.et_mobile);

        String code = getCode(reg, "13700000009");
        // The countdown shows 60 right after sending. At 59 s it is still counting and the button
        // is disabled, and by 62 s the normal text and the enabled state are back.
        assertEquals(reg.getString(R.string.text_send_code_success) + "(60)", getCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(getCode.getText().toString().startsWith(reg.getString(R.string.text_send_code_success) + "("));
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(reg.getString(R.string.text_get_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // A 3-character code is refused before the password is checked. A 5-character password is
        // refused next.
        confirm(reg, "123", "secret1");
        assertShown(reg, R.string.error_invalid_code, R.id.et_code);
        confirm(reg, code, "12345");
        assertShown(reg, R.string.error_invalid_password, R.id.et_password);
        confirm(reg, code, "secret1");
        waitUntil(reg::isFinishing);
        assertEquals(reg.getString(R.string.toast_register_success), ShadowToast.getTextOfLatestToast());
        // The new account is saved as the login account, and the registration screen closes
        // itself.
        assertEquals("13700000009", PrefsUtils.getInstance().getLoginAccount());

        // Resuming the login screen lets it notice the new session and finish. The application
        // then holds uid 4 and the saved access token.
        login.pause().resume();
        assertTrue(login.get().isFinishing());
        assertEquals(4, fun.getUid());
        assertEquals(PrefsUtils.getInstance().getAccessToken(), fun.getAuthToken());
        assertFalse(fun.getAuthToken().isEmpty());
    }

    @Test
    public void resetAForgottenPassword() throws Exception {
        LoginActivity login = openLogin(openMain()).get();
        RegisterActivity reg = openRegister(login, R.id.tv_forgot_psd);
        // The forgot-password entry opens the same RegisterActivity with its button labelled
        // "sure". The reset then works with the code the server made.
        assertEquals(reg.getString(R.string.sure), ((TextView) reg.findViewById(R.id.btn_register)).getText().toString());
        String code = getCode(reg, "13800000001");
        confirm(reg, code, "newpass1");
        waitUntil(reg::isFinishing);
        assertEquals(reg.getString(R.string.toast_find_password_success), ShadowToast.getTextOfLatestToast());

        // The old password is now refused and the new one accepted, both for uid 1.
        signIn(login, "13800000001", "123456");
        waitUntil(() -> "wrong mobile or password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        signIn(login, "13800000001", "newpass1");
        waitUntil(login::isFinishing);
        assertEquals(1, fun.getUid());
    }

    @Test
    public void logOutFromTheMineTab() throws Exception {
        MainActivity main = openMain();
        logIn(main, "13800000001", "123456");
        View mine = mine(main);
        // Stopped services are read in queue order. Taking this one off leaves the logout's stop
        // as the next one.
        shadowOf(app).getNextStoppedService(); // the one the login entry stopped
        mine.findViewById(R.id.btn_exit).performClick();

        PrefsUtils prefs = PrefsUtils.getInstance();
        // Logout clears both tokens and sets the uid to -1 in prefs and in the application. It
        // also stops JusCloudService and push, and turns the name back into the login/register
        // entry.
        assertEquals("", prefs.getAccessToken());
        assertEquals("", prefs.getRefreshToken());
        assertEquals(-1, prefs.getLoginUID());
        assertEquals("", fun.getAuthToken());
        assertEquals(-1, fun.getUid());
        assertEquals(JusCloudService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(JPushInterface.isPushStopped(app));
        TextView name = mine.findViewById(R.id.tv_name);
        assertEquals(app.getString(R.string.login) + "/" + app.getString(R.string.register), name.getText().toString());
        assertTrue(name.isClickable());
        // the next start is a guest's
        assertFalse(coldStart().getIntent().getBooleanExtra("login", true));
    }

    @Test
    public void aRunOutTokenIsRefreshed() throws Exception {
        logIn(openMain(), "13800000001", "123456");
        String token = fun.getAuthToken();
        String refresh = PrefsUtils.getInstance().getRefreshToken();
        // The server now refuses uid 1's access token. The next start must refresh it, and both
        // tokens in prefs are replaced.
        server.expireToken(1);

        launch();
        waitUntil(() -> !token.equals(fun.getAuthToken()));
        PrefsUtils prefs = PrefsUtils.getInstance();
        assertEquals(fun.getAuthToken(), prefs.getAccessToken());
        assertNotEquals(refresh, prefs.getRefreshToken());
        // the new token is good for the next start's call
        launch();
        waitUntil(() -> JPushInterface.getRegistrationID(app).equals(server.pushIdOf(1)));
    }

    @Test
    public void theSessionEndsInTheLogoutDialog() throws Exception {
        logIn(openMain(), "13800000001", "123456");
        // A login posted straight to the server with another device token ends this phone's
        // session on the server.
        HttpURLConnection otherPhone = (HttpURLConnection) new URL(server.baseUrl() + "/user/login").openConnection();
        otherPhone.setDoOutput(true);
        otherPhone.getOutputStream().write("mobile=13800000001&password=123456&devicetoken=other-phone".getBytes());
        assertEquals(200, otherPhone.getResponseCode());

        // The next cold start sees the ended session and shows the logout dialog with the server's
        // message. After that, logging in again works.
        LoginActivity login = sureOnLogoutDialog(coldStart(), "your account has logged in on another device");
        signIn(login, "13800000001", "123456");
        waitUntil(login::isFinishing);
        // a run-out token whose refresh the server does not take
        PrefsUtils.getInstance().saveRefreshToken("stale");
        // With an expired access token and a refresh token the server refuses, the start ends in
        // the logout dialog again, this time with a different title.
        server.expireToken(1);
        sureOnLogoutDialog(coldStart(), "refresh token not valid, please log in again");
    }

    private LoginActivity sureOnLogoutDialog(Activity shown, String title) throws Exception {
        // Waits for a SimpleDialog that is showing. Before the user taps, both tokens must already
        // be cleared.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof SimpleDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("", fun.getAuthToken());
        assertEquals("", PrefsUtils.getInstance().getAccessToken());
        dialog.findViewById(R.id.btn_dialog_pos).performClick();
        // The positive button starts LoginActivity with isFromMain set. That screen is built and
        // returned so the test can sign in again.
        Intent intent = shadowOf(shown).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("isFromMain", false));
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }
}
