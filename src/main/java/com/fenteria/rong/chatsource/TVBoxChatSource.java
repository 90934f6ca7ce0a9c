package com.fenteria.rong.chatsource;

public class TVBoxChatSource extends RongChatSource {
	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
