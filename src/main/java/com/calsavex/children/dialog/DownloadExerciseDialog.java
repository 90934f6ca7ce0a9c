/*
 * Downloads a courseware reference video behind InProgressDialog's spinner and percentage, then
 * opens ExerciseActivity with the file and the courseware's practice settings. Download callbacks
 * update the text and progress and end in a toast or navigation; cancelling sets a flag that mutes
 * later callbacks and stops the transfer.
 */
package com.calsavex.children.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.ToastUtil;

import java.io.File;

public class DownloadExerciseDialog extends InProgressDialog implements DialogInterface.OnCancelListener {

	public DownloadExerciseDialog(Context context, int theme) {
		super(context, theme);
		init(context);
	}

	public DownloadExerciseDialog(Context context) {
		this(context, R.style.alert_dialog);
	}

	private void init(Context context) {
		// The context must be an Activity, since the cast here throws otherwise and the callbacks
		// check isFinishing on it.
		mActivity = (Activity) context;
		setOnCancelListener(this);
	}

	private CourseWareModel mCourseWareModel;

	/**
	 * Call this before the dialog can be cancelled any other way: onCancel reads mCourseWareModel,
	 * which is null until set here.
	 */
	public void startDownload(CourseWareModel courseWare) {
		mCourseWareModel = courseWare;
		setContent(Util.getString(R.string.prepare_download) + "...");
		show();
		start();
	}
	
	protected void gotoExercise(String filePath) {
		Intent intent = new Intent(mActivity, ExerciseActivity.class);
		// Target time, courseware id and minimum record time are concatenated into strings;
		// practised count and category keep their own types.
		intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", "" + mCourseWareModel.timesNeed);
		intent.putExtra("PARAM_VIDEO_PATH", filePath);
		intent.putExtra("PARAM_CATEGORY", mCourseWareModel.learningType);
		intent.putExtra("PARAM_COURSEWAREID", "" + mCourseWareModel.uid);
		intent.putExtra("PARAM_VIDEO_NAME", mCourseWareModel.name);
		intent.putExtra("PARAM_MIN_RECORD_TIME", "" + mCourseWareModel.minDurationNeed);
		intent.putExtra("PARAM_PRACTISED_TIME", mCourseWareModel.timesExercised);
		mActivity.startActivity(intent);
	}

	/**
	 * Set once the dialog is cancelled; checked by each download callback so none of them touches
	 * the dialog or activity afterwards.
	 */
	private boolean mIsCanceled = false;

	private void start() {
		// With no network it only shows a toast and returns; the dialog shown by startDownload
		// stays open.
		if (!HttpManger.isNetworkAvailable()) {
			ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
			return;
		}
		FileDownLoadManager.download(mCourseWareModel.refVideo, FileUtils.getDownloadPath(mCourseWareModel.refVideo),
				new FileDownLoadManager.DownloadObserver() {

					@Override
					public void onDownloadStart(String url, int downloadType) {
						super.onDownloadStart(url, downloadType);
						if (mActivity.isFinishing() || mIsCanceled) {
							return;
						}
						DownloadExerciseDialog.this.setContent(Util.getString(R.string.efforts_are_being_made_to_download));
					}

					@Override
					public void onDownloadFail(String url, int downloadType, String errorMessage) {
						super.onDownloadFail(url, downloadType, errorMessage);
						if (mActivity.isFinishing() || mIsCanceled) {
							return;
						}
						
						// Network is rechecked so a lost connection gets a different message from
						// other failures.
						if (!HttpManger.isNetworkAvailable()) {
							ToastUtil.showErrorToast(Util.getString(R.string.not_download_courseware));
						} else {
							ToastUtil.showErrorToast(Util.getString(R.string.download_fail));
						}

						DownloadExerciseDialog.this.dismiss();
					}

					@Override
					public void onDownloadInProgress(String url, int progress) {
						super.onDownloadInProgress(url, progress);
						if (mActivity.isFinishing() || mIsCanceled) {
							return;
						}
						DownloadExerciseDialog.this.setProgress(progress);
					}

					@Override
					public void onDownloadFinish(String url, File file) {
						if (mActivity.isFinishing() || mIsCanceled) {
							return;
						}
						// Closes the dialog, then launches the exercise with the saved file's
						// absolute path.
						DownloadExerciseDialog.this.dismiss();
						gotoExercise(file.getAbsolutePath());
					}
				});
	}

	private Activity mActivity;

	@Override
	public void onCancel(DialogInterface arg0) {
		mIsCanceled = true;
		FileDownLoadManager.stopDownload(mCourseWareModel.refVideo);
	}

}
