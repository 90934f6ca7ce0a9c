package com.fenteria.lib.chat.message;

import com.fenteria.lib.chat.message.media.ChatMediaInfo;
import com.fenteria.lib.chat.message.media.ChatMediaTextInfo;

import java.util.UUID;

/** 聊天消息基类 */
public abstract class ChatMessage {
    private String id = UUID.randomUUID().toString();
    private ChatMessageType messageType;
    private String fromUserId;
    private String toUserId;
    private String subject;
    private String body;
    private String fromUserNickName;
    private String fromUserHeadImgPath;
    private ChatMediaInfo mediaInfo = new ChatMediaTextInfo();
    private ChatMessageDisplayCategory messageCategory = ChatMessageDisplayCategory.NORMAL;
    private long createTime = System.currentTimeMillis();
    private String rongMessageId;

    protected ChatMessage(ChatMessageType messageType) {
        this.messageType = messageType;
    }

    public String getId() {
        return id;
    }

    public ChatMessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(ChatMessageType messageType) {
        this.messageType = messageType;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getFromUserNickName() {
        return fromUserNickName;
    }

    public void setFromUserNickName(String fromUserNickName) {
        this.fromUserNickName = fromUserNickName;
    }

    public String getFromUserHeadImgPath() {
        return fromUserHeadImgPath;
    }

    public void setFromUserHeadImgPath(String fromUserHeadImgPath) {
        this.fromUserHeadImgPath = fromUserHeadImgPath;
    }

    public ChatMediaInfo getMediaInfo() {
        return mediaInfo;
    }

    public void setMediaInfo(ChatMediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    public ChatMessageDisplayCategory getMessageCategory() {
        return messageCategory;
    }

    public void setMessageCategory(ChatMessageDisplayCategory messageCategory) {
        this.messageCategory = messageCategory;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getRongMessageId() {
        return rongMessageId;
    }

    public void setRongMessageId(String rongMessageId) {
        this.rongMessageId = rongMessageId;
    }
}
