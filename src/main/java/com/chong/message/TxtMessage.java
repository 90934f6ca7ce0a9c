package com.chong.message;

import io.rong.imlib.MessageTag;

/** 文字消息 */
@MessageTag(value = BaseBody.OBJECT_TXT_NAME, flag = MessageTag.ISCOUNTED)
public class TxtMessage extends ChongBaseMessage {
	private static final long serialVersionUID = 1L;

	public TxtMessage(String text) {
		super(new TextBody(text));
	}

	public TxtMessage(byte[] data) {
		super(data);
	}

	@Override
	protected Class<? extends BaseBody> getBodyClass() {
		return TextBody.class;
	}

	public static class TextBody extends BaseBody {
		private String content;
		private String redirectUrl;		// 点击跳转的链接

		public TextBody(String content) {
			this.content = content;
		}

		public String getContent() {
			return content;
		}

		public String getRedirectUrl() {
			return redirectUrl;
		}
	}
}
