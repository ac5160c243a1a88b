/*
 * Drives the account screens under Robolectric against the test server: registering, logging in
 * and out, resetting and changing the password, the settings screens, feedback, and the login
 * routes other screens take. Each test starts an activity with start, fills its EditTexts with
 * set, clicks a view, then waits on a toast, a popup, the screen finishing or the stored
 * preferences. A screen started by another is opened with next, which takes the intent it
 * launched. Because Robolectric delivers no results between activities, a child's result code is
 * handed back by hand with receiveResult. Login state is read from PreferencesUtils, whose id,
 * nick, token and passwd the screens write.
 */
package com.mitanix.mine.activity;

import android.content.Intent;

import com.mitanix.mine.R;
import com.mitanix.mine.common.utils.PreferencesUtils;

import org.junit.Test;

import java.io.File;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Log in, register, reset password, settings, feedback, and the login routes of the info screens. */
public class AccountTest extends AccountTestBase {
    /**
     * Number the register paths use as a free one, beside PHONE, the member that already exists.
     */
    private static final String NEW_PHONE = "16612345678";

    @Test
    public void newMemberRegistersLogsOutAndLogsIn() {
        RegisterActivity reg = start(RegisterActivity.class, null);
        set(reg, R.id.et_phone, NEW_PHONE);
        click(reg, R.id.btn_send_verification_code);
        // Waits until the send button's text contains 秒; the register click must come after the
        // send was accepted.
        waitUntil(() -> text(reg, R.id.btn_send_verification_code).contains("秒"));
        set(reg, R.id.et_verification_code, "1234", R.id.et_passwd, "abc123", R.id.et_ensurepwd, "abc123");
        click(reg, R.id.btn_register);
        waitUntil(reg::isFinishing);
        // The screen must set RESULT_OK before it finishes.
        assertEquals(RESULT_OK, shadowOf(reg).getResultCode());
        int id = PreferencesUtils.getInt(app, "id");
        // The stored nick must match the server's member detail for the stored id, so the
        // preferences hold what the server returned.
        assertEquals(member(id).get("nick").getAsString(), PreferencesUtils.getString(app, "nick"));
        // The preferences must not keep the password as typed.
        assertNotEquals("abc123", PreferencesUtils.getString(app, "passwd"));

        start(NewSetting.class, null).findViewById(R.id.txtLoginOut).performClick();
        assertFalse(PreferencesUtils.isLogin(app));
        LoginActivity login = start(LoginActivity.class, null);
        set(login, R.id.et_phone, NEW_PHONE, R.id.et_passwd, "abc123");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
        // Logging back in restores the id that registering stored, so both reach the same account.
        assertEquals(id, PreferencesUtils.getInt(app, "id"));
    }

    @Test
    public void loginRefusesBadFieldsAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class, null);
        // Each row holds a phone, the expected toast and an optional password. A ten-digit phone
        // fails the format check, a lone space counts as no password, and five characters fail the
        // password format.
        String[][] cases = {{"", "请输入手机号"}, {"1380013800", "请输入正确的手机号"}, {PHONE, "请输入密码", " "},
                {PHONE, "密码格式不正确", "12345"}, {"19912345678", "该手机号未注册"},
                {PHONE, "密码错误", "654321"}, {"13900000000", "该手机号未注册"}};
        for (String[] c : cases) {
            set(login, R.id.et_phone, c[0], R.id.et_passwd, c.length > 2 ? c[2] : PASSWORD);
            click(login, R.id.btn_login);
            // Polling lets both a toast shown during the click and one shown after the server's
            // answer pass.
            waitToast(c[1]);
        }
        // None of the seven attempts may close the login screen.
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerRefusesTakenPhoneAndBadFields() {
        RegisterActivity reg = start(RegisterActivity.class, null);
        set(reg, R.id.et_phone, "1391234567");
        click(reg, R.id.btn_send_verification_code);
        // Read without waiting: a ten-digit number is refused during the click itself.
        assertEquals(reg.getString(R.string.no_phone_number), toast());
        set(reg, R.id.et_phone, PHONE);
        click(reg, R.id.btn_send_verification_code);
        waitToast(reg.getString(R.string.registered_phone));
        // A refused number must not start the countdown on the button.
        assertFalse(text(reg, R.id.btn_send_verification_code).contains("秒"));

        set(reg, R.id.et_phone, NEW_PHONE, R.id.et_verification_code, "1234");
        // Five characters trip the too-short check; matching six-character passwords that differ
        // in the last one trip the mismatch check.
        String[][] cases = {{"abc12", "abc12", reg.getString(R.string.passwd_less_six)}, {"abc123", "abc124", "两次输入的密码不一致"}};
        for (String[] c : cases) {
            set(reg, R.id.et_passwd, c[0], R.id.et_ensurepwd, c[1]);
            click(reg, R.id.btn_register);
            // Both checks answer during the click, before any request is made.
            assertEquals(c[2], toast());
        }
    }

    @Test
    public void resetPasswordFromLogin() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.txtForPwd);
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        set(reset, R.id.et_phone, PHONE);
        click(reset, R.id.btn_send_verification_code);
        waitUntil(() -> text(reset, R.id.btn_send_verification_code).contains("秒"));
        set(reset, R.id.et_verification_code, "1234", R.id.et_passwd, "newpass1");
        click(reset, R.id.btn_register);
        waitToast("密码修改成功");
        // Logging in with the new password shows that the server changed it.
        logIn(PHONE, "newpass1");
    }

    /** Login's "register", RegisterOrLoginActivity, the logged-out route through SplashActivity. */
    @Test
    public void loginRoutesReturnOk() {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.txtRegist);
        next(login, RegisterActivity.class);

        RegisterOrLoginActivity choose = start(RegisterOrLoginActivity.class, null);
        click(choose, R.id.btn_register_phone);
        next(choose, RegisterActivity.class);
        click(choose = start(RegisterOrLoginActivity.class, null), R.id.tv_login);
        next(choose, LoginActivity.class);

        ReleaseMusicOrLyrics release = start(ReleaseMusicOrLyrics.class, null);
        click(release, R.id.iv_music);
        SplashActivity splash = next(release, SplashActivity.class);
        // Peeking leaves the intent queued for next, and the same intent is needed to hand the
        // login result back to the splash screen.
        Intent loginIntent = shadowOf(splash).peekNextStartedActivity();
        LoginActivity second = next(splash, LoginActivity.class);
        set(second, R.id.et_phone, PHONE, R.id.et_passwd, PASSWORD);
        click(second, R.id.btn_login);
        waitUntil(second::isFinishing);
        // Passes the login screen's result code to the splash screen's onActivityResult, which
        // Robolectric does not do by itself.
        shadowOf(splash).receiveResult(loginIntent, shadowOf(second).getResultCode(), null);
        assertTrue(splash.isFinishing());
        // The splash screen finishes and passes RESULT_OK on to its caller.
        assertEquals(RESULT_OK, shadowOf(splash).getResultCode());
    }

    @Test
    public void newSettingChangesPasswordAndClearsCache() throws Exception {
        logIn(PHONE, PASSWORD);
        assertNotEquals(PASSWORD, PreferencesUtils.getString(app, "passwd"));
        NewSetting setting = start(NewSetting.class, null);
        assertEquals(PHONE, text(setting, R.id.txtBindPhone));
        File cached = new File(setting.getCacheDir(), "x.tmp");
        // A file in the cache dir that clearing the cache must remove.
        assertTrue(cached.createNewFile());
        click(setting, R.id.txtClearCache);
        assertFalse(cached.exists());

        click(setting, R.id.txtChangePwd);
        Intent change = shadowOf(setting).peekNextStartedActivity();
        ChangePwdActivity chg = next(setting, ChangePwdActivity.class);
        set(chg, R.id.editOldPwd, "654321");
        click(chg, R.id.btnConfirm);
        // The wrong old password is refused at once, without a wait.
        assertEquals("旧密码输入错误", toast());
        set(chg, R.id.editOldPwd, PASSWORD, R.id.editNewPwd, "abc123", R.id.editConfirmPwd, "abc124");
        click(chg, R.id.btnConfirm);
        assertEquals("两次输入的密码不一致", toast());
        set(chg, R.id.editConfirmPwd, "abc123");
        click(chg, R.id.btnConfirm);
        waitUntil(chg::isFinishing);
        // A successful change logs the member out.
        assertFalse(PreferencesUtils.isLogin(app));
        shadowOf(setting).receiveResult(change, shadowOf(chg).getResultCode(), null);
        assertEquals(RESULT_OK, shadowOf(setting).getResultCode());

        // Only the password is typed, so the login screen that the change screen opens must
        // already hold the phone.
        LoginActivity login = next(chg, LoginActivity.class);
        set(login, R.id.et_passwd, "abc123");
        click(login, R.id.btn_login);
        waitUntil(login::isFinishing);
    }

    /** After SettingActivity's logout the server refuses the old token. */
    @Test
    public void settingActivityModifiesPasswordAndLogsOutOnServer() {
        logIn(PHONE, PASSWORD);
        SettingActivity setting = start(SettingActivity.class, null);
        click(setting, R.id.rl_bound_phone);
        // Tapping the bound phone shows it in a popup.
        assertEquals(PHONE, popup());

        click(setting, R.id.rl_modify_passwd);
        ModifyPasswordActivity modify = next(setting, ModifyPasswordActivity.class);
        set(modify, R.id.et_new_passwd, "abc123", R.id.et_confirm_passwd, "abc123", R.id.et_used_passwd, "654321");
        click(modify, R.id.btn_complete);
        // The wrong old password shows the failure popup at once; new and confirm already match.
        assertEquals(modify.getString(R.string.used_passwd_fail), popup());
        set(modify, R.id.et_used_passwd, PASSWORD);
        click(modify, R.id.btn_complete);
        waitUntil(() -> modify.getString(R.string.modify_passwd_success).equals(popup()));
        assertNotEquals("abc123", PreferencesUtils.getString(app, "passwd"));
        // Logs in to the server directly with the new password, so the change reached the server
        // and not only the app.
        assertTrue(api("member/login", "{\"phone\":\"" + PHONE + "\",\"password\":\"abc123\"}").get("ok").getAsBoolean());

        // The body is built before logout, because logout clears the stored token.
        String feedback = "{\"token\":\"" + token() + "\",\"content\":\"hello\"}";
        click(setting, R.id.btn_logout);
        waitUntil(setting::isFinishing);
        next(setting, LoginActivity.class);
        assertFalse(PreferencesUtils.isLogin(app));
        // The server refuses the token it handed out before the logout.
        assertEquals("请先登录", api("feedback/add", feedback).get("msg").getAsString());
    }

    /** HTTP error answers end each call as its failure does, without a crash. */
    @Test
    public void accountScreensTakeErrorAnswers() throws Exception {
        logIn(PHONE, PASSWORD);
        LoginActivity login = start(LoginActivity.class, null);
        RegisterActivity reg = start(RegisterActivity.class, null);
        ResetPasswordActivity reset = start(ResetPasswordActivity.class, null);
        ModifyPasswordActivity modify = start(ModifyPasswordActivity.class, null);
        SettingActivity setting = start(SettingActivity.class, null);
        // Started after logIn and after every screen is open, so only the calls the clicks make
        // meet the failing server.
        serverFails();
        set(login, R.id.et_phone, PHONE, R.id.et_passwd, PASSWORD);
        click(login, R.id.btn_login);
        set(reg, R.id.et_phone, NEW_PHONE, R.id.et_verification_code, "1234", R.id.et_passwd, "abc123", R.id.et_ensurepwd, "abc123");
        click(reg, R.id.btn_send_verification_code);
        click(reg, R.id.btn_register);
        // The counts passed to waitFailed rise with the calls made since serverFails: login, send
        // code and register make 3, reset the 4th, modify and logout the 5th and 6th.
        waitFailed(3);
        assertEquals("访问失败", toast());
        set(reset, R.id.et_phone, "19912345678", R.id.et_verification_code, "1234", R.id.et_passwd, "newpass1");
        click(reset, R.id.btn_register);
        waitFailed(4);
        assertEquals(reset.getString(R.string.reset_passwd_failure), toast());
        set(modify, R.id.et_used_passwd, PASSWORD, R.id.et_new_passwd, "abc123", R.id.et_confirm_passwd, "abc123");
        click(modify, R.id.btn_complete);
        click(setting, R.id.btn_logout);
        waitFailed(6);
        // A failed login and a failed logout both leave their screens open.
        assertFalse(login.isFinishing() || setting.isFinishing());
        // The failed logout keeps the local session.
        assertTrue(PreferencesUtils.isLogin(app));
    }

    @Test
    public void feedbackIsRefusedWhenEmptyAndSent() {
        NewFeedBackActivity fb = start(NewFeedBackActivity.class, null);
        click(fb, R.id.txtRight);
        // An empty text is refused during the click, without a request.
        assertEquals("请输入反馈意见", toast());
        set(fb, R.id.editFeedContext, "很好用的应用");
        click(fb, R.id.txtRight);
        // Sent while logged out, so the submit fails.
        waitToast("提交失败");
        logIn(PHONE, PASSWORD);
        // The screen was opened before the login and must use the token stored at the time of the
        // click.
        click(fb, R.id.txtRight);
        waitToast("提交成功");
        assertTrue(fb.isFinishing());

        FeedbackActivity old = start(FeedbackActivity.class, null);
        set(old, R.id.et_feedback_content, "播放器很好用");
        click(old, R.id.tv_submit);
        waitToast(old.getString(R.string.feedback_success));
    }
}
