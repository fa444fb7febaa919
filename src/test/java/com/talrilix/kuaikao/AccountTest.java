/*
 * Drives the login, registration, password reset, password change and about screens against the
 * mock backend of BackendTest. Helpers open an activity through Robolectric setup, type into and
 * click views by id, and wait for toasts raised from network callbacks. Each test registers its
 * answers before the click that sends the request. It then checks the JSON body sent, the token
 * header, the stored userInfo preferences, the toasts shown, and which activity was started or
 * finished.
 */
package com.talrilix.kuaikao;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.talrilix.kuaikao.activity.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends BackendTest {
    /**
     * Runs the activity through Robolectric's full setup (create, start, resume, visible), so its
     * views and click listeners exist before the test touches them.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static LoginActivity login() {
        return open(LoginActivity.class, null);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits instead of reading once, because these toasts come from a network callback that
     * reaches the main looper later. Validation toasts are read directly, since they appear within
     * the click.
     */
    private static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reading consumes the recorded body buffer, so each request's body is read only once per
     * test.
     */
    private static String body(okhttp3.mockwebserver.RecordedRequest r) {
        return r.getBody().readUtf8();
    }

    /**
     * Opens a fresh login screen for every attempt, so each call starts from whatever the remember
     * box pre-fills.
     */
    private static LoginActivity loginAs(String name, String pwd) {
        LoginActivity a = login();
        type(a, R.id.et_login_username, name);
        type(a, R.id.et_login_password, pwd);
        click(a, R.id.btn_login);
        return a;
    }

    /** A good login stores token, account and profile and opens the main screen. */
    @Test
    public void loginStoresSessionAndOpensMain() {
        // Two answers are needed: the string body of the login reply becomes the token, which the
        // follow-up user request must carry in its token header.
        answer("login", "{\"code\":\"0\",\"body\":\"tok\"}");
        answer("user", "{\"code\":\"0\",\"body\":{\"id\":7,\"name\":\"Amy\",\"phone\":\"139\",\"image\":\"a.png\"}}");
        LoginActivity a = loginAs("amy", "pw");
        // The profile is stored only from the second response, so waiting for id "7" means both
        // calls have completed before the asserts run.
        waitFor(() -> "7".equals(userInfo().getString("id", null)));
        assertEquals("{\"loginName\":\"amy\",\"password\":\"pw\"}", body(lastRequest("login")));
        assertEquals("tok", lastRequest("user").getHeader("token"));
        assertEquals("tok", userInfo().getString("token", null));
        assertEquals("amy", userInfo().getString("USER_NAME", null));
        assertEquals("pw", userInfo().getString("USER_PWD", null));
        assertTrue(userInfo().getBoolean("LOGIN_STATUS", false));
        assertEquals("Amy 139 a.png", userInfo().getString("name", "") + " "
                + userInfo().getString("phone", "") + " " + userInfo().getString("image", ""));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Empty fields, a wrong password and a network error each get their toast and stay. */
    @Test
    public void loginRejects() {
        // An empty username and an empty password are refused before any request is made, so each
        // toast is already there after the click and lastRequest("login") stays null.
        loginAs("", "pw");
        assertEquals("登录账号不能为空", ShadowToast.getTextOfLatestToast());
        loginAs("amy", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("login"));
        // Code "1" in the reply is treated as bad credentials: the screen stays open and no
        // activity is started.
        answer("login", "{\"code\":\"1\"}");
        LoginActivity a = loginAs("amy", "bad");
        toast("用户名或密码错误！");
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // A 500 status with no body goes down the error path, which shows the network toast
        // instead of the credentials one.
        answerStatus("login", 500);
        loginAs("amy", "pw");
        toast("登录失败，请检查网络！");
    }

    /** The remember box pre-fills the stored account; unchecked, the next login screen is empty and keeps no password. */
    @Test
    public void rememberBoxPrefills() {
        // ISCHECK together with a stored account makes the next login screen fill in both fields.
        userInfo().edit().putBoolean("ISCHECK", true).putString("USER_NAME", "amy").putString("USER_PWD", "pw").commit();
        LoginActivity a = login();
        assertEquals("amy", text(a, R.id.et_login_username));
        assertEquals("pw", text(a, R.id.et_login_password));
        // Clicking the checked box unchecks it, and from then on a new login screen starts empty.
        click(a, R.id.cb_login_remember);
        a = login();
        assertEquals("", text(a, R.id.et_login_username));
        assertEquals("", text(a, R.id.et_login_password));
        answer("login", "{\"code\":\"0\",\"body\":\"tok\"}");
        // No user answer is set here, so the test waits only for the login screen to finish, then
        // checks that the password was not kept.
        waitFor(loginAs("amy", "pw")::isFinishing);
        assertNull(userInfo().getString("USER_PWD", null));
    }

    /** Register from the login screen; a mismatch sends nothing, a good form posts and goes back. */
    @Test
    public void register() {
        // The register screen is built from the intent the register button started, since
        // Robolectric records started activities but does not launch them.
        LoginActivity l = login();
        click(l, R.id.btn_register);
        RegisterActivity a = open(RegisterActivity.class, shadowOf(l).getNextStartedActivity());
        type(a, R.id.et_register_username, "bob");
        type(a, R.id.et_register_password, "pw");
        // The confirm field "px" differs from "pw", so submit only shows a toast and posts
        // nothing.
        type(a, R.id.et_register_password_confirm, "px");
        type(a, R.id.et_register_name, "Bob");
        type(a, R.id.et_register_phone, "138");
        click(a, R.id.btn_register_submit);
        assertEquals("密码不一致！", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("register"));
        answer("register", "{\"code\":\"0\"}");
        type(a, R.id.et_register_password_confirm, "pw");
        click(a, R.id.btn_register_submit);
        waitFor(a::isFinishing);
        assertEquals("{\"loginName\":\"bob\",\"password\":\"pw\",\"name\":\"Bob\",\"phone\":\"138\"}",
                body(lastRequest("register")));
    }

    /** Forgot password starts pre-filled, resets, and hands the account back to the login field. */
    @Test
    public void forgetPasswordReturnsName() {
        LoginActivity l = login();
        type(l, R.id.et_login_username, "amy");
        click(l, R.id.tv_forgetPass);
        // Started for a result. Its intent carries the typed account "amy", which the reset screen
        // shows before the test overwrites it.
        IntentForResult started = shadowOf(l).getNextStartedActivityForResult();
        ForgetActivity a = open(ForgetActivity.class, started.intent);
        assertEquals("amy", text(a, R.id.et_forget_username));
        type(a, R.id.et_forget_username, "bob");
        type(a, R.id.et_forget_phone, "138");
        type(a, R.id.et_forget_password, "np");
        type(a, R.id.et_forget_password_confirm, "np");
        answer("forgetPassword", "{\"code\":\"0\"}");
        click(a, R.id.btn_forget_submit);
        waitFor(a::isFinishing);
        assertEquals("{\"loginName\":\"bob\",\"phone\":\"138\",\"newPassword\":\"np\"}", body(lastRequest("forgetPassword")));
        assertEquals(2, shadowOf(a).getResultCode());
        // Hands the reset screen's result code 2 and its result intent back to the login screen,
        // which copies the account "bob" into its username field.
        shadowOf(l).receiveResult(started.intent, 2, shadowOf(a).getResultIntent());
        assertEquals("bob", text(l, R.id.et_login_username));
    }

    /** Empty and mismatched passwords are refused; a change posts with the current password, reopens login and closes main. */
    @Test
    public void editPassword() {
        // The change request takes the user id and token from these stored preferences; they
        // become the id in the body and the token header.
        userInfo().edit().putString("id", "7").putString("token", "tok").commit();
        EditPasswordActivity a = open(EditPasswordActivity.class, null);
        // With all fields empty, the change is refused before any request is made.
        click(a, R.id.btn_change_password);
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        type(a, R.id.et_originalPwd, "pw");
        type(a, R.id.et_newPwd, "np");
        type(a, R.id.et_newPwd_confirm, "nx");
        click(a, R.id.btn_change_password);
        assertEquals("密码不一致！", ShadowToast.getTextOfLatestToast());
        assertNull(lastRequest("editPassword"));
        // A MainActivity is opened so the test can check that a successful change closes it. It
        // asks for version on start, hence that answer.
        answer("version", "{\"code\":\"0\",\"body\":{\"versionCode\":1}}");
        MainActivity main = open(MainActivity.class, null);
        answer("editPassword", "{\"code\":\"0\"}");
        type(a, R.id.et_newPwd_confirm, "np");
        click(a, R.id.btn_change_password);
        waitFor(a::isFinishing);
        assertEquals("{\"id\":\"7\",\"originalPassword\":\"pw\",\"newPassword\":\"np\"}", body(lastRequest("editPassword")));
        assertEquals("tok", lastRequest("editPassword").getHeader("token"));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** The about screen shows its title and back closes it. */
    @Test
    public void about() {
        AboutSoftActivity a = open(AboutSoftActivity.class, null);
        assertEquals("关于软件", text(a, R.id.tv_title));
        click(a, R.id.iv_back);
        assertTrue(a.isFinishing());
    }
}
