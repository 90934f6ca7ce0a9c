package com.fenteria.lib.chat.message;

/** 聊天室（大厅）消息 */
public class RoomChatMessage extends ChatMessage {
    private String roomId;
    private boolean onTop;

    public RoomChatMessage() {
        super(ChatMessageType.ROOM_MESSAGE);
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public boolean isOnTop() {
        return onTop;
    }

    public void setOnTop(boolean onTop) {
        this.onTop = onTop;
    }
}
