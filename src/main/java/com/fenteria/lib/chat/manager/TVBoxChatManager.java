package com.fenteria.lib.chat.manager;

import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.message.TVBoxMessage;

/**
 * 电视盒子消息管理：经连接的发出工作者发送
 */
public class TVBoxChatManager {

    private final IChatConnection connection;

    public TVBoxChatManager(IChatConnection connection) {
        this.connection = connection;
    }

    public void sendMessage(TVBoxMessage message) {
        connection.getOutgoingMessageWorker().sendMessage(message);
    }
}
