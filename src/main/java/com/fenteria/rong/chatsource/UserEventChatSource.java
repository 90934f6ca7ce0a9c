package com.fenteria.rong.chatsource;

public class UserEventChatSource extends RongChatSource {
	private String commandRelatedUid;
	private int commandType;

	public String getCommandRelatedUid() {
		return commandRelatedUid;
	}

	public void setCommandRelatedUid(String commandRelatedUid) {
		this.commandRelatedUid = commandRelatedUid;
	}

	public int getCommandType() {
		return commandType;
	}

	public void setCommandType(int commandType) {
		this.commandType = commandType;
	}
}
