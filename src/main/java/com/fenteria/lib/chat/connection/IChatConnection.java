package com.fenteria.lib.chat.connection;

import com.fenteria.lib.chat.exception.ChatLibException;

/**
 * 到消息服务器的连接
 */
public interface IChatConnection {

    void connect() throws ChatLibException;

    void login(String userId, String password, String agent) throws ChatLibException;

    void logout() throws ChatLibException;

    void disconnect(boolean receivePush) throws ChatLibException;

    IOutgoingMessageWorker getOutgoingMessageWorker();
}
