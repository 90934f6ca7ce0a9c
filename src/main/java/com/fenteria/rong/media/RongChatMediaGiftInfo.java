package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaGiftInfo;

public class RongChatMediaGiftInfo extends ChatMediaGiftInfo {
}
