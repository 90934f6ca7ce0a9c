/*
 * Uploads a courseware's local video and cover in two steps: it requests upload tokens, then hands
 * the token list to UploadWS, reporting each stage to a listener whose type is declared in
 * WSUploadExerciseController. uploadFile collects the local paths, builds the extension and digest
 * strings, and starts GetTokenTask with this object as its callback. onTaskComplete either reports
 * a repeat or pairs the tokens with the files and starts the transfer. UploadWS then calls back
 * into transferred, failed or onUploadFileComplete, and the last of these writes the server file
 * names back into the courseware model. uploadFile sets the files list and mCoursewareModel, every
 * later callback reads them, and a second uploadFile call before the first finishes replaces them.
 */
package com.calsavex.children.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.manager.UploadWS;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.GetTokenTask;
import com.calsavex.funmily.model.Token;
import com.calsavex.funmily.model.TokenModel;
import com.calsavex.funmily.util.WifiUtil;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.DigestUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 用于处理课件的上传
 */

public class WSUploadCoursewareController implements OnTaskCompleteListener<TokenModel>, UploadWS.UploadFileWSManager{

    public static final String TAG = WSUploadCoursewareController.class.getSimpleName();

    private CourseWareModel mCoursewareModel;
    private TokenModel mTokenModel;
    private Activity mContext;
    /**
     * Receives every stage callback; each callback checks it for null, so leaving it unset just
     * drops the notifications.
     */
    private WSUploadExerciseController.onGetUploadUrlListener mUploadListener;
    private ArrayList<Token> list_token;
    /**
     * Local paths to upload, video first and then cover, in the order the returned tokens are
     * matched to them.
     */
    private ArrayList<String> files = new ArrayList<String>();

    public void setUploadListener(WSUploadExerciseController.onGetUploadUrlListener uploadListener) {
        mUploadListener = uploadListener;
    }

    public WSUploadCoursewareController (Activity context) {
        mContext = context;
    }

    /**
     * 获取token并且上传文件
     * @param coursewareModel 课件对象
     */
    public void uploadFile(CourseWareModel coursewareModel) {
        if (coursewareModel == null) {
            return;
        }
        if (!HttpManger.isNetworkAvailable()) {
            ToastUtil.showErrorToast(Util.getString(R.string.network_not_use));
            return;
        }
        // Only local paths are collected; values starting with "http" are skipped, so the list
        // holds zero, one or two entries.
        files = new ArrayList<String>();
        //视频不为空，且是 文件路径而不是URL
        if (! TextUtils.isEmpty(coursewareModel.videoPath) && ! coursewareModel.videoPath.startsWith("http")) {
            files.add(coursewareModel.videoPath);
        }
        //缩略图文件不为空，且是链接路径而不是URL
        if (! TextUtils.isEmpty(coursewareModel.videoCover) && ! coursewareModel.videoCover.startsWith("http")) {
            files.add(coursewareModel.videoCover);
        }

        mCoursewareModel = coursewareModel;
        //根据文件名获取文件后缀
        String file_ext = "";
        // Joins extensions with '#': a.mp4 and b.jpg give "#mp4#jpg", which is trimmed below to
        // "mp4#jpg". A path with no dot gives lastIndexOf -1, so the whole path becomes its
        // extension.
        for (int i = 0; i < files.size(); i++) {
            String file = files.get(i);
            file_ext += "#" + file.substring(file.lastIndexOf(".") + 1);
        }
        // Drops the leading '#'; with no files the string stays empty.
        if (file_ext != null && file_ext.length() > 1) {
            file_ext = file_ext.substring(1);
        }
        Log.e(TAG, "uploadFile: file ext -->" + file_ext);

        // The digest string is "0", then the video's MD5 when the file exists and hashes to a
        // non-empty value, then "#0"; without a readable video it is just "0#0".
        StringBuffer md5 = new StringBuffer("0");
        if (! TextUtils.isEmpty(coursewareModel.videoPath)) {
            File videoFile = new File(coursewareModel.videoPath);
            if (videoFile.exists() && !TextUtils.isEmpty(DigestUtil.getMd5ByFile(videoFile))){
                String videoMd5 = DigestUtil.getMd5ByFile(videoFile);
                md5.append(videoMd5);
            }
        }
        md5.append("#0");

        // Passes the fixed "2" and "0" values in the positions where the exercise controller
        // passes source type, width and height.
        GetTokenTask.GetTokenRequest request = new GetTokenTask.GetTokenRequest("2",file_ext,"0","0");
        request.macAddress = WifiUtil.getCurrentWifiMacAddress(mContext);
        request.md5s = md5.toString();

        GetTokenTask task = new GetTokenTask(mContext, request, this);
        // Failure toasts are off, so a failure reaches the caller only through onTaskFailed.
        task.needToast = true;
        task.needFailedToast = false;
        task.start();
    }

    @Override
    public void onTaskComplete(TokenModel result) {
        // Every result is first reported through onGetToken; status 2 then goes to onUploadRepeat
        // with no transfer, and any other status starts the upload unless the activity is
        // finishing.
        mTokenModel = result;
        if (mUploadListener != null) {
            mUploadListener.onGetToken(result, mCoursewareModel.videoPath);
        }
        if (result.status == 2) {
            if (mUploadListener != null) {
                mUploadListener.onUploadRepeat(mCoursewareModel.videoPath);
            }
        } else {
            //获取token成功后，上传文件
            if (mContext != null && !mContext.isFinishing()) {
                getToken(result);
            }
        }
    }

    @Override
    public void onTaskLoadMoreComplete(TokenModel better) {

    }

    @Override
    public void onTaskCancel() {

    }

    @Override
    public void onTaskFailed(String error, int code) {
        // Only the video path is passed on; the error text and code are dropped.
        if (mUploadListener != null) {
            mUploadListener.onGetTokenFail(mCoursewareModel.videoPath);
        }
    }

    public interface onGetUploadUrlListener {
        void onGetToken(TokenModel token, String originUrl);
        void onGetTokenFail(String videoPath);
        void onUploadRepeat(String videoPath);
        void onStartUpload(String videoPath);
        void onUploading(int percentage, String videoPath);
        void onUploadFinish(String videoUrl, String videoPath, String videoServerUrl, String duration);
        void onUploadFail(String url);
    }

    /**
     * 当获取token之后进行文件上传
     * @param result token对象
     */
    private void getToken(TokenModel result) {
        // Kept in a field because getFileUrl reads the same tokens after the upload completes.
        list_token = result.token_list;
        String file_name = "";
        // Pairs tokens with files by position, so token i gets files.get(i) and the token list
        // must be no longer than files; names are joined with '#', e.g. "x.mp4#y.jpg".
        for (int i = 0; i < list_token.size(); i++) {
            Token token = list_token.get(i);
            File file = new File(files.get(i));
            token.file = file;
            file_name += "#"+token.fileName;
        }
        if (file_name != null && file_name.length() > 1){
            file_name = file_name.substring(1);
        }
        UploadWS uploadWS = new UploadWS(list_token,result.requestId,file_name,this);
        uploadWS.startUpload();
        if (mUploadListener != null) {
            // Gives the listener the UploadWS HTTP client along with the video path, after the
            // upload has started.
            mUploadListener.onStartUpload(mCoursewareModel.videoPath, uploadWS.getAsyncHttpClient());
        }
    }

    @Override
    public void onUploadFileComplete(String requestId, String fileNames, String statuses) {
        // When the activity is finishing or no listener is set, nothing is reported and the model
        // keeps its old names.
        if (mContext != null && !mContext.isFinishing() && mUploadListener != null) {
            // Runs before onUploadFinish so the listener sees the server names already stored in
            // the model; requestId is passed in the videoServerUrl position, with empty video URL
            // and duration.
            getFileUrl();
            mUploadListener.onUploadFinish("", mCoursewareModel.videoPath, requestId, "");
        }
    }

    @Override
    public void transferred(long size, long done, int percentage, int code, int count) {
        // Only the percentage is forwarded; the byte counts, code and count are dropped.
        if (mUploadListener != null) {
            mUploadListener.onUploading(percentage, mCoursewareModel.videoPath);
        }
    }

    @Override
    public void failed() {
        if (mUploadListener != null) {
            mUploadListener.onUploadFail(mCoursewareModel.videoPath);
        }
    }

    private void getFileUrl() {
        for (int i = 0; i < list_token.size(); i++) {
            Token token = list_token.get(i);
            String key = token.fileName;
            // Sorts each token by its file name's extension, ignoring case: image names go to
            // cwCover and anything else to cwVideo, and if several names take the same branch the
            // last one wins.
            if (key.toLowerCase().endsWith(".jpg") || key.toLowerCase().endsWith(".png")
                    || key.toLowerCase().endsWith(".jpeg") || key.toLowerCase().endsWith(".gif")
                    || key.toLowerCase().endsWith(".bmp")){
                mCoursewareModel.cwCover = key;
                LogUtil.e(TAG, "getFileUrl: " + key);
            } else {
                mCoursewareModel.cwVideo = key;
                LogUtil.e(TAG, "getFileUrl: " + key);
            }
        }
    }

    /**
     * 进行缩略图上传
     */
    public void uploadCover(){

    }

}
