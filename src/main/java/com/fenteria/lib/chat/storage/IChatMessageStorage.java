package com.fenteria.lib.chat.storage;

import com.fenteria.lib.chat.message.ChatMessage;

/**
 * 消息存储
 */
public interface IChatMessageStorage {

    boolean writeIncomingMessage(ChatMessage message);

    boolean writeOutgoingMessageWithStatus(ChatMessage message, String category, String res,
            ChatMessageEntityItem.MESSAGE_STATUS status);

    void updateOutgoingMessageStatus(String messageId, ChatMessageEntityItem.MESSAGE_STATUS status);

    ChatMessage readOutgoingMessage(String messageId);

    /** 聊天室最后一条消息的时间 */
    Long getLastRoomMessageDate(String roomName);
}
