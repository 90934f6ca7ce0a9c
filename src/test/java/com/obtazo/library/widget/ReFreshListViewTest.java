package com.obtazo.library.widget;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.courseware.CWListActivity;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** the courseware list screen: its GetCoursewareListTask fills the ReFreshListView, loads the next page at the bottom, reloads on pull */
@RunWith(RobolectricTestRunner.class)
public class ReFreshListViewTest extends WithServer {

    @Before
    public void seed() {
        // 25 coursewares in category 21: a page of 20 and one of 5
        JsonArray cws = server.data.get("coursewares");
        JsonObject first = cws.get(0).getAsJsonObject();
        for (int i = 1; i < 25; i++) {
            JsonObject cw = first.deepCopy();
            cw.addProperty("uid", "9" + i);
            cw.addProperty("coursewareId", "9" + i);
            cw.addProperty("name", "课件" + i);
            cws.add(cw);
        }
    }

    @Test
    public void pageLoadMoreAndPullToRefresh() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CWListActivity.class)
                .putExtra(CWListActivity.INTENT_EXTRA_TITLE, "律动").putExtra(CWListActivity.INTENT_EXTRA_UID, "21")
                .putExtra(CWListActivity.INTENT_EXTRA_PARENT_ID, "11").putExtra(CWListActivity.INTENT_EXTRA_TYPE, CWListActivity.LIST_TYPE_TRAINING);
        CWListActivity a = AppDriver.launch(CWListActivity.class, i);
        ReFreshListView list = a.findViewById(R.id.listView);
        AppDriver.idleUntil(() -> list.getAbsAdapter().getSize() == 20, 5000);
        assertEquals(20, list.getAbsAdapter().getSize());

        // scrolled to the bottom: the next page is appended
        for (int k = 0; k < 100 && list.getLastVisiblePosition() < list.getCount() - 1; k++) list.scrollListBy(list.getHeight() / 2);
        AppDriver.idleUntil(() -> list.getAbsAdapter().getSize() == 25, 5000);
        assertEquals(25, list.getAbsAdapter().getSize());

        // a new courseware on the server; pulled down from the top: the first page is loaded anew
        JsonObject cw = AppDriver.server().data.get("coursewares").get(0).getAsJsonObject().deepCopy();
        cw.addProperty("uid", "999");
        cw.addProperty("name", "新课件");
        AppDriver.server().data.get("coursewares").set(0, cw);
        list.setSelection(0);
        AppDriver.idle(100);
        pull(list, 600);
        AppDriver.idleUntil(() -> "新课件".equals(first(list)), 5000);
        assertEquals("新课件", first(list));
        assertEquals(20, list.getAbsAdapter().getSize());
    }

    private static String first(ReFreshListView list) {
        return ((CourseWareModel) list.getAbsAdapter().getItem(0)).name;
    }

    private static void pull(ReFreshListView list, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f, y = 50;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int k = 1; k <= 20; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, x, y + dy * k / 20f, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
