package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.Fragment.WisdomTreeFragment2;
import com.calsavex.children.Fragment.mainpage.MainFragment;
import com.calsavex.children.R;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.CreateSFGCourseWareExerciseActivity;
import com.calsavex.children.activity.ExerciseFinishActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.WisdomTreeActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.home.CWHomeActivity;
import com.calsavex.children.adapter.home.CWDetailAdapter;
import com.calsavex.children.view.RefreshWebView;
import com.google.gson.JsonObject;
import com.obtazo.library.widget.recycler.RefreshRecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An H5 activity page and its video entry, the wisdom tree H5 with the courseware home it opens, web pages from the server config */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest extends FromFreshStart {

    /** home activity card -> its H5 page; the page asks for a local video: picked, uploaded to the CDN, the entry created and shown */
    @Test
    public void activityPageUploadsAVideoEntry() throws Exception {
        Activity main = BrowseSteps.signIn("13800000001");
        View home = StartSteps.fragment(main, MainFragment.class).getView();
        assertTrue(BrowseSteps.waitFor(() -> home.findViewById(R.id.iv_recommend_activity_one).getTag() != null));
        SignIn.tap(home.findViewById(R.id.iv_recommend_activity_one));
        Activity web = BrowseSteps.next(main);
        assertEquals(AbsWebActivity.class, web.getClass());
        WebView page = web.findViewById(R.id.webView);
        assertEquals("page/activitiesMore", shadowOf(page).getLastLoadedUrl());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's storage (Robolectric's is "removed")
        // the page's script: fenteriaActivityLocal.uploadLocalVideo(activityType, shareUrl)
        ((AbsWebActivity.AbsJavascriptInterface) shadowOf(page).getJavascriptInterface("fenteriaActivityLocal")).uploadLocalVideo("2", "page/sfgShare");
        AppDriver.idle(100);
        Intent pick = shadowOf(web).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(web).getNextStartedActivity();
        File video = File.createTempFile("entry", ".mp4");
        video.deleteOnExit();
        Files.write(video.toPath(), "mp4-bytes".getBytes());
        shadowOf(web).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        Activity created = BrowseSteps.next(web);
        assertEquals(CreateSFGCourseWareExerciseActivity.class, created.getClass());
        JsonObject entry = AppDriver.server().data.get("works").get(AppDriver.server().data.get("works").size() - 1).getAsJsonObject();
        assertEquals(entry.get("uid").getAsString(), created.getIntent().getStringExtra("intent_extra_uid"));
        assertEquals("2", entry.get("activityType").getAsString());
        // the entry's number, as the created screen shows it
        assertTrue(AppDriver.screen(created), AppDriver.screen(created).contains(created.getString(R.string.work_number) + entry.get("uid").getAsString()));
        assertEquals("page/sfgShare", created.getIntent().getStringExtra("intent_extra_share_url"));
        assertTrue(AppDriver.server().files.values().stream().anyMatch(f -> new String(f).equals("mp4-bytes")));
        assertEquals("mp4-bytes", new String(ExerciseJobsTest.played(entry.get("uid").getAsString(), "1006"))); // the entry plays the video picked
        // 我的作品 names it after the activity of its type
        Activity works = AppDriver.launch(PersonWorksActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonWorksActivity.class)
                .putExtra(PersonWorksActivity.PARAM_PLAYER_ID, "10001"));
        assertTrue(AppDriver.screen(works), BrowseSteps.shows(works, "春节晚会"));
    }

    /** the H5 page's file input (a picture to hand in): the picture menu opens, and the picture picked goes back to the page */
    @Test
    public void activityPageFileInputGetsAPickedPicture() throws Exception {
        Activity main = BrowseSteps.signIn("13800000001");
        View home = StartSteps.fragment(main, MainFragment.class).getView();
        assertTrue(BrowseSteps.waitFor(() -> home.findViewById(R.id.iv_recommend_activity_one).getTag() != null));
        SignIn.tap(home.findViewById(R.id.iv_recommend_activity_one));
        Activity web = BrowseSteps.next(main);
        WebView page = web.findViewById(R.id.webView);
        Uri[][] given = new Uri[1][];
        // the page's <input type=file> tapped: the WebView asks its chrome client to choose the file
        assertTrue(shadowOf(page).getWebChromeClient().onShowFileChooser(page, uris -> given[0] = uris, null));
        ClassroomMoreJobsTest.pickPhoto(web);
        assertTrue(BrowseSteps.waitFor(() -> given[0] != null));
        assertEquals(1, given[0].length);
        assertTrue(new File(given[0][0].getPath()).length() > 0);
    }

    /** a take on the activity's courseware (one only the H5 page knows) handed in as the activity's entry: 我的作品 and
     *  the entry's page name it after the activity */
    @Test
    public void activityEntryIsNamedAfterTheActivity() throws Exception {
        SignIn.as("13800000001");
        Intent up = new Intent(RuntimeEnvironment.getApplication(), ExerciseFinishActivity.class)
                .putExtra("PARAM_FROM_EXERCISE", true).putExtra("PARAM_MODEL", ExerciseJobsTest.take("399", 1006)).putExtra("PARAM_DELETE", false)
                .putExtra("PARAM_PRACTICED_TIME", 1).putExtra("PARAM_TARGET_PRACTICE_TIME", 1).putExtra("PARAM_LOCAL_VIDEO_PATH", "")
                .putExtra(ExerciseFinishActivity.PARAM_ACTIVITY_ID, "961");
        Activity finish = AppDriver.launch(ExerciseFinishActivity.class, up);
        SignIn.tap(finish.findViewById(R.id.bt_upload));
        assertTrue(BrowseSteps.waitFor(() -> shadowOf(finish).peekNextStartedActivity() != null));
        JsonObject entry = AppDriver.server().data.get("works").get(AppDriver.server().data.get("works").size() - 1).getAsJsonObject();
        assertEquals("961", entry.get("activityId").getAsString());

        Activity works = AppDriver.launch(PersonWorksActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonWorksActivity.class)
                .putExtra(PersonWorksActivity.PARAM_PLAYER_ID, "10001"));
        assertTrue(AppDriver.screen(works), BrowseSteps.shows(works, "春节晚会"));
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(ds -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(30000, 0)); // the device plays it
        Activity page = AppDriver.launch(PersonDynamicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonDynamicActivity.class)
                .putExtra(PersonDynamicActivity.INTRA_ID, entry.get("uid").getAsString()).putExtra(PersonDynamicActivity.PARAM_TYPE, "1006"));
        AppDriver.idleUntil(() -> page.findViewById(R.id.ll_down_video).isEnabled(), 5000);
        assertEquals("春节晚会", ((android.widget.TextView) page.findViewById(R.id.tv_video_name_parent)).getText().toString());
    }

    /** find -> rank list opens the server's rank page, its outside links go to the browser; find -> wisdom tree loads the server's H5 address, its task opens a type's courseware home */
    @Test
    public void wisdomTreeLoadsItsAddressAndATaskOpensTheCoursewareHome() throws Exception {
        Activity main = BrowseSteps.signIn("13800000001");
        String base = AppDriver.server().getBaseUrl();
        SignIn.tap(main.findViewById(R.id.lay_tab_find));
        SignIn.tap(main.findViewById(R.id.vg_rank_list));
        Activity rank = BrowseSteps.next(main);
        assertEquals(base + "page/rankHtml?playerId=10001", shadowOf((WebView) rank.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.GONE, rank.findViewById(R.id.titleLay).getVisibility());
        assertEquals(View.VISIBLE, rank.findViewById(R.id.iv_back).getVisibility());
        // a link on the page: the server's pages open in place, an outside page in the phone's browser
        WebView rankPage = rank.findViewById(R.id.webView);
        shadowOf(rankPage).getWebViewClient().shouldOverrideUrlLoading(rankPage, base + "page/rankHtml?playerId=10002");
        assertEquals(base + "page/rankHtml?playerId=10002", shadowOf(rankPage).getLastLoadedUrl());
        shadowOf(rankPage).getWebViewClient().shouldOverrideUrlLoading(rankPage, "http://www.example.com/");
        assertEquals(base + "page/rankHtml?playerId=10002", shadowOf(rankPage).getLastLoadedUrl());
        Intent browser = shadowOf(rank).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.example.com/", browser.getDataString());
        rank.finish();

        SignIn.tap(main.findViewById(R.id.vg_found_wisdom_tree));
        Activity tree = BrowseSteps.next(main);
        assertEquals(WisdomTreeActivity.class, tree.getClass());
        WebView h5 = ((RefreshWebView) tree.findViewById(R.id.webView)).getWebView();
        assertEquals(base + "page/wisdomTree?tre=and&back=true&uid=10001", shadowOf(h5).getLastLoadedUrl());
        String page = new String(new java.net.URL(shadowOf(h5).getLastLoadedUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page, page.startsWith("<html>"));

        // the game's script: fenteriaActivityLocal.goToTask(learningType, code 1-3, bannerType)
        ((WisdomTreeFragment2.ChildJavascriptInterface) shadowOf(h5).getJavascriptInterface("fenteriaActivityLocal")).goToTask("2", "1", "2");
        Activity cwHome = BrowseSteps.next(tree);
        assertEquals(CWHomeActivity.class, cwHome.getClass());
        CWDetailAdapter list = (CWDetailAdapter) ((RefreshRecyclerView) cwHome.findViewById(R.id.listView)).getRecyclerView().getAdapter();
        assertTrue(BrowseSteps.waitFor(() -> list.getItemCount() == 2));
        assertEquals("小星星", list.getItem(1).name);
        assertEquals("0", list.getItem(1).countExercised); // practised by nobody yet
        assertEquals("0", list.getItem(1).videoCount); // and no video uploaded
        // the type's categories, a grid page in the header's pager
        assertTrue(AppDriver.screen(cwHome), BrowseSteps.shows(cwHome, "儿歌"));
    }
}
