package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.teacher.TeacherMyCoursewareActivity;
import com.calsavex.children.activity.teacher.TeacherUploadCoursewareActivity;
import com.calsavex.children.model.courseware.Category2Model;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teacher courseware, through the real screens against the server stand-in */
@RunWith(RobolectricTestRunner.class)
public class TeacherCoursewareJobsTest extends WithServer {

    @Before
    public void reset() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the phone's storage holds the picked files
        TSdkSession.login(server, "13800000002");
    }

    private static Category2Model category(String uid, String name) throws Exception {
        return new Category2Model(new JSONObject().put("uid", uid).put("name", name));
    }

    @Test
    public void teacherUploadsAnAudioCoursewareAndItShowsInHerList() throws Exception {
        Activity my = AppDriver.launch(TeacherMyCoursewareActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherMyCoursewareActivity.class));
        AppDriver.idle(600);
        AppDriver.idleUntil(() -> server.calls.contains("courseWare/courseWareHandler/getCoursewareListByPlayer"), 5000);

        // the phone's song, picked in the upload menu's "local music"
        File mp3 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "song.mp3");
        byte[] bytes = new byte[20000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) i;
        Files.write(mp3.toPath(), bytes);
        ShadowMediaMetadataRetriever.addMetadata(mp3.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ((TeacherMyCoursewareActivity) my).onMemuDialogItemSelected(null, my.getString(R.string.phone_mp3_upload), 0, 3, 0);
        Intent pick = shadowOf(my).getNextStartedActivityForResult().intent;
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        Activity up = AppDriver.next(my);
        assertTrue(String.valueOf(up), up instanceof TeacherUploadCoursewareActivity);

        SignIn.tap(up.findViewById(R.id.rl_courseware_name));
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("text", "拍手歌").putExtra("isChange", true));
        SignIn.tap(up.findViewById(R.id.rl_coursware_category));
        shadowOf(up).receiveResult(shadowOf(up).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("firstCategory", category("12", "儿歌")).putExtra("secondCategory", category("23", "童谣")));
        SignIn.tap(up.findViewById(R.id.tv_start_upload));
        AppDriver.idleUntil(up::isFinishing, 10000);

        assertTrue(server.calls.toString(), up.isFinishing());
        assertEquals(up.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
        JsonObject made = null;
        for (JsonElement e : server.data.get("coursewares")) {
            if ("10002".equals(e.getAsJsonObject().get("createdBy").getAsString())) made = e.getAsJsonObject();
        }
        assertNotNull(made);
        assertEquals("拍手歌", made.get("name").getAsString());
        assertArrayEquals(bytes, server.files.get(made.get("cwVideo").getAsString()));

        shadowOf(my).receiveResult(up.getIntent(), Activity.RESULT_OK, null);
        ListView list = my.findViewById(R.id.lv_refresh);
        AppDriver.idleUntil(() -> !BrowseSteps.names(list).isEmpty(), 5000);
        assertEquals("拍手歌;", BrowseSteps.names(list));
        // the row says the day it was uploaded: today
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(today, ((android.widget.TextView) BrowseSteps.row(my, "拍手歌").view.findViewById(R.id.tv_upload_time)).getText().toString());
    }

    /** a phone whose video files carry no rotation tag (Robolectric's retriever makes up "0" for a missing rotation) */
    @Implements(MediaMetadataRetriever.class)
    public static class NoRotationTag extends ShadowMediaMetadataRetriever {
        @Implementation
        @Override
        protected String extractMetadata(int key) {
            return key == MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION ? null : super.extractMetadata(key);
        }
    }

    /** a phone video whose file tells no rotation is taken as upright: it goes on to the upload screen */
    @Test
    @Config(shadows = NoRotationTag.class)
    public void teacherPicksAVideoWithoutRotation() throws Exception {
        Activity my = AppDriver.launch(TeacherMyCoursewareActivity.class, new Intent(RuntimeEnvironment.getApplication(), TeacherMyCoursewareActivity.class));
        File mp4 = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(mp4.toPath(), new byte[2 * 1024 * 1024]); // over the 1 MB an upload needs
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "30000");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        ((TeacherMyCoursewareActivity) my).onMemuDialogItemSelected(null, my.getString(R.string.phone_video_upload), 0, 1, 0);
        Intent pick = shadowOf(my).getNextStartedActivityForResult().intent;
        shadowOf(my).getNextStartedActivity(); // the picker, so that only the next screen is waited for
        shadowOf(my).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp4)));
        AppDriver.idleUntil(() -> shadowOf(my).peekNextStartedActivity() != null, 5000);
        Activity up = AppDriver.next(my);
        assertTrue(String.valueOf(up), up instanceof TeacherUploadCoursewareActivity);
    }
}
