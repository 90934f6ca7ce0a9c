package com.fenteria.lib.chat.message.media;

public class ChatMediaVoiceInfo extends ChatMediaInfo {
    private int duration;
    private long fileSize;

    public ChatMediaVoiceInfo() {
        super(ChatMediaType.VOICE);
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
