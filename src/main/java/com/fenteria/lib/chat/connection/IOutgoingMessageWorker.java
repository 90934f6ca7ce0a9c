package com.fenteria.lib.chat.connection;

import com.fenteria.lib.chat.exception.ChatLibException;
import com.fenteria.lib.chat.message.ChatMessage;

/**
 * 发出消息的工作者：各消息管理器经它把消息发到服务器
 */
public interface IOutgoingMessageWorker {

    void sendMessage(ChatMessage message);

    void stopWorker() throws ChatLibException;
}
