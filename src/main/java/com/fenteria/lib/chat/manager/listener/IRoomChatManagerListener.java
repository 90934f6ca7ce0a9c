package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.RoomChatMessage;

/**
 * 聊天室消息监听
 */
public interface IRoomChatManagerListener extends IChatManagerListener {

    void onReceiveMessage(RoomChatMessage message);
}
