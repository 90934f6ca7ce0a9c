package com.fenteria.rong.media;

public class RongChatMediaGroupCheckInfo extends RongChatMediaInfo {
}
