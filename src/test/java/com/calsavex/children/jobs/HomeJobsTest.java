package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.AppDriver;
import com.calsavex.children.Fragment.mainpage.MainChildCoursewareFragement;
import com.calsavex.children.Fragment.mainpage.MainChildCurriculumFragment;
import com.calsavex.children.Fragment.mainpage.MainFragment;
import com.calsavex.children.R;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.RecommandCourseware;
import com.calsavex.children.model.curriculum.Curriculum;
import com.google.gson.JsonObject;
import com.obtazo.library.widget.PointAutoFlingViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (MainFragment) of the main screen */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest extends FromFreshStart {

    private MainActivity main;
    private View home;
    private ListView coursewares, curriculums;

    @Before
    public void signIn() {
        main = StartSteps.signInStudent();
        MainFragment fragment = StartSteps.fragment(main, MainFragment.class);
        home = fragment.getView();
        coursewares = (ListView) StartSteps.fragment(fragment, MainChildCoursewareFragement.class).getScrollableView();
        curriculums = (ListView) StartSteps.fragment(fragment, MainChildCurriculumFragment.class).getScrollableView();
        // the home page asks for its activities and sub-tab lists after 0.5 s, the curriculum list after 1.5 s
        AppDriver.idle(1600);
        AppDriver.idleUntil(() -> home.findViewById(R.id.iv_recommend_activity_one).getTag() != null
                && !names(coursewares).isEmpty() && !names(curriculums).isEmpty(), 5000);
    }

    /** the banner of the home module, the recommended activity and both sub-tabs come from the server */
    @Test
    public void homeShowsBannerActivityAndSubTabs() {
        ViewPager banner = ((PointAutoFlingViewPager) home.findViewById(R.id.bannerPager)).getViewPager();
        assertEquals(1, banner.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_recommend_activity_one).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.iv_recommend_activity_two).getVisibility());
        assertTrue(names(coursewares).toString(), names(coursewares).contains("潜能开发"));
        assertTrue(names(curriculums).toString(), names(curriculums).contains("宝宝律动21天"));
    }

    /** the names of the items a sub-tab's list shows */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof RecommandCourseware) names.add(((RecommandCourseware) o).name);
            if (o instanceof Curriculum) names.add(((Curriculum) o).curriculumName);
        }
        return names;
    }

    /** the banner opens its courseware, the activity card and "more activities" open their H5 pages */
    @Test
    public void bannerAndActivitiesOpenTheirPages() {
        SignIn.tap(home.findViewById(R.id.bannerPager).findViewById(R.id.iv_cover));
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CoursewareDynamicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("301", i.getStringExtra("PARAM_CURRICULUM_SINGLE"));

        SignIn.tap(home.findViewById(R.id.tv_more_activity));
        i = shadowOf(main).getNextStartedActivity();
        assertEquals(AbsWebActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(Constants.ACTIVITY_MORE, i.getStringExtra("url"));
        assertTrue(Constants.ACTIVITY_MORE, Constants.ACTIVITY_MORE.endsWith("page/activitiesMore"));

        SignIn.tap(home.findViewById(R.id.iv_recommend_activity_one));
        Activity web = AppDriver.next(main);
        assertTrue(String.valueOf(web), web instanceof AbsWebActivity);
        assertEquals("page/activitiesMore", web.getIntent().getStringExtra("url"));
    }

    /** a second banner the server gives no background colour: after a pull down it shows as a page of the banner and opens its courseware */
    @Test
    public void bannerWithoutColourShowsAndOpens() {
        JsonObject plain = server.data.get("banners").get(0).getAsJsonObject().deepCopy();
        plain.addProperty("uid", "902");
        plain.addProperty("keyId", "302");
        plain.remove("bg");
        server.data.get("banners").add(plain);
        StartSteps.fragment(main, MainFragment.class).onHeaderRefresh(null); // the user pulls the home page down
        ViewPager banner = ((PointAutoFlingViewPager) home.findViewById(R.id.bannerPager)).getViewPager();
        AppDriver.idleUntil(() -> banner.getAdapter().getCount() > 1, 5000);
        banner.setCurrentItem(1, false); // swiped to the second banner
        View cover = null;
        for (int k = 0; k < banner.getChildCount(); k++) {
            View c = banner.getChildAt(k).findViewById(R.id.iv_cover);
            if (Integer.valueOf(banner.getCurrentItem()).equals(c.getTag())) cover = c;
        }
        SignIn.tap(cover);
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(CoursewareDynamicActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("302", i.getStringExtra("PARAM_CURRICULUM_SINGLE"));
    }
}
