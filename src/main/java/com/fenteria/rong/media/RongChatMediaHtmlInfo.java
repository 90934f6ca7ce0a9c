package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaHtmlInfo;

public class RongChatMediaHtmlInfo extends ChatMediaHtmlInfo {
}
