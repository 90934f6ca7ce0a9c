package com.fenteria.lib.chat.manager;

import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.message.SystemMessage;

/**
 * 系统消息管理：经连接的发出工作者发送
 */
public class AdminManager {

    private final IChatConnection connection;

    public AdminManager(IChatConnection connection) {
        this.connection = connection;
    }

    public void sendMessage(SystemMessage message) {
        connection.getOutgoingMessageWorker().sendMessage(message);
    }
}
