package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaVideoInfo;

public class RongChatMediaVideoInfo extends ChatMediaVideoInfo {
}
