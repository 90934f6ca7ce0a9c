package com.obtazo.library.manager;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import androidx.core.content.FileProvider;

import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 拍照或从相册选取图片，可按比例裁剪。
 * 选择界面的结果由一个不可见的Fragment接收，调用者不必转发onActivityResult。
 */
public class PhotoManager {

    private static final int REQUEST_CAMERA = 50011;
    private static final int REQUEST_ALBUM = 50012;

    /** 是否裁剪 */
    public boolean isNeedCut;
    /** 裁剪后的宽度(像素) */
    public int CUT_SIZE_WIDTH = 640;
    /** 裁剪后的高度(像素) */
    public int CUT_SIZE_HEIGHT = 640;
    /** 裁剪的宽高比 */
    public int ratioWidth = 1;
    public int ratioHeight = 1;

    private final Activity activity;
    private OnGetPhotoListener onGetPhotoListener;
    private File cameraFile;

    public PhotoManager(Activity activity) {
        this.activity = activity;
    }

    public void setOnGetPhotoListener(OnGetPhotoListener onGetPhotoListener) {
        this.onGetPhotoListener = onGetPhotoListener;
    }

    /**
     * 弹出菜单：拍照 / 从相册选择
     */
    public void selectPicture() {
        ContextMenuDialog dialog = new ContextMenuDialog(activity, null, new ContextMenuDialog.OnMenuItemSelectedListener() {
            @Override
            public void onMenuItemSelected(View showView, CharSequence title, int groupId, int itemId, int order) {
                if (itemId == 0) {
                    takePhoto();
                } else {
                    pickFromAlbum();
                }
            }
        });
        dialog.add(0, 0, "拍照");
        dialog.add(0, 1, "从相册选择");
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                notifyCancel();
            }
        });
        dialog.show();
    }

    private void takePhoto() {
        cameraFile = newFile("camera");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", cameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(cameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        start(intent, REQUEST_CAMERA);
    }

    private void pickFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        start(intent, REQUEST_ALBUM);
    }

    private void start(Intent intent, int requestCode) {
        try {
            getResultFragment().startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showErrorToast("无法打开相机或相册");
            notifyCancel();
        }
    }

    private ResultFragment getResultFragment() {
        String tag = "PhotoManager@" + System.identityHashCode(this);
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        fragment.photoManager = this;
        return fragment;
    }

    void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            notifyCancel();
            return;
        }
        final int request = requestCode;
        new Thread("PhotoManager") {
            @Override
            public void run() {
                File source = null;
                if (request == REQUEST_CAMERA) {
                    source = cameraFile;
                } else if (data != null && data.getData() != null) {
                    source = copyToFile(data.getData());
                }
                deliver(source == null || !source.exists() || source.length() == 0 ? null : process(source));
            }
        }.start();
    }

    private void deliver(final File file) {
        MainHandlerUtil.post(new Runnable() {
            @Override
            public void run() {
                if (file == null) {
                    ToastUtil.showErrorToast("获取图片失败");
                    notifyCancel();
                    return;
                }
                if (onGetPhotoListener != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getPath(), options);
                    onGetPhotoListener.onGetPhoto(file, options.outWidth, options.outHeight);
                }
            }
        });
    }

    /**
     * 需要裁剪时按比例居中裁剪并缩放到裁剪尺寸
     */
    private File process(File source) {
        if (!isNeedCut) {
            return source;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(source.getPath(), options);
            int sample = 1;
            while (options.outWidth / (sample * 2) >= CUT_SIZE_WIDTH && options.outHeight / (sample * 2) >= CUT_SIZE_HEIGHT) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap bitmap = BitmapFactory.decodeFile(source.getPath(), options);
            if (bitmap == null) {
                return null;
            }
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int rw = ratioWidth > 0 ? ratioWidth : CUT_SIZE_WIDTH;
            int rh = ratioHeight > 0 ? ratioHeight : CUT_SIZE_HEIGHT;
            int cropW = w;
            int cropH = (int) ((long) w * rh / rw);
            if (cropH > h) {
                cropH = h;
                cropW = (int) ((long) h * rw / rh);
            }
            Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
            Bitmap scaled = Bitmap.createScaledBitmap(cropped, CUT_SIZE_WIDTH, CUT_SIZE_HEIGHT, true);
            File out = newFile("cut");
            OutputStream os = new FileOutputStream(out);
            try {
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            return out;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    private File copyToFile(Uri uri) {
        return copyToFile(activity, uri, newFile("album"));
    }

    /** 把Uri的内容复制到文件，失败时返回null */
    static File copyToFile(Activity activity, Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = activity.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private File newFile(String prefix) {
        String cache = AbsApplication.getInstance().getCachePath();
        File dir = new File(cache != null ? cache : activity.getCacheDir().getPath(), "photo");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, prefix + "_" + System.currentTimeMillis() + ".jpg");
    }

    /**
     * 没有取得图片(取消或失败)时通知界面，例如网页的文件选择需要回传空值
     */
    private void notifyCancel() {
        if (activity instanceof AbsActivity) {
            ((AbsActivity) activity).onMemuDialogCancel(null);
        }
    }

    /**
     * 接收选择结果的不可见Fragment
     */
    public static class ResultFragment extends Fragment {

        PhotoManager photoManager;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (photoManager != null) {
                photoManager.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * 取得图片的回调
     */
    public interface OnGetPhotoListener {
        /**
         * @param file   图片文件
         * @param width  图片宽度
         * @param height 图片高度
         */
        void onGetPhoto(File file, int width, int height);
    }
}
