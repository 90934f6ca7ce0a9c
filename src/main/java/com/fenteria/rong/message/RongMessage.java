package com.fenteria.rong.message;

import java.util.ArrayList;
import java.util.List;

/**
 * 融云消息：发送者、接收者与内容
 */
public class RongMessage {

	private String fromUserId;

	private List<String> toUserIds = new ArrayList<String>();

	private RongBaseContentBody content;

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public List<String> getToUserIds() {
		return toUserIds;
	}

	public void setToUserIds(List<String> toUserIds) {
		this.toUserIds = toUserIds;
	}

	public RongBaseContentBody getContent() {
		return content;
	}

	public void setContent(RongBaseContentBody content) {
		this.content = content;
	}
}
