package com.fenteria.rong.media;

public class RongChatMediaTextInfo extends RongChatMediaInfo {
}
