package com.fenteria.lib.chat.message;

import java.util.List;

/** 直播消息 */
public class LiveBroadcastMessage extends ChatMessage {
    private List<String> receivers;
    private String groupId;
    private String groupName;
    private String groupImageHead;

    public LiveBroadcastMessage() {
        this(ChatMessageType.LIVE_BROADCAST_MESSAGE);
    }

    protected LiveBroadcastMessage(ChatMessageType messageType) {
        super(messageType);
    }

    public List<String> getReceivers() {
        return receivers;
    }

    public void setReceivers(List<String> receivers) {
        this.receivers = receivers;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImageHead() {
        return groupImageHead;
    }

    public void setGroupImageHead(String groupImageHead) {
        this.groupImageHead = groupImageHead;
    }
}
