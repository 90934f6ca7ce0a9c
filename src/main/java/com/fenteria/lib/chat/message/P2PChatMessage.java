package com.fenteria.lib.chat.message;

/** 单聊消息 */
public class P2PChatMessage extends ChatMessage {
    public P2PChatMessage() {
        super(ChatMessageType.PERSONAL_MESSAGE);
    }
}
