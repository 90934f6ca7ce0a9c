package com.fenteria.rong.chatsource;

public class LiveBroadcastChatSource extends GroupChatSource {
}
