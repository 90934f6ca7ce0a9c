package com.fenteria.rong.media;

public class RongChatMediaHtmlInfo extends RongChatMediaInfo {
}
