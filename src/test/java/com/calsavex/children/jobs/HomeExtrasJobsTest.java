package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.dialog.HomeAdvDialog;
import com.calsavex.children.dialog.ReportDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home pop-up ad, and reporting a playback problem */
@RunWith(RobolectricTestRunner.class)
public class HomeExtrasJobsTest extends FromFreshStart {

    /** the server's pop-up shows over the main screen; a tap opens its courseware and counts the tap (a deleted one shows not) */
    @Test
    public void homePopupOpensItsCoursewareAndIsCounted() {
        // the seeded pop-up is deleted: none shows
        Activity main = BrowseSteps.signIn("13800000001");
        assertTrue(BrowseSteps.waitFor(() -> AppDriver.server().calls.contains("chongedu/popup/getPopup")));
        AppDriver.idle(300);
        assertFalse(ShadowDialog.getLatestDialog() instanceof HomeAdvDialog);
        main.finish();

        popup().addProperty("deletedFlag", 0);
        main = BrowseSteps.signIn("13800000001");
        assertTrue(BrowseSteps.waitFor(() -> ShadowDialog.getLatestDialog() instanceof HomeAdvDialog));
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        SignIn.tap(ad.findViewById(R.id.iv));
        assertFalse(ad.isShowing());
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CoursewareDynamicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("302", i.getStringExtra("PARAM_CURRICULUM_SINGLE"));
        assertTrue(BrowseSteps.waitFor(() -> AppDriver.server().calls.contains("chongedu/popup/incr")));
    }

    private static JsonObject popup() {
        return AppDriver.server().data.get("popups").get(0).getAsJsonObject();
    }

    /** the feedback icon of a courseware's page -> "won't play" -> the report (code, courseware) reaches the server, thanks shown */
    @Test
    public void playbackProblemIsReported() {
        Activity main = BrowseSteps.signIn("13800000001");
        Intent open = new Intent(main, CoursewareDynamicActivity.class).putExtra("PARAM_CURRICULUM_SINGLE", "301");
        Activity cw = AppDriver.launch(CoursewareDynamicActivity.class, open);
        assertTrue(AppDriver.screen(cw), BrowseSteps.shows(cw, "小兔子跳跳"));

        SignIn.tap(cw.findViewById(R.id.iv_feed_back));
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report instanceof ReportDialog && report.isShowing());
        SignIn.tap(report.findViewById(R.id.tv_video_2));
        assertFalse(report.isShowing());

        // the CDN diagnostics (an outside address) come first, whether they answer or not; then the report
        long end = System.currentTimeMillis() + 50000;
        while (AppDriver.server().data.get("reports") == null && System.currentTimeMillis() < end) AppDriver.idleUntil(() -> false, 200);
        JsonArray reports = AppDriver.server().data.get("reports");
        assertEquals(1, reports.size());
        String info = reports.get(0).getAsJsonObject().get("reportInfo").getAsString();
        assertTrue(info, info.contains("\"code\":\"s0002\"") && info.contains("视频无法播放") && info.contains("\"uid\":\"301\""));
        assertTrue(BrowseSteps.waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast())));
    }
}
