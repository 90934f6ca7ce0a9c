package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaGroupShareInfo;

public class RongChatMediaGroupShareInfo extends ChatMediaGroupShareInfo {
}
