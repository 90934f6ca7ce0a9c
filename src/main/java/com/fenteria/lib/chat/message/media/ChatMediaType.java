package com.fenteria.lib.chat.message.media;

/** 富媒体类型 */
public enum ChatMediaType {
    TEXT(0),
    VOICE(1),
    IMAGE(2),
    VIDEO(3),
    LOCATION(4),
    COMPOSITION(5),
    LIVE(6),
    GIFT(7),
    PROP(8),
    NOTICE(9),
    GROUPSHARE(10),
    PAGE(11),
    GROUP_CHECK(12),
    HTML(13);

    private final int type;

    ChatMediaType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public static ChatMediaType fromInt(int type) {
        for (ChatMediaType value : values()) {
            if (value.type == type) {
                return value;
            }
        }
        return TEXT;
    }
}
