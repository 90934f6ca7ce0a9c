package com.lorvalio.ysmplayer.player;

import android.content.Context;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.EnumMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 用 OpenGL ES 2.0 显示 I420 视频帧的视图 (Y/U/V 三张纹理, 着色器中转 RGB)
 */
public class VideoStreamsView extends GLSurfaceView implements GLSurfaceView.Renderer {
	private static final String TAG = "VideoStreamsView";

	public static enum Endpoint { REMOTE }

	private Point screenDimensions;
	private final EnumMap<Endpoint, int[]> textures = new EnumMap<Endpoint, int[]>(Endpoint.class);
	private final EnumMap<Endpoint, Point> textureSizes = new EnumMap<Endpoint, Point>(Endpoint.class);
	private final EnumMap<Endpoint, VideoRenderer.I420Frame> framesToRender =
			new EnumMap<Endpoint, VideoRenderer.I420Frame>(Endpoint.class);
	private int program = -1;
	private FloatBuffer vertices;

	// 帧率统计
	private long lastFpsTime = System.currentTimeMillis();
	private int framesSinceLastFps = 0;
	private int lastFps = 0;

	private static final String VERTEX_SHADER =
			"attribute vec2 in_pos;\n" +
			"attribute vec2 in_tc;\n" +
			"varying vec2 interp_tc;\n" +
			"void main() {\n" +
			"  gl_Position = vec4(in_pos.x, in_pos.y, 0.0, 1.0);\n" +
			"  interp_tc = in_tc;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 interp_tc;\n" +
			"uniform sampler2D y_tex;\n" +
			"uniform sampler2D u_tex;\n" +
			"uniform sampler2D v_tex;\n" +
			"void main() {\n" +
			"  float y = texture2D(y_tex, interp_tc).r;\n" +
			"  float u = texture2D(u_tex, interp_tc).r - .5;\n" +
			"  float v = texture2D(v_tex, interp_tc).r - .5;\n" +
			"  gl_FragColor = vec4(y + 1.403 * v, y - 0.344 * u - 0.714 * v, y + 1.77 * u, 1);\n" +
			"}\n";

	public VideoStreamsView(Context context, Point screenDimensions) {
		super(context);
		this.screenDimensions = screenDimensions;
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	public void setScreenSize(int width, int height) {
		screenDimensions = new Point(width, height);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		if (screenDimensions != null && screenDimensions.x > 0 && screenDimensions.y > 0) {
			setMeasuredDimension(screenDimensions.x, screenDimensions.y);
		} else {
			super.onMeasure(widthSpec, heightSpec);
		}
	}

	// 清空画面 (下一次绘制只清屏)
	public void clearView() {
		synchronized (framesToRender) {
			framesToRender.clear();
		}
		requestRender();
	}

	public int getLastFps() {
		return lastFps;
	}

	// 在 GL 线程中调用: 为 Y/U/V 分配纹理
	public void setSize(Endpoint stream, int width, int height) {
		int[] ids = textures.get(stream);
		if (ids == null) {
			ids = new int[3];
			GLES20.glGenTextures(3, ids, 0);
			textures.put(stream, ids);
		}
		for (int i = 0; i < 3; i++) {
			int w = i == 0 ? width : width / 2;
			int h = i == 0 ? height : height / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[i]);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, null);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		textureSizes.put(stream, new Point(width, height));
	}

	// 放入一帧待显示 (旧的未显示帧被替换)
	public void queueFrame(Endpoint stream, VideoRenderer.I420Frame frame) {
		if (frame == null) {
			return;
		}
		synchronized (framesToRender) {
			framesToRender.put(stream, frame);
		}
		requestRender();
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
		GLES20.glLinkProgram(program);
		GLES20.glUseProgram(program);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "y_tex"), 0);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_tex"), 1);
		GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "v_tex"), 2);
		// 全屏矩形: x, y, s, t
		float[] quad = {-1, 1, 0, 0, -1, -1, 0, 1, 1, 1, 1, 0, 1, -1, 1, 1};
		vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(quad).position(0);
		textures.clear();
		textureSizes.clear();
		GLES20.glClearColor(0f, 0f, 0f, 1f);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		VideoRenderer.I420Frame frame;
		synchronized (framesToRender) {
			frame = framesToRender.remove(Endpoint.REMOTE);
		}
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		if (frame == null) {
			return;
		}
		Point size = textureSizes.get(Endpoint.REMOTE);
		if (size == null || size.x != frame.width || size.y != frame.height) {
			setSize(Endpoint.REMOTE, frame.width, frame.height);
		}
		int[] ids = textures.get(Endpoint.REMOTE);
		for (int i = 0; i < 3; i++) {
			int w = i == 0 ? frame.width : frame.width / 2;
			int h = i == 0 ? frame.height : frame.height / 2;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[i]);
			GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0,
					GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, frame.yuvPlanes[i]);
		}
		int posLocation = GLES20.glGetAttribLocation(program, "in_pos");
		int tcLocation = GLES20.glGetAttribLocation(program, "in_tc");
		vertices.position(0);
		GLES20.glVertexAttribPointer(posLocation, 2, GLES20.GL_FLOAT, false, 16, vertices);
		GLES20.glEnableVertexAttribArray(posLocation);
		vertices.position(2);
		GLES20.glVertexAttribPointer(tcLocation, 2, GLES20.GL_FLOAT, false, 16, vertices);
		GLES20.glEnableVertexAttribArray(tcLocation);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		countFrame();
	}

	private void countFrame() {
		framesSinceLastFps++;
		long now = System.currentTimeMillis();
		if (now - lastFpsTime >= 1000) {
			lastFps = (int) (framesSinceLastFps * 1000 / (now - lastFpsTime));
			framesSinceLastFps = 0;
			lastFpsTime = now;
		}
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "Compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
