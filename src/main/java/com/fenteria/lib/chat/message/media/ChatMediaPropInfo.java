package com.fenteria.lib.chat.message.media;

public class ChatMediaPropInfo extends ChatMediaInfo {
    public ChatMediaPropInfo() {
        super(ChatMediaType.PROP);
    }
}
