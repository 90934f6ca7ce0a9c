package com.fenteria.rong.media;

public class RongChatMediaVoiceInfo extends RongChatMediaInfo {
	private int duration;
	private long fileSize;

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
