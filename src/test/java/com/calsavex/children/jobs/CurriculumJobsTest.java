package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.curriculum.CurriculumDetailActivity;
import com.calsavex.children.common.Constants;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Curricula, from the home page's curriculum tab to a curriculum's page, and starting it on the box */
@RunWith(RobolectricTestRunner.class)
public class CurriculumJobsTest extends FromFreshStart {

    /** Without a box: curriculum tab -> a curriculum's page (info, units); "start" sends to the box shop, nothing started */
    @Test
    public void listOpensDetailAndStartWithoutBoxOffersTheBox() {
        Activity main = BrowseSteps.signIn("13800000001");
        SignIn.tap(((TabLayout) main.findViewById(android.R.id.tabs)).getTabAt(1).view);
        AppDriver.idle(1000);
        AppDriver.png(main, "curriculum-tab"); // Robolectric draws no frames itself: one drawn frame ends the pager's scroll to the tab's page
        dragUp(main.findViewById(R.id.scroll_layout)); // the home's header scrolls away, the curriculum list comes into sight
        assertTrue(AppDriver.screen(main), BrowseSteps.shows(main, "宝宝律动21天"));
        BrowseSteps.row(main, "宝宝律动21天").click();

        Activity detail = BrowseSteps.next(main);
        assertEquals(CurriculumDetailActivity.class, detail.getClass());
        assertTrue(AppDriver.screen(detail), BrowseSteps.shows(detail, "节奏感"));
        assertTrue(AppDriver.screen(detail), BrowseSteps.shows(detail, "第一周"));

        BrowseSteps.waitFor(() -> Constants.SHARE_BOX_BUY.endsWith("shareBoxBuy"));
        SignIn.tap(detail.findViewById(R.id.tv_start_curriculum));
        Intent shop = shadowOf(detail).getNextStartedActivity();
        assertEquals(AbsWebActivity.class.getName(), shop.getComponent().getClassName());
        assertTrue(shop.getStringExtra("url"), shop.getStringExtra("url").endsWith("page/shareBoxBuy"));
        assertFalse(AppDriver.server().calls.contains("curriculumHandler/startCurriculum"));
    }

    /** a finger dragging the view's content up */
    private static void dragUp(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 300, 0));
        for (int y = 280; y >= 20; y -= 20) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - y, MotionEvent.ACTION_MOVE, 160, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 160, 20, 0));
        AppDriver.idle(500);
    }

    /** With a box signed in: "start" adds the curriculum to the user's own and shows the countdown to the box */
    @Test
    public void startWithBoxAddsItToMine() {
        Activity main = BrowseSteps.signIn("13800000001");
        JsonObject box = new JsonObject();
        box.addProperty("playerId", "10001");
        AppDriver.server().data.get("qrcodes").add(box);
        Intent i = new Intent(main, CurriculumDetailActivity.class);
        i.putExtra(CurriculumDetailActivity.CURRICULUM_ID, "601");
        Activity detail = AppDriver.launch(CurriculumDetailActivity.class, i);
        assertTrue(AppDriver.screen(detail), BrowseSteps.shows(detail, "节奏感"));

        SignIn.tap(detail.findViewById(R.id.tv_start_curriculum));
        JsonArray mine = AppDriver.server().data.get("myCurriculums");
        BrowseSteps.waitFor(() -> mine.size() > 0);
        assertEquals("601", mine.get(0).getAsJsonObject().get("curriculumId").getAsString());
        assertEquals("10001", mine.get(0).getAsJsonObject().get("playerId").getAsString());
        BrowseSteps.waitFor(() -> detail.findViewById(R.id.rl_hint).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rl_hint).getVisibility());
    }
}
