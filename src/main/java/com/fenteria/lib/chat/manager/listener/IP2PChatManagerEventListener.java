package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.UserEventMessage;

/**
 * 点对点事件消息监听
 */
public interface IP2PChatManagerEventListener extends IChatManagerListener {

    void onReceiveMessage(UserEventMessage message);
}
