package com.fenteria.lib.chat.message.media;

public class ChatMediaVideoInfo extends ChatMediaInfo {
    private int duration;
    private long fileSize;
    private int imgWidth;
    private int imgHeight;

    public ChatMediaVideoInfo() {
        super(ChatMediaType.VIDEO);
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

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }
}
