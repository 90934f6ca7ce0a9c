package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.WithServer;
import com.calsavex.children.Fragment.mainpage.DynamicFragment;
import com.calsavex.children.Fragment.mainpage.VideoFragment;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.PersonWorksPlayActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.curriculum.CurriculumComment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Dynamics / social, through the real screens against the server stand-in */
@RunWith(RobolectricTestRunner.class)
public class DynamicsJobsTest extends WithServer {

    @Before
    public void reset() {
        // the device plays the works' videos (a minute long)
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        TSdkSession.login(server, "13800000002");
    }

    /** the student's work 501 opened as a feed/search/homework list does */
    private static Activity openWork501() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PersonDynamicActivity.class);
        i.putExtra(PersonDynamicActivity.INTRA_ID, "501");
        i.putExtra(PersonDynamicActivity.PARAM_TYPE, "1000");
        Activity a = AppDriver.launch(PersonDynamicActivity.class, i);
        AppDriver.idleUntil(() -> AppDriver.screen(a).contains("小明"), 5000);
        AppDriver.idle(600); // the comments are asked for a moment later
        AppDriver.idleUntil(() -> server.calls.contains("comment/query"), 5000);
        return a;
    }

    @Test
    public void commentOnAWorkShowsInItsList() {
        Activity a = openWork501();
        assertTrue(AppDriver.screen(a), AppDriver.screen(a).contains("采茶舞(舞蹈)")); // the work's title, not its file
        ((EditText) a.findViewById(R.id.et_input)).setText("跳得真好");
        SignIn.tap(a.findViewById(R.id.tv_send));
        AppDriver.idleUntil(() -> server.calls.lastIndexOf("comment/query") > server.calls.indexOf("comment/create"), 5000);
        AppDriver.idle(100);
        assertTrue(AppDriver.screen(a), AppDriver.screen(a).contains(a.getString(R.string.commend) + "(1)"));
        ListView list = a.findViewById(R.id.refresh_listview);
        String shown = "";
        for (int k = 0; k < list.getCount(); k++) {
            Object o = list.getAdapter().getItem(k);
            if (o instanceof CurriculumComment) shown += ((CurriculumComment) o).comment + ";";
        }
        assertEquals("跳得真好;", shown);
    }

    @Test
    public void shareAWorkToWeChatIsCountedOnTheServer() {
        Activity a = openWork501();
        SignIn.tap(a.findViewById(R.id.tv_share));
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        SignIn.tap(pop.findViewById(R.id.share_weixin));
        AppDriver.idleUntil(() -> server.calls.contains("chongedu/h5WisdomTree/shareInfo"), 5000);
        assertEquals(a.getString(R.string.share_finish), ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls.toString(), server.calls.contains("chongedu/h5WisdomTree/shareInfo"));
        // the shared page is the work's, with its cover as the thumbnail (full addresses)
        java.util.List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareAction");
        String share = shared.get(shared.size() - 1).msg;
        assertTrue(share, share.contains(server.getBaseUrl() + "page/shareVideo?id=501&targetType=1000"));
        assertTrue(share, share.contains("UMImage{" + server.getBaseUrl() + "files/501.jpg"));
    }

    /** the like is kept: on reopening the count and the liked state are the server's; a second tap takes it back */
    @Test
    public void likeLastsAfterReopening() {
        Activity a = openWork501();
        TextView like = a.findViewById(R.id.tv_bbd);
        assertEquals("1", like.getText().toString());
        SignIn.tap(like);
        AppDriver.idleUntil(() -> "2".equals(like.getText().toString()), 5000);
        a.finish();
        Activity again = openWork501();
        TextView liked = again.findViewById(R.id.tv_bbd);
        assertEquals("2", liked.getText().toString());
        SignIn.tap(liked);
        AppDriver.idleUntil(() -> "1".equals(liked.getText().toString()), 5000);
        assertEquals("1", liked.getText().toString());
        assertEquals(1, server.data.get("works").get(0).getAsJsonObject().get("bangbangdaCount").getAsInt());
    }

    /** a play of the work is counted: reopened, it shows one play more */
    @Test
    public void playIsCounted() throws Exception {
        Activity a = openWork501();
        assertEquals("3", ((TextView) a.findViewById(R.id.tv_play_times)).getText().toString());
        SignIn.tap(a.findViewById(R.id.iv_center_start));
        videoReady(a.findViewById(R.id.videoView));
        AppDriver.idleUntil(() -> server.calls.contains("status/statusHandler/playVideo"), 5000);
        a.finish();
        assertEquals("4", ((TextView) openWork501().findViewById(R.id.tv_play_times)).getText().toString());
    }

    /** the owner makes her work private: reopened, the menu offers to make it public, and the video feed leaves it out */
    @Test
    public void privateWorkStaysPrivateAndLeavesTheFeed() {
        TSdkSession.login(server, "13800000001");
        Activity a = openWork501();
        SignIn.tap(a.findViewById(R.id.iv_btn_menu));
        SignIn.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_lock));
        AppDriver.idleUntil(() -> a.getString(R.string.set_privated).equals(ShadowToast.getTextOfLatestToast()), 5000);
        a.finish();
        Activity again = openWork501();
        SignIn.tap(again.findViewById(R.id.iv_btn_menu));
        assertEquals(again.getString(R.string.set_public), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.share_lock)).getText().toString());

        MainActivity main = AppDriver.launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        SignIn.tap(main.findViewById(R.id.lay_tab_dynamic));
        AppDriver.idleUntil(() -> server.calls.contains("composition/compositionHandler/getCompositionRecommendsOfFamily"), 5000);
        AppDriver.idle(300);
        VideoFragment feed = StartSteps.fragment(StartSteps.fragment(main, DynamicFragment.class), VideoFragment.class);
        assertEquals(0, ((RecyclerView) feed.getView().findViewById(R.id.rv_family_video)).getAdapter().getItemCount());
    }

    /** the device's player has the video ready */
    private static void videoReady(VideoView video) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(shadowOf(video).getVideoURIString());
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
    }

    /** the owner's work 501 opened in its player, as 我的作品 opens a finished courseware */
    private static Intent openMyWork501() {
        TSdkSession.login(server, "13800000001");
        return new Intent(RuntimeEnvironment.getApplication(), PersonWorksPlayActivity.class)
                .putExtra(PersonWorksPlayActivity.PARAM_TYPE, PersonWorksPlayActivity.TYPE_EXERCISE).putExtra(PersonWorksPlayActivity.PARAM_URL, "501.mp4")
                .putExtra(PersonWorksPlayActivity.PARAM_TARGET_ID, "501").putExtra(PersonWorksPlayActivity.PARAM_TARGET_TYPE, "1000")
                .putExtra(PersonWorksPlayActivity.PARAM_IS_SELF, true);
    }

    /** the work's player goes on showing the time played after the user leaves the app and comes back */
    @Test
    public void playerKeepsShowingTheTimeAfterComingBack() throws Exception {
        ActivityController<PersonWorksPlayActivity> c = Robolectric.buildActivity(PersonWorksPlayActivity.class, openMyWork501()).setup();
        AppDriver.idleUntil(() -> server.calls.contains("classwork/classworkHandler/getClassworkAndCoursewareDetail"), 5000);
        AppDriver.idle(100);
        SignIn.tap(c.get().findViewById(R.id.iv_center_start));
        VideoView video = c.get().findViewById(R.id.videoView);
        videoReady(video);
        TextView played = c.get().findViewById(R.id.tv_play_time);
        video.seekTo(5000);
        AppDriver.idle(1100);
        assertEquals("00:05", played.getText().toString());
        c.pause().stop().restart().start().resume(); // home, then back to the app
        video.seekTo(9000);
        AppDriver.idle(1100);
        assertEquals("00:09", played.getText().toString());
    }

    /** the owner puts her exercise work in the collection from its player's share panel, then takes it out again */
    @Test
    public void ownerCollectsHerWorkFromItsPlayer() {
        Activity a = AppDriver.launch(PersonWorksPlayActivity.class, openMyWork501());
        AppDriver.idleUntil(() -> server.calls.contains("classwork/classworkHandler/getClassworkAndCoursewareDetail"), 5000);
        AppDriver.idle(100);
        SignIn.tap(a.findViewById(R.id.btn_title_right));
        TextView collect = ShadowDialog.getLatestDialog().findViewById(R.id.share_collection);
        int collects = server.data.get("collects").size();
        SignIn.tap(collect);
        AppDriver.idleUntil(() -> server.data.get("collects").size() == collects + 1, 5000);
        assertEquals("501", server.data.get("collects").get(collects).getAsJsonObject().get("targetId").getAsString());
        assertEquals(a.getString(R.string.added_selection), collect.getText().toString());
        SignIn.tap(a.findViewById(R.id.btn_title_right));
        SignIn.tap(collect);
        AppDriver.idleUntil(() -> server.data.get("collects").size() == collects, 5000);
        assertEquals(a.getString(R.string.add_selection), collect.getText().toString());
    }
}
