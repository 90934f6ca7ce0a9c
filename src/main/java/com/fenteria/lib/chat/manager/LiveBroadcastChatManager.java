package com.fenteria.lib.chat.manager;

import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.message.LiveBroadcastMessage;

/**
 * 直播消息管理：经连接的发出工作者发送
 */
public class LiveBroadcastChatManager {

    private final IChatConnection connection;

    public LiveBroadcastChatManager(IChatConnection connection) {
        this.connection = connection;
    }

    public void sendMessage(LiveBroadcastMessage message) {
        connection.getOutgoingMessageWorker().sendMessage(message);
    }
}
