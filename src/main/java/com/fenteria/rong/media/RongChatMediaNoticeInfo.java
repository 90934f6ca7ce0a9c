package com.fenteria.rong.media;

import com.fenteria.lib.chat.message.media.ChatMediaNoticeInfo;

public class RongChatMediaNoticeInfo extends ChatMediaNoticeInfo {
}
