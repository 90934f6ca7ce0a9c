package com.fenteria.rong.chatsource;

/** 融云消息内容里的消息来源信息 */
public class RongChatSource {
}
