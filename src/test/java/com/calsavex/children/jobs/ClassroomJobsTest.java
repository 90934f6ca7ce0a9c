package com.calsavex.children.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.ClassCreateSuccessActivity;
import com.calsavex.children.activity.CreateClassActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.activity.teacher.TeacherClassActivity;
import com.calsavex.children.activity.teacher.TeacherInputTextActivity;
import com.calsavex.children.activity.teacher.TransferAndDelClassActivity;
import com.calsavex.children.screens.SignIn;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Classroom: a student quits and joins a class from its detail screen; a teacher creates a class through the three stages */
@RunWith(RobolectricTestRunner.class)
public class ClassroomJobsTest extends WithServer {

    @Before
    public void reset() {
        SignIn.updateCheck(false);
    }

    private static JsonArray members(String classroomId) {
        for (JsonElement e : AppDriver.server().data.get("classrooms")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("uid").getAsString().equals(classroomId)) return o.getAsJsonArray("members");
        }
        return null;
    }

    /** the class names in the teacher's list (TeacherFragment's ClassListAdapter) */
    private static String listed(Activity list) {
        android.widget.Adapter ad = ((android.widget.ListView) list.findViewById(R.id.lv)).getAdapter();
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) {
            if (ad.getItem(i) instanceof com.calsavex.children.model.ClassRoomModel) names.add(((com.calsavex.children.model.ClassRoomModel) ad.getItem(i)).className);
        }
        return names.toString();
    }

    private static ClassDetailActivity openDetail() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("classRoomId", "201");
        ClassDetailActivity a = AppDriver.launch(ClassDetailActivity.class, i);
        AppDriver.idleUntil(() -> ((GridView) a.findViewById(R.id.gv_members)).getAdapter().getCount() > 0, 5000);
        return a;
    }

    @Test
    public void studentQuitsThenJoinsClassroom() {
        SignIn.as("13800000001");
        ClassDetailActivity a = openDetail();
        assertEquals(2, ((GridView) a.findViewById(R.id.gv_members)).getAdapter().getCount());
        assertFalse(a.findViewById(R.id.btn_join).isShown());

        // "…" -> the student's menu offers quit, not join
        SignIn.tap(a.findViewById(R.id.btn_title_right));
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.findViewById(R.id.tv_quit_class).isShown());
        assertFalse(menu.findViewById(R.id.tv_join_class).isShown());
        SignIn.tap(menu.findViewById(R.id.tv_quit_class));
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        AppDriver.idleUntil(a::isFinishing, 5000);
        assertTrue(a.isFinishing());
        assertFalse(members("201").toString().contains("10001"));

        // not a member any more: the detail offers joining, and joining lists the student again
        ClassDetailActivity b = openDetail();
        assertEquals(1, ((GridView) b.findViewById(R.id.gv_members)).getAdapter().getCount());
        assertTrue(b.findViewById(R.id.btn_join).isShown());
        SignIn.tap(b.findViewById(R.id.btn_join));
        AppDriver.idleUntil(() -> ((GridView) b.findViewById(R.id.gv_members)).getAdapter().getCount() == 2, 5000);
        assertTrue(members("201").toString().contains("10001"));
        assertEquals(2, ((GridView) b.findViewById(R.id.gv_members)).getAdapter().getCount());
        assertFalse(b.findViewById(R.id.btn_join).isShown());
    }

    @Test
    public void teacherCreatesClassroomThroughStagesAndSeesItInList() throws Exception {
        SignIn.as("13800000002");
        Activity list = AppDriver.launch(TeacherClassActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherClassActivity.class));
        assertTrue(SignIn.until(() -> listed(list).equals("[大一班]"), 5000));

        SignIn.tap(list.findViewById(R.id.tv_select));
        CreateClassActivity create = (CreateClassActivity) AppDriver.next(list);
        assertNotNull(create);
        assertFalse(create.findViewById(R.id.bt_next).isEnabled());
        // stage 1: teacher's name and her own cover, picked from the album and uploaded
        ((EditText) create.findViewById(R.id.et_teacher)).setText("王老师");
        ClassroomMoreJobsTest.waitUpload();
        SignIn.tap(create.findViewById(R.id.rl_cover));
        ClassroomMoreJobsTest.pickPhoto(create);
        assertTrue(SignIn.until(() -> !AppDriver.server().files.isEmpty() && !ShadowDialog.getLatestDialog().isShowing(), 5000)); // the upload's progress
        SignIn.tap(create.findViewById(R.id.bt_next));
        AppDriver.idle(100);
        // stage 2: the school, typed in TeacherInputTextActivity
        SignIn.tap(create.findViewById(R.id.tv_school));
        Intent ask = shadowOf(create).peekNextStartedActivity();
        TeacherInputTextActivity input = (TeacherInputTextActivity) AppDriver.next(create);
        ((EditText) input.findViewById(android.R.id.edit)).setText("阳光幼儿园");
        SignIn.tap(input.findViewById(R.id.btn_title_right));
        assertTrue(input.isFinishing());
        shadowOf(create).receiveResult(ask, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        assertTrue(create.findViewById(R.id.bt_next).isEnabled());
        SignIn.tap(create.findViewById(R.id.bt_next));
        AppDriver.idle(100);
        // stage 3: class name and type (from the server's types), then create
        ((EditText) create.findViewById(R.id.et_class_name)).setText("大二班");
        assertFalse(create.findViewById(R.id.bt_next).isEnabled());
        SignIn.tap(create.findViewById(R.id.tv_class_type));
        AppDriver.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.bt_confirm));
        assertTrue(create.findViewById(R.id.bt_next).isEnabled());
        SignIn.tap(create.findViewById(R.id.bt_next));
        AppDriver.idleUntil(create::isFinishing, 5000);
        Intent success = shadowOf(create).getNextStartedActivity();
        assertEquals(ClassCreateSuccessActivity.class.getName(), success.getComponent().getClassName());

        JsonObject made = AppDriver.server().data.get("classrooms").get(1).getAsJsonObject();
        assertEquals("大二班", made.get("className").getAsString());
        assertEquals("阳光幼儿园", made.get("schoolName").getAsString());
        assertEquals("王老师", made.get("masterName").getAsString());
        assertEquals("小学", made.get("typeName").getAsString());
        assertEquals(made.get("uid").getAsString(), success.getStringExtra("uid"));
        // the list hears of the change and shows the new class
        assertTrue(listed(list), SignIn.until(() -> listed(list).equals("[大二班, 大一班]"), 5000));
        // her cover is drawn on the class card and on the class detail
        ImageView card = BrowseSteps.row(list, "大二班").shown().findViewById(R.id.iv_class_icon);
        assertTrue(SignIn.until(() -> card.getDrawable() != null, 5000));
        Bitmap placeholder = BrowseSteps.picture(list.getDrawable(R.drawable.children_default));
        ClassDetailActivity detail = AppDriver.launch(ClassDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ClassDetailActivity.class).putExtra("classRoomId", made.get("uid").getAsString()));
        ImageView cover = detail.findViewById(R.id.iv_cover);
        assertTrue(SignIn.until(() -> !BrowseSteps.picture(cover.getDrawable()).sameAs(placeholder), 5000));
    }

    /**
     * The head teacher hands the class over to another teacher of it; the class then names its new head teacher.
     * Two members ticked in 删除成员 both leave the class. With two rows of teachers the screen still scrolls to every member and to the cell that removes members.
     */
    @Test
    public void teacherTransfersClassAndItNamesTheNewHeadTeacher() {
        for (int k = 4; k <= 9; k++) {
            JsonObject t = AppDriver.server().data.get("users").get(1).getAsJsonObject().deepCopy();
            t.addProperty("playerId", "1000" + k);
            t.addProperty("uid", "1000" + k);
            t.addProperty("peNickName", k == 4 ? "李老师" : "老师" + k);
            t.addProperty("nickName", k == 4 ? "李老师" : "老师" + k);
            AppDriver.server().data.get("users").add(t);
            members("201").add("1000" + k);
        }
        SignIn.as("13800000002");
        ClassDetailActivity a = openDetail();
        assertEquals("幼儿园", ((android.widget.TextView) a.findViewById(R.id.tv_class_type)).getText().toString());
        assertEquals("王老师", ((android.widget.TextView) a.findViewById(R.id.tv_master_name)).getText().toString());
        // the screen scrolls to the last member, whole, and to 删除 after it
        GridView grid = a.findViewById(R.id.gv_members);
        SignIn.tapRow(grid, grid.getCount() - 2);
        View last = grid.getChildAt(grid.getCount() - 2 - grid.getFirstVisiblePosition());
        Rect seen = new Rect();
        boolean shown = last.getGlobalVisibleRect(seen);
        assertTrue("the last member shows " + seen + " of " + last.getHeight() + " px", shown && seen.height() == last.getHeight());
        SignIn.tapRow(grid, grid.getCount() - 1);
        assertEquals("删除 is as high as a head", last.findViewById(R.id.iv_round_head).getHeight(), grid.getChildAt(grid.getCount() - 1 - grid.getFirstVisiblePosition()).getHeight());
        assertEquals(TransferAndDelClassActivity.Type.Del, shadowOf(a).peekNextStartedActivity().getSerializableExtra("type"));
        // 删除成员: two members ticked go at once
        Activity del = AppDriver.next(a);
        assertTrue(SignIn.until(() -> BrowseSteps.row(del, "老师8") != null && BrowseSteps.row(del, "老师9") != null, 5000));
        for (String name : new String[]{"老师8", "老师9"}) SignIn.tap(BrowseSteps.row(del, name).shown().findViewById(R.id.iv_selected));
        SignIn.tap(del.findViewById(R.id.btn_title_right));
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(members("201").toString(), SignIn.until(() -> !members("201").toString().contains("10008") && !members("201").toString().contains("10009"), 5000));
        AppDriver.idle(500); // back from there: the screen opens the same screen again only after 0.5 s

        SignIn.tap(a.findViewById(R.id.btn_title_right));
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_transfer_class));
        Activity transfer = AppDriver.next(a);
        assertTrue(SignIn.until(() -> BrowseSteps.row(transfer, "李老师") != null, 5000));
        BrowseSteps.Row row = BrowseSteps.row(transfer, "李老师");
        ImageView pick = row.list.getChildAt(row.position - row.list.getFirstVisiblePosition()).findViewById(R.id.iv_selected);
        Bitmap unticked = BrowseSteps.picture(pick.getDrawable());
        SignIn.tap(pick);
        assertFalse("the picked teacher shows ticked", BrowseSteps.picture(pick.getDrawable()).sameAs(unticked));
        SignIn.tap(transfer.findViewById(R.id.btn_title_right));
        assertTrue(SignIn.until(transfer::isFinishing, 5000));

        ClassDetailActivity b = openDetail();
        assertEquals("李老师", ((android.widget.TextView) b.findViewById(R.id.tv_master_name)).getText().toString());
    }
}
