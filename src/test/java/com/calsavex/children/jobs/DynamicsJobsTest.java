package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.curriculum.CurriculumComment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** jobs I (dynamics / social) through the real screens against the server stand-in */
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
    }
}
