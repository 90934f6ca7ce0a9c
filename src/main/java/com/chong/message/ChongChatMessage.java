package com.chong.message;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.Message.SentStatus;

import java.io.Serializable;

/**
 * 一条聊天消息（本地存储、界面、广播都用它）
 */
public class ChongChatMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String messageId;					// 消息 id（UUID）
	private ConversationType conversationType;	// 会话类型
	private long sentTime;						// 发送时间
	private String fromUserId;					// 发送者
	private String targetId;					// 会话对象
	private SentStatus messageStatus;			// 状态
	private MessageDirection direction;			// 方向
	private String participantId;				// 会话 id：单聊为对方，系统消息为 "system_"+displayType
	private ChongBaseMessage messageContent;	// 消息内容
	private String userInfo;					// 发出时对方的信息 JSON {playerId, headImgPath, nickName}
	private int unread_msg_count;				// 会话未读数

	public ChongChatMessage() {
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public SentStatus getMessageStatus() {
		return messageStatus;
	}

	public void setMessageStatus(SentStatus messageStatus) {
		this.messageStatus = messageStatus;
	}

	public MessageDirection getDirection() {
		return direction;
	}

	public void setDirection(MessageDirection direction) {
		this.direction = direction;
	}

	public String getParticipantId() {
		return participantId;
	}

	public void setParticipantId(String participantId) {
		this.participantId = participantId;
	}

	public ChongBaseMessage getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(ChongBaseMessage messageContent) {
		this.messageContent = messageContent;
	}

	/** 消息类型名（内容的 @MessageTag），没有内容时为 "" */
	public String getObjectName() {
		MessageTag tag = messageContent == null ? null : messageContent.getClass().getAnnotation(MessageTag.class);
		return tag == null ? "" : tag.value();
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public int getUnread_msg_count() {
		return unread_msg_count;
	}

	public void setUnread_msg_count(int unread_msg_count) {
		this.unread_msg_count = unread_msg_count;
	}
}
