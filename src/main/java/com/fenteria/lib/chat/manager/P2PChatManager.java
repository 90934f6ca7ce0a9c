package com.fenteria.lib.chat.manager;

import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.message.P2PChatMessage;
import com.fenteria.lib.chat.message.UserEventMessage;

/**
 * 点对点消息管理：经连接的发出工作者发送
 */
public class P2PChatManager {

    private final IChatConnection connection;

    public P2PChatManager(IChatConnection connection) {
        this.connection = connection;
    }

    public void sendMessage(P2PChatMessage message) {
        connection.getOutgoingMessageWorker().sendMessage(message);
    }

    public void sendMessage(UserEventMessage message) {
        connection.getOutgoingMessageWorker().sendMessage(message);
    }
}
