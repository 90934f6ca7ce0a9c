package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.LiveBroadcastMessage;

/**
 * 直播消息监听
 */
public interface ILiveBroadcastChatManagerListener extends IChatManagerListener {

    void onReceiveMessage(LiveBroadcastMessage message);
}
