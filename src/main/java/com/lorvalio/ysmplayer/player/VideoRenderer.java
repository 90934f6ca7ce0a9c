package com.lorvalio.ysmplayer.player;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * 视频帧描述 (I420: Y/U/V 三个平面)
 */
public class VideoRenderer {

	public static class I420Frame {
		public final int width;
		public final int height;
		public final int[] yuvStrides;
		public final ByteBuffer[] yuvPlanes;

		/**
		 * @param yuvPlanes 为 null 时按 strides 分配三个平面
		 */
		public I420Frame(int width, int height, int[] yuvStrides, ByteBuffer[] yuvPlanes) {
			this.width = width;
			this.height = height;
			this.yuvStrides = yuvStrides;
			if (yuvPlanes == null) {
				yuvPlanes = new ByteBuffer[3];
				yuvPlanes[0] = ByteBuffer.allocateDirect(yuvStrides[0] * height);
				yuvPlanes[1] = ByteBuffer.allocateDirect(yuvStrides[1] * ((height + 1) / 2));
				yuvPlanes[2] = ByteBuffer.allocateDirect(yuvStrides[2] * ((height + 1) / 2));
			}
			this.yuvPlanes = yuvPlanes;
		}

		// 黑色图像: Y=0, U=V=128
		public static I420Frame createBlackImage(int width, int height) {
			int[] strides = new int[]{width, width / 2, width / 2};
			byte[] y = new byte[width * height];
			byte[] u = new byte[width * height / 4];
			byte[] v = new byte[width * height / 4];
			Arrays.fill(u, (byte) 128);
			Arrays.fill(v, (byte) 128);
			return new I420Frame(width, height, strides,
					new ByteBuffer[]{ByteBuffer.wrap(y), ByteBuffer.wrap(u), ByteBuffer.wrap(v)});
		}
	}
}
