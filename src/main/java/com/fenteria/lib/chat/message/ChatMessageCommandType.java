package com.fenteria.lib.chat.message;

/** 消息命令类型 */
public enum ChatMessageCommandType {
    NONE(0);

    private final int type;

    ChatMessageCommandType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ChatMessageCommandType fromInt(int type) {
        for (ChatMessageCommandType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return NONE;
    }
}
