package com.calsavex.funmily.util;

import com.calsavex.children.AppDriver;
import com.calsavex.children.WithServer;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.task.GetServerUrlTask;
import com.calsavex.funmily.model.ServerUrlModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Media and download addresses, built on the URLs the server hands out at start (GetServerUrlTask). */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest extends WithServer {

    @Test
    public void mediaUrlsFromServerUrls() {
        AtomicReference<ServerUrlModel> got = new AtomicReference<>();
        new GetServerUrlTask(RuntimeEnvironment.getApplication(), new BaseRequest(), new OnTaskCompleteListener<ServerUrlModel>() {
            public void onTaskComplete(ServerUrlModel r) { got.set(r); }
            public void onTaskLoadMoreComplete(ServerUrlModel r) { }
            public void onTaskFailed(String msg, int code) { }
            public void onTaskCancel() { }
        }).start();
        AppDriver.idleUntil(() -> got.get() != null, 5000);
        assertNotNull("getServerUrl answered", got.get());
        String base = AppDriver.server().getBaseUrl();

        assertEquals(base + "files/cw301.jpg", FileUtils.getMediaUrl("cw301.jpg"));
        assertEquals(base + "files/cw301.jpg", FileUtils.getMediaUrl("/cw301.jpg"));
        assertEquals("http://cdn.example.com/a.mp4", FileUtils.getMediaUrl("http://cdn.example.com/a.mp4"));
        assertEquals("", FileUtils.getMediaUrl(""));
        // heads come from the small-image host, which the server gives without a trailing slash or with one
        assertEquals(base + "files/head.jpg", FileUtils.getLittleMediaUrl("head.jpg"));
        assertEquals(base + "files/head.jpg", FileUtils.getLittleMediaUrl("/head.jpg"));
    }

    @Test
    public void downloadPathOfReferenceVideo() {
        String dir = MApplication.getInstance().getDownloadCourseware();
        String a = FileUtils.getDownloadPath("http://127.0.0.1:8765/files/ref301.mp4");
        assertEquals(dir, new File(a).getParent());
        assertTrue(a, a.endsWith("ref301.mp4"));
        // the same video maps to the same file (the "already downloaded" check), another host's same name does not
        assertEquals(a, FileUtils.getDownloadPath("http://127.0.0.1:8765/files/ref301.mp4"));
        assertNotEquals(a, FileUtils.getDownloadPath("http://cdn.example.com/ref301.mp4"));
        assertEquals(new File(dir, "ref302.mp4").getPath(), FileUtils.getDownloadPath("ref302.mp4"));
    }
}
