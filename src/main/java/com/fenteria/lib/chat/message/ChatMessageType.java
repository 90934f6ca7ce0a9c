package com.fenteria.lib.chat.message;

/** 消息类型（来源） */
public enum ChatMessageType {
    PERSONAL_MESSAGE(1),
    GROUP_MESSAGE(2),
    USER_EVENT_MESSAGE(3),
    SYSTEM_MESSAGE(4),
    ROOM_MESSAGE(5),
    TVBOX_MESSAGE(6),
    LIVE_BROADCAST_MESSAGE(7);

    private final int type;

    ChatMessageType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ChatMessageType fromInt(int type) {
        for (ChatMessageType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return null;
    }
}
