package com.fenteria.lib.chat.message.media;

public class ChatMediaNoticeInfo extends ChatMediaInfo {
    public ChatMediaNoticeInfo() {
        super(ChatMediaType.NOTICE);
    }
}
