package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaType;

/** 融云消息内容里的富媒体信息 */
public class RongChatMediaInfo {
	private ChatMediaType mediaType;

	public ChatMediaType getMediaType() {
		return mediaType;
	}

	public void setMediaType(ChatMediaType mediaType) {
		this.mediaType = mediaType;
	}
}
