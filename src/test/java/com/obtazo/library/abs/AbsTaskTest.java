package com.obtazo.library.abs;

import com.calsavex.children.WithServer;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.ChosenContentModel;
import com.calsavex.children.model.User;
import com.calsavex.children.task.GetChosenContentTask;
import com.calsavex.children.task.GetClassRoomListTask;
import com.calsavex.children.task.userHandler.GetUserTask;
import com.obtazo.library.interfaces.NotRequestValue;
import com.obtazo.library.manager.HttpManger;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

import static com.calsavex.children.AppDriver.idleUntil;
import static org.junit.Assert.assertEquals;

/** AbsTask/BaseTask: how a request goes out and how each kind of answer comes back */
@RunWith(RobolectricTestRunner.class)
public class AbsTaskTest extends WithServer {

    /** a server of our own, to see the raw request and to give answers the stand-in never gives */
    private static HttpServer tiny;
    private static String tinyUrl;
    /** last request: method, query, body, playerId header */
    private static volatile String[] seen;
    private static volatile int status;
    private static volatile String answer;

    @BeforeClass
    public static void servers() throws IOException {
        tiny = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        tiny.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            seen = new String[]{ex.getRequestMethod(), ex.getRequestURI().getRawQuery(), body,
                    ex.getRequestHeaders().getFirst("playerId")};
            byte[] b = answer.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        });
        tiny.start();
        tinyUrl = "http://127.0.0.1:" + tiny.getAddress().getPort() + "/";
    }

    @AfterClass
    public static void stop() {
        tiny.stop(0);
    }

    @Before
    public void reset() {
        Constants.setUser(null);
        status = 200;
        answer = "{\"returnCode\":0,\"returnMsg\":\"成功\",\"items\":{\"list\":[]}}";
    }

    private static <T> Got<T> run(AbsTask<T> task, Got<T> got) {
        int before = got.calls.size();
        task.start();
        idleUntil(() -> got.calls.size() > before, 10000);
        return got;
    }

    /** a request as the app writes them, with each kind of field the encoder must treat */
    static class SearchRequest extends GetChosenContentTask.GetChosenContentRequest {
        static String version = "1";
        @NotRequestValue
        public String localOnly = "x";
        private String search = "兔 子&1";
        public String none;
    }

    private static Map<String, String> form(String s) {
        Map<String, String> m = new TreeMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), URLDecoder.decode(p[1], StandardCharsets.UTF_8));
        }
        return m;
    }

    @Test
    public void requestFieldsGoAsPostFormOrGetQueryWithThePlayerHeader() {
        GetUserTask login = new GetUserTask(RuntimeEnvironment.getApplication(),
                new GetUserTask.GetUserRequest("13800000001", "123456"), null);
        run(login, new Got<>());
        String zq = Constants.zqUrl;
        Constants.zqUrl = tinyUrl;
        try {
            SearchRequest req = new SearchRequest();
            req.type = 2;
            req.start = 40;
            Got<ArrayList<ChosenContentModel>> got = new Got<>();
            GetChosenContentTask task = new GetChosenContentTask(RuntimeEnvironment.getApplication(), req, got);
            // inherited start, most-derived count (30, not LoadMoreRequest's 20), private search; no static, @NotRequestValue or null
            Map<String, String> sent = new TreeMap<>(Map.of("start", "40", "count", "30", "type", "2", "search", "兔 子&1"));

            run(task, got);
            assertEquals(Arrays.asList("complete"), got.calls);
            assertEquals(Arrays.asList("POST", null, "10001"), Arrays.asList(seen[0], seen[1], seen[3]));
            assertEquals(sent, form(seen[2]));

            task.method_type = HttpManger.MethodType.get;
            run(task, got);
            assertEquals(Arrays.asList("complete", "complete"), got.calls);
            assertEquals(Arrays.asList("GET", ""), Arrays.asList(seen[0], seen[2]));
            assertEquals(sent, form(seen[1]));

            // a null request (as GetServerUrlTask is built) sends no fields
            run(new GetChosenContentTask(RuntimeEnvironment.getApplication(), null, got), got);
            assertEquals("complete", got.calls.get(2));
            assertEquals("", seen[2]);
        } finally {
            Constants.zqUrl = zq;
        }
    }

    @Test
    public void answersAndFailuresReachTheListenerWithTheirCodes() {
        Got<User> user = new Got<>();
        run(new GetUserTask(RuntimeEnvironment.getApplication(), new GetUserTask.GetUserRequest("13800000001", "123456"), user), user);
        assertEquals("complete", user.calls.get(0));
        assertEquals("10001", user.last().playerId);
        // returnCode != 0: the server's message and business code
        run(new GetUserTask(RuntimeEnvironment.getApplication(), new GetUserTask.GetUserRequest("13800000001", "bad"), user), user);
        run(new GetUserTask(RuntimeEnvironment.getApplication(), new GetUserTask.GetUserRequest("13900000000", "123456"), user), user);
        assertEquals(Arrays.asList("failed 密码错误 101", "failed 该手机号未注册 108"), user.calls.subList(1, 3));

        String base = Constants.requesturl;
        try {
            Got<ArrayList<ClassRoomModel>> rooms = new Got<>();
            GetClassRoomListTask task = new GetClassRoomListTask(RuntimeEnvironment.getApplication(),
                    new GetClassRoomListTask.GetClassRoomRequest("10001"), rooms);
            Constants.requesturl = tinyUrl;
            // praseJson throws (no items.list)
            answer = "{\"returnCode\":0,\"items\":{}}";
            run(task, rooms);
            // not JSON
            answer = "<html>";
            run(task, rooms);
            // http error status
            status = 500;
            run(task, rooms);
            // nobody listening
            Constants.requesturl = "http://127.0.0.1:1/";
            run(task, rooms);
            assertEquals(Arrays.asList("failed 数据解析错误 -2", "failed 数据解析错误 -2",
                    "failed 网络连接失败，请稍后重试 -500", "failed 网络连接失败，请稍后重试 -1"), rooms.calls);
        } finally {
            Constants.requesturl = base;
        }
    }
}
