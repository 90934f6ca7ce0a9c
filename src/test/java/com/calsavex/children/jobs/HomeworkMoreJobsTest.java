package com.calsavex.children.jobs;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.activity.ExerciseFinishActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.teacher.CheckHomeWorkNewActivity;
import com.calsavex.children.activity.teacher.ClassStudentWorkActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.activity.teacher.FinishCheckHomeWorkActivity;
import com.calsavex.children.activity.teacher.HomeWorkDetailActivity;
import com.calsavex.children.activity.teacher.HomeWorkUnFinishedActivity;
import com.calsavex.children.adapter.teacher.WorkDetailPagerAdapter;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.screens.SignIn;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher tracks and corrects homework, the student hands it in and takes it back */
@RunWith(RobolectricTestRunner.class)
public class HomeworkMoreJobsTest extends FromFreshStart {

    @Before
    public void fresh() {
        SignIn.updateCheck(false);
    }

    /** 小明's hand-in of homework 401, waiting to be corrected */
    static JsonObject handIn() {
        JsonObject w = new JsonObject();
        w.addProperty("uid", "502");
        w.addProperty("createdBy", "10001");
        w.addProperty("classworkId", "401");
        w.addProperty("classroomId", "201");
        w.addProperty("coursewareId", "301");
        w.addProperty("filePath", "502.mp4");
        w.addProperty("targetType", "1001");
        w.addProperty("status", "1");
        w.addProperty("isRecommend", "0");
        w.addProperty("comment", "");
        w.addProperty("deletedFlag", "0");
        w.addProperty("createdDate", 1735776000000L);
        server.data.get("works").add(w);
        return w;
    }

    private static JsonObject work(String uid) {
        for (JsonElement e : server.data.get("works")) if (uid.equals(e.getAsJsonObject().get("uid").getAsString())) return e.getAsJsonObject();
        return null;
    }

    private static AdapterView<?> page(Activity a, int i) {
        return (AdapterView<?>) ((WorkDetailPagerAdapter) ((ViewPager) a.findViewById(R.id.work_view_pager)).getAdapter()).getItem(i).getView();
    }

    /** the mark of a hand-in's row: corrected or not */
    static Bitmap status(View row) {
        return BrowseSteps.picture(((android.widget.ImageView) row.findViewById(R.id.iv_work_status)).getDrawable());
    }

    /** taps the tab above the hand-in pages (已交作业, 未批改, 已批改); the screen draws its frames until the page has slid in */
    private static void showPage(Activity a, int i) {
        SignIn.tap(((com.google.android.material.tabs.TabLayout) a.findViewById(android.R.id.tabs)).getTabAt(i).view);
        ViewPager pager = a.findViewById(R.id.work_view_pager);
        View screen = a.getWindow().getDecorView();
        android.graphics.Canvas frame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        assertTrue(BrowseSteps.waitFor(() -> {
            screen.draw(frame);
            return pager.getScrollX() == i * pager.getWidth();
        }));
    }


    /** class homework list -> the homework's detail (class, empty hand-in tabs) -> who has not handed in */
    @Test
    public void teacherTracksHomeworkOfHerClass() throws Exception {
        TSdkSession.login(server, "13800000002");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ClassStudentWorkActivity.class)
                .putExtra(ClassStudentWorkActivity.CLASS_ROOM_INFO, new ClassRoomModel(new JSONObject(server.data.get("classrooms").get(0).toString())));
        Activity list = AppDriver.launch(ClassStudentWorkActivity.class, i);
        assertTrue(AppDriver.screen(list), BrowseSteps.shows(list, "小兔子跳跳"));
        // no hand-in of the class's one student (the teacher is none) yet, nothing replied
        View card = BrowseSteps.row(list, "小兔子跳跳").shown();
        assertEquals("0/1 人已交作业", ((TextView) card.findViewById(R.id.tv_work_submit_status)).getText().toString());
        assertEquals(list.getString(R.string.not_my_responses), ((TextView) card.findViewById(R.id.tv_teacher_check_status)).getText().toString());
        BrowseSteps.row(list, "小兔子跳跳").click();

        Activity detail = BrowseSteps.next(list);
        assertEquals(HomeWorkDetailActivity.class, detail.getClass());
        assertEquals("401", detail.getIntent().getStringExtra(HomeWorkDetailActivity.CLASS_WORK_ID));
        assertTrue(AppDriver.screen(detail), BrowseSteps.waitFor(() -> "大一班".equals(((TextView) detail.findViewById(R.id.tv_class_name)).getText().toString())));
        BrowseSteps.waitFor(() -> server.calls.contains("classwork/classworkHandler/getExerciseByClasswork"));
        assertEquals(0, page(detail, 0).getAdapter().getCount() - ((android.widget.ListView) page(detail, 0)).getHeaderViewsCount() - ((android.widget.ListView) page(detail, 0)).getFooterViewsCount());

        SignIn.tap(detail.findViewById(R.id.tv_unfinished_student));
        Activity unfinished = BrowseSteps.next(detail);
        assertEquals(HomeWorkUnFinishedActivity.class, unfinished.getClass());
        assertTrue(AppDriver.screen(unfinished), BrowseSteps.shows(unfinished, "小明"));
        assertNull("the teacher is no student to chase", BrowseSteps.row(unfinished, "王老师"));
    }

    /** a hand-in under "not corrected" -> marked corrected, the last one: the homework is replied, and "next" has none;
     *  then in "corrected" recommended and given a comment */
    @Test
    public void teacherCorrectsRecommendsAndComments() {
        JsonObject w = handIn();
        TSdkSession.login(server, "13800000002");
        Activity detail = AppDriver.launch(HomeWorkDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeWorkDetailActivity.class).putExtra(HomeWorkDetailActivity.CLASS_WORK_ID, "401"));
        showPage(detail, 1);
        assertTrue(AppDriver.screen(detail), BrowseSteps.shows(detail, detail.getString(R.string.no_corrections) + "(1)"));
        assertTrue(BrowseSteps.waitFor(() -> BrowseSteps.row(page(detail, 1), "小明") != null));
        Bitmap notCorrected = status(BrowseSteps.row(page(detail, 1), "小明").shown());
        BrowseSteps.row(page(detail, 1), "小明").click();

        Activity check = BrowseSteps.next(detail);
        assertEquals(CheckHomeWorkNewActivity.class, check.getClass());
        SignIn.tap(check.findViewById(R.id.tv_check_homework));
        BrowseSteps.waitFor(() -> shadowOf(check).peekNextStartedActivity() != null);
        Activity checked = AppDriver.next(check);
        assertEquals(FinishCheckHomeWorkActivity.class, checked.getClass());
        assertEquals("2", w.get("status").getAsString());
        assertEquals("2", server.data.get("classworks").get(0).getAsJsonObject().get("status").getAsString());
        SignIn.tap(checked.findViewById(R.id.tv_check_next_homework));
        assertTrue(ShadowToast.getTextOfLatestToast(), BrowseSteps.waitFor(() -> checked.getString(R.string.lasted_work).equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(checked.isFinishing());

        showPage(detail, 2);
        ((HomeWorkDetailActivity) detail).onRefresh();
        assertTrue(BrowseSteps.waitFor(() -> BrowseSteps.row(page(detail, 2), "小明") != null));
        View row = BrowseSteps.row(page(detail, 2), "小明").shown();
        assertFalse("a corrected hand-in is marked apart", status(row).sameAs(notCorrected));
        SignIn.tap(row.findViewById(R.id.tv_recommand));
        BrowseSteps.waitFor(() -> "1".equals(w.get("isRecommend").getAsString()));
        assertEquals("1", w.get("isRecommend").getAsString());
        assertTrue(ShadowToast.getTextOfLatestToast(), BrowseSteps.waitFor(() -> "推荐成功".equals(ShadowToast.getTextOfLatestToast())));

        SignIn.tap(row.findViewById(R.id.tv_comment));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_input)).setText("动作很标准");
        SignIn.clickText(d.getWindow().getDecorView(), "确定");
        BrowseSteps.waitFor(() -> "动作很标准".equals(w.get("comment").getAsString()));
        assertEquals("动作很标准", w.get("comment").getAsString());
    }

    /** the student opens homework 401, hands in a recorded take, the page offers to take it back, and taking it back drops it */
    @Test
    public void studentHandsInAndTakesBackHomework() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0)); // the device plays the videos
        JsonObject replied = handIn(); // a hand-in so far (another child's), replied by the teacher
        replied.addProperty("createdBy", "10003");
        replied.addProperty("status", "2");
        server.data.get("classworks").get(0).getAsJsonObject().addProperty("status", "2");
        TSdkSession.login(server, "13800000001");
        Activity hw = AppDriver.launch(HomeworkDynamicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeworkDynamicActivity.class).putExtra(HomeworkDynamicActivity.PARAM_HOMEWORK_ID, "401"));
        assertTrue(AppDriver.screen(hw), BrowseSteps.shows(hw, "小兔子跳跳"));
        assertTrue(AppDriver.screen(hw), BrowseSteps.shows(hw, "大一班"));
        // "do homework" first downloads the courseware's reference video (by the address the server gives)
        SignIn.tap(hw.findViewById(R.id.btn_single));
        assertTrue(ShadowToast.getTextOfLatestToast(), BrowseSteps.waitFor(() -> hw.getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast())));
        // no takes of it yet: "do homework" is offered again and opens the recorder
        assertTrue(AppDriver.screen(hw), BrowseSteps.shows(hw, "0/3")); // 已练习 0/3
        SignIn.clickText(hw.getWindow().getDecorView(), hw.getString(R.string.i_want_homework));
        assertEquals(ExerciseActivity.class.getName(), shadowOf(hw).getNextStartedActivity().getComponent().getClassName());

        // the take the recorder left for this homework, uploaded on the finish screen
        VideoCopysModel take = ExerciseJobsTest.take("401", 1001);
        byte[] recorded = java.nio.file.Files.readAllBytes(new java.io.File(take.getVideoPath()).toPath());
        Intent up = new Intent(RuntimeEnvironment.getApplication(), ExerciseFinishActivity.class)
                .putExtra("PARAM_FROM_EXERCISE", true).putExtra("PARAM_MODEL", take).putExtra("PARAM_DELETE", false)
                .putExtra("PARAM_PRACTICED_TIME", 3).putExtra("PARAM_TARGET_PRACTICE_TIME", 3).putExtra("PARAM_LOCAL_VIDEO_PATH", "");
        Activity finish = AppDriver.launch(ExerciseFinishActivity.class, up);
        SignIn.tap(finish.findViewById(R.id.bt_upload));
        BrowseSteps.waitFor(() -> shadowOf(finish).peekNextStartedActivity() != null);
        JsonObject handed = null;
        for (JsonElement e : server.data.get("works")) if ("401".equals(e.getAsJsonObject().has("classworkId") ? e.getAsJsonObject().get("classworkId").getAsString() : "")) handed = e.getAsJsonObject();
        assertNotNull(server.calls.toString(), handed);
        assertEquals("10001", handed.get("createdBy").getAsString());
        assertEquals("1001", handed.get("targetType").getAsString());
        assertArrayEquals(recorded, ExerciseJobsTest.played(handed.get("uid").getAsString(), "1001"));
        assertEquals("a new hand-in waits for a reply", "1", server.data.get("classworks").get(0).getAsJsonObject().get("status").getAsString());

        TextView single = hw.findViewById(R.id.btn_single);
        assertTrue(BrowseSteps.waitFor(() -> "撤回作业".equals(single.getText().toString())));
        SignIn.tap(single);
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "撤回");
        String uid = handed.get("uid").getAsString();
        assertTrue(BrowseSteps.waitFor(() -> work(uid) == null));
        assertTrue(ShadowToast.getTextOfLatestToast(), BrowseSteps.waitFor(() -> "撤回成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("what is left is replied", "2", server.data.get("classworks").get(0).getAsJsonObject().get("status").getAsString());

        // a checked hand-in of her own: its menu offers 删除, not 撤回作业
        replied.addProperty("createdBy", "10001");
        replied.addProperty("playerId", "10001");
        Activity mine = AppDriver.launch(PersonDynamicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonDynamicActivity.class)
                .putExtra(PersonDynamicActivity.INTRA_ID, "502").putExtra(PersonDynamicActivity.PARAM_TYPE, "1001"));
        AppDriver.idleUntil(() -> mine.findViewById(R.id.iv_btn_menu).getVisibility() == View.VISIBLE, 5000);
        SignIn.tap(mine.findViewById(R.id.iv_btn_menu));
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.share_delete).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.share_cancel_homework).getVisibility());
    }
}
