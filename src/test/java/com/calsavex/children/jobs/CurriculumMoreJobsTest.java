package com.calsavex.children.jobs;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.activity.curriculum.CurriculumDynamicDetailActivity;
import com.calsavex.children.activity.curriculum.CurriculumHomeActivity;
import com.calsavex.children.activity.curriculum.MyCurriculumListActiviy;
import com.calsavex.children.screens.SignIn;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My curricula and practice history; the curriculum home with recommended curricula and learning dynamics */
@RunWith(RobolectricTestRunner.class)
public class CurriculumMoreJobsTest extends FromFreshStart {

    @Before
    public void fresh() {
        SignIn.updateCheck(false);
    }

    private static JsonObject add(String coll, String... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.addProperty(kv[i], kv[i + 1]);
        server.data.get(coll).add(o);
        return o;
    }

    /** the added curriculum is listed and the history tab counts the practice; a long press deletes the curriculum */
    @Test
    public void myCurriculaListsAndDeletes() {
        add("myCurriculums", "uid", "661", "playerId", "10001", "curriculumId", "601");
        add("myCurriculums", "uid", "662", "playerId", "10001", "curriculumId", "601"); // started twice
        add("works", "uid", "511", "createdBy", "10001", "curriculumId", "601", "targetType", "1007", "status", "1", "filePath", "511.mp4", "createdDate", "1735776000000");
        TSdkSession.login(server, "13800000001");
        Activity my = AppDriver.launch(MyCurriculumListActiviy.class, new Intent(RuntimeEnvironment.getApplication(), MyCurriculumListActiviy.class));
        assertTrue(AppDriver.screen(my), BrowseSteps.shows(my, "宝宝律动21天"));
        TabLayout tabs = my.findViewById(android.R.id.tabs);
        assertTrue(String.valueOf(tabs.getTabAt(1).getText()), BrowseSteps.waitFor(() -> String.valueOf(tabs.getTabAt(1).getText()).endsWith("(1)")));

        BrowseSteps.Row row = BrowseSteps.row(my, "宝宝律动21天");
        AdapterView.OnItemLongClickListener l = row.list.getOnItemLongClickListener();
        l.onItemLongClick(row.list, row.view, row.position, row.list.getItemIdAtPosition(row.position));
        SignIn.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除");
        assertTrue(BrowseSteps.waitFor(() -> server.data.get("myCurriculums").size() == 0));
        assertTrue(BrowseSteps.waitFor(() -> BrowseSteps.row(my, "宝宝律动21天") == null));
    }

    /** home shows the recommended curriculum and a learner's dynamic; the dynamic's page shows it and takes a comment */
    @Test
    public void homeShowsRecommendedAndDynamicsWithComments() {
        JsonObject dyn = add("curriculumDynamics", "uid", "671", "curriculumId", "601", "curriculumName", "宝宝律动21天", "playerId", "10001",
                "peNickName", "小明", "exercisedDays", "3", "exercisedTimes", "5", "description", "坚持三天", "createdDate", "1735776000000", "gender", "1");
        TSdkSession.login(server, "13800000001");
        Activity home = AppDriver.launch(CurriculumHomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), CurriculumHomeActivity.class));
        RecyclerView recommended = home.findViewById(R.id.recycler_top_recommand);
        assertTrue(BrowseSteps.waitFor(() -> recommended.getAdapter().getItemCount() == 1));
        assertTrue(AppDriver.screen(home), BrowseSteps.shows(home, "坚持三天"));
        BrowseSteps.row(home, "坚持三天").click();

        Activity detail = BrowseSteps.next(home);
        assertEquals(CurriculumDynamicDetailActivity.class, detail.getClass());
        assertEquals("671", detail.getIntent().getStringExtra(CurriculumDynamicDetailActivity.DYNAMIC_ID));
        assertTrue(AppDriver.screen(detail), BrowseSteps.shows(detail, "坚持三天"));
        assertTrue(AppDriver.screen(detail), BrowseSteps.shows(detail, "宝宝律动21天"));

        ((CurriculumDynamicDetailActivity) detail).onSubmit("加油");
        assertTrue(BrowseSteps.waitFor(() -> server.data.get("comments").size() == 2));
        JsonObject c = server.data.get("comments").get(1).getAsJsonObject();
        assertEquals("671", c.get("commentRefId").getAsString());
        assertEquals("2", c.get("commentType").getAsString());
        assertTrue(AppDriver.screen(detail), BrowseSteps.shows(detail, "加油"));
    }
}
