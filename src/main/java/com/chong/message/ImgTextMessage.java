package com.chong.message;

import io.rong.imlib.MessageTag;

/** 图文消息（动态、作业、课程等卡片） */
@MessageTag(value = BaseBody.OBJECT_IMG_TEXT_NAME, flag = MessageTag.ISCOUNTED)
public class ImgTextMessage extends ChongBaseMessage {
	private static final long serialVersionUID = 1L;

	public ImgTextMessage(byte[] data) {
		super(data);
	}

	@Override
	protected Class<? extends BaseBody> getBodyClass() {
		return ImgTextBody.class;
	}

	public static class ImgTextBody extends BaseBody {
		private String title;
		private String content;
		private String imageUri;
		private String url;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getImageUri() {
			return imageUri;
		}

		public String getUrl() {
			return url;
		}
	}
}
