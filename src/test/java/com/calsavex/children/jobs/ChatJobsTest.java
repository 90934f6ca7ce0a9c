package com.calsavex.children.jobs;

import com.calsavex.children.screens.SignIn;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.chat.ImChatActivity;
import com.calsavex.children.activity.chat.ImChatListActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.utils.MessageUtils;
import com.chong.message.BaseBody;
import com.chong.message.ChongBaseMessage;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Chat through ChildRongService, ChildChatApI and the RongIMClient stand-in, as a signed-in student (10001). */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest extends WithServer {
    private Application app;

    @Before
    public void signIn() {
        app = RuntimeEnvironment.getApplication();
        ImSession.login("13800000001");
    }

    @After
    public void signOut() {
        ImSession.logout();
    }

    /** a peer's message in the background raises a notification, lists with its unread count, reads as read once opened */
    @Test
    public void peerMessageNotifiesListsUnreadAndIsReadOnceOpened() throws InterruptedException {
        Thread.sleep(1000); // the app raises at most one notification a second (other tests' messages came just before)
        ImSession.pushText("10002", "王老师", "明天交作业");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ImSession.until(() -> shadowOf(nm).size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("王老师:明天交作业", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        ImSession.until(() -> unread() == 1); // the service keeps it while the user looks at the notification

        Activity list = AppDriver.launch(ImChatListActivity.class, shadowOf(n.contentIntent).getSavedIntent());
        assertEquals("1", text(row(list, R.id.lv_chat_list, "王老师"), R.id.tv_msg_num));
        Activity chat = AppDriver.next(list); // the tap opens the conversation over the list
        assertNotNull(row(chat, android.R.id.list, "明天交作业"));
        back(chat);
        ImSession.until(() -> unread() == 0);

        list = AppDriver.launch(ImChatListActivity.class, new Intent(app, ImChatListActivity.class));
        View item = row(list, R.id.lv_chat_list, "王老师");
        assertEquals("明天交作业", text(item, R.id.txtMessage));
        assertEquals(View.GONE, item.findViewById(R.id.tv_msg_num).getVisibility()); // read once opened from the notification
    }

    /** a reply typed in the chat shows as a bubble, its spinner ends as sent, is there after reopening, and reaches the peer unread */
    @Test
    public void replyShowsAsSentStaysAfterReopeningAndReachesThePeer() {
        ImSession.pushText("10002", "王老师", "在吗");
        ImSession.until(() -> unread() == 1);
        Activity chat = openChat();
        ((EditText) chat.findViewById(android.R.id.edit)).setText("在的，老师");
        SignIn.tap(chat.findViewById(R.id.btn_send));
        View bubble = row(chat, android.R.id.list, "在的，老师");
        assertNotNull(bubble);
        ImSession.until(() -> bubble.findViewById(android.R.id.progress).getVisibility() == View.GONE);
        assertEquals(View.GONE, bubble.findViewById(android.R.id.progress).getVisibility());
        assertEquals(View.GONE, bubble.findViewById(R.id.fail).getVisibility());
        back(chat);

        Activity again = openChat();
        assertNotNull(row(again, android.R.id.list, "在吗"));
        assertEquals(View.GONE, row(again, android.R.id.list, "在的，老师").findViewById(android.R.id.progress).getVisibility());
        back(again);

        ImSession.logout();
        ImSession.login("13800000002"); // 王老师 signs in: the reply waits for him
        ImSession.until(() -> unread() == 1);
        Activity list = AppDriver.launch(ImChatListActivity.class, new Intent(app, ImChatListActivity.class));
        assertEquals("1", text(row(list, R.id.lv_chat_list, "小明"), R.id.tv_msg_num));
        SignIn.tapRow((ListView) list.findViewById(R.id.lv_chat_list), 0);
        Activity chat2 = AppDriver.next(list);
        assertNotNull(row(chat2, android.R.id.list, "在的，老师"));
        back(chat2);
        ImSession.until(() -> unread() == 0);
        assertEquals(0, unread());
    }

    /** a peer's voice message shows in the conversation as its length */
    @Test
    public void peerVoiceMessageShowsItsLength() {
        String voice = "{\"body\":\"{\\\"duration\\\":5}\",\"sendUserInfo\":" + JSONObject.quote(new ChongBaseMessage.SendUserInfo("10002", "王老师", "").toJson()) + "}";
        RongIMClient.pushFromServer(Conversation.ConversationType.PRIVATE, "10002", "10002", BaseBody.OBJECT_VOICE_NAME, voice.getBytes(StandardCharsets.UTF_8));
        ImSession.until(() -> unread() == 1);
        Activity chat = openChat();
        assertNotNull(row(chat, android.R.id.list, "5" + chat.getString(R.string.miao_yu_yan)));
        back(chat);
    }

    /** back on a screen opened over another: Android finishes it (Robolectric's back skips the screen's own finish()) */
    private static void back(Activity a) {
        a.finish();
    }

    private static int unread() {
        return MessageUtils.getChatMessageStorage(Constants.getUser()).getTotalUnreadMessageCount();
    }

    private Activity openChat() {
        Activity list = AppDriver.launch(ImChatListActivity.class, new Intent(app, ImChatListActivity.class));
        View item = row(list, R.id.lv_chat_list, "王老师");
        SignIn.tapRow((ListView) list.findViewById(R.id.lv_chat_list), 0);
        return AppDriver.next(list);
    }

    /** the row of a list that shows the text (waits for the list to load) */
    private static View row(Activity a, int listId, String text) {
        ListView lv = (ListView) a.findViewById(listId);
        View[] found = new View[1];
        ImSession.until(() -> {
            for (int i = 0; i < lv.getChildCount(); i++) {
                if (shows(lv.getChildAt(i), text)) {
                    found[0] = lv.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}
