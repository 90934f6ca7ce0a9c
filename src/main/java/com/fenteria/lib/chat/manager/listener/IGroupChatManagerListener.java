package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.GroupChatMessage;

/**
 * 群组消息监听
 */
public interface IGroupChatManagerListener extends IChatManagerListener {

    void onReceiveMessage(GroupChatMessage message);
}
