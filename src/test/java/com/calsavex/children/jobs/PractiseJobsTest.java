package com.calsavex.children.jobs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.guide.GuideOneActivity;
import com.calsavex.children.activity.guide.GuideTwoActivity;
import com.calsavex.children.activity.my.TrainingActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.screens.SignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-practice guide and my training, through the real screens against the server stand-in */
@RunWith(RobolectricTestRunner.class)
public class PractiseJobsTest extends FromFreshStart {

    @Before
    public void signIn() {
        SignIn.updateCheck(false);
        SignIn.as("13800000001");
    }

    @After
    public void leaveGuide() {
        MApplication.isInGuideState = false;
    }

    /** the reference video the server keeps for a courseware, given by its full media address as the app downloads it,
     *  and not yet on the phone */
    private static void serverHasRefVideo(String coursewareId) {
        String url = AppDriver.server().getBaseUrl() + "files/ref" + coursewareId + ".mp4";
        new File(com.calsavex.funmily.util.FileUtils.getDownloadPath(url)).delete();
    }

    /** the exercise screen the activity started: its courseware and a reference video that is on the phone */
    private static Intent exerciseStarted(Activity from, String coursewareId) {
        BrowseSteps.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull(AppDriver.screen(from), i);
        assertEquals(ExerciseActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(coursewareId, i.getStringExtra("PARAM_COURSEWAREID"));
        assertTrue(i.getStringExtra("PARAM_VIDEO_PATH"), new File(i.getStringExtra("PARAM_VIDEO_PATH")).length() > 0);
        return i;
    }


    /** the guide tells the server it began, "start" opens step two, which fetches the guide courseware,
     *  downloads its reference video and opens the exercise on it */
    @Test
    public void guideDownloadsTheGuideCoursewareAndOpensTheExercise() {
        serverHasRefVideo("301");
        Activity one = AppDriver.launch(GuideOneActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuideOneActivity.class));
        assertTrue(BrowseSteps.waitFor(() -> AppDriver.server().calls.contains("courseWare/courseWareHandler/beginGuide")));
        SignIn.tap(one.findViewById(R.id.tv_start));
        assertTrue(one.isFinishing());
        Activity two = BrowseSteps.next(one);
        assertTrue(String.valueOf(two), two instanceof GuideTwoActivity);
        assertTrue(BrowseSteps.waitFor(() -> AppDriver.server().calls.contains("courseWare/courseWareHandler/getGuideCourseware")));

        SignIn.tap(two.findViewById(R.id.tv_start));
        Intent exercise = exerciseStarted(two, "301");
        assertTrue("the exercise runs in guide mode", MApplication.isInGuideState);
        assertEquals("小兔子跳跳", exercise.getStringExtra("PARAM_VIDEO_NAME"));
    }

    /** "my training" lists the courseware the student has practised (302, not the others) with her takes since her
     *  upload (2) of the count to reach, and 303, practised 3 times and never uploaded, offers its upload; "continue" first
     *  downloads its reference video, then opens the exercise on it */
    @Test
    public void myTrainingListsPractisedCoursewareAndContinuesIt() {
        serverHasRefVideo("302");
        for (int k = 0; k < 3; k++) {
            com.google.gson.JsonObject take = AppDriver.server().data.get("practices").get(0).getAsJsonObject().deepCopy();
            take.addProperty("targetId", "303");
            AppDriver.server().data.get("practices").add(take);
        }
        Activity a = AppDriver.launch(TrainingActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class));
        assertTrue(AppDriver.screen(a), BrowseSteps.shows(a, "采茶舞"));
        BrowseSteps.Row row = BrowseSteps.row(a, "采茶舞");
        assertNull(BrowseSteps.row(a, "小兔子跳跳"));
        assertEquals(a.getString(R.string.trained) + " 2/3 " + a.getString(R.string.ci), ((TextView) row.view.findViewById(R.id.tv_lx_count)).getText().toString());
        assertTrue(AppDriver.screen(a), BrowseSteps.shows(a, "小星星"));
        assertEquals(View.VISIBLE, BrowseSteps.row(a, "小星星").shown().findViewById(R.id.btn_wysc).getVisibility());

        View cont = row.shown().findViewById(R.id.btn_jxxl);
        assertEquals(View.VISIBLE, cont.getVisibility());
        SignIn.tap(cont);
        assertTrue(BrowseSteps.waitFor(() -> a.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(View.VISIBLE, cont.getVisibility());
        SignIn.tap(cont);
        exerciseStarted(a, "302");
    }

    /** leaving the list while "continue" fetches the reference video stops the download; back on the list,
     *  "continue" fetches it and the row offers "continue" again, also once she is back from the exercise and the list
     *  has loaded anew */
    @Test
    public void myTrainingOffersContinueAgainAfterTheDownload() {
        serverHasRefVideo("302");
        File ref = new File(com.calsavex.funmily.util.FileUtils.getDownloadPath(AppDriver.server().getBaseUrl() + "files/ref302.mp4"));
        Intent training = new Intent(RuntimeEnvironment.getApplication(), TrainingActivity.class);
        Activity left = AppDriver.launch(TrainingActivity.class, training);
        assertTrue(AppDriver.screen(left), BrowseSteps.shows(left, "采茶舞"));
        SignIn.tap(BrowseSteps.row(left, "采茶舞").shown().findViewById(R.id.btn_jxxl));
        left.onBackPressed();
        AppDriver.idle(300);
        assertFalse("the download went on after she left", ref.exists());

        org.robolectric.android.controller.ActivityController<TrainingActivity> c =
                org.robolectric.Robolectric.buildActivity(TrainingActivity.class, training).setup();
        Activity a = c.get();
        assertTrue(AppDriver.screen(a), BrowseSteps.shows(a, "采茶舞"));
        SignIn.tap(BrowseSteps.row(a, "采茶舞").shown().findViewById(R.id.btn_jxxl));
        assertTrue(BrowseSteps.waitFor(() -> a.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast())));
        SignIn.tap(BrowseSteps.row(a, "采茶舞").shown().findViewById(R.id.btn_jxxl));
        exerciseStarted(a, "302");
        c.pause().stop().restart().resume(); // back from the exercise: the list loads anew
        assertTrue(BrowseSteps.waitFor(() -> AppDriver.server().calls.stream()
                .filter("courseWare/courseWareHandler/getCoursewareExercisingList"::equals).count() == 3));
        AppDriver.idle(300);
        assertEquals(View.VISIBLE, BrowseSteps.row(a, "采茶舞").shown().findViewById(R.id.btn_jxxl).getVisibility());
    }
}
