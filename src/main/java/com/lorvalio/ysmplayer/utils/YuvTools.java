/*
 * Declares JNI entry points that convert pixel buffers into I420 YUV or NV12 layouts, implemented
 * in a native library loaded when the class initializes.
 */
package com.lorvalio.ysmplayer.utils;

public class YuvTools {
	
	static {
		// If this library cannot be loaded, class initialization fails, and no converter here can
		// be called.
		System.loadLibrary("audiomixer");
	}

	public static native void ARGBtoYUVI420(byte[] y, int width, int height, byte[] yuv);
	
	public static native void RBGAtoYUVI420(byte[] y, int width, int height, byte[] yuv, int dataWidth, int dataHeight);
	
	public static native void RBGAtoYUVI420withRotation(byte[] y, int width, int height, byte[] yuv, int dataWidth, boolean isInverse);
	
	public static native void RBGAtoNV12(byte[] y, int width, int height, byte[] nv12, int nv12Width, int isInverse);
	
	public static native void RBGAtoNV12withRotation(byte[] y, int width, int height, byte[] nv12, int nv12Width, boolean isInverse);

}
