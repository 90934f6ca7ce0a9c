package com.calsavex.children.screens;

import android.content.Intent;
import android.widget.ListView;

import com.calsavex.children.AppDriver;
import com.calsavex.children.R;
import com.calsavex.children.WithServer;
import com.calsavex.children.activity.chat.ImChatActivity;
import com.calsavex.children.activity.chat.ImChatListActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.utils.MessageUtils;
import com.chong.message.ChongChatMessage;
import com.chong.message.TxtMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.rong.imlib.model.Conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** the conversation list: one row a conversation; a row opens the chat with that conversation */
@RunWith(RobolectricTestRunner.class)
public class ImChatListTest extends WithServer {

    @Before
    public void signIn() {
        SignIn.updateCheck(false);
        SignIn.as("13800000001");
    }

    /** a message from the teacher, stored as the receiving side stores it */
    private static void receive(String id, String text, long time) {
        ChongChatMessage m = new ChongChatMessage();
        m.setMessageId(id);
        m.setParticipantId("10002");
        m.setFromUserId("10002");
        m.setTargetId("10001");
        m.setConversationType(Conversation.ConversationType.PRIVATE);
        m.setSentTime(time);
        m.setMessageContent(new TxtMessage(text));
        MessageUtils.getChatMessageStorage(Constants.getUser()).writeIncomingMessage(m);
    }

    @Test
    public void rowOpensChatWithItsMessage() {
        long now = System.currentTimeMillis();
        receive("m-" + now, "明天交作业", now - 1000);
        receive("m-" + now + "b", "记得带水彩笔", now);
        ImChatListActivity a = AppDriver.launch(ImChatListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImChatListActivity.class));
        ListView lv = a.findViewById(R.id.lv_chat_list);
        SignIn.until(() -> lv.getAdapter().getCount() > 0, 3000);
        assertEquals(1, lv.getAdapter().getCount());
        // the row is the conversation's latest message
        assertEquals("m-" + now + "b", ((ChongChatMessage) lv.getAdapter().getItem(0)).getMessageId());

        SignIn.tapRow(lv, 0);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ImChatActivity.class.getName(), chat.getComponent().getClassName());
        ChongChatMessage m = (ChongChatMessage) chat.getSerializableExtra("message");
        assertEquals("10002", m.getParticipantId());
        assertEquals(Conversation.ConversationType.PRIVATE, m.getConversationType());
    }
}
