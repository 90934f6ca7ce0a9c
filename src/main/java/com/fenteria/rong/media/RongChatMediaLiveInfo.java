package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaLiveInfo;

public class RongChatMediaLiveInfo extends ChatMediaLiveInfo {
}
