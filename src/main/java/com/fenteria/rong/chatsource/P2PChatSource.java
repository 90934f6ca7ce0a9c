package com.fenteria.rong.chatsource;

public class P2PChatSource extends RongChatSource {
}
