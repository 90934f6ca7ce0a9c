package com.fenteria.lib.chat.storage;

import com.fenteria.lib.chat.message.ChatMessageType;

/** 消息列表里的一个会话 */
public class ChatMessageMessageListItem {
    private String messageId;
    private ChatMessageType messageType;
    private ChatMessageEntityItem entityItem;
    private long lastModifyTime;
    private String participantId;
    private int unreadMessageCount;

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public ChatMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(ChatMessageType messageType) {
        this.messageType = messageType;
    }

    public ChatMessageEntityItem getEntityItem() {
        return entityItem;
    }

    public void setEntityItem(ChatMessageEntityItem entityItem) {
        this.entityItem = entityItem;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }
}
