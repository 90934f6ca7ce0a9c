package com.fenteria.rong.media;

public class RongChatMediaImageInfo extends RongChatMediaInfo {
	private long fileSize;
	private int width;
	private int height;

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
