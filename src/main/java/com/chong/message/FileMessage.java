package com.chong.message;

import io.rong.imlib.MessageTag;

/** 文件消息 */
@MessageTag(value = BaseBody.OBJECT_FILE_NAME, flag = MessageTag.ISCOUNTED)
public class FileMessage extends ChongBaseMessage {
	private static final long serialVersionUID = 1L;

	public FileMessage(byte[] data) {
		super(data);
	}

	@Override
	protected Class<? extends BaseBody> getBodyClass() {
		return FileBody.class;
	}

	public static class FileBody extends BaseBody {
	}
}
