package com.lorvalio.ysmplayer.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;

/**
 * H264 硬编码 (MediaCodec 输入为 Surface): 在与摄像头预览共享的 EGL 上下文中把摄像头纹理 (和水印) 画到
 * 编码器的输入 Surface 上, 编码结果交给 EncodedFrameListener。
 */
public class AvcSurfaceEncoder {
	private static String TAG = AvcSurfaceEncoder.class.getName();
	private static final String MIME_TYPE = "video/avc";
	private static final int EGL_RECORDABLE_ANDROID = 0x3142;

	private EncodedFrameListener frameListener = null;
	private int width = 640;
	private int height = 480;
	private int frameRate = 15;
	private int bitrate = 800000;
	private int keyframeInterval = 2;
	private Bitmap maskBitmap = null;

	private SurfaceTexture surfaceTexture = null;
	private int[] textureIds = null;
	private EGLContext sharedContext = null;

	private MediaCodec mediaCodec = null;
	private Surface inputSurface = null;
	private HandlerThread encoderThread = null;
	private Handler encoderHandler = null;
	private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
	private CameraSurfaceRender render = null;
	private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
	private final float[] texMatrix = new float[16];

	private volatile boolean encoderRunning = false;
	private long startTimestamp = -1;
	private long lastPts = -1;

	// 检查是否有支持 Surface 输入的 H264 编码器
	public boolean setupEncoder() {
		for (int i = 0, n = MediaCodecList.getCodecCount(); i < n; i++) {
			MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
			if (!info.isEncoder()) {
				continue;
			}
			for (String type : info.getSupportedTypes()) {
				if (type.equals(MIME_TYPE)) {
					Log.i(TAG, "Found encoder: " + info.getName());
					return true;
				}
			}
		}
		Log.e(TAG, "No encoder for " + MIME_TYPE);
		return false;
	}

	public void setEncoderParam(int width, int height, int fps) {
		this.width = width;
		this.height = height;
		this.frameRate = fps;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}

	public void setMaskBitmap(Bitmap bitmap) {
		maskBitmap = bitmap;
		if (render != null) {
			render.resetMaskBitmap(bitmap);
		}
	}

	public void setFrameListener(EncodedFrameListener listener) {
		frameListener = listener;
	}

	public void setSurfaceTexture(SurfaceTexture surfaceTexture, int[] textureIds, EGLContext sharedContext) {
		this.surfaceTexture = surfaceTexture;
		this.textureIds = textureIds;
		this.sharedContext = sharedContext;
	}

	// 编码起始时间 (毫秒), pts 从这里算起
	public void setStartTimestamp(long timestamp) {
		startTimestamp = timestamp;
	}

	public boolean isEncoderRunning() {
		return encoderRunning;
	}

	public boolean start() {
		if (encoderRunning) {
			return true;
		}
		if (surfaceTexture == null || textureIds == null) {
			Log.e(TAG, "setSurfaceTexture first!");
			return false;
		}
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyframeInterval);
			mediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
			mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			inputSurface = mediaCodec.createInputSurface();
			mediaCodec.start();
		} catch (Exception e) {
			Log.e(TAG, "Config MediaCodec failed: " + e.getMessage());
			releaseCodec();
			return false;
		}
		lastPts = -1;
		encoderThread = new HandlerThread("AvcSurfaceEncoder");
		encoderThread.start();
		encoderHandler = new Handler(encoderThread.getLooper());
		encoderRunning = true;
		encoderHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!setupEgl()) {
					encoderRunning = false;
					if (frameListener != null) {
						frameListener.encodeError(-1);
					}
				}
			}
		});
		Log.i(TAG, String.format("Encoder started: %dx%d fps=%d bps=%d", width, height, frameRate, bitrate));
		return true;
	}

	public void stop() {
		if (!encoderRunning) {
			return;
		}
		encoderRunning = false;
		final HandlerThread thread = encoderThread;
		encoderHandler.post(new Runnable() {
			@Override
			public void run() {
				releaseEgl();
				releaseCodec();
				thread.quit();
			}
		});
		encoderThread = null;
		encoderHandler = null;
	}

	// 在预览的 GL 线程中 updateTexImage 之后调用: 编码当前摄像头帧
	public void encodeFrame() {
		if (!encoderRunning || encoderHandler == null) {
			return;
		}
		final float[] matrix = new float[16];
		surfaceTexture.getTransformMatrix(matrix);
		encoderHandler.post(new Runnable() {
			@Override
			public void run() {
				drawAndEncode(matrix);
			}
		});
	}

	private boolean setupEgl() {
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
			Log.e(TAG, "eglInitialize failed");
			return false;
		}
		int[] attribs = {
				EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(eglDisplay, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] < 1) {
			Log.e(TAG, "eglChooseConfig failed");
			return false;
		}
		int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
		eglContext = EGL14.eglCreateContext(eglDisplay, configs[0],
				sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], inputSurface, new int[]{EGL14.EGL_NONE}, 0);
		if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
				|| !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			Log.e(TAG, "EGL setup failed: " + EGL14.eglGetError());
			return false;
		}
		render = new CameraSurfaceRender();
		render.createTextures(textureIds);
		render.surfaceSizeChanged(width, height);
		render.resetMaskBitmap(maskBitmap);
		return true;
	}

	private void drawAndEncode(float[] matrix) {
		if (!encoderRunning || render == null) {
			return;
		}
		try {
			render.drawFrame(matrix);
			long now = System.currentTimeMillis();
			long pts = startTimestamp > 0 ? now - startTimestamp : 0;
			if (pts <= lastPts) {
				pts = lastPts + 1;
			}
			lastPts = pts;
			EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, pts * 1000000L);
			EGL14.eglSwapBuffers(eglDisplay, eglSurface);
			drainEncoder();
		} catch (Exception e) {
			Log.e(TAG, "encodeFrame failed: " + e.getMessage());
			encoderRunning = false;
			if (frameListener != null) {
				frameListener.encodeError(-1);
			}
		}
	}

	private void drainEncoder() {
		int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
		while (index >= 0) {
			ByteBuffer buffer = mediaCodec.getOutputBuffer(index);
			byte[] data = new byte[bufferInfo.size];
			buffer.position(bufferInfo.offset);
			buffer.get(data, 0, bufferInfo.size);
			if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
				splitParameterSets(data);
			} else if (bufferInfo.size > 0 && frameListener != null) {
				frameListener.frameReceived(data, bufferInfo.size, bufferInfo.presentationTimeUs / 1000,
						(bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0);
			}
			mediaCodec.releaseOutputBuffer(index, false);
			index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0);
		}
	}

	// 配置数据: 00 00 00 01 SPS 00 00 00 01 PPS, 去掉起始码分别交出
	private void splitParameterSets(byte[] config) {
		int second = -1;
		for (int i = 4; i + 3 < config.length; i++) {
			if (config[i] == 0 && config[i + 1] == 0 && config[i + 2] == 0 && config[i + 3] == 1) {
				second = i;
				break;
			}
		}
		if (second < 0 || frameListener == null) {
			Log.w(TAG, "Unexpected codec config: " + config.length);
			return;
		}
		byte[] sps = new byte[second - 4];
		byte[] pps = new byte[config.length - second - 4];
		System.arraycopy(config, 4, sps, 0, sps.length);
		System.arraycopy(config, second + 4, pps, 0, pps.length);
		frameListener.avcParametersSetsEstablished(sps, pps);
	}

	private void releaseEgl() {
		render = null;
		if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			if (eglSurface != EGL14.EGL_NO_SURFACE) {
				EGL14.eglDestroySurface(eglDisplay, eglSurface);
			}
			if (eglContext != EGL14.EGL_NO_CONTEXT) {
				EGL14.eglDestroyContext(eglDisplay, eglContext);
			}
		}
		eglSurface = EGL14.EGL_NO_SURFACE;
		eglContext = EGL14.EGL_NO_CONTEXT;
		eglDisplay = EGL14.EGL_NO_DISPLAY;
	}

	private void releaseCodec() {
		if (mediaCodec != null) {
			try {
				mediaCodec.stop();
			} catch (Exception e) {
				Log.w(TAG, "MediaCodec stop: " + e.getMessage());
			}
			mediaCodec.release();
			mediaCodec = null;
		}
		if (inputSurface != null) {
			inputSurface.release();
			inputSurface = null;
		}
	}
}
