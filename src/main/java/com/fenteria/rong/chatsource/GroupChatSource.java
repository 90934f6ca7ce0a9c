package com.fenteria.rong.chatsource;

public class GroupChatSource extends RongChatSource {
	private String groupId;
	private String groupImageHead;
	private String groupName;

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupImageHead() {
		return groupImageHead;
	}

	public void setGroupImageHead(String groupImageHead) {
		this.groupImageHead = groupImageHead;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
