package com.calsavex.children.manager;

import com.calsavex.children.AppDriver;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.WithServer;
import com.calsavex.children.task.GetTokenTask;
import com.calsavex.funmily.model.Token;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UploadWSTest extends WithServer {

    @Before
    public void reset() {
        TSdkSession.login(server, "13800000002");
    }

    /** the tokens the server hands out for these extensions, as WSUploadCoursewareController asks for them */
    private static TokenModel tokens(String exts) {
        final TokenModel[] got = new TokenModel[1];
        new GetTokenTask(RuntimeEnvironment.getApplication(), new GetTokenTask.GetTokenRequest("2", exts, "0", "0"), new OnTaskCompleteListener<TokenModel>() {
            public void onTaskComplete(TokenModel r) { got[0] = r; }
            public void onTaskLoadMoreComplete(TokenModel r) { }
            public void onTaskFailed(String e, int c) { throw new AssertionError(e + " " + c); }
            public void onTaskCancel() { }
        }).start();
        AppDriver.idleUntil(() -> got[0] != null, 5000);
        return got[0];
    }

    private static File file(String name, int size) throws Exception {
        byte[] b = new byte[size];
        for (int i = 0; i < size; i++) b[i] = (byte) (i * 7);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(f.toPath(), b);
        return f;
    }

    private static class Heard implements UploadWS.UploadFileWSManager {
        final List<int[]> progress = new ArrayList<>();
        String complete;
        boolean failed;

        public void onUploadFileComplete(String requestId, String filename, String status) {
            complete = requestId + "|" + filename + "|" + status;
        }

        public void transferred(long totalSize, long writtenSize, int percent, int curIndex, int allCount) {
            progress.add(new int[]{percent, curIndex, allCount});
        }

        public void failed() {
            failed = true;
        }
    }

    @Test
    public void uploadsEachFileWithItsTokenReportsOverallProgressAndHandsOnTheReplies() throws Exception {
        TokenModel model = tokens("mp4#jpg");
        File video = file("v.mp4", 30000), cover = file("c.jpg", 10000);
        model.token_list.get(0).file = video;
        model.token_list.get(1).file = cover;
        String names = model.token_list.get(0).fileName + "#" + model.token_list.get(1).fileName;
        Heard heard = new Heard();
        new UploadWS(model.token_list, model.requestId, names, heard).startUpload();
        AppDriver.idleUntil(() -> heard.complete != null || heard.failed, 10000);

        assertFalse(heard.failed);
        assertEquals(model.requestId + "|" + names + "|200#200", heard.complete);
        int[] last = heard.progress.get(heard.progress.size() - 1);
        assertArrayEquals(new int[]{100, 2, 2}, last);
        int before = -1;
        for (int[] p : heard.progress) {
            assertTrue("progress goes up over both files", p[0] >= before);
            before = p[0];
        }
        assertTrue(heard.progress.stream().anyMatch(p -> p[1] == 1 && p[0] < 100));
        for (Token t : model.token_list) {
            assertArrayEquals(Files.readAllBytes(t.file.toPath()), server.files.get(t.fileName));
        }
    }

    @Test
    public void aFailedFileStopsTheUploadWithoutCompleting() throws Exception {
        TokenModel model = tokens("mp4#jpg");
        model.token_list.get(0).file = file("v.mp4", 5000);
        model.token_list.get(1).file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
        Heard heard = new Heard();
        new UploadWS(model.token_list, model.requestId, "a#b", heard).startUpload();
        AppDriver.idleUntil(() -> heard.complete != null || heard.failed, 10000);

        assertTrue(heard.failed);
        assertNull(heard.complete);
        assertEquals(Arrays.asList(model.token_list.get(0).fileName), new ArrayList<>(server.files.keySet()));
    }
}
