package com.fenteria.lib.chat.manager.listener;

import com.fenteria.lib.chat.message.SystemMessage;

/**
 * 系统消息监听
 */
public interface IAdminManagerListener extends IChatManagerListener {

    void onReceiveMessage(SystemMessage message);
}
