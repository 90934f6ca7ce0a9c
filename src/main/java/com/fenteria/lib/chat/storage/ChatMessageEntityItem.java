package com.fenteria.lib.chat.storage;

import com.fenteria.lib.chat.message.ChatMessage;

/** 存储里的一条消息 */
public class ChatMessageEntityItem {
    private String itemId;
    private ChatMessage messageEntity;
    private MESSAGE_DIRECTION messageDirection;
    private MESSAGE_STATUS messageStatus;
    private String participantId;
    private String userInfo;

    public enum MESSAGE_DIRECTION {
        INCOMING, OUTGOING
    }

    public enum MESSAGE_STATUS {
        SUCCESS, FAILED, SENDING, UNREAD, READ, UNKNOWN
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public ChatMessage getMessageEntity() {
        return messageEntity;
    }

    public void setMessageEntity(ChatMessage messageEntity) {
        this.messageEntity = messageEntity;
    }

    public MESSAGE_DIRECTION getMessageDirection() {
        return messageDirection;
    }

    public void setMessageDirection(MESSAGE_DIRECTION messageDirection) {
        this.messageDirection = messageDirection;
    }

    public void setMessageStatus(MESSAGE_STATUS messageStatus) {
        this.messageStatus = messageStatus;
    }

    public String getParticipantId() {
        return participantId;
    }

    public void setParticipantId(String participantId) {
        this.participantId = participantId;
    }

    public void setUserInfo(String userInfo) {
        this.userInfo = userInfo;
    }
}
