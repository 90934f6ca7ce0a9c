package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.ChatMessage;

/**
 * 消息发送结果监听（各消息管理器监听的公共部分）
 */
public interface IChatManagerListener {

    void onSendMessageSuccess(ChatMessage chatMessage);

    void onSendMessageFailed(ChatMessage chatMessage);

    void onSendMessageRetry(ChatMessage chatMessage, int retryCount);
}
