package com.fenteria.rong.media;

public class RongChatMediaPropInfo extends RongChatMediaInfo {
}
