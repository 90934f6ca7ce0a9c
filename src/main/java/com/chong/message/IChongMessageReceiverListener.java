package com.chong.message;

/** 收到消息监听 */
public interface IChongMessageReceiverListener {
	void onReceiveMessage(ChongChatMessage message);
}
