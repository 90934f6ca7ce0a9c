package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaPageInfo;

public class RongChatMediaPageInfo extends ChatMediaPageInfo {
}
