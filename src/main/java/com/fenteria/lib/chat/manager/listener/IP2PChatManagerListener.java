package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.P2PChatMessage;

/**
 * 点对点消息监听
 */
public interface IP2PChatManagerListener extends IChatManagerListener {

    void onReceiveMessage(P2PChatMessage message);
}
