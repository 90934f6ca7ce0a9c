package com.fenteria.lib.chat.manager;

import com.fenteria.lib.chat.connection.IChatConnection;
import com.fenteria.lib.chat.message.RoomChatMessage;

import java.util.Date;

/**
 * 聊天室管理：加入/离开聊天室，发聊天室消息
 */
public class RoomChatManager {

    private final IChatConnection connection;

    private String roomName = null;

    private boolean joined = false;

    public RoomChatManager(IChatConnection connection) {
        this.connection = connection;
    }

    public void joinRoom(String userId, String roomName, Date since) {
        this.roomName = roomName;
        this.joined = true;
    }

    public void leaveRoom() {
        this.joined = false;
    }

    public boolean isJoined() {
        return joined;
    }

    public String getRoomName() {
        return roomName;
    }

    public void sendMessage(RoomChatMessage message) {
        if (message.getRoomId() == null) {
            message.setRoomId(roomName);
        }
        connection.getOutgoingMessageWorker().sendMessage(message);
    }
}
