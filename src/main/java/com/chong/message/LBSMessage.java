package com.chong.message;

import io.rong.imlib.MessageTag;

/** 位置消息 */
@MessageTag(value = BaseBody.OBJECT_LBS_NAME, flag = MessageTag.ISCOUNTED)
public class LBSMessage extends ChongBaseMessage {
	private static final long serialVersionUID = 1L;

	public LBSMessage(byte[] data) {
		super(data);
	}

	@Override
	protected Class<? extends BaseBody> getBodyClass() {
		return LBSBody.class;
	}

	public static class LBSBody extends BaseBody {
		private String poi;
		private String content;

		public String getPoi() {
			return poi;
		}

		public String getContent() {
			return content;
		}
	}
}
