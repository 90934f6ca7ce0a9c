package com.calsavex.children.abs;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.calsavex.children.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obtazo.library.util.ToastUtil;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描二维码：相机预览（布局 activity_capture 的 SurfaceView preview_view），
 * 在后台线程用zxing解码预览帧，识别成功后在主线程回调 handleDecode。
 * getHandler() 接收 R.id.restart_preview（重新开始预览和识别）、R.id.decode_failed（识别下一帧）。
 */
public class AbsCaptureActivity extends ChildrenBaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "AbsCaptureActivity";
	/** 识别成功，obj 为 Object[]{Result, Bitmap} */
	private static final int MSG_DECODE_SUCCEEDED = 1;

	private SurfaceView previewView;
	private boolean hasSurface;
	private Camera camera;
	private boolean previewing;
	private Handler handler;
	private ExecutorService decodeExecutor;
	private MultiFormatReader multiFormatReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		previewView = (SurfaceView) findViewById(R.id.preview_view);
		handler = new CaptureHandler();
		decodeExecutor = Executors.newSingleThreadExecutor();
		multiFormatReader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		multiFormatReader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder holder = previewView.getHolder();
		if (hasSurface) {
			openCamera(holder);
		} else {
			holder.addCallback(this);
		}
	}

	@Override
	protected void onPause() {
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		if (!hasSurface) {
			previewView.getHolder().removeCallback(this);
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeExecutor.shutdownNow();
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			restartPreviewAndDecode();
		} catch (Exception e) {
			Log.e(TAG, "openCamera", e);
			closeCamera();
			ToastUtil.showErrorToast("无法打开相机，请检查相机权限");
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.setOneShotPreviewCallback(null);
			if (previewing) {
				camera.stopPreview();
			}
			camera.release();
			camera = null;
		}
		previewing = false;
	}

	private void restartPreviewAndDecode() {
		if (camera == null) {
			return;
		}
		if (!previewing) {
			camera.startPreview();
			previewing = true;
		}
		requestPreviewFrame();
	}

	private void requestPreviewFrame() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(this);
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (data == null || camera == null || decodeExecutor.isShutdown()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeExecutor.execute(new Runnable() {
			@Override
			public void run() {
				decode(data, width, height);
			}
		});
	}

	/** 后台线程：识别一帧 */
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		PlanarYUVLuminanceSource source = null;
		try {
			source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
			result = multiFormatReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// 这一帧没有二维码
		} catch (RuntimeException e) {
			Log.e(TAG, "decode", e);
		} finally {
			multiFormatReader.reset();
		}
		if (result != null) {
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), 0, source.getThumbnailWidth(),
					source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			handler.obtainMessage(MSG_DECODE_SUCCEEDED, new Object[]{result, barcode}).sendToTarget();
		} else {
			handler.sendEmptyMessage(R.id.decode_failed);
		}
	}

	/** 识别成功（主线程），之后不再识别，直到收到 R.id.restart_preview 或 R.id.decode_failed */
	public void handleDecode(Result rawResult, Bitmap barcode) {
	}

	public Handler getHandler() {
		return handler;
	}

	private class CaptureHandler extends Handler {

		CaptureHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			if (msg.what == R.id.restart_preview) {
				restartPreviewAndDecode();
			} else if (msg.what == R.id.decode_failed) {
				requestPreviewFrame();
			} else if (msg.what == MSG_DECODE_SUCCEEDED) {
				Object[] decoded = (Object[]) msg.obj;
				handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			}
		}
	}
}
