package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaVoiceInfo;

public class RongChatMediaVoiceInfo extends ChatMediaVoiceInfo {
}
