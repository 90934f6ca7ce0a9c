package com.calsavex.children.jobs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.DateTimeChoiceDialogActivity;
import com.calsavex.children.activity.my.MyHomeWorkActivity;
import com.calsavex.children.activity.teacher.CreateStudentWorkActivity;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.tabs.TabLayout;

import com.calsavex.children.adapter.my.HomeWFragmentAdapter;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.classwork.ClassWorkModel;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.screens.SignIn;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Homework: the teacher assigns a courseware to a class, the student finds it in the to-do list and her corrected hand-in marked */
@RunWith(RobolectricTestRunner.class)
public class HomeworkJobsTest extends WithServer {

    @Before
    public void reset() {
        SignIn.updateCheck(false);
    }

    private static JSONObject seed(String coll, int i) throws Exception {
        return new JSONObject(AppDriver.server().data.get(coll).get(i).toString());
    }

    @Test
    public void teacherAssignsAndStudentSeesItToDo() throws Exception {
        SignIn.as("13800000002");
        // with no class handed over (as from a courseware's page), the class chooser shows when the teacher created each class
        Activity pick = AppDriver.launch(CreateStudentWorkActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreateStudentWorkActivity.class));
        SignIn.tap(pick.findViewById(R.id.rl_class));
        Activity choose = BrowseSteps.next(pick);
        assertTrue(AppDriver.screen(choose), BrowseSteps.shows(choose, "创建时间:" + new java.text.SimpleDateFormat("yyyy年MM月dd日").format(new java.util.Date(1735689600000L))));
        choose.finish();
        // as the class list's "assign" and the courseware page hand them over
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CreateStudentWorkActivity.class)
                .putExtra("class_room_info", new ClassRoomModel(seed("classrooms", 0)))
                .putExtra(CreateStudentWorkActivity.COURSEWARE_MODE, new CourseWareModel(seed("coursewares", 2)));
        CreateStudentWorkActivity a = AppDriver.launch(CreateStudentWorkActivity.class, i);

        // no deadline yet: refused before anything is sent
        SignIn.tap(a.findViewById(R.id.btn_publish));
        assertEquals("截止时间须晚于发布时间", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertEquals(1, AppDriver.server().data.get("classworks").size());

        SignIn.tap(a.findViewById(R.id.rl_end_time));
        Intent ask = shadowOf(a).peekNextStartedActivity();
        assertEquals(DateTimeChoiceDialogActivity.class.getName(), ask.getComponent().getClassName());
        shadowOf(a).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("time", System.currentTimeMillis() + 86400000L));
        SignIn.tap(a.findViewById(R.id.btn_publish));
        AppDriver.idleUntil(a::isFinishing, 5000);
        assertTrue(a.isFinishing());
        JsonObject work = AppDriver.server().data.get("classworks").get(1).getAsJsonObject();
        assertEquals("201", work.get("classroomId").getAsString());
        assertEquals("303", work.get("coursewareId").getAsString());
        assertEquals("published, not replied", "1", work.get("status").getAsString());

        SignIn.as("13800000001");
        Activity todo = AppDriver.launch(MyHomeWorkActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyHomeWorkActivity.class));
        // the to-do page (HomeWUnDoFragment) lists the new homework beside the seeded one
        android.widget.Adapter list = ((android.widget.ListView) ((HomeWFragmentAdapter) ((ViewPager) todo.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getView()).getAdapter();
        assertTrue(SignIn.until(() -> todo(list).contains("小星星"), 5000));
        assertEquals("[小星星, 小兔子跳跳]", todo(list));

        // two hand-ins later, one corrected: 已完成 lists them, the corrected one marked apart from the other
        JsonObject corrected = HomeworkMoreJobsTest.handIn().deepCopy();
        corrected.addProperty("uid", "503");
        corrected.addProperty("status", "2");
        AppDriver.server().data.get("works").add(corrected);
        Activity again = AppDriver.launch(MyHomeWorkActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyHomeWorkActivity.class));
        SignIn.tap(((TabLayout) again.findViewById(android.R.id.tabs)).getTabAt(1).view);
        ListView done = (ListView) ((HomeWFragmentAdapter) ((ViewPager) again.findViewById(R.id.viewPager)).getAdapter()).getItem(1).getView();
        assertTrue(SignIn.until(() -> mark(done, "1") != null && mark(done, "2") != null, 5000));
        assertFalse(mark(done, "2").sameAs(mark(done, "1")));
    }

    /** the mark the row of the hand-in with that status shows (2: corrected) */
    private static Bitmap mark(ListView list, String status) {
        for (int i = 0; i < list.getCount(); i++) {
            Object o = list.getItemAtPosition(i);
            if (o instanceof ClassWorkModel && status.equals(((ClassWorkModel) o).classworkExerciseStatus)) {
                View row = SignIn.rowOnScreen(list, i);
                return row == null ? null : HomeworkMoreJobsTest.status(row);
            }
        }
        return null;
    }

    private static String todo(android.widget.Adapter list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) instanceof ClassWorkModel) names.add(((ClassWorkModel) list.getItem(i)).classworkName);
        }
        return names.toString();
    }
}
