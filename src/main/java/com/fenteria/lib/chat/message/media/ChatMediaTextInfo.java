package com.fenteria.lib.chat.message.media;

public class ChatMediaTextInfo extends ChatMediaInfo {
    public ChatMediaTextInfo() {
        super(ChatMediaType.TEXT);
    }
}
