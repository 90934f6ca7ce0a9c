package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaCompositionInfo;

public class RongChatMediaCompositionInfo extends ChatMediaCompositionInfo {
}
