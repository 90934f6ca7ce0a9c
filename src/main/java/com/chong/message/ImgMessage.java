package com.chong.message;

import io.rong.imlib.MessageTag;

/** 图片消息 */
@MessageTag(value = BaseBody.OBJECT_IMG_NAME, flag = MessageTag.ISCOUNTED)
public class ImgMessage extends ChongBaseMessage {
	private static final long serialVersionUID = 1L;

	public ImgMessage(String localUri, String imageUri, int width, int height) {
		super(new ImgBody(localUri, imageUri, width, height));
	}

	public ImgMessage(byte[] data) {
		super(data);
	}

	@Override
	protected Class<? extends BaseBody> getBodyClass() {
		return ImgBody.class;
	}

	public static class ImgBody extends BaseBody {
		private String localUri;
		private String imageUri;
		private int width;
		private int height;

		public ImgBody(String localUri, String imageUri, int width, int height) {
			this.localUri = localUri;
			this.imageUri = imageUri;
			this.width = width;
			this.height = height;
		}

		public String getImageUri() {
			return imageUri;
		}

		public int getWidth() {
			return width;
		}

		public int getHeight() {
			return height;
		}
	}
}
