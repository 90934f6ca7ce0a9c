package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.WithServer;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.find.ChildCaptureActivity;
import com.calsavex.children.activity.projection.ScreenIntroActivity;
import com.calsavex.children.activity.projection.ScreenSuccessActivity;
import com.calsavex.children.activity.teacher.CoursewareComputerUploadActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Projection / TV box / QR codes: what the capture screen does with each decoded code (the camera decode is zxing's). */
@RunWith(RobolectricTestRunner.class)
public class ProjectionJobsTest extends WithServer {

    @Before
    public void login() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserDbHelper.saveUser(TSdkSession.user("13800000001"));
    }

    private static ChildCaptureActivity capture(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ChildCaptureActivity.class);
        if (extras != null) i.putExtras(extras);
        return AppDriver.launch(ChildCaptureActivity.class, i);
    }

    private static void decoded(ChildCaptureActivity a, String text) {
        a.handleDecode(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    /** courseware -> projection intro -> scan the box's code -> the box gets the code and courseware -> success -> record */
    @Test
    public void projectCoursewareToBox() {
        Intent fromCourseware = new Intent(RuntimeEnvironment.getApplication(), ScreenIntroActivity.class)
                .putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", "3").putExtra("PARAM_VIDEO_PATH", "")
                .putExtra("PARAM_VIDEO_NAME", "小兔子跳跳").putExtra("PARAM_CATEGORY", 1)
                .putExtra("PARAM_COURSEWAREID", "301").putExtra("course_ware_url", "ref301.mp4");
        Activity intro = AppDriver.launch(ScreenIntroActivity.class, fromCourseware);
        SignIn.tap(intro.findViewById(R.id.tv_start_screen));
        ChildCaptureActivity cap = (ChildCaptureActivity) AppDriver.next(intro);
        // the box shows http://...?ip=<box ip>&p=<port>&r=<code>; here the box is the stand-in on 127.0.0.1
        decoded(cap, "http://tp?ip=127.0.0.1&p=" + AppDriver.server().getBaseUrl().replaceAll(".*:(\\d+)/", "$1") + "&r=4321");
        AppDriver.idleUntil(() -> shadowOf(cap).peekNextStartedActivity() != null, 5000);
        assertTrue(AppDriver.server().calls.contains("projection/sendQRCodeInfo"));
        assertEquals("http://127.0.0.1:8765/", Constants.BOX_PROJECTION_HOST);
        Activity success = AppDriver.next(cap);
        assertTrue(success instanceof ScreenSuccessActivity);
        assertTrue(cap.isFinishing());
        SignIn.tap(success.findViewById(R.id.tv_start_screen));
        Intent record = shadowOf(success).getNextStartedActivity();
        assertEquals(ExerciseActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("301", record.getStringExtra("PARAM_COURSEWAREID"));
        assertEquals("ref301.mp4", record.getStringExtra(ChildCaptureActivity.COURSE_WARE_URL));
    }

    /** failure branches: a projection code scanned without a courseware, and a box that isn't on this LAN */
    @Test
    public void projectionCodeErrors() {
        ChildCaptureActivity cap = capture(null);
        decoded(cap, "http://tp?ip=127.0.0.1&p=8765&r=4321");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.use_scan_code), ShadowToast.getTextOfLatestToast());
        assertFalse(cap.isFinishing());

        cap = capture(new Intent().putExtra(ChildCaptureActivity.COURSE_WARE_URL, "ref301.mp4"));
        decoded(cap, "http://tp?ip=127.0.0.1&p=1&r=4321");
        String lan = RuntimeEnvironment.getApplication().getString(R.string.keep_same_lan);
        AppDriver.idleUntil(() -> lan.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(lan, ShadowToast.getTextOfLatestToast());
        assertFalse(cap.isFinishing());
        assertNull(shadowOf(cap).getNextStartedActivity());
    }

    /** scanning the box's login code records it for this player (type 3); a code of another server flavour is refused */
    @Test
    public void scanBoxLoginCode() {
        ChildCaptureActivity cap = capture(null);
        decoded(cap, "http://box?d=BOX01&r=5521&e=" + (Constants.v + 1));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.er_code_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppDriver.server().data.get("qrcodes").size());

        decoded(cap, "http://box?d=BOX01&r=5521&e=" + Constants.v);
        AppDriver.idleUntil(cap::isFinishing, 5000);
        assertTrue(cap.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scan_scccess), ShadowToast.getTextOfLatestToast());
        JsonObject q = AppDriver.server().data.get("qrcodes").get(0).getAsJsonObject();
        assertEquals("BOX01", q.get("deviceId").getAsString());
        assertEquals("5521", q.get("random").getAsString());
        assertEquals("3", q.get("type").getAsString());
        assertEquals("10001", q.get("playerId").getAsString());
    }

    /** PC upload page -> scan the web page's login code -> recorded as a web login (type 0) */
    @Test
    public void scanWebLoginFromPcUpload() {
        Activity pc = AppDriver.launch(CoursewareComputerUploadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoursewareComputerUploadActivity.class));
        assertTrue(AppDriver.screen(pc), AppDriver.screen(pc).contains(Constants.html5LoginQrcode));
        SignIn.tap(pc.findViewById(R.id.tv_start_scan));
        ChildCaptureActivity cap = (ChildCaptureActivity) AppDriver.next(pc);
        decoded(cap, "http://web?webid=W77&ran=9911");
        AppDriver.idleUntil(cap::isFinishing, 5000);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scan_success), ShadowToast.getTextOfLatestToast());
        JsonObject q = AppDriver.server().data.get("qrcodes").get(0).getAsJsonObject();
        assertEquals("W77", q.get("deviceId").getAsString());
        assertEquals("0", q.get("type").getAsString());
    }

    /** the points mall, a web page, a partner app's download page, and text the app can't read */
    @Test
    public void scanOtherCodes() {
        ChildCaptureActivity cap = capture(null);
        decoded(cap, "https://www.duiba.com.cn/autoLogin/autologin?uid=1");
        Intent web = shadowOf(cap).getNextStartedActivity();
        assertEquals(AbsWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(Constants.DUIBA_HTML, web.getStringExtra("url"));

        cap = capture(null);
        decoded(cap, "https://www.example.com/news?id=3");
        web = shadowOf(cap).getNextStartedActivity();
        assertEquals(AbsWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://www.example.com/news?id=3", web.getStringExtra("url"));

        cap = capture(null);
        decoded(cap, "http://www.example.com/app/funmily.html");
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.screen(cap), AppDriver.screen(cap).contains(RuntimeEnvironment.getApplication().getString(R.string.open_web_doanload)));
        java.util.ArrayList<android.view.View> sure = new java.util.ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(sure, RuntimeEnvironment.getApplication().getString(R.string.sure),
                android.view.View.FIND_VIEWS_WITH_TEXT);
        SignIn.tap(sure.get(0));
        Intent view = shadowOf(cap).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/app/funmily.html", view.getDataString());

        cap = capture(null);
        decoded(cap, "你好");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.er_code_not_identify), ShadowToast.getTextOfLatestToast());
        assertTrue(cap.isFinishing());
    }
}
