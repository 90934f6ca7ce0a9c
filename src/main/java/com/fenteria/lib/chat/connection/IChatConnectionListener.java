package com.fenteria.lib.chat.connection;

/**
 * 连接模块事件监听
 */
public interface IChatConnectionListener {

    void onConnected() throws Exception;

    void onDisconnected() throws Exception;

    void onKicked() throws Exception;

    void onLogin() throws Exception;

    void onLogout() throws Exception;

    void onReconnect() throws Exception;
}
