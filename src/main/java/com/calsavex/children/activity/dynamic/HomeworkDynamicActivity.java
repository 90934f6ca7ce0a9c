/*
 * Shows the detail page of one homework item and lets a student practise it, upload a result, or
 * withdraw a submission. The id arrives as an intent extra and drives the detail request; on
 * success the result is stored in curHomework and setHomeWorkInfo fills the header and video
 * controller and calls setBottomViewStatus to choose the bottom buttons. curHomework is shared
 * state: an upload broadcast, the exercise screen's result and the withdraw callback each change
 * it in place instead of reloading it. uploadedHomeworkId is the id sent with a withdraw request.
 * The broadcast receiver is registered before super.onCreate and unregistered in finish, and
 * detail loading starts after super.onCreate returns.
 */
package com.calsavex.children.activity.dynamic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.activity.ExerciseFinishActivity;
import com.calsavex.children.activity.controller.DynamicVideoController;
import com.calsavex.children.activity.projection.ScreenIntroActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.adapter.dynamic.HomeworkCompositionListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.DownloadExerciseDialog;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.model.dynamic.BaseDynamicModel;
import com.calsavex.children.model.dynamic.HomeworkDetailModel;
import com.calsavex.children.task.PlayVideoTask;
import com.calsavex.children.task.classwork.CancelHomeWorkTask;
import com.calsavex.children.task.dynamic.GetClassworkDetailTask;
import com.calsavex.children.task.dynamic.GetHomeworkDynamicTask;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.DynamicDownloadView;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.FileUtils;
import com.calsavex.funmily.util.Util;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the download listener so that DynamicDownloadView can report when a reference video
 * download starts and ends. These calls switch the bottom bar between the button groups and the
 * progress view.
 */
public class HomeworkDynamicActivity extends AbsDynamicActivity implements
		DynamicDownloadView.onDownloadFinishListener {

	private static final String TAG = "HomeworkDynamicActivity";

	TextView tv_homework_name, tv_class_name, tv_start_time, tv_end_time,
			tv_list_title;

	private TextView mTvPractised;
	LinearLayout ll_practised;

	HomeworkCompositionListAdapter homeworkCompositionListAdapter;

	private TextView btnSingle;

	private LinearLayout layTwoBtn;
	private TextView btnLeft;
	private TextView btnRight;

	private LinearLayout layDownloading;
	private DynamicDownloadView exercise_download;

	/**
	 * Intent extra key read by handBundleData. Its value is the id used for both the detail
	 * request and the list request, and it is passed to the exercise and projection screens as
	 * PARAM_COURSEWAREID.
	 */
	public static final String PARAM_HOMEWORK_ID = "PARAM_HOMEWORK_ID";

	private String homeworkId;

	/**
	 * Id sent with the withdraw request. setHomeWorkInfo overwrites it with classworkExerciseId
	 * each time it runs, and the upload broadcast overwrites it with its homeworkId extra.
	 */
	private String uploadedHomeworkId = "";

	/**
	 * Stays null until the detail request succeeds. The receiver, the withdraw callback and
	 * onActivityResult edit this object directly, and the UI is recomputed from it.
	 */
	private HomeworkDetailModel curHomework;

	@SuppressLint("InflateParams")
	@Override
	protected ViewGroup initHeadView() {
		ViewGroup headView = (ViewGroup) inflater.inflate(
				R.layout.lay_dynamic_homework_header, null);

		tv_homework_name = (TextView) headView
				.findViewById(R.id.tv_courseware_name);
		tv_class_name = (TextView) headView.findViewById(R.id.tv_class_name);
		tv_start_time = (TextView) headView.findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) headView.findViewById(R.id.tv_end_time);
		tv_list_title = (TextView) headView.findViewById(R.id.tv_list_title);
		mTvPractised = (TextView) headView.findViewById(R.id.tv_practised);
		ll_practised = (LinearLayout) headView.findViewById(R.id.ll_practised);

		// Role 2 hides the practised row as soon as the header is built; setHomeWorkInfo decides
		// again once details arrive.
		if (Constants.getUser().peRole == 2) {// 家长模式不显示做作业按钮
			ll_practised.setVisibility(View.GONE);
		} else {
			ll_practised.setVisibility(View.VISIBLE);
		}

		tv_list_title
				.setText(com.calsavex.children.Util
						.getString(R.string.hand_in_your_homework_already));

		return headView;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initBottomView(FrameLayout frameBottom) {
		View bottomView = LayoutInflater.from(getActivity()).inflate(
				R.layout.lay_dynamic_courseware_bottom, null);
		frameBottom.addView(bottomView);

		btnSingle = (TextView) bottomView.findViewById(R.id.btn_single);

		// These two views are found through the activity rather than through bottomView, so the
		// addView call above has to come first.
		layTwoBtn = (LinearLayout) findViewById(R.id.lay_two_btn);
		btnLeft = (TextView) bottomView.findViewById(R.id.btn_left);
		btnRight = (TextView) bottomView.findViewById(R.id.btn_right);
		layDownloading = (LinearLayout) findViewById(R.id.lay_downloading);
		exercise_download = (DynamicDownloadView) bottomView
				.findViewById(R.id.progress_downloading_view);
		// Registers this activity so that onDownloadStart and onDownloadFinish reach it.
		exercise_download.setListener(this);

		btnLeft.setText(com.calsavex.children.Util
				.getString(R.string.i_want_upload));
		btnRight.setText(com.calsavex.children.Util
				.getString(R.string.continue_to_record));

		btnSingle.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		btnRight.setOnClickListener(this);
	}

	/**
	 * 设置底部控件的状态：隐藏，单个按钮，两个按钮
	 * 
	 */
	public void setBottomViewStatus() {
		// Checks run in a fixed order: no detail hides the bar, role 2 hides it, a finished
		// homework shows the withdraw button, an unfinished homework past its deadline hides the
		// bar, and otherwise the practice counts choose the button.
		if (curHomework == null) {
			layoutBottom.setVisibility(View.GONE);
			return;
		}
		if (Constants.getUser() != null
				&& Constants.getUser().peRole == 2) {
			layoutBottom.setVisibility(View.GONE);
		} else if (curHomework.isDone == 1) {// 已经完成的详情
			layoutBottom.setVisibility(View.VISIBLE);
			btnSingle.setText(com.calsavex.children.Util
					.getString(R.string.withdraw_the_homework));
			btnSingle.setVisibility(View.VISIBLE);
			layTwoBtn.setVisibility(View.GONE);
			layDownloading.setVisibility(View.GONE);
		} else {// 未完成的详情
			// endDate is compared with System.currentTimeMillis, so it is read as epoch
			// milliseconds; once the deadline has passed, unfinished homework shows no bottom bar.
			if (System.currentTimeMillis() > curHomework.endDate) {
				layoutBottom.setVisibility(View.GONE);
				return;
			}
			layoutBottom.setVisibility(View.VISIBLE);
			String tryCount = curHomework.tryCount;
			String timesExercised = curHomework.timesExercised;

			// With tryCount "3": timesExercised "0" shows i_want_homework, "2" shows
			// continue_to_record, and "3" or more shows the two upload and continue buttons. If
			// either value is not numeric, the bar is made visible but the button views keep
			// whatever state they already had.
			if (Util.isNumeric(tryCount) && Util.isNumeric(timesExercised)) {
				int targetCount = Integer.parseInt(tryCount);
				int realCount = Integer.parseInt(curHomework.timesExercised);
				if (realCount == 0) {// 一次都没有提交过
					layoutBottom.setVisibility(View.VISIBLE);
					btnSingle
							.setText(com.calsavex.children.Util
									.getString(R.string.i_want_homework));
					btnSingle.setVisibility(View.VISIBLE);
					layTwoBtn.setVisibility(View.GONE);
					layDownloading.setVisibility(View.GONE);
				} else if (realCount > 0) {
					if (realCount < targetCount) {
						layoutBottom.setVisibility(View.VISIBLE);
						btnSingle
								.setText(com.calsavex.children.Util
										.getString(R.string.continue_to_record));
						btnSingle.setVisibility(View.VISIBLE);
						layTwoBtn.setVisibility(View.GONE);
						layDownloading.setVisibility(View.GONE);
					} else {
						layoutBottom.setVisibility(View.VISIBLE);
						btnSingle.setVisibility(View.GONE);
						layTwoBtn.setVisibility(View.VISIBLE);
						layDownloading.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The receiver is registered before super.onCreate. It is removed in finish, not in
		// onDestroy.
		registBroadcast();
		super.onCreate(savedInstanceState);
		loadDetailData();

		if (videoController != null) {
			videoController.setNeedLandShare(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		// Any exception from unregistering, such as when finish runs more than once, is caught and
		// ignored.
		unRegistBroadcast();
		super.finish();
	}

	private void registBroadcast() {
		// One receiver handles two actions: the upload-completed action and
		// action_increase_exercise_count.
		IntentFilter uploadCompletedFilter = new IntentFilter(
				"com.calsavex.children.ExercisePlayerAndUploadActivity_Broadcast");
		uploadCompletedFilter.addAction("action_increase_exercise_count");
		registerReceiver(uploadCompletedRec, uploadCompletedFilter);
	}

	private void unRegistBroadcast() {
		try {
			unregisterReceiver(uploadCompletedRec);
		} catch (Exception e) {
		}
	}

	BroadcastReceiver uploadCompletedRec = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// For the increase action, a count of "2" becomes "3", and setHomeWorkInfo then
			// redraws everything. With tryCount "3", the practised text becomes "3/3" and the bar
			// switches to the two-button layout. A count that is empty or not numeric is left as
			// it is.
			if (intent.getAction().equals("action_increase_exercise_count")) {

				if (curHomework == null) {// 增加练习次数
					return;
				} else if (!TextUtils.isEmpty(curHomework.timesExercised)
						&& Util.isNumeric(curHomework.timesExercised)) {
					int realCount = Integer.valueOf(curHomework.timesExercised);
					realCount++;
					curHomework.timesExercised = "" + realCount;

					setHomeWorkInfo();
				}
			} else {
				// Any other action is treated as an upload having completed. Only role 1 handles
				// it. The broadcast's homeworkId becomes the withdraw target, and the withdraw
				// button is shown even if details have not loaded yet.
				if (isFinishing()) {
					return;
				}

				if (Constants.getUser().peRole != 1) {
					// 只有角色1处理上传
					return;
				}

				uploadedHomeworkId = intent.getStringExtra("homeworkId");
				btnSingle.setText(com.calsavex.children.Util
						.getString(R.string.withdraw_the_homework));
				btnSingle.setVisibility(View.VISIBLE);
				layTwoBtn.setVisibility(View.GONE);
				layDownloading.setVisibility(View.GONE);

				if (curHomework == null) {
					return;
				}
				// Setting isDone to 1 makes the next btn_single tap open a withdraw or tips dialog
				// instead of starting an exercise, and the practised row is hidden.
				curHomework.isDone = 1;

				if (curHomework.isDone == 1
						|| Constants.getUser().peRole == 2) {// 已经完成的详情
					ll_practised.setVisibility(View.GONE);
				} else {// 未完成的详情
					ll_practised.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private void sendPlayCount() {
		if (curHomework == null) {
			return;
		}
		// Called from the video controller's onPrepared callback. It reports a play using the
		// courseware id, the fixed type "1002" and the creator.
		PlayVideoTask.PlayVideoRequest request = new PlayVideoTask.PlayVideoRequest(
				curHomework.coursewareId, "1002", "",
				curHomework.createdBy);
		new PlayVideoTask(this, request).start();
	}

	@Override
	protected void handBundleData() {
		if (getIntent() != null) {
			homeworkId = getIntent().getStringExtra(PARAM_HOMEWORK_ID);
		}
	}

	@Override
	protected void loadListData() {
		if (Constants.getUser() != null) {
			// The list is keyed by homework id and player id. Nothing is requested when there is
			// no current user.
			loadListData(refreshListView, homeworkId, Constants.getUser().playerId);
		}
	}

	public void loadListData(final ReFreshListView refreshListView,
			String courseWareId, String userId) {
		GetHomeworkDynamicTask.GetHomeworkDynamicRequest request = new GetHomeworkDynamicTask.GetHomeworkDynamicRequest(
				courseWareId, userId);
		// All four callbacks are empty, so nothing in this class reacts to the result; the list
		// view itself is handed to the task.
		new GetHomeworkDynamicTask(
				refreshListView,
				request,
				new OnTaskCompleteListener<ArrayList<BaseDynamicModel>>() {

					@Override
					public void onTaskLoadMoreComplete(
							ArrayList<BaseDynamicModel> result) {
					}

					@Override
					public void onTaskComplete(ArrayList<BaseDynamicModel> result) {
					}

					@Override
					public void onTaskCancel() {
					}

					@Override
					public void onTaskFailed(String error, int errorCode) {
					}
				}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_single:
			if (curHomework == null) {
				return;
			}

			// Unfinished homework starts an exercise. Finished homework with status 3 shows a tips
			// dialog, which is built once and reused. Any other finished homework asks for
			// confirmation and then calls setCancelled.
			if (curHomework.isDone == 0) {
				downloadFileIfNotExist();
			} else if (curHomework.status == 3) {
				if (cancelHomeworkTipsDialog == null) {
					cancelHomeworkTipsDialog = new Dialog(getActivity(),
							R.style.alert_dialog2);
					cancelHomeworkTipsDialog
							.setContentView(R.layout.dialog_student_homework_cancel_tips);
				}
				cancelHomeworkTipsDialog.show();
			} else {// 撤回作业
				Dialog dialog = BaseDialog
						.getDialog(
								getActivity(),
								com.calsavex.children.Util
										.getString(R.string.are_you_sure_back_work),
								com.calsavex.children.Util
										.getString(R.string.after_back_not_see),
								com.calsavex.children.Util
										.getString(R.string.withdraw),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										setCancelled();
									}
								},
								com.calsavex.children.Util
										.getString(R.string.remind), null);
				dialog.show();
			}

			break;
		case R.id.btn_left:
			// Opens the upload screen. The video model is built from the detail with source type
			// 1001, the counts are passed as strings, and the local path comes from
			// FileUtils.getDownloadPath applied to refVideo.
			Intent intent = new Intent(getActivity(),
					ExerciseFinishActivity.class);
			VideoCopysModel vc = new VideoCopysModel();
			vc.courseWareId = curHomework.uid;
			vc.videoName = curHomework.coursewareName;
			vc.sourceType = 1001;
			intent.putExtra("PARAM_MODEL", vc);
			intent.putExtra("PARAM_PRACTICED_TIME",
					curHomework.timesExercised);
			intent.putExtra("PARAM_TARGET_PRACTICE_TIME", curHomework.tryCount);
			intent.putExtra("PARAM_LOCAL_VIDEO_PATH",
					FileUtils.getDownloadPath(curHomework.refVideo));
			intent.putExtra("PARMA_SHOW_MORE_VIDEO", true);
			intent.putExtra("PARAM_REF_VIDEO_PATH", curHomework.refVideo);
			startActivity(intent);
			break;
		case R.id.btn_right:
			// The continue button only starts an exercise while the homework is not done.
			if (curHomework.isDone == 0) {// 未完成的详情
				downloadFileIfNotExist();
			}

			break;
		case R.id.iv_share:
			if (curHomework == null) {
				return;
			}
			// Shares the video using the cover, creator, uid, the fixed type "1001" and the
			// courseware name.
			shareVideo(this, curHomework.cw_cover, curHomework.createdBy,
					curHomework.uid, "1001",
					curHomework.coursewareName);
			break;
		default:
			break;
		}
	}

	Dialog cancelHomeworkTipsDialog;

	CancelHomeWorkTask.CancelHomeWorkRequest request;
	CancelHomeWorkTask task;

	/**
	 * 提交撤回作业请求
	 * 
	 */
	private void setCancelled() {
		// The request and task are created on the first call and kept. Every call sets the current
		// uploadedHomeworkId on the request before starting the task.
		if (task == null) {
			request = new CancelHomeWorkTask.CancelHomeWorkRequest();
			task = new CancelHomeWorkTask(this, request,
					new OnTaskCompleteListener<Boolean>() {

						@Override
						public void onTaskCancel() {
						}

						@Override
						public void onTaskComplete(Boolean result) {
							if (!isFinishing()) {
								if (result) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// A successful withdraw resets the local detail to
											// status 1, not done, and "0" exercised. For role 1
											// the practised text becomes, for example, "0/3", the
											// row reappears, and the bar returns to
											// i_want_homework. The success toast is shown for
											// every role.
											curHomework.status = 1;
											curHomework.isDone = 0;
											curHomework.timesExercised = "0";
											if (Constants.getUser() != null
													&& Constants.getUser().peRole == 1) {
												if (!TextUtils
														.isEmpty(curHomework.timesExercised)
														&& !TextUtils
																.isEmpty(curHomework.tryCount)) {
													mTvPractised
															.setText(curHomework.timesExercised
																	+ "/"
																	+ curHomework.tryCount);
												}

												if (curHomework.isDone == 1
														|| Constants.getUser().peRole == 2) {// 已经完成的详情
													ll_practised
															.setVisibility(View.GONE);
												} else {// 未完成的详情
													ll_practised
															.setVisibility(View.VISIBLE);
												}
												setBottomViewStatus();
											}

											ToastUtil
													.showOkToast(com.calsavex.children.Util
															.getString(R.string.withdraw_success));
										}

									});

								} else {
									// A false result means the server refused the withdraw, so the
									// irrevocable message is shown.
									ToastUtil
											.showOkToast(com.calsavex.children.Util
													.getString(R.string.homework_irrevocable));
								}
							}
						}

						@Override
						public void onTaskFailed(String error, int errorCode) {

							// Error code 528 shows the same irrevocable message as a false result;
							// any other code shows the raw error text followed by ":" and the
							// code.
							if (errorCode == 528) {
								ToastUtil
										.showOkToast(com.calsavex.children.Util
												.getString(R.string.homework_irrevocable));
							} else {
								ToastUtil.showErrorToast(error + ":"
										+ errorCode);
							}
						}

						@Override
						public void onTaskLoadMoreComplete(Boolean result) {

						}
					});

		}
		request.classworkExerciseId = uploadedHomeworkId;
		// The task's own failure toast is turned off because onTaskFailed above already shows its
		// own messages.
		task.needFailedToast = false;
		task.needToast = true;
		task.start();
	}

	/**
	 * Launches the exercise screen with request code 13, so its result is handled in
	 * onActivityResult. PARAM_PRACTISED_TIME is added only when the count is numeric.
	 */
	private void gotoExercise(String videoPath) {
		Intent intent = new Intent(getActivity(), ExerciseActivity.class);
		intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", curHomework.tryCount);
		intent.putExtra("PARAM_VIDEO_PATH", videoPath);
		intent.putExtra("PARAM_VIDEO_NAME", curHomework.coursewareName);
		intent.putExtra("PARAM_CATEGORY", 1001);
		intent.putExtra("PARAM_COURSEWAREID", homeworkId);
		intent.putExtra("PARAM_MIN_RECORD_TIME", "" + curHomework.minDurationNeed);

		if (!TextUtils.isEmpty(curHomework.timesExercised)
				&& Util.isNumeric(curHomework.timesExercised)) {
			intent.putExtra("PARAM_PRACTISED_TIME",
					Integer.parseInt(curHomework.timesExercised));
		}

		startActivityForResult(intent, 13);
	}

	private void downloadFileIfNotExist() {
		// The first entry of refVideoList with a local file opens the exercise at once. If the
		// list is null or empty, or none of its files exist, a download starts instead. Finishing
		// that download only restores the bottom bar, so the user taps the button again to
		// practise.
		if (curHomework.refVideoList != null && curHomework.refVideoList.size() > 0) {
			for (int i = 0; i < curHomework.refVideoList.size(); i++) {
				String fileName = curHomework.refVideoList.get(i);
				String downloadPath = FileUtils.getDownloadPath(fileName);
				File file = new File(downloadPath);
				if (file.exists()) {
					gotoExercise(downloadPath);
					return;
				}
			}
		}
		download2();
	}

	private DownloadExerciseDialog dialog = null;

	private void download2() {
		// Only refVideo and refVideoList are copied into the model given to the download view.
		CourseWareModel m = new CourseWareModel();
		m.refVideo = this.curHomework.refVideo;
		m.refVideoList = this.curHomework.refVideoList;
		exercise_download.startDownload(m);
	}

	@Override
	public void onDownloadFinish(String videpPath) {
		// Hides the progress view and rebuilds the bottom bar from curHomework.
		layDownloading.setVisibility(View.GONE);
		setBottomViewStatus();
	}

	@Override
	public void onDownloadStart(String refVideo) {
		// Both button groups are hidden while the download progress is shown.
		btnSingle.setVisibility(View.GONE);
		layTwoBtn.setVisibility(View.GONE);
		layDownloading.setVisibility(View.VISIBLE);
	}

	/**
	 * Requests details for homeworkId. A success is ignored if the activity is already finishing.
	 */
	private void loadDetailData() {
		GetClassworkDetailTask.GetClassworkDetailRequest request = new GetClassworkDetailTask.GetClassworkDetailRequest(
				homeworkId);
		new GetClassworkDetailTask(this, request,
				new OnTaskCompleteListener<HomeworkDetailModel>() {

					@Override
					public void onTaskLoadMoreComplete(HomeworkDetailModel result) {
					}

					@Override
					public void onTaskComplete(HomeworkDetailModel result) {
						if (!isFinishing()) {
							curHomework = result;

							setHomeWorkInfo();
						}
					}

					@Override
					public void onTaskCancel() {
					}

					@Override
					public void onTaskFailed(String error, int errorCode) {
						Log.e(TAG, "onTaskFailed: error=>" + error + "  i===>"
								+ errorCode);
						// Error code 533 shows not_do_work and closes the page unless it is
						// already finishing. Code 108 shows work_deleted and closes it. Any other
						// failure is only logged.
						if (errorCode == 533) {
							ToastUtil
									.showOkToast(com.calsavex.children.Util
											.getString(R.string.not_do_work));
							// 没有做过该作业，关闭页面
							if (isFinishing()) {
								return;
							}
							setHasFinishAnimation(true);
							finish();
						} else if (errorCode == 108) {
							ToastUtil.showOkToast(com.calsavex.children.Util
									.getString(R.string.work_deleted));
							setHasFinishAnimation(true);
							finish();
						}

					}
				}).start();
	}

	private void setHomeWorkInfo() {
		if (curHomework == null) {
			return;
		}

		// The report fields inherited from the base activity are filled from the detail, with the
		// fixed report type "1".
		this.reportUid = curHomework.coursewareId;
		this.reportUrl = curHomework.cwVideo;
		this.reportType = "1";

		// The withdraw target is refreshed from the detail on every render, replacing any value
		// set by an earlier broadcast.
		uploadedHomeworkId = curHomework.classworkExerciseId;

		tv_homework_name.setText(curHomework.coursewareName);
		// An empty class name, like a zero date below, is formatted with an empty string, so the
		// label still shows with no value.
		if (TextUtils.isEmpty(curHomework.className)) {
			tv_class_name
					.setText(com.calsavex.children.Util.formatToStr(this,
							R.string.str_homeword_dynamic_class_name, ""));
		} else {
			tv_class_name
					.setText(com.calsavex.children.Util.formatToStr(this,
							R.string.str_homeword_dynamic_class_name,
							curHomework.className));
		}

		if (curHomework.publishDate == 0) {
			tv_start_time
					.setText(com.calsavex.children.Util.formatToStr(this,
							R.string.str_homeword_dynamic_start_time, ""));
		} else {
			tv_start_time
					.setText(com.calsavex.children.Util.formatToStr(this,
							R.string.str_homeword_dynamic_start_time,
							com.calsavex.children.Util.timeTransToWeekDay(curHomework.publishDate)));
		}

		if (curHomework.endDate == 0) {
			tv_end_time.setText(com.calsavex.children.Util.formatToStr(this,
					R.string.str_homeword_dynamic_end_time, ""));
		} else {
			tv_end_time
					.setText(com.calsavex.children.Util.formatToStr(this,
							R.string.str_homeword_dynamic_end_time,
							com.calsavex.children.Util.timeTransToWeekDay(curHomework.endDate)));
		}

		// A list of course videos takes priority over the single video URL. videoUri is set only
		// in the single-URL case. If neither is present the controller is not initialised, but the
		// play callback and cover are still set.
		if (videoController != null) {
			if (curHomework.cwVideoList != null
					&& curHomework.cwVideoList.size() > 0) {
				videoController.init(curHomework.cwVideoList);
				videoController.showController();
			} else if (!TextUtils.isEmpty(curHomework.cwVideo)) {
				videoUri = Uri.parse(curHomework.cwVideo);
				videoController.init(curHomework.cwVideo);
				videoController.showController();
			}

			// Each time playback is prepared, a play count is reported.
			videoController.setOnPlayCallback(new DynamicVideoController.OnPlayCallback() {
				@Override
				public void onPrepared() {
					sendPlayCount();
				}
			});

			if (!TextUtils.isEmpty(curHomework.cw_cover)) {
				videoController.setCover(curHomework.cw_cover);
			}
		}

		// Shows progress as "exercised/target", for example "2/3". If either value is empty, the
		// earlier text is kept.
		if (!TextUtils.isEmpty(curHomework.timesExercised)
				&& !TextUtils.isEmpty(curHomework.tryCount)) {
			mTvPractised.setText(curHomework.timesExercised + "/"
					+ curHomework.tryCount);
		}
		// The practised row appears only for unfinished homework viewed by a user who is not role
		// 2.
		if (curHomework.isDone == 1
				|| Constants.getUser().peRole == 2) {// 已经完成的详情
			ll_practised.setVisibility(View.GONE);
		} else {// 未完成的详情
			ll_practised.setVisibility(View.VISIBLE);
		}
		setBottomViewStatus();
	}

	@Override
	protected View getEmptyView() {
		View empty = LayoutInflater.from(getActivity()).inflate(
				R.layout.lay_children_courseware_dynamic_teacher_no_data, null);
		empty.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return empty;
	}

	@Override
	protected void setListViewAdapter() {
		// A fresh adapter is attached, and a transparent selector removes the list's item
		// highlight.
		homeworkCompositionListAdapter = new HomeworkCompositionListAdapter();
		refreshListView.setSelector(R.color.transparent);
		refreshListView.setAdapter(homeworkCompositionListAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 13 is used by both the exercise and projection screens. For role 1, an OK
		// result switches the page to the withdraw state locally without reloading. Request code
		// 100 refreshes the list.
		if (requestCode == 13) {
			if (resultCode == Activity.RESULT_OK) {
				LogUtil.i("tyler", "" + resultCode);
				if (Constants.getUser().peRole == 1) {
					btnSingle
							.setText(com.calsavex.children.Util
									.getString(R.string.withdraw_the_homework));
					btnSingle.setVisibility(View.VISIBLE);
					layDownloading.setVisibility(View.GONE);
					layTwoBtn.setVisibility(View.GONE);

					curHomework.isDone = 1;
					if (curHomework.isDone == 1
							|| Constants.getUser().peRole == 2) {// 已经完成的详情
						ll_practised.setVisibility(View.GONE);
					} else {// 未完成的详情
						ll_practised.setVisibility(View.VISIBLE);
					}
				}
			}

		} else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
			refreshListView.refresh();
		}
	}

	@Override
	public void onProjectionClick() {
		super.onProjectionClick();
		if (curHomework == null) {
			return;
		}
		// Sends the same extras as gotoExercise but with an empty video path, plus the course
		// video URL and its duration. It uses request code 13, so its result is handled the same
		// way.
		Intent intent = new Intent(getActivity(), ScreenIntroActivity.class);
		intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", curHomework.tryCount);
		intent.putExtra("PARAM_VIDEO_PATH", "");
		intent.putExtra("PARAM_VIDEO_NAME", curHomework.coursewareName);
		intent.putExtra("PARAM_CATEGORY", 1001);
		intent.putExtra("PARAM_COURSEWAREID", homeworkId);
		intent.putExtra("PARAM_MIN_RECORD_TIME", "" + curHomework.minDurationNeed);

		if (!TextUtils.isEmpty(curHomework.timesExercised)
				&& Util.isNumeric(curHomework.timesExercised)) {
			intent.putExtra("PARAM_PRACTISED_TIME",
					Integer.parseInt(curHomework.timesExercised));
		}

		intent.putExtra("course_ware_url", curHomework.refVideo);
		intent.putExtra("PARARM_COURSEWARE_DURATION",
				curHomework.refDuration);
		startActivityForResult(intent, 13);
	}

	@Override
	public void onBackPressed() {
		// Stops any download of the reference video before leaving the page.
		if (curHomework != null && curHomework.refVideo != null) {
			CourseWareModel m = new CourseWareModel();
			m.refVideo = curHomework.refVideo;
			exercise_download.stopDownload(m);
		}
		super.onBackPressed();
	}

}
