package com.calsavex.children.jobs;

import android.content.Intent;
import android.os.Looper;

import com.calsavex.children.AppDriver;
import com.calsavex.children.TSdkSession;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.manager.message.ChildRongMessageManager;
import com.calsavex.children.model.User;
import com.calsavex.children.service.ChildRongService;
import com.chong.lib.storage.ChildChatApI;
import com.chong.message.ChongBaseMessage;
import com.chong.message.TxtMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** A signed-in user as LoginActivity leaves one, with the services the app starts run as Android would run them. */
final class ImSession {
    private static ServiceController<ChildRongService> service;
    private static int startId;

    private ImSession() {
    }

    /** signs in through the app's login task (GetUserTask), saves the user as login does; the app then fetches its IM token */
    static User login(String phone) {
        ActivityMgr.getInstance().finishActivities(); // screens left over from earlier tests: the app starts in the background
        service = null;
        User u = TSdkSession.user(phone);
        u.rongMsgToken = null; // a saved user without an IM token: imLogin asks msg/user/getToken for it
        UserDbHelper.saveUser(u);
        MApplication.getInstance().imLogin();
        until(() -> Constants.getUser().rongMsgToken != null && u.playerId.equals(ChildChatApI.getInstance().getLoginUserId()));
        return u;
    }

    /** runs the services the app has started (ChildRongService) */
    static void runServices() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (!ChildRongService.class.getName().equals(i.getComponent().getClassName())) continue;
            if (service == null) service = Robolectric.buildService(ChildRongService.class, i).create();
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    /** waits for the app (main looper with its frames, the service thread) to settle on a condition */
    static void until(BooleanSupplier done) {
        AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // lists lay out their new rows on the next frame
            runServices();
            return done.getAsBoolean();
        }, 5000);
    }

    /** the IM server pushes a text to the signed-in user from a peer */
    static void pushText(String fromId, String fromName, String text) {
        TxtMessage content = new TxtMessage(text);
        content.setSendUserInfo(new ChongBaseMessage.SendUserInfo(fromId, fromName, "").toJson());
        RongIMClient.pushFromServer(Conversation.ConversationType.PRIVATE, fromId, fromId, content); // the peer is the conversation
    }

    static void logout() {
        ChildRongMessageManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        ActivityMgr.getInstance().finishActivities();
    }
}
