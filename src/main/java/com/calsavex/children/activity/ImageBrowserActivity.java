/*
 * Shows one image as a screen-wide square and, when editing is allowed, lets the user replace it
 * through a pick, upload and save chain. The image comes from the KEY_IMAGE_BIG extra: setBigImage
 * shows a File, resource id or locally cached String at once, otherwise a spinner is added to the
 * decor view and a String is downloaded. A picked photo arrives in onGetPhoto, is uploaded by
 * WSUploadController, and its first returned URL goes to onGetUploadUrl, which may start
 * ModifyPlayerPropertyTask. onTaskComplete relies on the file and headurl fields that the earlier
 * steps stored, then renames the local file and returns the URL to the caller.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.WSUploadController;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.ModifyPlayerPropertyTask;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends ChildrenBaseActivity implements PhotoManager.OnGetPhotoListener, WSUploadController.onGetUploadUrlListener, OnTaskCompleteListener<Boolean> {
    private ImageView touch_view;
    private Button btn_change_image;

    public static final String KEY_IMAGE_BIG = "image_big";
    public static final String KEY_NEED_EDIT = "KEY_NEED_EDIT";
    public static final String INTENT_EXTRA_IS_CHILDREN = "intent_extra_is_children";
    /**
     * Created with the activity; the listener and crop flag are set in onCreate before any pick
     * can start.
     */
    private final PhotoManager photoManager = new PhotoManager(this);
    private WSUploadController wsUpload;
    /**
     * First uploaded URL, written in onGetUploadUrl and read in onTaskComplete for both the rename
     * and the returned result.
     */
    private String headurl = null;
    /**
     * Local photo from the most recent successful pick, kept so onTaskComplete can rename it once
     * the upload is saved.
     */
    private File file;
    /**
     * Defaults to true, so the change button shows unless the caller passes KEY_NEED_EDIT as
     * false.
     */
    private boolean needEdit = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreen(true);
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
        setContentView(R.layout.activity_base_imge_layout);

        photoManager.setOnGetPhotoListener(this);
        photoManager.isNeedCut = true;
        touch_view = (ImageView) findViewById(R.id.touch_view);
        touch_view.setOnClickListener(this);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) touch_view.getLayoutParams();
        // Width and height both become the screen width, so the image area is always a square that
        // fills the width.
        params.height = params.width = DipUtil.getScreenWidth();
        touch_view.requestLayout();

        btn_change_image = (Button) findViewById(R.id.btn_change_image);
        btn_change_image.setOnClickListener(this);
        Object objNeedEdit = getIntent().getExtras().get(KEY_NEED_EDIT);
        if (objNeedEdit != null) {
            // The extra must be a Boolean, because the unboxing cast fails on any other type.
            needEdit = (boolean) objNeedEdit;
        }
        if (needEdit) {
            btn_change_image.setVisibility(View.VISIBLE);
        } else {
            btn_change_image.setVisibility(View.GONE);
        }

        Object big = getIntent().getExtras().get(KEY_IMAGE_BIG);
        // A spinner is needed when there is no extra or setBigImage could not show it locally;
        // File and Integer sources always return true, so only a null or unresolved String reaches
        // here.
        if (big == null || !setBigImage(big)) {
            final int DP_30 = DipUtil.getIntDip(30);
            final ProgressBar progressBar = new ProgressBar(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(DP_30, DP_30);
            lp.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(lp);
            ViewGroup viewGroup = getDecorView();
            if (viewGroup != null) {
                viewGroup.addView(progressBar);
            }

            // Only a non-empty String can be downloaded; otherwise the spinner is added and no
            // load is started.
            if (big != null && big instanceof String) {
                String src = (String) big;
                if (!StringUtil.isEmpty(src)) {
                    // The placeholder drawable shows while the download runs, and the last
                    // argument is passed as false.
                    AsyncImageManager.downloadAsync(touch_view, src, R.drawable.yidiangequ_head, new AsyncImageListener() {
                        @Override
                        public void onLoadBegin() {
                        }

                        @Override
                        public boolean onLoadFinish(ImageView imageView, Bitmap bitmap) {
                            // Once the activity is finishing, the spinner is left alone and false
                            // is returned; true is returned only after the spinner was removed.
                            if (!isFinishing()) {
                                ViewGroup viewGroup = (ViewGroup) getWindow().getDecorView();
                                if (viewGroup != null) {
                                    viewGroup.removeView(progressBar);
                                    return true;
                                }
                            }
                            return false;
                        }
                    }, false);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The base class gets the click first; the switch then handles only this screen's two
        // views.
        super.onClick(view);
        int id = view.getId();
        switch (id) {
            case R.id.btn_change_image:
                photoManager.selectPicture();
                break;
            case R.id.touch_view:
                // Tapping the image closes the viewer, even while a download is still running.
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The same animation pair as onCreate is applied on close, so opening and closing look
        // alike.
        overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
    }

    /**
     * Resolves the source without any network and returns true only when something was shown. A
     * String is first turned into a media URL, then looked up by the cache filename that
     * urlToFilename gives for it, and if that file is missing the URL itself is tried as a path.
     * It returns false with no SD card, an empty URL, an unsupported type, or when neither file
     * exists.
     */
    private boolean setBigImage(Object src) {
        if (src instanceof File) {
            File file = (File) src;
            AsyncImageManager.loadFromSdcard(touch_view, file.getPath(), 0, 0);
            return true;
        } else if (src instanceof Integer) {
            Integer resId = (Integer) src;
            touch_view.setImageResource(resId);
            return true;
        } else if (src instanceof String && AbsApplication.hasSdCard()) {
            String url = FileUtils.getMediaUrl((String) src);
            if (!StringUtil.isEmpty(url)) {
                File file = new File(FileUtil.urlToFilename(url));
                if (!file.exists()) {
                    file = new File(url);
                }

                if (file.exists()) {
                    AsyncImageManager.loadFromSdcard(touch_view, file.getPath(), 0, 0);
                    return true;
                }
            }
        }

        return false;
    }


    @Override
    public void onGetPhoto(File file, int width, int height) {
        // A null or missing file is ignored, so the upload chain does not start.
        if (file != null && file.exists()) {
            this.file = file;
            LogUtil.d("photoSize", "width:" + width + " height:" + height);
            // The controller and its listener are created only on the first pick and then reused
            // for later picks.
            if (wsUpload == null) {
                wsUpload = new WSUploadController(this);
                wsUpload.setUploadListener(this);
            }
            // The uploader takes a list, so the single path is wrapped in a one-element list.
            ArrayList<String> fileList = new ArrayList<>();
            fileList.add(file.getPath());
            wsUpload.uploadFile(fileList);
        }

    }

    @Override
    public void onGetUploadUrl(List<String> srcUrls, String resultUrl) {
        // Only the first source URL is used and resultUrl is not read; an empty or null list stops
        // the chain without a message.
        if (srcUrls != null && srcUrls.size() > 0) {
            headurl = srcUrls.get(0);
            modifyPlayProperty(headurl);
        }
    }

    @Override
    public void onGetTokenFail() {
        // Both upload failures show the same toast and leave the screen open with the current
        // image.
        ToastUtil.showErrorToast(Util.getString(R.string.update_fail));
    }

    @Override
    public void onUploadFail() {
        ToastUtil.showErrorToast(Util.getString(R.string.update_fail));
    }

    /**
     * The new head URL is sent as a HEAD property for the current user, and only when the caller
     * set INTENT_EXTRA_IS_CHILDREN; otherwise no result is returned after the upload.
     */
    public void modifyPlayProperty(String url) {
        if (getIntent().getBooleanExtra(INTENT_EXTRA_IS_CHILDREN, false)) {
            ModifyPlayerPropertyTask.ModifyPlayerPropertyRequest request = new ModifyPlayerPropertyTask.ModifyPlayerPropertyRequest(ModifyPlayerPropertyTask.SendKeyType.HEAD, url, Constants.getUser().uid);
            ModifyPlayerPropertyTask task = new ModifyPlayerPropertyTask(this, request, this);
            task.start();
        }
    }

    @Override
    public void onTaskComplete(Boolean result) {
        // The Boolean result is not checked; completing at all counts as success, unless the
        // activity is already finishing.
        if (!isFinishing()) {
            setHasFinishAnimation(true);

            // The picked file is moved to the name urlToFilename gives for the uploaded URL, so
            // that cache name now points at the new image.
            String filename = FileUtil.urlToFilename(headurl);    //rename
            FileUtil.renameTo(file, new File(filename));

            Intent intent = new Intent();
            // The caller reads the new URL from the "url" extra.
            intent.putExtra("url", headurl);

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Failure, cancel and load-more do nothing here, so the activity stays open showing the old
     * image.
     */
    @Override
    public void onTaskFailed(String errMsg, int errCode) {

    }

    @Override
    public void onTaskCancel() {

    }

    @Override
    public void onTaskLoadMoreComplete(Boolean result) {

    }
}
