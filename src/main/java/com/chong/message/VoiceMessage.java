package com.chong.message;

import io.rong.imlib.MessageTag;

/** 语音消息 */
@MessageTag(value = BaseBody.OBJECT_VOICE_NAME, flag = MessageTag.ISCOUNTED)
public class VoiceMessage extends ChongBaseMessage {
	private static final long serialVersionUID = 1L;

	public VoiceMessage(byte[] data) {
		super(data);
	}

	@Override
	protected Class<? extends BaseBody> getBodyClass() {
		return VoiceBody.class;
	}

	public static class VoiceBody extends BaseBody {
		private int duration;		// 秒

		public int getDuration() {
			return duration;
		}
	}
}
