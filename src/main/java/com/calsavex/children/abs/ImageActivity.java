/*
 * Displays one image full-screen in a zoomable TouchImageView on a black background, first showing
 * the static placeholder drawable set before launch. The image path passed as an intent extra is
 * resolved locally by setBigImage where possible; otherwise a centered spinner is shown over the
 * decor view and the image is downloaded asynchronously. Zoom stays off until an image is in
 * place. image_big records what is shown, and a long press offers saving to the album or decoding
 * a QR code, both on a pool thread. A single tap closes the screen, and finish clears the static
 * placeholder.
 */
package com.calsavex.children.abs;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.manager.ThreadPoolManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.QRCodeUtil;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.TouchImageView;

import java.io.File;

/**
 * 大图显示的Activity
 */
public class ImageActivity extends AbsActivity {

	/** 大图 */
	private TouchImageView big;

	/**
	 * What is currently shown: a File, an Integer drawable resource id or, after a download, the
	 * URL String; it stays null until an image is set, which keeps the long-press menu hidden.
	 */
	private Object image_big;

	/**
	 * Read from the NEED_MENU extra, defaulting to true; together with image_big it decides
	 * whether a long press opens the menu.
	 */
	private boolean needMenu;

	/**
	 * TransitionManager的唯一标识
	 */
	public static final String TransitionName = "ImageActivity";
	public static final String NEED_MENU = "need_menu";
	/**
	 * Extra key holding the image path or URL as a String.
	 */
	public static final String KEY_IMAGE_BIG = "image_big";

	/**
	 * 打开前设置的占位图，finish时置空，防止内存泄露
	 */
	public static Drawable drawable = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setTransitionName exists only from API 21, so older devices get a plain enter animation
		// instead.
		if (Build.VERSION.SDK_INT < 21) {
			overridePendingTransition(R.anim.activity_show,
					R.anim.activity_hide);
		}

		big = new TouchImageView(this);
		// The placeholder is shown at once and may be null.
		big.setImageDrawable(drawable);
		big.setBackgroundColor(0xff000000);
		if (Build.VERSION.SDK_INT >= 21) {
			big.setTransitionName(TransitionName);
		}
		// Zoom is disabled until a real image is set; every success path in init, setBigImage and
		// the download callback turns it back on.
		big.setTouchable(false);

		super.setContentView(big);
		// init must run after setContentView because it adds the spinner to the decor view.
		init();

	}

	private void init() {

		needMenu = getIntent().getBooleanExtra(NEED_MENU, true);

		Bundle extra = getIntent().getExtras();
		// With no extras there is nothing to load, so the placeholder alone becomes zoomable.
		if (extra == null) {
			big.setTouchable(true);
			return;
		}
		/**
		 * 传进来的String类型的图片路径，先查找本地是否已经缓存过，没有再下载*/
		String big_url = extra.getString(KEY_IMAGE_BIG);
		if (big_url == null) {
			big.setTouchable(true);
			return;
		}

		// Only when no local file or resource matches is a spinner shown and a download started.
		if (!setBigImage(big_url)) {
			// A 30dp spinner size, converted to pixels for the layout params.
			int size = DipUtil.getIntDip(30f);
			final ProgressBar progress = new ProgressBar(this);

			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);

			lp.gravity = Gravity.CENTER;
			progress.setLayoutParams(lp);
			ViewGroup root = getDecorView();
			if (root != null) {
				root.addView(progress);
			}
			if (big_url != null && big_url instanceof String) {
				final Object url = big_url;
				if (url == null || StringUtil.isEmpty((String) url)) {
					return;
				}
				AsyncImageManager.downloadAsync(big, (String) url,
						getDefaultResource(), new AsyncImageListener() {

							@Override
							public void onLoadBegin() {

							}

							@Override
							public boolean onLoadFinish(ImageView view,
									Bitmap bitmap) {
								// Once the activity is finishing, the view is left untouched, but
								// the callback still returns true.
								if (!isFinishing()) {
									if (bitmap != null) {
										big.setImageBitmap(bitmap);
									}
									big.setTouchable(true);
									ViewGroup root = (ViewGroup) getWindow()
											.getDecorView();
									if (root != null)
										root.removeView(progress);
									// Storing the URL String means the menu actions later map it
									// back to a cache file through urlToFilename.
									image_big = url;
								}
								return true;
							}

						}, false);
			}
		}
	}

	/**
	 * 获取请求的URL
	 * 
	 * @param src
	 *            传入的图片地址
	 * @return 用于查找缓存的地址
	 */
	protected String getMediaUrl(String src) {
		// Hook for subclasses; here the path is used unchanged as the cache lookup key.
		return src;
	};

	/**
	 * 图片加载失败后显示的默认图
	 */
	protected int getDefaultResource() {
		// Returns 0 here; subclasses can supply a resource id for the download call.
		return 0;
	}

	/**
	 * 通过图片的路径来加载图片
	 * 
	 * @param big_url
	 * @return 本地能直接加载时返回true
	 */
	private boolean setBigImage(Object big_url) {
		// Checks the types in order: File, then Integer resource, then String only when an SD card
		// is present. For a String, the cached file named by urlToFilename is tried first, then
		// the string itself as a local path; for example, "/sdcard/a.jpg" with no cache entry but
		// an existing file is loaded, and image_big becomes that File.
		if (big_url instanceof File) {
			File file = (File) big_url;
			AsyncImageManager.loadFromSdcard(big, file.getPath(), 0, 0);
			image_big = big_url;
			big.setTouchable(true);
			return true;
		}
		if (big_url instanceof Integer) {
			int res = (Integer) big_url;
			big.setImageResource(res);
			image_big = big_url;
			big.setTouchable(true);
			return true;
		}
		if (big_url instanceof String && AbsApplication.hasSdCard()) {
			String url = (String) big_url;
			url = getMediaUrl(url);
			if (!StringUtil.isEmpty(url)) {
				String fileName = FileUtil.urlToFilename(url);
				File file = new File(fileName);
				if (!file.exists()) {
					file = new File(url);
				}
				if (file.exists()) {
					AsyncImageManager.loadFromSdcard(big, file.getPath(), 0, 0);
					// The File is stored rather than the String so the menu reads it directly.
					image_big = file;
					big.setTouchable(true);
					return true;
				}
			}
		}
		// false tells init to fall back to a download.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Flings are ignored so that they do not close the screen.
		return false;
	}

	public boolean onSingleTapUp(MotionEvent e) {
		// Any single tap closes the viewer.
		ImageActivity.this.onBackPressed();
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		if (needMenu && image_big != null)
			showMenuDialog(big);
	}

	public void onCreateMenuDialog(ContextMenuDialog dialog, View v) {
		// Item ids 0 and 1 match the cases in onMemuDialogItemSelected.
		dialog.add(1, 0, Util.getString(R.string.save_to_picture_album));
		dialog.add(1, 1, Util.getString(R.string.identification_qr_code));
	}

	public void onMemuDialogItemSelected(View parent, CharSequence title,
			int group, final int itemId, int order) {
		// A local snapshot, so the background Runnable keeps the value current at selection time.
		final Object image_big = this.image_big;
		switch (itemId) {
		case 0:
			// Saving runs through ThreadPoolManager.cacheExecute, with one branch per image_big
			// type.
			ThreadPoolManager.cacheExecute(new Runnable() {
				@Override
				public void run() {
					if (image_big instanceof File) {
						File src = (File) image_big;
						if (src.exists()) {
							FileUtil.saveImageToSystemAlbum(src);
						}
					} else if (image_big instanceof Integer) {
						int res = (Integer) image_big;
						Drawable drawable = getResources().getDrawable(res);
						if (drawable != null
								&& drawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							// A resource image is saved under its id plus ".jpg"; for example, id
							// 42 becomes "42.jpg".
							FileUtil.saveImageToSystemAlbum(
									bitmap,
									new StringBuilder(
											String.valueOf(image_big)).append(
											".jpg").toString());
						}
					} else {
						// The remaining case is the URL String from a download, mapped to its
						// cached file and saved only if that file exists.
						File src = new File(FileUtil
								.urlToFilename((String) image_big));
						if (src.exists()) {
							FileUtil.saveImageToSystemAlbum(src);
						}
					}
				}
			});
			break;
		case 1:
			// QR decoding follows the same three source cases through
			// ThreadPoolManager.cacheExecute.
			ThreadPoolManager.cacheExecute(new Runnable() {
				@Override
				public void run() {
					if (image_big instanceof File) {
						File src = (File) image_big;
						if (src.exists()) {
							scanningImage(src);
						}
					} else if (image_big instanceof Integer) {
						int res = (Integer) image_big;
						Drawable drawable = getResources().getDrawable(res);
						if (drawable != null
								&& drawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) drawable)
									.getBitmap();
							String result = QRCodeUtil.scanningImage(bitmap);
							// On a failed decode, the error toast is shown and onGetQRCode still
							// receives null.
							if (result == null) {
								ToastUtil
										.showErrorToast(Util.getString(R.string.identification_qr_code_fail));
							}
							onGetQRCode(result);
						}
					} else {
						File src = new File(FileUtil
								.urlToFilename((String) image_big));
						if (src.exists()) {
							scanningImage(src);
						}
					}
				}
			});

			break;
		default:
			break;
		}
	}

	/**
	 * 扫描图片并解析二维码
	 * 
	 * @param src
	 */
	private void scanningImage(File src) {
		String result = QRCodeUtil.scanningImage(src.getPath());
		if (result == null) {
			ToastUtil
					.showErrorToast(Util.getString(R.string.identification_qr_code_fail));
		}
		// Called inside the Runnable handed to ThreadPoolManager.cacheExecute, with null when
		// decoding failed.
		onGetQRCode(result);
	}

	/**
	 * 当二维码解析完成回调
	 * 
	 * @param result
	 *            二维码解析出来的字符串，<code>解析二维码出来失败时，值为null</code>
	 */
	protected void onGetQRCode(String result) {

	}

	@Override
	public void finish() {
		// Releases the static placeholder so the drawable is not held after the screen closes.
		drawable = null;
		super.finish();
		// Plays the matching exit animation on devices below API 21.
		if (Build.VERSION.SDK_INT < 21) {
			overridePendingTransition(R.anim.activity_show,
					R.anim.activity_hide);
		}
	}
}
