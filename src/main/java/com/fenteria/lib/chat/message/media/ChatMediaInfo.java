package com.fenteria.lib.chat.message.media;

/** 消息的富媒体信息 */
public class ChatMediaInfo {
    private final ChatMediaType mediaType;

    public ChatMediaInfo() {
        this(ChatMediaType.TEXT);
    }

    protected ChatMediaInfo(ChatMediaType mediaType) {
        this.mediaType = mediaType;
    }

    public ChatMediaType getMediaType() {
        return mediaType;
    }
}
