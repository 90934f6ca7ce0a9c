package com.fenteria.rong.media;

public class RongChatMediaGiftInfo extends RongChatMediaInfo {
}
