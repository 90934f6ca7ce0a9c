package com.calsavex.children.abs;

import com.calsavex.children.TSdkSession;
import com.calsavex.children.WithServer;
import com.calsavex.children.adapter.my.CurrentTrainAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.GetClassRoomListTask;
import com.calsavex.children.task.courseware.GetCoursewareListByTypeTask;
import com.google.gson.JsonObject;
import com.obtazo.library.abs.AbsTask;
import com.obtazo.library.abs.Got;
import com.obtazo.library.widget.ReFreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calsavex.children.AppDriver.idleUntil;
import static com.calsavex.children.AppDriver.server;
import static org.junit.Assert.assertEquals;

/** list tasks: paging into a real list view, and the replay of the last good reply */
@RunWith(RobolectricTestRunner.class)
public class ListTaskTest extends WithServer {

    @Before
    public void reset() {
        Constants.setUser(null);
    }

    private static void await(AbsTask<?> task) {
        idleUntil(() -> !task.isSending, 10000);
    }

    private static List<String> ids(ReFreshListView view) {
        List<String> ids = new ArrayList<>();
        for (Object o : view.getAbsAdapter().getList()) ids.add(((CourseWareModel) o).uid);
        return ids;
    }

    @Test
    public void pagesWithStartAndCountLoadMoreAppendsRefreshStartsOver() {
        TSdkSession.user("13800000001");
        ReFreshListView view = new ReFreshListView(RuntimeEnvironment.getApplication());
        view.setAdapter(new CurrentTrainAdapter(CurrentTrainAdapter.Type.selectCourseware));
        GetCoursewareListByTypeTask.GetCoursewareListByTypeRequest request =
                new GetCoursewareListByTypeTask.GetCoursewareListByTypeRequest(null, null, null);
        request.count = 2;
        Got<ArrayList<CourseWareModel>> got = new Got<>();
        GetCoursewareListByTypeTask task = new GetCoursewareListByTypeTask(view, request, got);

        task.start();
        await(task);
        assertEquals(Arrays.asList("301", "302"), ids(view));
        // the list view asks for more when scrolled to the end: start = what it holds, start(true)
        task.onLoadMore(view);
        await(task);
        assertEquals(2, request.start);
        assertEquals(Arrays.asList("301", "302", "303"), ids(view));
        // pulled down: from the start again, the list replaced
        task.onHeaderRefresh(view);
        await(task);
        assertEquals(0, request.start);
        assertEquals(Arrays.asList("301", "302"), ids(view));
        assertEquals(Arrays.asList("complete", "complete"), got.calls);
    }

    private static List<String> names(Got<ArrayList<ClassRoomModel>> got) {
        List<String> names = new ArrayList<>();
        for (ArrayList<ClassRoomModel> list : got.results) names.add(list.isEmpty() ? "-" : list.get(0).className);
        return names;
    }

    private static Got<ArrayList<ClassRoomModel>> rooms(String playerId) {
        Got<ArrayList<ClassRoomModel>> got = new Got<>();
        GetClassRoomListTask task = new GetClassRoomListTask(RuntimeEnvironment.getApplication(),
                new GetClassRoomListTask.GetClassRoomRequest(playerId), got);
        task.start();
        await(task);
        return got;
    }

    @Test
    public void needLastReplaysTheLastGoodReplyOfTheSameTagFirst() {
        JsonObject room = server().data.get("classrooms").get(0).getAsJsonObject();
        TSdkSession.user("13800000001");
        assertEquals(Arrays.asList("大一班"), names(rooms("10001")));
        room.addProperty("className", "大二班");
        assertEquals(Arrays.asList("大一班", "大二班"), names(rooms("10001")));
        // another user's tag has nothing kept yet
        room.addProperty("className", "大三班");
        TSdkSession.user("13800000002");
        assertEquals(Arrays.asList("大三班"), names(rooms("10002")));
        // offline: the kept reply alone, no failure
        TSdkSession.user("13800000001");
        String base = Constants.requesturl;
        Constants.requesturl = "http://127.0.0.1:1/";
        try {
            Got<ArrayList<ClassRoomModel>> got = rooms("10001");
            assertEquals(Arrays.asList("complete"), got.calls);
            assertEquals(Arrays.asList("大二班"), names(got));
        } finally {
            Constants.requesturl = base;
        }
    }
}
