package com.fenteria.lib.chat.message;

/** 消息展示分类 */
public enum ChatMessageDisplayCategory {
    NORMAL(0),
    ASSISTANT(1),
    K_GOD(2),
    GROUP(3);

    private final int type;

    ChatMessageDisplayCategory(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ChatMessageDisplayCategory fromInt(int type) {
        for (ChatMessageDisplayCategory value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return NORMAL;
    }
}
