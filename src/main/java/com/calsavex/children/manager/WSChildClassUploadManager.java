/*
 * Shows a dimmed progress dialog, requests upload tokens with GetTokenTask and receives the result
 * through the OnTaskCompleteListener callbacks. Each returned token is paired with the local file
 * path at the same position, and the list is passed to UploadPhoto_WS, which reports back through
 * the UploadFileWSManager callbacks. When the upload completes, the image file names are turned
 * into URLs and passed, with the request id, to the activity if it implements
 * onGetUploadUrlListener. A failed token request hides the dialog and calls onGetTokenFail on the
 * activity.
 */
package com.calsavex.children.manager;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.calsavex.children.R;
import com.calsavex.children.activity.controller.UploadPhoto_WS;
import com.calsavex.children.activity.controller.WSUploadController;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.GetTokenTask;
import com.calsavex.funmily.model.Token;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WSChildClassUploadManager implements OnTaskCompleteListener<TokenModel> , UploadPhoto_WS.UploadFileWSManager {
	public static final String TAG = WSChildClassUploadManager.class.getSimpleName();
	private Activity activity;
	private ArrayList<String> files = new ArrayList<>();//需要提交的文件列表
	/**
	 * Token list from the server, stored so that getFileUrl can build URLs after the upload has
	 * finished.
	 */
	private ArrayList<Token> list_token;


	/**
	 * Created once on first use and reused for later uploads.
	 */
	private Dialog dialog;

	public WSChildClassUploadManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 申请文件上传token，并上传文件
	 */
	public void uploadFile(ArrayList<String> files,String type) {
		showProgress();
		this.files = files;
		GetTokenTask.GetTokenRequest request = new GetTokenTask.GetTokenRequest("0",type);
		GetTokenTask task = new GetTokenTask(activity, request, this);
		// The flags are set before start() so that the task applies them to this request.
		task.needToast = true;
		task.needFailedToast = false;
		task.start();
	}


	@Override
	public void onTaskComplete(TokenModel data) {
		// If the activity is gone or finishing, no upload is started.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		getToken(data);
	}

	@Override
	public void onTaskLoadMoreComplete(TokenModel data) {
		Log.e(TAG, "onTaskLoadMoreComplete: ");
	}

	@Override
	public void onTaskFailed(final String message, final int code) {
		Log.e(TAG, "onTaskFailed: ");
		hideProgress();
		if (activity instanceof onGetUploadUrlListener) {
			((onGetUploadUrlListener) activity).onGetTokenFail();
		}
	}

	@Override
	public void onTaskCancel() {
		Log.e(TAG, "onTaskCancel: ");
	}
	/**
	 * 将文件与上传Token对应，并开始上传
	 */
	private void getToken(TokenModel data) {
		list_token = data.token_list;
		String names = "";
		// Pairs tokens and paths by position, so files must hold at least as many entries as the
		// token list.
		for (int i = 0; i < list_token.size(); i++) {
			Token token = list_token.get(i);
			names = names+"#"+token.fileName;
			token.file = new File(files.get(i));
		}
		// Joins the names as "a.jpg#b.png" by dropping the leading '#'; an empty token list leaves
		// names as "".
		if(names != null && names.length() > 1){
			names = names.substring(1);
		}
		// The names and request id are passed on so that the completion callback can return them.
		UploadPhoto_WS upload = new UploadPhoto_WS(list_token,data.requestId,names,this);
		upload.startUpload();
	}

	@Override
	public void onUploadFileComplete(String requestId, String fileNames , String statuses) {
		if (activity != null && !activity.isFinishing()) {
			if (activity instanceof onGetUploadUrlListener) {
				((onGetUploadUrlListener) activity).onGetUploadUrl(getFileUrl(),requestId);
			}
		}
		// The dialog is dismissed even when the activity is finishing and is not notified.
		hideProgress();
	}


	@Override
	public void transferred(long totalSize, long writtenSize, int percent,int curIndex,int allCount) {
		Log.e(TAG, "transferred: " + percent);
	}

	private void showProgress() {
		// Builds the dialog only once and only while the activity is still alive.
		if (dialog == null && !activity.isFinishing()) {
			dialog = new Dialog(activity, R.style.transparent_dialog);
			ProgressBar progressBar = new ProgressBar(activity,null,android.R.attr.progressBarStyle);
			dialog.setContentView(progressBar);
			Window window = dialog.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			window.setDimAmount(0.5f);
			dialog.setCanceledOnTouchOutside(false);
		}
		// Shows the dialog whether it was just built or reused from an earlier upload.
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
	 * 根据图片上传返回的文件名，组织url
	 */
	private List<String> getFileUrl() {
		List<String> list = new ArrayList<>();
		// Keeps only names ending in .jpg, .png, .jpeg, .gif or .bmp, checked without regard to
		// case. Other names are dropped, so "doc.pdf" yields no URL. A relative name such as
		// "a.JPG" becomes Constants.familyCommonsCncImageURL + "a.JPG"; a name that already starts
		// with "http" is kept as it is.
		for (int i = 0; i < list_token.size(); i++) {
			Token token = list_token.get(i);
			String url = token.fileName;
			if (url.toLowerCase().endsWith(".jpg") ||
					url.toLowerCase().endsWith(".png") ||
					url.toLowerCase().endsWith(".jpeg") ||
					url.toLowerCase().endsWith(".gif") ||
					url.toLowerCase().endsWith(".bmp")) {
				if (!url.startsWith("http")) {
					url = Constants.familyCommonsCncImageURL + url;
				}
				list.add(url);
			}
		}
		return list;
	}

	/**
	 * The activity must implement this to receive either the URLs or the token failure.
	 */
	public interface onGetUploadUrlListener {
		void onGetUploadUrl(List<String> urls,String requestId );
		void onGetTokenFail();
	}

}
