package com.obtazo.library.manager;

import com.calsavex.children.AppDriver;
import com.calsavex.children.WithServer;
import com.calsavex.funmily.util.FileUtils;
import com.calsavex.server.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** FileDownLoadManager as the exercise download uses it: a file from the server, with progress, and a missing one */
@RunWith(RobolectricTestRunner.class)
public class FileDownLoadManagerTest extends WithServer {

    static final class Observer extends FileDownLoadManager.DownloadObserver {
        final List<Integer> progress = new ArrayList<>();
        File file;
        int errorCode;
        boolean done;

        @Override
        public void onDownloadInProgress(String url, int p) {
            progress.add(p);
        }

        @Override
        public void onDownloadFinish(String url, File f) {
            file = f;
            done = true;
        }

        @Override
        public void onDownloadFail(String url, int code, String msg) {
            errorCode = code;
            done = true;
        }
    }

    @Test
    public void downloadsWithProgressAndFailsOnMissingFile() throws Exception {
        ApiServer s = AppDriver.server();
        byte[] bytes = new byte[300 * 1024];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        s.files.put("ref301.mp4", bytes);
        String url = s.getBaseUrl() + "files/ref301.mp4";
        String path = FileUtils.getDownloadPath(url);
        new File(path).delete();

        Observer o = new Observer();
        FileDownLoadManager.download(url, path, o);
        AppDriver.idleUntil(() -> o.done, 5000);
        assertEquals(new File(path), o.file);
        assertArrayEquals(bytes, Files.readAllBytes(o.file.toPath()));
        assertTrue(o.progress.toString(), o.progress.size() > 1);
        assertEquals(100, (int) o.progress.get(o.progress.size() - 1));

        Observer missing = new Observer();
        String none = s.getBaseUrl() + "files/none.mp4";
        FileDownLoadManager.download(none, FileUtils.getDownloadPath(none), missing);
        AppDriver.idleUntil(() -> missing.done, 5000);
        assertEquals(404, missing.errorCode);
        assertFalse(new File(FileUtils.getDownloadPath(none)).exists());
    }
}
