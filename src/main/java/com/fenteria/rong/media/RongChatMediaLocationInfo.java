package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaLocationInfo;

public class RongChatMediaLocationInfo extends ChatMediaLocationInfo {
}
