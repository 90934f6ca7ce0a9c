/*
 * Uploads a practice video and its cover. uploadFile requests tokens through GetTokenTask;
 * onTaskComplete pairs the returned tokens with the two local paths and starts UploadWS; UploadWS
 * reports progress, failure or completion back here. Each stage is forwarded to an
 * onGetUploadUrlListener, the nested interface that WSUploadCoursewareController also uses. On
 * completion the server file names are written into the VideoCopysModel, and the model is saved to
 * the database before the listener is told. uploadFile sets mVideoCopyModel and files, and every
 * later callback reads them.
 */
package com.calsavex.children.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.chinanetcenter.wcs.android.http.AsyncHttpClient;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.manager.UploadWS;
import com.calsavex.children.task.GetTokenTask;
import com.calsavex.funmily.model.Token;
import com.calsavex.funmily.model.TokenModel;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.WifiUtil;
import com.obtazo.library.abs.AbsDbHelper;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.DigestUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class WSUploadExerciseController implements OnTaskCompleteListener<TokenModel>, UploadWS.UploadFileWSManager {

    public static final String TAG = WSUploadExerciseController.class.getSimpleName();

    /**
     * Set once uploadFile passes its null and network checks; every callback dereferences it.
     */
    private VideoCopysModel mVideoCopyModel;
    private Activity mContext;
    private onGetUploadUrlListener mUploadListener;
    private ArrayList<Token> list_token;
    private ArrayList<String> files = new ArrayList<String>();

    public void setUploadListener(onGetUploadUrlListener uploadListener) {
        mUploadListener = uploadListener;
    }

    public WSUploadExerciseController (Activity context) {
        mContext = context;
    }

    public void uploadFile(VideoCopysModel videoCopysModel) {
        if (videoCopysModel == null) {
            return;
        }
        if (!HttpManger.isNetworkAvailable()) {
            ToastUtil.showErrorToast(Util.getString(R.string.network_not_use));
            return;
        }
        // Always two entries, video then cover, whether or not either is local or empty; token i
        // below is paired with entry i.
        files = new ArrayList<String>(
                Arrays.asList(videoCopysModel.getVideoPath(),videoCopysModel.getCover()));
        mVideoCopyModel = videoCopysModel;
        //文件后缀固定为视频和封面
        String file_ext = null;
        // file_ext starts null, so this branch always sets the fixed "mp4#jpg", which matches the
        // video-then-cover order of files.
        if (TextUtils.isEmpty(file_ext)) {
            file_ext = "mp4#jpg";
        }
        Log.e(TAG, "uploadFile: file ext -->" + file_ext);

        // Same digest format as for courseware: "0" plus the MD5 plus "#0" when the video exists
        // and hashes, otherwise "0#0".
        StringBuffer md5 = new StringBuffer("0");
        File videoFile = new File(mVideoCopyModel.getVideoPath());
        if (videoFile.exists() && !TextUtils.isEmpty(DigestUtil.getMd5ByFile(videoFile))){
            String videoMd5 = DigestUtil.getMd5ByFile(videoFile);
            md5.append(videoMd5);
        }
        md5.append("#0");
        Log.e("md5",md5.toString());
        // Source type, width and height are sent as strings by concatenation, so a width of 720
        // becomes "720".
        GetTokenTask.GetTokenRequest request = new GetTokenTask.GetTokenRequest(videoCopysModel.sourceType+"",file_ext,videoCopysModel.getVideoWidth()+"",videoCopysModel.getVideoHeight()+"");
        request.md5s = md5.toString();
        request.macAddress = WifiUtil.getCurrentWifiMacAddress(mContext);

        GetTokenTask task = new GetTokenTask(mContext, request, this);
        task.needToast = true;
        task.needFailedToast = false;
        task.start();
    }

    @Override
    public void onTaskComplete(TokenModel result) {
        if (mUploadListener != null) {
            // Every result is reported first; status 2 then goes to onUploadRepeat with no
            // transfer, and other statuses upload only while the activity is not finishing.
            mUploadListener.onGetToken(result, mVideoCopyModel.getVideoPath());
        }
        if (result.status == 2) {
            if (mUploadListener != null) {
                mUploadListener.onUploadRepeat(mVideoCopyModel.getVideoPath());
            }
        } else {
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
        if (mUploadListener != null) {
            // Only the video path is passed on; the error text and code are dropped.
            mUploadListener.onGetTokenFail(mVideoCopyModel.getVideoPath());
        }
    }

    /**
     * Stage callbacks shared by both upload controllers; onUploadFinish receives the requestId as
     * videoServerUrl, with empty videoUrl and duration.
     */
    public interface onGetUploadUrlListener {
        void onGetToken(TokenModel token, String originUrl);
        void onGetTokenFail(String videoPath);
        void onUploadRepeat(String videoPath);
        void onStartUpload(String videoPath, AsyncHttpClient asyncHttpClient);
        void onUploading(int percentage, String videoPath);
        void onUploadFinish(String videoUrl, String videoPath, String videoServerUrl, String duration);
        void onUploadFail(String url);
    }

    private void getToken(TokenModel result) {
        list_token = result.token_list;
        String file_name = "";
        // Token i is paired with files.get(i), so the server's token order must follow the
        // video-then-cover order.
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
            mUploadListener.onStartUpload(mVideoCopyModel.getVideoPath(), uploadWS.getAsyncHttpClient());
        }

    }

    @Override
    public void onUploadFileComplete(String requestId, String fileNames, String statuses) {
        // When the activity is finishing or no listener is set, completion is ignored and the
        // model is neither updated nor saved.
        if (mContext != null && !mContext.isFinishing()) {
            if (mUploadListener != null) {
                // Server names are copied into the model before the save, so both the stored
                // record and the listener see them.
                getFileUrl();
                AbsDbHelper.saveOrUpdateDBModel(mVideoCopyModel, true);
                mUploadListener.onUploadFinish("", mVideoCopyModel.getVideoPath(), requestId, "");
            }
        }
    }

    @Override
    public void transferred(long size, long done, int percentage, int code, int count) {
        if (mUploadListener != null) {
            // Only the percentage is forwarded; the byte counts, code and count are dropped.
            mUploadListener.onUploading(percentage, mVideoCopyModel.getVideoPath());
        }
    }

    @Override
    public void failed() {
        if (mUploadListener != null) {
            mUploadListener.onUploadFail(mVideoCopyModel.getVideoPath());
        }
    }

    private void getFileUrl() {
        for (int i = 0; i < list_token.size(); i++) {
            Token token = list_token.get(i);
            String key = token.fileName;
            // Image extensions, ignoring case, set the server cover; any other name counts as the
            // video and is stored both as the server video path and as path, replacing the earlier
            // path value.
            if (key.toLowerCase().endsWith(".jpg") || key.toLowerCase().endsWith(".png")
                    || key.toLowerCase().endsWith(".jpeg") || key.toLowerCase().endsWith(".gif")
                    || key.toLowerCase().endsWith(".bmp")){
                mVideoCopyModel.setServerCover(key);
                LogUtil.e(TAG, "getFileUrl: " + key);
            } else {
                mVideoCopyModel.setServerVideoPath(key);
                mVideoCopyModel.setPath(key);
                LogUtil.e(TAG, "getFileUrl: " + key);
            }
        }
    }
}
