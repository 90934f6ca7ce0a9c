package com.fenteria.rong.chatsource;

public class UserEventChatSource extends SystemChatSource {
}
