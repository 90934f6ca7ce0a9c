/*
 * Second guide screen: it loads a guide courseware in the background, then lets the user watch its
 * video or practise on its reference video. The reference video is downloaded first when it is not
 * on disk. onTaskComplete stores the model and sets mDataGet.exist. Clicks that arrive before the
 * model hand mDataGet to a WaitUtil on a pooled thread, and its success callback resumes on the
 * main thread. A broadcast with action PARAM_CLOSE finishes the screen. The receiver is registered
 * in onCreate and unregistered in onDestroy. Start sets MApplication.isInGuideState, and quitting,
 * by the link or the back key, clears it.
 */
package com.calsavex.children.activity.guide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.VideoPlayerActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.dialog.DownloadExerciseDialog;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.GetGuideCoursewareTask;
import com.calsavex.children.utils.WaitUtil;
import com.calsavex.children.view.TextViewWithUnderLine;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.ThreadPoolManager;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;

public class GuideTwoActivity extends ChildrenBaseActivity implements OnTaskCompleteListener<CourseWareModel> {

	public static final String PARAM_CLOSE = "GuideTwoActivity_PARAM_CLOSE";
	public static final String TAG = GuideTwoActivity.class.getSimpleName();

	private TextView mTvStart;
	private TextViewWithUnderLine mTvQuit;
	private View mPlayVideoView;

	/**
	 * Stays null until onTaskComplete receives a model with a non-empty refVideo. Readers of its
	 * fields are reached only when it is non-null or after the wait on mDataGet reports success.
	 */
	private CourseWareModel mCourseWareModel = null;
	/**
	 * Shared with each WaitUtil started by a click. onTaskComplete assigns the model before
	 * setting exist, so a waiter that sees the flag never finds a null model.
	 */
	private WaitUtil.Flag mDataGet = new WaitUtil.Flag();

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e(TAG, "onReceive: closeReceiver");
			setHasFinishAnimation(true);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide_two);

		findViews();
		startTask();

		IntentFilter f = new IntentFilter();
		f.addAction(PARAM_CLOSE);

		// Registered on the activity, so onDestroy must unregister it, or Android reports a leaked
		// receiver.
		registerReceiver(closeReceiver, f);
	}

	private void startTask() {
		new GetGuideCoursewareTask(getActivity(), new BaseRequest(), this).start();
	}


	private void findViews() {
		mTvStart = (TextView) findViewById(R.id.tv_start);
		mTvQuit = (TextViewWithUnderLine) findViewById(R.id.tv_quit);
		mPlayVideoView = findViewById(R.id.view_play);

		mTvQuit.setOnClickListener(this);
		mTvStart.setOnClickListener(this);
		mPlayVideoView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mTvQuit) {
			quit();
		} else if (v == mTvStart) {
			// The flag is set even when the model has not loaded yet. quit is the only place here
			// that clears it.
			MApplication.isInGuideState = true;
			downloadFileIfNotExist();
		} else if (v == mPlayVideoView) {
			// Both callbacks check isFinishing, so nothing starts or toasts once the screen is
			// closing. onFail checks again inside the posted runnable because that runs later.
			if (mCourseWareModel == null) {
				ThreadPoolManager.cacheExecute(
						new WaitUtil(GuideTwoActivity.this, mDataGet, 10, new WaitUtil.OnWaitFinishListener() {
							@Override
							public void onSuccess(Object key) {
								if (!isFinishing()) {
									MainHandlerUtil.post(new Runnable() {
										@Override
										public void run() {
											playVideo();
										}
									});
								}
							}

							@Override
							public void onFail() {
								if (!isFinishing()) {
									MainHandlerUtil.post(new Runnable() {
										@Override
										public void run() {
											if (!isFinishing()) {
												Log.e(TAG, "run: fail.....................");
												ToastUtil.showErrorToast(Util.getString(R.string.net_fail));
											}
										}
									});
								}
							}
						})
				);
			} else {
				playVideo();
			}
		}
	}

	private void playVideo() {
		Intent i = new Intent(GuideTwoActivity.this, VideoPlayerActivity.class);
				// The video played is cwVideo, while the exercise path uses refVideo.
				i.putExtra("url", mCourseWareModel.cwVideo);
				i.putExtra("PARAM_TITLE", Util.getString(R.string.talk_video));
				i.putExtra("loop", false);
				startActivity(i);
	}

	private void quit() {
		MApplication.isInGuideState = false;
		finish();
	}

	/**
	 * Back goes through quit, so the guide flag is cleared rather than left set.
	 */
	@Override
	public void onBackPressed() {
		quit();
	}

	/**
	 * Follows the same wait pattern as the video click. onSuccess posts to the main thread before
	 * reading files or starting activities.
	 */
	private void downloadFileIfNotExist() {
		if (mCourseWareModel == null) {
			ThreadPoolManager.cacheExecute(
					new WaitUtil(GuideTwoActivity.this.getActivity(), mDataGet, 20, new WaitUtil.OnWaitFinishListener() {
						@Override
						public void onSuccess(Object key) {
							MainHandlerUtil.post(new Runnable() {
								@Override
								public void run() {
									internalDownloadIfNotExist();
								}
							});
						}

						@Override
						public void onFail() {
							ToastUtil.showErrorToast(Util.getString(R.string.get_data_ing));
						}
					})
			);
		} else {
			internalDownloadIfNotExist();
		}
	}

	/**
	 * The local path is derived from refVideo. An existing file goes straight to the exercise;
	 * otherwise download2 shows the dialog, whose gotoExercise hook routes back to this activity.
	 */
	private void internalDownloadIfNotExist() {
		String path = FileUtils.getDownloadPath(mCourseWareModel.refVideo);
		File f = new File(path);
		if (f.exists()) {
			gotoExercise(path);
		} else {
			download2();
		}
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy: -----xxxxxxxxxxxxx------");
		unregisterReceiver(closeReceiver);
		super.onDestroy();
	}

	/**
	 * Numeric fields are sent as strings by prefixing "", so a timesNeed of 5 goes out as "5".
	 * learningType and timesExercised keep their own types.
	 */
	private void gotoExercise(String path) {
		Intent i = new Intent(getActivity(), ExerciseActivity.class);
		i.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", "" + mCourseWareModel.timesNeed);
		i.putExtra("PARAM_VIDEO_PATH", path);
		i.putExtra("PARAM_VIDEO_NAME", mCourseWareModel.name);
		i.putExtra("PARAM_CATEGORY", mCourseWareModel.learningType);
		i.putExtra("PARAM_COURSEWAREID", "" + mCourseWareModel.uid);
		i.putExtra("PARAM_MIN_RECORD_TIME", "" + mCourseWareModel.minDurationNeed);
		i.putExtra("PARAM_PRACTISED_TIME", mCourseWareModel.timesExercised);//已经练习的次数

		startActivity(i);
	}

	/**
	 * Reassigned on every call to download2.
	 */
	private DownloadExerciseDialog dialog = null;

	private void download2() {
		dialog = new DownloadExerciseDialog(getActivity()) {
			@Override
			protected void gotoExercise(String path) {
				GuideTwoActivity.this.gotoExercise(path);
			}
		};
		dialog.startDownload(mCourseWareModel);
	}

	/**
	 * A null model, or one with an empty refVideo, quits the guide because the exercise path needs
	 * refVideo. Only a usable model is stored and releases the waiters.
	 */
	@Override
	public void onTaskComplete(CourseWareModel courseWareModel) {
		Log.e(TAG, "onTaskComplete: ");
		if (courseWareModel == null) {
			quit();
		} else {
			if (!TextUtils.isEmpty(courseWareModel.refVideo)) {
				mCourseWareModel = courseWareModel;
				mDataGet.exist = true;
				Log.e(TAG, "onTaskComplete: mDataGet:" + mDataGet);
			} else {
				quit();
			}
		}
	}

	@Override
	public void onTaskLoadMoreComplete(CourseWareModel courseWareModel) {

	}

	/**
	 * Failure and cancel leave the model null and the flag unset. No quit or toast happens here.
	 */
	@Override
	public void onTaskFailed(String err, int errCode) {

	}

	@Override
	public void onTaskCancel() {

	}
}
