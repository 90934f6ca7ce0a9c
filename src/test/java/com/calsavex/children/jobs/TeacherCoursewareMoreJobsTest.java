package com.calsavex.children.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.activity.teacher.TeacherMyCoursewareActivity;
import com.calsavex.children.activity.teacher.TeacherUploadCoursewareActivity;
import com.calsavex.children.adapter.my.CurrentTrainAdapter;
import com.calsavex.children.screens.SignIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The teacher's own courseware: list, filter by category, share with a user by ID, edit */
@RunWith(RobolectricTestRunner.class)
public class TeacherCoursewareMoreJobsTest extends FromFreshStart {

    @Before
    public void fresh() {
        SignIn.updateCheck(false);
    }

    @Test
    public void teacherFiltersSharesAndEditsHerCourseware() {
        JsonObject star = server.data.get("coursewares").get(2).getAsJsonObject();
        server.data.get("coursewares").get(0).getAsJsonObject().addProperty("createdBy", "10002");
        star.addProperty("createdBy", "10002");
        TSdkSession.login(server, "13800000002");
        Activity my = AppDriver.launch(TeacherMyCoursewareActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherMyCoursewareActivity.class));
        ListView list = my.findViewById(R.id.lv_refresh);
        assertTrue(BrowseSteps.names(list), BrowseSteps.waitFor(() -> BrowseSteps.names(list).equals("小星星;小兔子跳跳;")));

        // "filter": the first category 儿歌 only
        SignIn.tap(my.findViewById(R.id.btn_title_right));
        View filter = my.findViewById(R.id.courseware_view);
        assertEquals(View.VISIBLE, filter.getVisibility());
        assertTrue(BrowseSteps.waitFor(() -> { try { SignIn.clickText(filter, "儿歌"); return true; } catch (AssertionError e) { return false; } }));
        SignIn.tap(filter.findViewById(R.id.tv_ok));
        assertTrue(BrowseSteps.names(list), BrowseSteps.waitFor(() -> BrowseSteps.names(list).equals("小星星;")));

        // a row's menu: "share" to the student's magic ID
        ListAdapter a = list.getAdapter();
        CurrentTrainAdapter cw = (CurrentTrainAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
        View menu = cw.getView(0, null, list).findViewById(R.id.iv_menu);
        cw.onMemuDialogItemSelected(menu, "分享课件", 0, 3, 3);
        Dialog share = ShadowDialog.getLatestDialog();
        // a 童趣号 that no user has is refused
        ((EditText) share.findViewById(R.id.et_input)).setText("999999");
        SignIn.clickText(share.getWindow().getDecorView(), "分享给TA");
        assertTrue(ShadowToast.getTextOfLatestToast(), BrowseSteps.waitFor(() -> "没有这个童趣号".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(star.has("sharedTo"));
        ((EditText) share.findViewById(R.id.et_input)).setText("800001");
        SignIn.clickText(share.getWindow().getDecorView(), "分享给TA");
        assertTrue(BrowseSteps.waitFor(() -> star.has("sharedTo") && star.get("sharedTo").toString().contains("800001")));

        // "edit": renamed and saved
        cw.onMemuDialogItemSelected(menu, "编辑课件", 0, 1, 1);
        Activity edit = BrowseSteps.next(my);
        assertEquals(TeacherUploadCoursewareActivity.class, edit.getClass());
        SignIn.tap(edit.findViewById(R.id.rl_courseware_name));
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "小星星新版").putExtra("isChange", true));
        SignIn.tap(edit.findViewById(R.id.btn_title_right));
        assertTrue(BrowseSteps.waitFor(edit::isFinishing));
        assertEquals("小星星新版", star.get("name").getAsString());
    }
}
