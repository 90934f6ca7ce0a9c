package com.fenteria.lib.chat.message.media;

public class ChatMediaHtmlInfo extends ChatMediaInfo {
    public ChatMediaHtmlInfo() {
        super(ChatMediaType.HTML);
    }
}
