package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.find.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The find tab and its search (hot words, results from the server, search history) */
@RunWith(RobolectricTestRunner.class)
public class FindJobsTest extends FromFreshStart {

    /** find tab (points, schoolmates) -> search a word -> users and courseware found -> a courseware's page */
    @Test
    public void findTabSearchesAWordAndOpensAResult() {
        Activity main = BrowseSteps.signIn("13800000001");
        SignIn.tap(main.findViewById(R.id.lay_tab_find));
        assertTrue(AppDriver.screen(main), BrowseSteps.shows(main, "有 100 个果子可兑换"));
        assertNotEquals("the shown tab stands out", ((TextView) main.findViewById(R.id.tv_tab_home)).getCurrentTextColor(),
                ((TextView) main.findViewById(R.id.tv_tab_find)).getCurrentTextColor());
        assertTrue(AppDriver.screen(main), BrowseSteps.shows(main, "1 人加入"));
        SignIn.tap(main.findViewById(R.id.vw_search));

        Activity search = BrowseSteps.next(main);
        assertEquals(SearchActivity.class, search.getClass());
        EditText edit = search.findViewById(android.R.id.edit);
        edit.setText("小");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.screen(search), BrowseSteps.shows(search, "小兔子跳跳"));
        assertTrue(AppDriver.screen(search), BrowseSteps.shows(search, "小明"));
        assertEquals(View.GONE, search.findViewById(R.id.view_empty).getVisibility());
        assertFalse(search.findViewById(R.id.view_video1).isShown()); // no works found: their section shows no rows

        SignIn.tap(search.findViewById(R.id.view_cousre1));
        Activity cw = BrowseSteps.next(search);
        assertEquals(CoursewareDynamicActivity.class, cw.getClass());
        assertTrue(AppDriver.screen(cw), BrowseSteps.shows(cw, "小兔子跳跳"));
    }

    /** the hot words are shown; a tapped one is searched (nothing found here) and kept in the history of the next search */
    @Test
    public void hotWordIsSearchedAndKeptInHistory() {
        Activity search = AppDriver.launch(SearchActivity.class, new Intent(BrowseSteps.signIn("13800000001"), SearchActivity.class));
        assertTrue(AppDriver.screen(search), BrowseSteps.shows(search, "恐龙"));
        BrowseSteps.row(search, "恐龙").click();
        assertEquals("恐龙", ((EditText) search.findViewById(android.R.id.edit)).getText().toString());
        // nothing found: the result sections hide, the empty view shows
        assertTrue(BrowseSteps.waitFor(() -> search.findViewById(R.id.ll_courseware).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_empty).getVisibility());
        assertFalse(search.findViewById(R.id.view_cousre1).isShown());
        search.finish();

        Activity again = AppDriver.launch(SearchActivity.class, new Intent(search, SearchActivity.class));
        View history = again.findViewById(R.id.ll_1);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertEquals("恐龙", ((android.widget.TextView) history.findViewById(R.id.tv_name)).getText().toString());
        SignIn.tap(history);
        assertEquals("恐龙", ((EditText) again.findViewById(android.R.id.edit)).getText().toString());
        assertTrue(BrowseSteps.waitFor(() -> AppDriver.server().calls.stream().filter("te/search/all2"::equals).count() == 2));
    }

    /** a video is found by its courseware's name; a section with more than three results offers "more"; a class shows under 班级 */
    @Test
    public void videoIsFoundAndALongSectionOffersMore() {
        for (String id : new String[]{"304", "305"}) {
            com.google.gson.JsonObject cw = AppDriver.server().data.get("coursewares").get(2).getAsJsonObject().deepCopy();
            cw.addProperty("uid", id);
            AppDriver.server().data.get("coursewares").add(cw);
        }
        Activity search = AppDriver.launch(SearchActivity.class, new Intent(BrowseSteps.signIn("13800000001"), SearchActivity.class));
        EditText edit = search.findViewById(android.R.id.edit);
        edit.setText("采茶");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        android.widget.TextView video = search.findViewById(R.id.view_video1).findViewById(R.id.tv_name);
        assertTrue(AppDriver.screen(search), BrowseSteps.waitFor(() -> "采茶舞".equals(video.getText().toString())));
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_video).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.view_video_more).getVisibility());

        edit.setText("小");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.screen(search), BrowseSteps.waitFor(() -> search.findViewById(R.id.ll_video).getVisibility() == View.GONE));
        assertEquals(View.VISIBLE, search.findViewById(R.id.view_cousre_more).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.view_player_more).getVisibility());

        edit.setText("一班");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(AppDriver.screen(search), BrowseSteps.waitFor(() -> search.findViewById(R.id.view_class1).isShown()));
        assertEquals("班级", ((TextView) ((android.view.ViewGroup) search.findViewById(R.id.ll_class)).getChildAt(0)).getText().toString());
    }
}
