package com.fenteria.lib.chat.message.media;

public class ChatMediaImageInfo extends ChatMediaInfo {
    private long fileSize;
    private int width;
    private int height;

    public ChatMediaImageInfo() {
        super(ChatMediaType.IMAGE);
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
