package com.calsavex.children;

import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.model.User;
import com.calsavex.children.task.userHandler.GetUserTask;
import com.calsavex.server.ApiServer;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.robolectric.RuntimeEnvironment;

/** t-sdk's session helper: waits for the start's getServerUrl, then signs in as LoginActivity does (GetUserTask, saveUser). */
public final class TSdkSession {
    private TSdkSession() {
    }

    /** the server URLs the application's GetServerUrlTask set at start (upload URL included) */
    public static void serverUrls(ApiServer server) {
        String upload = server.getBaseUrl() + "upload";
        AppDriver.idleUntil(() -> upload.equals(Constants.cncUploadUrl), 5000);
        if (!upload.equals(Constants.cncUploadUrl)) throw new AssertionError("getServerUrl did not answer: " + Constants.cncUploadUrl);
    }

    public static User login(ApiServer server, String phone) {
        serverUrls(server);
        Constants.setUser(null);
        User u = user(phone);
        UserDbHelper.saveUser(u);
        return u;
    }

    /** the seed user as the app's login task answers it (GetUserTask puts it in Constants; not saved yet) */
    public static User user(String phone) {
        final User[] got = new User[1];
        new GetUserTask(RuntimeEnvironment.getApplication(), new GetUserTask.GetUserRequest(phone, "123456"), new OnTaskCompleteListener<User>() {
            @Override
            public void onTaskComplete(User u) {
                got[0] = u;
            }

            @Override
            public void onTaskLoadMoreComplete(User u) {
            }

            @Override
            public void onTaskFailed(String error, int code) {
                throw new AssertionError("login failed: " + error + " " + code);
            }

            @Override
            public void onTaskCancel() {
            }
        }).start();
        AppDriver.idleUntil(() -> got[0] != null, 5000);
        if (got[0] == null) throw new AssertionError("no login answer");
        return got[0];
    }
}
