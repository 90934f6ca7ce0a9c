package com.fenteria.lib.chat.message.media;

public class ChatMediaLiveInfo extends ChatMediaInfo {
    private long startTime;
    private long endTime;
    private int online;
    private String uid;

    public ChatMediaLiveInfo() {
        super(ChatMediaType.LIVE);
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
