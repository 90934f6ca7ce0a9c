package com.fenteria.lib.chat.manager;

import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.message.GroupChatMessage;

/**
 * 群组消息管理：经连接的发出工作者发送
 */
public class GroupChatManager {

    private final IChatConnection connection;

    public GroupChatManager(IChatConnection connection) {
        this.connection = connection;
    }

    public void sendMessage(GroupChatMessage message) {
        connection.getOutgoingMessageWorker().sendMessage(message);
    }
}
