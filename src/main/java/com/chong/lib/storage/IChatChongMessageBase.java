package com.chong.lib.storage;

import com.chong.message.ChongChatMessage;

/** 消息发送结果监听 */
public interface IChatChongMessageBase {
	void onSendMessageSuccess(ChongChatMessage message);

	void onSendMessageFailed(ChongChatMessage message);

	void onSendMessageRetry(ChongChatMessage message, int retryCount);
}
