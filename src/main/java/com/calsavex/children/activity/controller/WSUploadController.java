/*
 * Runs a multi-file upload behind a modal spinner. uploadFile checks the network, shows the dialog
 * and asks GetTokenTask for tokens, passing the file extensions joined by '#'. When the tokens
 * arrive, getToken pairs token i with local file i and starts an UploadWS with this object as its
 * callback. On completion the token file names go to onGetUploadUrlListener, and token or upload
 * failure report through their own callbacks and hide the dialog. The files and list_token fields
 * carry state between these steps, so uploadFile has to run before any callback.
 */
package com.calsavex.children.activity.controller;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.manager.UploadWS;
import com.calsavex.children.task.GetTokenTask;
import com.calsavex.funmily.model.Token;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WSUploadController implements OnTaskCompleteListener<TokenModel>, UploadWS.UploadFileWSManager {

    public static final String TAG = WSUploadController.class.getSimpleName();

    public interface onGetUploadUrlListener {
        void onGetUploadUrl(List<String> value, String requestId);

        void onGetTokenFail();

        void onUploadFail();
    }

    private ArrayList<String> files = new ArrayList<>();

    private Activity activity;
    private Dialog dialog;

    private ArrayList<Token> list_token;
    private onGetUploadUrlListener mUploadListener;

    public WSUploadController(Activity activity) {
        this.activity = activity;
    }

    public void setUploadListener(onGetUploadUrlListener mUploadListener) {
        this.mUploadListener = mUploadListener;
    }

    public void uploadFile(ArrayList<String> files) {
        if (!HttpManger.isNetworkAvailable()) {
            ToastUtil.showErrorToast(Util.getString(R.string.network_not_use));
            return;
        }
        showProgress();
        this.files = files;
        // 传后缀名
        String b = "";
        // Example: "a.jpg" and "dir/b.png" give "jpg#png". A path with no dot contributes the
        // whole path, since lastIndexOf returns -1 and the substring starts at 0.
        for (int i = 0; i < files.size(); i++) {
            String url = files.get(i);
            b = b + "#" + url.substring(url.lastIndexOf(".") + 1);
        }
        if (b.length() > 1) {
            b = b.substring(1);
        }
        Log.e(TAG, "uploadFile: file ext -->" + b);

        GetTokenTask.GetTokenRequest request = new GetTokenTask.GetTokenRequest("0", b);
        GetTokenTask getTokenTask = new GetTokenTask(activity, request, this);
        getTokenTask.needToast = true;
        getTokenTask.needFailedToast = false;
        getTokenTask.start();
    }

    @Override
    public void onTaskComplete(TokenModel response) {
        // A finishing activity or null response returns here without hiding the dialog or
        // notifying the listener.
        if (activity == null || activity.isFinishing() || response == null) {
            return;
        }
        getToken(response);
    }

    @Override
    public void onTaskLoadMoreComplete(TokenModel response) {
        Log.e(TAG, "onTaskLoadMoreComplete: ");
    }

    @Override
    public void onTaskFailed(String errMsg, int action) {
        Log.e(TAG, "onTaskFailed: ");
        hideProgress();
        if (mUploadListener != null) {
            mUploadListener.onGetTokenFail();
        }
    }

    @Override
    public void onTaskCancel() {
        Log.e(TAG, "onTaskCancel: ");
    }

    /**
     * 为每个token绑定本地文件并开始上传
     */
    private void getToken(TokenModel model) {
        list_token = model.token_list;
        String b = "";
        // Token i is bound to files entry i, so the returned tokens are expected in the same order
        // as the requested extensions and no more numerous than files.
        for (int i = 0; i < list_token.size(); i++) {
            Token token = list_token.get(i);
            token.file = new File(files.get(i));
            b = b + "#" + token.fileName;
        }
        if (b != null && b.length() > 1) {
            b = b.substring(1);
        }
        // The server file names are joined with '#' the same way as the extensions before the
        // upload starts.
        new UploadWS(list_token, model.requestId, b,
                this).startUpload();
    }

    /**
     * 文件全部上传完成后的回调
     */
    @Override
    public void onUploadFileComplete(String requestId, String file_names,
                                     String file_widths_heights) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (mUploadListener != null) {
            // Reports the names taken from the tokens, not the file_names argument, and notifies
            // the listener before hiding the dialog.
            mUploadListener.onGetUploadUrl(getFileUrl(), requestId);
        }
        hideProgress();
    }

    @Override
    public void transferred(long totalSize, long progressSize, int totalProgress,
                            int progress, int total) {
        Log.e(TAG, "transferred: " + totalProgress);
    }

    @Override
    public void failed() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (mUploadListener != null) {
            mUploadListener.onUploadFail();
        }
        hideProgress();
    }

    private void showProgress() {
        // Built once and reused on later uploads; it dims the screen behind it by half and ignores
        // touches outside it.
        if (dialog == null && !activity.isFinishing()) {
            dialog = new Dialog(activity, R.style.transparent_dialog);
            ProgressBar progressBar = new ProgressBar(activity, null,
                    android.R.attr.progressBarStyle);
            dialog.setContentView(progressBar);
            Window dialogWindow = dialog.getWindow();
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialogWindow.setDimAmount(0.5f);
            dialog.setCanceledOnTouchOutside(false);
        }
        if (dialog != null) {
            dialog.show();
        }
    }

    private void hideProgress() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns an empty list if no tokens have arrived yet.
     */
    private List<String> getFileUrl() {
        List<String> list = new ArrayList<>();
        if (list_token != null) {
            for (int i = 0; i < list_token.size(); i++) {
                list.add(list_token.get(i).fileName);
            }
        }
        return list;
    }
}
