package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.TVBoxMessage;

/**
 * 电视盒子消息监听
 */
public interface ITVBoxChatManagerListener extends IChatManagerListener {

    void onReceiveMessage(TVBoxMessage message);
}
