/*
 * Uploads a list of token-and-file pairs strictly one after another through the WCS FileUploader,
 * with this object as the callback. Each success or failure appends "#" plus a status code to
 * statuses (500 on failure) and starts the next index. After the last file, the leading '#' is
 * stripped and the joined statuses are passed as the third argument of onUploadFileComplete.
 */
package com.calsavex.children.activity.controller;

import com.chinanetcenter.wcs.android.api.FileUploader;
import com.chinanetcenter.wcs.android.entity.OperationMessage;
import com.chinanetcenter.wcs.android.listener.FileUploaderListener;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.funmily.model.Token;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class UploadPhoto_WS extends FileUploaderListener {

    public static interface UploadFileWSManager {
        void onUploadFileComplete(String requestId, String file_names, String file_widths_heights);

        void transferred(long totalSize, long progressSize, int totalProgress, int progress, int total);

    }

    public List<Token> list;
    public String fileNames;
    public UploadFileWSManager uploadListener;
    public String requestId;
    public String statuses = "";
    public int filecount = 0;
    public int index = 0;

    public UploadPhoto_WS(List<Token> list, String requestId, String fileNames, UploadFileWSManager uploadListener) {
        this.list = list;
        this.requestId = requestId;
        this.fileNames = fileNames;
        this.uploadListener = uploadListener;
        statuses = "";
        index = 0;
        // list must be non-null, because its size is read here even though startUpload checks for
        // null.
        filecount = list.size();
    }

    public void startUpload() {
        startUpload(0);
    }

    public void startUpload(int i) {
        index = i;
        if (list != null && list.size() > i) {
            Token token = list.get(i);
            upload(token.token, token.file);
        } else {
            // Example: "#200#500" becomes "200#500". An empty list completes at once with "".
            if (statuses != null && statuses.length() > 1) {
                statuses = statuses.substring(1);
            }
            if (uploadListener != null) {
                uploadListener.onUploadFileComplete(requestId, fileNames, statuses);
            }
        }
    }

    private void upload(String token, File file) {
        FileUploader.upload(token, file, this);
    }

    @Override
    public void onSuccess(int statusCode, JSONObject response) {
        //上传成功
        LogUtil.e("wsupload", statusCode + " " + response.toString());
        statuses = statuses + "#" + statusCode;
        index++;
        startUpload(index);
    }

    @Override
    public void onFailure(OperationMessage operationMessage) {
        //上传失败
        LogUtil.e("wsupload", operationMessage.toString());
        // A failure is recorded as 500 and never stops the chain, so the remaining files still
        // upload.
        statuses = statuses + "#" + 500;
        index++;
        startUpload(index);
    }

    @Override
    public void onProgress(int progress, int total) {
        if (uploadListener != null) {
            float p = 0;
            if (total > 0) {
                p = (float) progress / total;
            }
            // Example: progress 50 of 200 on the second of three files reports 25 percent,
            // position 2 and count 3.
            uploadListener.transferred(total, progress, (int) (p * 100), index + 1, filecount);
        }
    }

    public void setUploadFileWSManager(UploadFileWSManager uploadListener) {
        this.uploadListener = uploadListener;
    }

}
