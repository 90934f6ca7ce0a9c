package com.fenteria.lib.chat.message.media;

public class ChatMediaGroupCheckInfo extends ChatMediaInfo {
    public ChatMediaGroupCheckInfo() {
        super(ChatMediaType.GROUP_CHECK);
    }
}
