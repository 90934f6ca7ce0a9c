package com.fenteria.lib.chat.message.media;

import com.fenteria.rong.media.RongChatMediaInfo;

/** 消息的富媒体信息（与融云消息内容里的富媒体信息同形） */
public class ChatMediaInfo extends RongChatMediaInfo {
    public ChatMediaInfo() {
        this(ChatMediaType.TEXT);
    }

    protected ChatMediaInfo(ChatMediaType mediaType) {
        setMediaType(mediaType);
    }
}
