package com.lorvalio.ysmplayer.recorder;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 在当前 EGL 上下文中绘制摄像头纹理 (OES), 再把水印位图叠加在上面。
 * 纹理: getTextureId(0) 摄像头, getTextureId(1) 水印
 */
public class CameraSurfaceRender {
	private static final String TAG = "CameraSurfaceRender";

	private static final String VERTEX_SHADER =
			"uniform mat4 uTexMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"  gl_Position = aPosition;\n" +
			"  vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
			"}\n";

	private static final String CAMERA_FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	private static final String MASK_FRAGMENT_SHADER =
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform sampler2D sTexture;\n" +
			"void main() {\n" +
			"  gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	// 全屏矩形: x, y, s, t
	private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};
	// 位图行从上到下, 纹理坐标上下翻转
	private static final float[] FLIP_MATRIX = {1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1, 0, 0, 1, 0, 1};

	private final int[] textureIds = new int[]{0, 0};
	private final float[] texMatrix = new float[16];
	private FloatBuffer vertices;
	private int cameraProgram;
	private int maskProgram;
	private int width;
	private int height;
	private Bitmap pendingMask;
	private boolean maskChanged = false;
	private boolean hasMask = false;

	// 在 GL 线程中调用: 创建纹理和着色器
	public void surfaceCreated(Bitmap maskBitmap, int textureWidth, int textureHeight) {
		int[] ids = new int[2];
		GLES20.glGenTextures(2, ids, 0);
		createTextures(ids);
		width = textureWidth;
		height = textureHeight;
		resetMaskBitmap(maskBitmap);
	}

	// 使用另一上下文 (共享) 已创建的纹理
	void createTextures(int[] ids) {
		textureIds[0] = ids[0];
		textureIds[1] = ids[1];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0]);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		cameraProgram = createProgram(VERTEX_SHADER, CAMERA_FRAGMENT_SHADER);
		maskProgram = createProgram(VERTEX_SHADER, MASK_FRAGMENT_SHADER);
		vertices = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(QUAD).position(0);
	}

	public int getTextureId(int index) {
		return textureIds[index];
	}

	public int[] getTextureIds() {
		return textureIds;
	}

	public void surfaceSizeChanged(int width, int height) {
		this.width = width;
		this.height = height;
	}

	// 可在任意线程调用, 下次绘制时上传
	public void resetMaskBitmap(Bitmap bitmap) {
		synchronized (textureIds) {
			pendingMask = bitmap;
			maskChanged = true;
		}
	}

	public void drawFrame(SurfaceTexture surfaceTexture) {
		surfaceTexture.getTransformMatrix(texMatrix);
		drawFrame(texMatrix);
	}

	void drawFrame(float[] cameraMatrix) {
		uploadMaskIfChanged();
		GLES20.glViewport(0, 0, width, height);
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

		drawQuad(cameraProgram, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureIds[0], cameraMatrix);
		if (hasMask) {
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			drawQuad(maskProgram, GLES20.GL_TEXTURE_2D, textureIds[1], FLIP_MATRIX);
			GLES20.glDisable(GLES20.GL_BLEND);
		}
	}

	private void uploadMaskIfChanged() {
		Bitmap mask;
		synchronized (textureIds) {
			if (!maskChanged) {
				return;
			}
			maskChanged = false;
			mask = pendingMask;
		}
		hasMask = mask != null && !mask.isRecycled();
		if (hasMask) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[1]);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mask, 0);
		}
	}

	private void drawQuad(int program, int target, int texture, float[] matrix) {
		GLES20.glUseProgram(program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(target, texture);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, matrix, 0);
		int position = GLES20.glGetAttribLocation(program, "aPosition");
		int coord = GLES20.glGetAttribLocation(program, "aTextureCoord");
		vertices.position(0);
		GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, vertices);
		GLES20.glEnableVertexAttribArray(position);
		vertices.position(2);
		GLES20.glVertexAttribPointer(coord, 2, GLES20.GL_FLOAT, false, 16, vertices);
		GLES20.glEnableVertexAttribArray(coord);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(position);
		GLES20.glDisableVertexAttribArray(coord);
		GLES20.glBindTexture(target, 0);
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE) {
			Log.e(TAG, "Link program failed: " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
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
