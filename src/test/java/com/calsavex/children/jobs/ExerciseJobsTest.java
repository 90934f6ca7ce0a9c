package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.widget.VideoView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.ExerciseFinishActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.activity.teacher.ExercisePlayerAndUploadActivity;
import com.calsavex.children.activity.teacher.UploadSuccessActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.VideoCopyDbHelper;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.FileUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obtazo.library.abs.AbsDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Exercise recording: the takes recorded on the camera are uploaded (CDN + createCourseWareExercise) and shown as done. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseJobsTest extends WithServer {

    @Before
    public void login() {
        TSdkSession.login(server, "13800000001"); // once the upload address (getServerUrl, asked for at start) is in
    }

    /** a take as the camera recorder leaves it (RecordUtil.saveRecord): video + cover on disk, a row in the takes table */
    static VideoCopysModel take(String courseWareId, int sourceType) throws IOException {
        MApplication app = MApplication.getInstance();
        String name = UUID.randomUUID().toString();
        File video = new File(app.getSIGHT(), name + ".mp4");
        File cover = new File(app.getSIGHT_COVER(), name + ".png");
        video.getParentFile().mkdirs();
        cover.getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(video)) { o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); }
        try (FileOutputStream o = new FileOutputStream(cover)) { o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'}); }
        VideoCopysModel m = new VideoCopysModel();
        m.setUid(UUID.randomUUID().toString());
        m.setSourceType(sourceType);
        m.setVideoPath(video.getPath());
        m.setCover(cover.getAbsolutePath());
        m.setLastModify(System.currentTimeMillis());
        m.setCourseWareId(courseWareId);
        m.setPlayerId(Constants.getUser().playerId);
        m.setVideoWidth(480);
        m.setVideoHeight(640);
        m.setVideoTime(30_000);
        m.setVideoSize(video.length());
        m.courseWareId = courseWareId;
        AbsDbHelper.saveOrUpdateDBModel(m, false);
        return m;
    }

    private static JsonObject lastWork() {
        JsonElement[] w = new JsonElement[1];
        AppDriver.server().data.get("works").forEach(e -> w[0] = e);
        return w[0].getAsJsonObject();
    }

    /** the bytes of the video a work's page plays once "play" is tapped (我的作品, the feeds and the homework lists open it there) */
    static byte[] played(String workUid, String type) throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(30000, 0)); // the device plays videos
        Activity a = AppDriver.launch(PersonDynamicActivity.class, new Intent(RuntimeEnvironment.getApplication(), PersonDynamicActivity.class)
                .putExtra(PersonDynamicActivity.INTRA_ID, workUid).putExtra(PersonDynamicActivity.PARAM_TYPE, type));
        AppDriver.idleUntil(() -> a.findViewById(R.id.ll_down_video).isEnabled(), 5000);
        SignIn.tap(a.findViewById(R.id.iv_center_start));
        String uri = shadowOf((VideoView) a.findViewById(R.id.videoView)).getVideoURIString();
        try (java.io.InputStream in = new java.net.URL(uri).openStream()) { return in.readAllBytes(); }
    }

    /** after 3 takes of courseware 302 (2 earlier ones and this) the finish screen uploads the last one and shows the success screen */
    @Test
    public void uploadPractisedCourseware() throws IOException {
        VideoCopysModel m = take("302", 1000);
        byte[] recorded = Files.readAllBytes(new File(m.getVideoPath()).toPath());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExerciseFinishActivity.class)
                .putExtra("PARAM_FROM_EXERCISE", true).putExtra("PARAM_MODEL", m).putExtra("PARAM_DELETE", false)
                .putExtra("PARAM_PRACTICED_TIME", 3).putExtra("PARAM_TARGET_PRACTICE_TIME", 3)
                .putExtra("PARAM_LOCAL_VIDEO_PATH", "");
        Activity a = AppDriver.launch(ExerciseFinishActivity.class, i);
        assertTrue(AppDriver.server().calls.contains("status/statusHandler/stsToCourseWareExercise"));
        SignIn.tap(a.findViewById(R.id.bt_upload));
        AppDriver.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 8000);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(AppDriver.screen(a), next);
        assertEquals(UploadSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        JsonObject work = lastWork();
        assertEquals("302", work.get("coursewareId").getAsString());
        assertEquals("1000", work.get("playCategory").getAsString());
        assertEquals("10001", work.get("playerId").getAsString());
        assertEquals(2, AppDriver.server().files.size());
        String videoKey = ((VideoCopysModel) next.getSerializableExtra("PARAM_MODEL")).getServerVideoPath();
        assertTrue(videoKey, AppDriver.server().files.containsKey(videoKey) && videoKey.endsWith(".mp4"));
        // the takes of this courseware are dropped once uploaded
        AppDriver.idleUntil(() -> !new File(m.getVideoPath()).exists(), 3000);
        assertFalse(new File(m.getVideoPath()).exists());
        AppDriver.idleUntil(() -> new VideoCopyDbHelper().queryExerciseWithCourseId("302", 1000).isEmpty(), 3000);
        assertEquals(0, new VideoCopyDbHelper().queryExerciseWithCourseId("302", 1000).size());
        Activity success = AppDriver.launch(UploadSuccessActivity.class, next);
        assertFalse(success.isFinishing());
        // the upload ends the takes: the courseware asks for 3 again; its exercise feed says how many the student did
        Activity cw = AppDriver.launch(com.calsavex.children.activity.dynamic.CoursewareDynamicActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), com.calsavex.children.activity.dynamic.CoursewareDynamicActivity.class)
                        .putExtra(com.calsavex.children.activity.dynamic.CoursewareDynamicActivity.INTRA_COURSE_ID, "302"));
        AppDriver.idleUntil(() -> AppDriver.screen(cw).contains("采茶舞"), 5000);
        assertTrue(AppDriver.screen(cw), BrowseSteps.shows(cw, cw.getString(R.string.train_once) + "3" + cw.getString(R.string.train_once_after)));
        android.text.Spanned tip = (android.text.Spanned) ((android.widget.TextView) cw.findViewById(R.id.tv_tips)).getText();
        Object coloured = tip.getSpans(0, tip.length(), android.text.style.ForegroundColorSpan.class)[0];
        assertEquals("3" + cw.getString(R.string.train_once_after), tip.subSequence(tip.getSpanStart(coloured), tip.getSpanEnd(coloured)).toString());
        assertTrue(AppDriver.screen(cw), BrowseSteps.shows(cw, String.format(cw.getString(R.string.finish_count_train), 3)));
        // the work plays the video uploaded
        assertArrayEquals(recorded, played(((VideoCopysModel) next.getSerializableExtra("PARAM_MODEL")).uid, "1000"));
    }

    /** a one-time "class study" (1002) take is previewed and uploaded, and its file dropped when the screen goes */
    @Test
    public void uploadOneTimeClassStudyTake() throws IOException {
        VideoCopysModel m = take("301", 1002);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExercisePlayerAndUploadActivity.class)
                .putExtra("PARAM_MODEL", m).putExtra("PARAM_DELETE", true);
        org.robolectric.android.controller.ActivityController<ExercisePlayerAndUploadActivity> c =
                org.robolectric.Robolectric.buildActivity(ExercisePlayerAndUploadActivity.class, i).setup();
        Activity a = c.get();
        SignIn.tap(a.findViewById(R.id.bt_upload));
        AppDriver.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 8000);

        Intent next = shadowOf(a).getNextStartedActivity();
        assertNotNull(AppDriver.screen(a), next);
        assertEquals(UploadSuccessActivity.class.getName(), next.getComponent().getClassName());
        JsonObject work = lastWork();
        assertEquals("301", work.get("coursewareId").getAsString());
        assertEquals("1002", work.get("playCategory").getAsString());
        c.pause().stop().destroy();
        assertFalse(new File(m.getVideoPath()).exists());
    }

    /** From the courseware's page: "我要练习" fetches the reference video, a second tap opens the recorder; a take
     *  recorded until the reference video ends is kept in the takes table and handed to the finish screen */
    @Test
    public void practiseFromCoursewarePageRecordsATake() throws IOException {
        // the phone: storage, a front camera, the permissions granted; the reference video plays 3 s
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1_000_000, 1_000_000, 1_000_000);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(30, CamcorderProfile.QUALITY_480P,
                MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 1_000_000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1));
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String ref = server.getBaseUrl() + "files/ref301.mp4"; // the reference video's address as the server gives it
        new File(FileUtils.getDownloadPath(ref)).delete();
        ShadowMediaMetadataRetriever.addFrame(FileUtils.getDownloadPath(ref), 1, Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888));

        // home -> the banner's courseware (301) -> "我要练习" (download first) -> "我要练习" opens the recorder
        Activity main = BrowseSteps.signIn("13800000001");
        assertTrue(BrowseSteps.waitFor(() -> main.findViewById(R.id.bannerPager).findViewById(R.id.iv_cover) != null));
        SignIn.tap(main.findViewById(R.id.bannerPager).findViewById(R.id.iv_cover));
        Activity cw = BrowseSteps.next(main);
        assertTrue(AppDriver.screen(cw), BrowseSteps.shows(cw, "我要练习"));
        SignIn.clickText(cw.getWindow().getDecorView(), "我要练习");
        assertTrue(AppDriver.screen(cw), BrowseSteps.waitFor(() -> new File(FileUtils.getDownloadPath(ref)).length() > 0 && AppDriver.screen(cw).contains("我要练习")));
        SignIn.clickText(cw.getWindow().getDecorView(), "我要练习");
        Activity rec = BrowseSteps.next(cw);
        assertEquals(ExerciseActivity.class, rec.getClass());

        // start; the camera stand-in leaves the file the recorder names by the second it starts, with a frame for its cover
        long from = System.currentTimeMillis() / 1000;
        SignIn.tap(rec.findViewById(R.id.iv_start));
        for (long t = from; t <= System.currentTimeMillis() / 1000; t++) {
            File video = new File(MApplication.getInstance().getSIGHT(), new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(t * 1000)) + ".mp4");
            video.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(video)) { o.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}); }
            ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
        }
        // the take stops when the reference video ends, is saved, and the finish screen opens on it
        AppDriver.idleUntil(() -> { AppDriver.idle(100); return shadowOf(rec).peekNextStartedActivity() != null; }, 15000);
        Intent next = shadowOf(rec).getNextStartedActivity();
        assertNotNull(AppDriver.screen(rec), next);
        assertEquals(ExerciseFinishActivity.class.getName(), next.getComponent().getClassName());
        VideoCopysModel m = (VideoCopysModel) next.getSerializableExtra("PARAM_MODEL");
        assertEquals("301", m.courseWareId);
        assertTrue(new File(m.getVideoPath()).exists() && new File(m.getCover()).exists());
        boolean kept = false; // the takes table lives on from earlier tests of this JVM: the take is one of its rows
        for (VideoCopysModel t : new VideoCopyDbHelper().queryExerciseWithCourseId("301", 1000)) kept |= m.getVideoPath().equals(t.getVideoPath());
        assertTrue(kept);
    }
}
