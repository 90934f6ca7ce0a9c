package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.courseware.CWTypeListActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Courseware, from the home page's courseware tab through a learning type's categories to a courseware */
@RunWith(RobolectricTestRunner.class)
public class CoursewareJobsTest extends FromFreshStart {

    /** home courseware tab -> a learning type's "more" -> its categories -> a courseware's page; like it (not liked yet) */
    @Test
    public void browseByTypeAndCategoryOpensCourseware() {
        for (JsonElement c : AppDriver.server().data.get("coursewares")) c.getAsJsonObject().addProperty("isSent", 0);
        Activity main = BrowseSteps.signIn("13800000001");
        assertTrue(AppDriver.screen(main), BrowseSteps.shows(main, "潜能开发"));
        SignIn.tap(BrowseSteps.row(main, "潜能开发").shown().findViewById(R.id.tv_label_count));

        Activity types = BrowseSteps.next(main);
        assertEquals(CWTypeListActivity.class, types.getClass());
        assertTrue(AppDriver.screen(types), BrowseSteps.shows(types, "律动"));
        SignIn.tap(BrowseSteps.row(types, "律动").shown().findViewById(R.id.iv_top));

        Activity cw = BrowseSteps.next(types);
        assertEquals(CoursewareDynamicActivity.class, cw.getClass());
        assertTrue(AppDriver.screen(cw), BrowseSteps.shows(cw, "小兔子跳跳(律动)"));
        assertTrue(AppDriver.server().calls.contains("courseWare/courseWareHandler/getCourseware"));

        // a like ("棒棒哒", none yet) is sent and counted
        SignIn.tap(cw.findViewById(R.id.tv_bbd_count));
        TextView like = cw.findViewById(R.id.tv_bbd_count);
        assertTrue(BrowseSteps.waitFor(() -> like.getText().toString().equals("1")));
        assertTrue(AppDriver.server().calls.contains("status/statusHandler/sendCommodity"));
    }

}
