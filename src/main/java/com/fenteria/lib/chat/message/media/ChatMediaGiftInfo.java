package com.fenteria.lib.chat.message.media;

public class ChatMediaGiftInfo extends ChatMediaInfo {
    public ChatMediaGiftInfo() {
        super(ChatMediaType.GIFT);
    }
}
