package com.fenteria.rong.chatsource;

public class RoomChatSource extends RongChatSource {
	private String roomId;
	private boolean onTop;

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
