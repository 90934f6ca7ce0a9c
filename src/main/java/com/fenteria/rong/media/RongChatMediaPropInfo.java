package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaPropInfo;

public class RongChatMediaPropInfo extends ChatMediaPropInfo {
}
