package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.DateChoiceDialogActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.SplashActivity;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.activity.login.RegisterActivity;
import com.calsavex.children.activity.login.UserInfoActivity;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.model.User;
import com.calsavex.server.ApiServer;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, login, register, reset password */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends FromFreshStart {

    /** agreement -> splash -> login -> main; the next start goes from the splash straight to main for the saved user */
    @Test
    public void startChainThenLoginThenNextStartSkipsLogin() {
        Activity loading = StartSteps.launchLoading();
        assertTrue(AppDriver.screen(loading), AppDriver.screen(loading).contains("童趣用户协议"));
        assertNull(shadowOf(loading).peekNextStartedActivity());
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure));
        Activity splash = StartSteps.nextScreen(loading);
        assertTrue(splash instanceof SplashActivity);
        SignIn.tap(splash.findViewById(R.id.tv_skip));
        Activity login = StartSteps.nextScreen(splash);
        assertTrue(login instanceof LoginActivity);

        Activity main = StartSteps.login((LoginActivity) login, "13800000001", "123456");
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());

        // the next start: the process anew (no user in memory, no screen open), the user saved on the device
        ActivityMgr.getInstance().finishActivities();
        Constants.setUser(null);
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        loading = StartSteps.launchLoading();
        splash = StartSteps.nextScreen(loading);
        assertTrue("no agreement asked again: " + AppDriver.screen(loading), splash instanceof SplashActivity);
        SignIn.tap(splash.findViewById(R.id.tv_skip));
        main = StartSteps.nextScreen(splash);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        assertEquals("10001", Constants.getUser().playerId);
    }

    /** the no-role user logs in to the profile screen, fills it as a student (birthday from the date screen), 完成 -> main */
    @Test
    public void firstLoginCompletesProfileAsStudent() throws Exception {
        Activity info = StartSteps.login(StartSteps.openLogin(), "13800000003", "123456");
        assertTrue(String.valueOf(info), info instanceof UserInfoActivity);
        assertEquals(0, Constants.getUser().peRole);
        int notReady = color(info, R.id.tv_enter);
        SignIn.tap(info.findViewById(R.id.iv_student));
        SignIn.tap(info.findViewById(R.id.iv_female));
        // the chosen role and gender show apart from the others
        assertNotEquals(color(info, R.id.iv_teacher), color(info, R.id.iv_student));
        assertNotEquals(color(info, R.id.iv_male), color(info, R.id.iv_female));
        // a head picture from the album: uploaded, it shows in place of the default head
        SignIn.tap(info.findViewById(R.id.view_photo));
        ClassroomMoreJobsTest.pickPhoto(info);
        shadowOf(info).getNextStartedActivity(); // the album, answered
        assertTrue(BrowseSteps.waitFor(() -> ((android.widget.ImageView) info.findViewById(R.id.iv_head)).getDrawable() != null));
        StartSteps.type(info, R.id.tv_nick, "小红");
        SignIn.tap(info.findViewById(R.id.tv_date));
        Intent asked = shadowOf(info).peekNextStartedActivityForResult().intent;
        Activity date = AppDriver.next(info);
        assertTrue(String.valueOf(date), date instanceof DateChoiceDialogActivity);
        SignIn.tap(date.findViewById(R.id.txt_submit));
        shadowOf(info).receiveResult(asked, Activity.RESULT_OK, shadowOf(date).getResultIntent());
        assertNotEquals("完成 shows it can be tapped now", notReady, color(info, R.id.tv_enter));

        SignIn.tap(info.findViewById(R.id.tv_enter));
        Activity main = StartSteps.nextScreen(info);
        assertTrue(String.valueOf(main), main instanceof MainActivity);
        JsonObject seen = null;
        for (com.google.gson.JsonElement u : AppDriver.server().data.get("users")) {
            if ("10003".equals(u.getAsJsonObject().get("playerId").getAsString())) seen = u.getAsJsonObject();
        }
        assertEquals(1, seen.get("peRole").getAsInt());
        assertEquals("小红", seen.get("peNickName").getAsString());
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 5, 1970 + seen.get("peBornDate").getAsLong() / 31556952000L);
        // the "my" tab shows the age from the birthday
        java.time.LocalDate born = java.time.Instant.ofEpochMilli(seen.get("peBornDate").getAsLong()).atZone(java.time.ZoneId.systemDefault()).toLocalDate();
        String age = String.valueOf(java.time.Period.between(born, java.time.LocalDate.now()).getYears());
        SignIn.tap(main.findViewById(R.id.lay_tab_my));
        android.widget.TextView shown = main.findViewById(R.id.tv_sex_age);
        assertTrue(shown.getText().toString(), BrowseSteps.waitFor(() -> age.equals(shown.getText().toString())));
        User saved = new UserDbHelper().searchOne();
        assertEquals(1, saved.peRole);
        assertEquals(2, saved.peGender);
    }

    private static int color(Activity a, int id) {
        return ((android.widget.TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** the server's refusal is shown and the login screen stays; a malformed phone is refused before asking */
    @Test
    public void wrongPasswordOrPhoneStaysOnLogin() {
        LoginActivity login = StartSteps.openLogin();
        StartSteps.type(login, R.id.tv_username, "13800000001");
        StartSteps.type(login, R.id.tv_password, "654321");
        assertEquals("密码错误", StartSteps.tapForToast(login, R.id.tv_login));
        AppDriver.idle(300);
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertNull(Constants.getUser());
        assertFalse(login.isFinishing());

        int calls = AppDriver.server().calls.size();
        StartSteps.type(login, R.id.tv_username, "1380000");
        assertEquals(login.getString(R.string.please_input_cornet_phone), StartSteps.tapForToast(login, R.id.tv_login));
        assertEquals(calls, AppDriver.server().calls.size());
    }

    /** register on the login screen's register view with the SMS code: a wrong code is refused, the right one signs in */
    @Test
    public void registerWithSmsCode() {
        LoginActivity login = StartSteps.openLogin();
        SignIn.tap(login.findViewById(R.id.view_register));
        StartSteps.type(login, R.id.tv_username1, "13800000009");
        SignIn.tap(login.findViewById(R.id.tv_sendcode));
        ApiServer server = AppDriver.server();
        AppDriver.idleUntil(() -> "短信已发送".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), 5000);
        StartSteps.type(login, R.id.tv_password1, "abc123");
        StartSteps.type(login, R.id.tv_repassword, "abc123");

        StartSteps.type(login, R.id.tv_code, "000000".equals(server.smsCodes.get("13800000009")) ? "111111" : "000000");
        assertEquals("验证码错误", StartSteps.tapForToast(login, R.id.tv_submit));
        assertNull(shadowOf(login).peekNextStartedActivity());

        StartSteps.type(login, R.id.tv_code, server.smsCodes.get("13800000009"));
        SignIn.tap(login.findViewById(R.id.tv_submit));
        Activity next = StartSteps.nextScreen(login);
        assertTrue(String.valueOf(next), next instanceof UserInfoActivity);
        assertEquals("13800000009", Constants.getUser().accountName);
        assertEquals("the next 童趣号 after the seed's", "800004", Constants.getUser().magicId);
    }

    /** "forgot password": the SMS code sets a new password and signs in; the new password then logs in */
    @Test
    public void resetPasswordWithSmsCode() {
        LoginActivity login = StartSteps.openLogin();
        SignIn.tap(login.findViewById(R.id.tv_resetpassword));
        Activity reset = AppDriver.next(login);
        assertTrue(String.valueOf(reset), reset instanceof RegisterActivity);
        StartSteps.type(reset, R.id.tv_username, "13800000001");
        SignIn.tap(reset.findViewById(R.id.tv_sendcode));
        ApiServer server = AppDriver.server();
        AppDriver.idleUntil(() -> server.smsCodes.containsKey("13800000001"), 5000);
        StartSteps.type(reset, R.id.tv_code, server.smsCodes.get("13800000001"));
        StartSteps.type(reset, R.id.tv_password, "654321");
        StartSteps.type(reset, R.id.tv_repassword, "654321");
        SignIn.tap(reset.findViewById(R.id.tv_submit));
        Activity next = StartSteps.nextScreen(reset);
        assertTrue(String.valueOf(next), next instanceof MainActivity);

        Constants.setUser(null);
        assertTrue(StartSteps.login(StartSteps.openLogin(), "13800000001", "654321") instanceof MainActivity);
    }
}
