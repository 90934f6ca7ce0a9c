package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaImageInfo;

public class RongChatMediaImageInfo extends ChatMediaImageInfo {
}
