package com.fenteria.rong.media;

public class RongChatMediaNoticeInfo extends RongChatMediaInfo {
}
