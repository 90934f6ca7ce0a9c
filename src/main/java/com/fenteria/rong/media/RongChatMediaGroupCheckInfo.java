package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaGroupCheckInfo;

public class RongChatMediaGroupCheckInfo extends ChatMediaGroupCheckInfo {
}
