package com.fenteria.lib.chat.message;

/** 群组消息：与直播消息同样带群信息与接收者（各处先判断群组消息，再判断直播消息） */
public class GroupChatMessage extends LiveBroadcastMessage {
    public GroupChatMessage() {
        super(ChatMessageType.GROUP_MESSAGE);
    }
}
