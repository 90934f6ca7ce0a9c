package com.calsavex.children.jobs;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.BindMobieActivity;
import com.calsavex.children.activity.CleanSpaceActivity;
import com.calsavex.children.activity.InputTextActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.SettingActivity;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.activity.login.RegisterActivity;
import com.calsavex.children.activity.my.PersonDetailEditActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.my.MyInfoModel;
import com.calsavex.children.screens.SignIn;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone and password, profile, settings, clean space, for the student signed in through the login screen.
 * QQ/Weibo/WeChat login has no test: nothing in the app starts a third-party login (no button, UMengManager never
 * calls LoginActivity.getLoginInfoComplete), so findRegistered is unreachable.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends FromFreshStart {

    @Before
    public void signIn() {
        SignIn.updateCheck(false);
        StartSteps.signInStudent();
    }

    /** settings -> bound phone -> change it with the SMS code; then change the password, which signs out to login */
    @Test
    public void changePhoneThenPasswordWithSmsCode() {
        SettingActivity settings = open(SettingActivity.class, null);
        SignIn.tap(settings.findViewById(R.id.view_bind));
        Intent askBind = shadowOf(settings).peekNextStartedActivity();
        BindMobieActivity bind = (BindMobieActivity) AppDriver.next(settings);
        assertEquals("13800000001", text(bind, R.id.tv_mobile));
        SignIn.tap(bind.findViewById(R.id.tv_change_mobile));
        Intent askChange = shadowOf(bind).peekNextStartedActivity();
        RegisterActivity change = (RegisterActivity) AppDriver.next(bind);
        fillWithCode(change, "13800000011", "123456");
        SignIn.tap(change.findViewById(R.id.tv_submit));
        AppDriver.idleUntil(change::isFinishing, 5000);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        shadowOf(bind).receiveResult(askChange, shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        assertTrue(bind.isFinishing());
        shadowOf(settings).receiveResult(askBind, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
        assertEquals("138****0011", text(settings, R.id.tv_bind));
        assertEquals("13800000011", user("10001").get("accountName").getAsString());

        SignIn.tap(settings.findViewById(R.id.view_update_password));
        RegisterActivity password = (RegisterActivity) AppDriver.next(settings);
        fillWithCode(password, "13800000011", "654321");
        SignIn.tap(password.findViewById(R.id.tv_submit));
        Activity login = StartSteps.nextScreen(password);
        assertTrue(String.valueOf(login), login instanceof LoginActivity);
        assertNull(Constants.getUser());
        StartSteps.type(login, R.id.tv_username, "13800000011");
        StartSteps.type(login, R.id.tv_password, "123456");
        assertEquals("密码错误", StartSteps.tapForToast(login, R.id.tv_login));
        assertTrue(StartSteps.login((LoginActivity) login, "13800000011", "654321") instanceof MainActivity);
    }

    /** settings -> edit -> nickname: a name with punctuation is refused, a plain one is saved on the server and shown */
    @Test
    public void editNicknameSavedAndShown() {
        SettingActivity settings = open(SettingActivity.class, null);
        SignIn.tap(settings.findViewById(R.id.tv_edit));
        PersonDetailEditActivity edit = (PersonDetailEditActivity) AppDriver.next(settings);
        TextView nick = edit.findViewById(R.id.layout_nickname).findViewById(R.id.txt_content);
        assertEquals("小明", nick.getText().toString());
        SignIn.tap(edit.findViewById(R.id.layout_nickname));
        Intent ask = shadowOf(edit).peekNextStartedActivity();
        InputTextActivity input = (InputTextActivity) AppDriver.next(edit);

        ((EditText) input.findViewById(android.R.id.edit)).setText("小明,");
        SignIn.tap(input.findViewById(R.id.btn_title_right));
        assertEquals("请输入正确的昵称", ShadowToast.getTextOfLatestToast());
        assertFalse(input.isFinishing());

        ((EditText) input.findViewById(android.R.id.edit)).setText("小明明");
        SignIn.tap(input.findViewById(R.id.btn_title_right));
        assertTrue(input.isFinishing());
        shadowOf(edit).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        AppDriver.idleUntil(() -> "小明明".contentEquals(nick.getText()), 5000);
        assertEquals("小明明", nick.getText().toString());
        assertEquals("小明明", user("10001").get("peNickName").getAsString());
        assertEquals("小明明", Constants.getUser().peNickName);
    }

    /** the "works public" switch is saved on the server; log out returns to login and the next start finds no saved user */
    @Test
    public void publicSwitchThenLogoutClearsSavedUser() {
        MyInfoModel info = new MyInfoModel();
        info.isViewed = "0";
        SettingActivity settings = open(SettingActivity.class, new Intent().putExtra(SettingActivity.INTENT_EXTRA_MY_INFO, info));
        SignIn.tap(((CheckBox) settings.findViewById(R.id.cb_work_public)));
        AppDriver.idleUntil(() -> user("10001").has("isViewed") && "1".equals(user("10001").get("isViewed").getAsString()), 5000);
        assertEquals("1", user("10001").get("isViewed").getAsString());

        SignIn.tap(settings.findViewById(R.id.view_out_login));
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), settings.getString(R.string.sure));
        assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertNull(Constants.getUser());
        ((Application) RuntimeEnvironment.getApplication()).onCreate();
        assertNull("the saved user is gone", Constants.getUser());
    }

    /** the sizes of cache, downloaded courseware and recordings are listed; cleaning cache + courseware keeps recordings */
    @Test
    public void cleanSpaceDeletesChosenFolders() throws IOException {
        MApplication app = MApplication.getInstance();
        File cache = file(app.getCacheDir(), 1536);
        File courseware = file(new File(app.getDownloadCourseware()), 2560);
        File recording = file(new File(app.getExercise()), 1024);

        CleanSpaceActivity clean = open(CleanSpaceActivity.class, null);
        assertTrue(BrowseSteps.waitFor(() -> "2.5M".equals(text(clean, R.id.tv_down_cw_size))));
        assertEquals("1.0M", text(clean, R.id.tv_recorder_size));
        assertTrue(text(clean, R.id.tv_cache_size), !"0.0M".equals(text(clean, R.id.tv_cache_size)));

        // the cache shows ticked from the start, the courseware not; a tap ticks it: what is cleaned is what shows ticked
        ImageView cw = clean.findViewById(R.id.iv_clean_cw);
        ImageView cacheBox = clean.findViewById(R.id.iv_clean_cache);
        assertFalse(BrowseSteps.picture(cw.getDrawable()).sameAs(BrowseSteps.picture(cacheBox.getDrawable())));
        SignIn.tap(cw);
        assertTrue(BrowseSteps.picture(cw.getDrawable()).sameAs(BrowseSteps.picture(cacheBox.getDrawable())));
        SignIn.tap(clean.findViewById(R.id.tv_clean_cache));
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), clean.getString(R.string.sure));
        assertTrue(BrowseSteps.waitFor(() -> "0.0M".equals(text(clean, R.id.tv_down_cw_size))));
        assertFalse(cache.exists());
        assertFalse(courseware.exists());
        assertTrue(recording.exists());
        assertEquals("1.0M", text(clean, R.id.tv_recorder_size));
        recording.delete();
    }

    private static <T extends Activity> T open(Class<T> c, Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c);
        if (extras != null) i.putExtras(extras);
        return AppDriver.launch(c, i);
    }

    /** types the phone, asks for the SMS code and types it with the password twice */
    private static void fillWithCode(Activity a, String phone, String password) {
        StartSteps.type(a, R.id.tv_username, phone);
        AppDriver.server().smsCodes.remove(phone);
        SignIn.tap(a.findViewById(R.id.tv_sendcode));
        AppDriver.idleUntil(() -> AppDriver.server().smsCodes.containsKey(phone), 5000);
        StartSteps.type(a, R.id.tv_code, AppDriver.server().smsCodes.get(phone));
        StartSteps.type(a, R.id.tv_password, password);
        StartSteps.type(a, R.id.tv_repassword, password);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** the user as the server stand-in keeps it */
    private static JsonObject user(String playerId) {
        for (JsonElement e : AppDriver.server().data.get("users")) {
            if (playerId.equals(e.getAsJsonObject().get("playerId").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no user " + playerId);
    }

    private static File file(File dir, int kb) throws IOException {
        dir.mkdirs();
        File f = new File(dir, "account-test-" + kb + ".bin");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[kb * 1024]);
        }
        return f;
    }
}
