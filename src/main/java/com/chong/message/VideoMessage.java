package com.chong.message;

import io.rong.imlib.MessageTag;

/** 视频消息 */
@MessageTag(value = BaseBody.OBJECT_VIDEO_NAME, flag = MessageTag.ISCOUNTED)
public class VideoMessage extends ChongBaseMessage {
	private static final long serialVersionUID = 1L;

	public VideoMessage(byte[] data) {
		super(data);
	}

	@Override
	protected Class<? extends BaseBody> getBodyClass() {
		return VideoBody.class;
	}

	public static class VideoBody extends BaseBody {
	}
}
