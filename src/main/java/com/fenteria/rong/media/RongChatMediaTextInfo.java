package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaTextInfo;

public class RongChatMediaTextInfo extends ChatMediaTextInfo {
}
