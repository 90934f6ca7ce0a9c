package com.chong.lib.storage;

import android.text.TextUtils;

import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;
import com.chong.message.IChongMessageReceiverListener;
import com.fenteria.lib.chat.exception.ChatLibException;
import com.fenteria.lib.chat.exception.ErrorCodeDef;
import com.fenteria.rongyun.ChatAPI_RongYun;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.Message.MessageDirection;
import io.rong.imlib.model.Message.SentStatus;

import java.util.Collection;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 孩子端消息接口：连接、登录、登出和连接监听用融云接口（ChatAPI_RongYun）的，
 * 自定义消息（ChongBaseMessage）的收发与本地存储在这里
 */
public class ChildChatApI extends ChatAPI_RongYun {
	private static ChildChatApI childInstance;

	private ChongMessageStorageAndroid chongMessageStorage;
	private final Collection<IChatChongMessageBase> statusListeners = new CopyOnWriteArrayList<IChatChongMessageBase>();
	private final Collection<IChongMessageReceiverListener> receiverListeners = new CopyOnWriteArrayList<IChongMessageReceiverListener>();

	private ChildChatApI() {
		super();
	}

	public static synchronized ChildChatApI getInstance() {
		if (childInstance == null) {
			childInstance = new ChildChatApI();
			setInstance(childInstance);
		}
		return childInstance;
	}

	/** 初始化，消息存到该用户的库 */
	public boolean init(ChongMessageStorageAndroid storage) {
		this.chongMessageStorage = storage;
		return super.init(null);
	}

	public ChongMessageStorageAndroid getChongMessageStorage() {
		return chongMessageStorage;
	}

	/** 发送结果监听 */
	public void addChongMessageStautsListener(IChatChongMessageBase listener) {
		if (listener != null && !statusListeners.contains(listener)) {
			statusListeners.add(listener);
		}
	}

	/** 收消息监听 */
	public void addChongMessageReceiverListener(IChongMessageReceiverListener listener) {
		if (listener != null && !receiverListeners.contains(listener)) {
			receiverListeners.add(listener);
		}
	}

	/**
	 * 发送消息：存为发送中，交给融云，结果回来后存为已发送/失败并通知发送结果监听（同一 messageId）
	 * @param nickName 自己的昵称
	 * @param headImgPath 自己的头像
	 * @param toUserJson 对方信息 {playerId, headImgPath, nickName}
	 */
	public ChongChatMessage sendMessage(String nickName, String headImgPath, String toUserJson, final ChongChatMessage message) throws ChatLibException {
		if (null == this.loginUserId) {
			throw new ChatLibException(ErrorCodeDef.MESSAGE_NOT_LOGIN, "Not login");
		}
		ChongBaseMessage content = message.getMessageContent();
		content.setSendUserInfo(new ChongBaseMessage.SendUserInfo(this.loginUserId, nickName, headImgPath).toJson());
		message.setUserInfo(toUserJson);
		if (TextUtils.isEmpty(message.getMessageId())) {
			message.setMessageId(UUID.randomUUID().toString());
		}
		if (message.getConversationType() == null) {
			message.setConversationType(ConversationType.PRIVATE);
		}
		if (message.getSentTime() == 0) {
			message.setSentTime(System.currentTimeMillis());
		}
		message.setFromUserId(this.loginUserId);
		message.setDirection(MessageDirection.SEND);
		message.setMessageStatus(SentStatus.SENDING);
		message.setParticipantId(getParticipantId(message));
		if (chongMessageStorage != null) {
			chongMessageStorage.writeOutgoingMessage(message);
		}

		RongIMClient.getInstance().sendMessage(message.getConversationType(), message.getTargetId(), content, null, null,
				new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer messageId) {
						onSendResult(message, SentStatus.SENT);
					}

					@Override
					public void onError(Integer messageId, RongIMClient.ErrorCode e) {
						onSendResult(message, SentStatus.FAILED);
					}
				}, null);
		return message;
	}

	private void onSendResult(ChongChatMessage message, SentStatus status) {
		if (chongMessageStorage != null) {
			chongMessageStorage.updateMessageStatus(message.getMessageId(), status);
		}
		message.setMessageStatus(status);
		for (IChatChongMessageBase listener : statusListeners) {
			if (status == SentStatus.SENT) {
				listener.onSendMessageSuccess(message);
			} else {
				listener.onSendMessageFailed(message);
			}
		}
	}

	/** 收到融云消息：自定义消息转为 ChongChatMessage 交给收消息监听，其余交给融云接口 */
	@Override
	protected void onReceiveRongMessage(Message message) {
		if (!(message.getContent() instanceof ChongBaseMessage)) {
			super.onReceiveRongMessage(message);
			return;
		}
		ChongChatMessage chatMessage = new ChongChatMessage();
		chatMessage.setMessageId(message.getUId() != null ? message.getUId() : String.valueOf(message.getMessageId()));
		chatMessage.setConversationType(message.getConversationType());
		chatMessage.setFromUserId(message.getSenderUserId());
		chatMessage.setTargetId(message.getTargetId());
		chatMessage.setSentTime(message.getSentTime());
		chatMessage.setMessageContent((ChongBaseMessage) message.getContent());
		chatMessage.setDirection(MessageDirection.RECEIVE);
		chatMessage.setMessageStatus(SentStatus.RECEIVED);
		chatMessage.setParticipantId(getParticipantId(chatMessage));
		for (IChongMessageReceiverListener listener : receiverListeners) {
			listener.onReceiveMessage(chatMessage);
		}
	}

	/** 会话 id：单聊为对方，系统消息为 "system_"+displayType，聊天室为房间（默认 "public"），群为群 id */
	private static String getParticipantId(ChongChatMessage message) {
		switch (message.getConversationType()) {
		case SYSTEM:
			return "system_" + message.getMessageContent().getDisplayType();
		case CHATROOM:
			return TextUtils.isEmpty(message.getTargetId()) ? "public" : message.getTargetId();
		case GROUP:
			return message.getTargetId();
		default:
			return message.getDirection() == MessageDirection.RECEIVE ? message.getFromUserId() : message.getTargetId();
		}
	}
}
