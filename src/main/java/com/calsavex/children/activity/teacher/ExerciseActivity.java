/*
 * Plays a reference video in a TextureView while recording the user through a camera preview, and
 * then hands the finished take to a follow-up screen. findViews reads the intent extras, and
 * onCreate builds the CameraPreview2 and ExerciseRecordUtil and sizes the player on a worker
 * thread; onStart rebuilds the player through restoreToInitialUi and initPlayer. Tapping start
 * calls startRecord, which starts the recorder and the player together, and the player's
 * completion calls stopRecord. stopRecord keeps or drops the clip by comparing mCurrentDuration
 * with mMinRecordTime, then gotoControlActivity waits for the clip's cover before opening
 * ExerciseFinishActivity. The worker thread in run() reads the shared flags mPause and mTimerStop,
 * and mShouldDropVideo carries the exit dialog's choice to the dialog's yes button.
 */
package com.calsavex.children.activity.teacher;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinanetcenter.wcs.android.http.AsyncHttpClient;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.ExerciseFinishActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.dbhelper.VideoCopyDbHelper;
import com.calsavex.children.utils.ExerciseRecordUtil;
import com.calsavex.children.utils.ScreenOrientation;
import com.calsavex.children.utils.WSUploadExerciseController;
import com.calsavex.children.utils.WaitUtil;
import com.calsavex.children.view.ExerciseGuideImageView;
import com.calsavex.funmily.model.TokenModel;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.CameraPreview2;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Runs itself as the progress-timer thread, gives the player a Surface through the
 * SurfaceTextureListener, and ends a recording from the MediaPlayer completion callback; the
 * upload-listener callbacks are all empty here.
 */
public class ExerciseActivity extends ChildrenBaseActivity implements
		Runnable, TextureView.SurfaceTextureListener,
		WSUploadExerciseController.onGetUploadUrlListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {
	public static final String TAG = ExerciseActivity.class.getSimpleName();

	/**
	 * Intent extra keys read by findViews, onCreate, initPractisedTime and onNewIntent. The target
	 * practise time arrives as a String and is parsed to an int, while the practised time arrives
	 * as an int.
	 */
	public static final String PARAM_MIN_RECORD_TIME = "PARAM_MIN_RECORD_TIME";
	public static final String PARAM_VIDEO_PATH = "PARAM_VIDEO_PATH";
	public static final String PARAM_CLASSROOMID = "PARAM_CLASSROOMID";
	public static final String PARAM_COURSEWAREID = "PARAM_COURSEWAREID";
	public static final String PARAM_CATEGORY = "PARAM_CATEGORY";
	public static final String PARAM_PRACTISED_TIME = "PARAM_PRACTISED_TIME";
	public static final String PARAM_VIDEO_TARGET_PRACTISE_TIME = "PARAM_VIDEO_TARGET_PRACTISE_TIME";
	public static final String PARAM_VIDEO_NAME = "PARAM_VIDEO_NAME";
	public static final String PREFERENCE_PROMOTE = "PREFERENCE_PROMOTE";
	public static final String PARAM_COURSEWARE_DURATION = "PARARM_COURSEWARE_DURATION";
	public static final String PARAM_ACTIVITY_ID = "PARAM_ACTIVITYID";

	/**
	 * Values of PARAM_CATEGORY stored in mPlayCategory. The code also branches on the literal
	 * values 1002 and 1003, which get one-take handling: a target of 1, no count display, and the
	 * clip is dropped on retry or exit.
	 */
	public static final int EXERCISE = 1000;
	public static final int HOMEWORK = 1001;
	public static final int ACTIVITY = 1006;

	private TextView mTvTimer;
	private ImageView mIvStart;
	private CameraPreview2 mCameraPreview;
	private TextureView mPlayerView;
	private TextView tv_projection_screen;
	private ImageView mIvCameraSwitch;
	private View mLlPractiseController;
	private Button mBtPractiseAgain;
	private Button mBtPractiseClose;
	private Button mBtPractiseUpload;
	private RelativeLayout mFlPreview;
	private View mBtBack;
	private TextView mTvOrientation;
	private View mIvScreenSwitch;
	private LinearLayout mLlPromote;
	private Surface mSurface;
	private ViewGroup mTransitionRoot;
	private View mFlPlayer;
	private View mRedDot;

	private View mRlAction;
	private View mRlDialog;
	private Button mBtDlgBtnLeft;
	private Button mBtDlgBtnRight;
	private View mLlPromoteTime;
	private TextView mTvPromoteTime;
	private View mMaskView;
	private View mHeadSet;
	private View mHeadSetOk;
	private ProgressBar mPbTime;
	private TextView mTvWawa1;
	private TextView mTvPractiseTime;
	private TextView mTvWawa2;
	private View mRlStartContainer;
	private TextView mTvDlgContent;
	/**
	 * Denominator of the "next/target" counter label. It is overwritten in findViews or
	 * onNewIntent from the string extra.
	 */
	private int mTargetPractiseTime = 1;
	/**
	 * Count of kept takes. It is seeded from the database or the intent in initPractisedTime and
	 * incremented in stopRecord only when a take is long enough.
	 */
	private int mPractisedTime = 0;

	/**
	 * Started once in onCreate and loops until onDestroy sets mTimerStop; while mPause is true it
	 * only sleeps.
	 */
	private Thread mTimer = new Thread(this);
	private String mVideoPath = "/mnt/sdcard/DCIM/Camera/VID_20170125_122455.mp4";
	private MediaPlayer mMediaPlayer;
	private String mCourseId = null;
	private String mClassRoomId = null;
	private String mVideoName = "";
	private ExerciseRecordUtil mRecordUtil;
	private int mPlayCategory = EXERCISE;
	/**
	 * Minimum take length in ms for a clip to be kept. onPrepared replaces the default with the
	 * video duration minus 2000; for example, a 60,000 ms video gives 58,000.
	 */
	private long mMinRecordTime = 3000;
	/**
	 * Set by showExitDialogAndDeleteRecord and read when the dialog's left button is pressed, to
	 * decide whether the recorder drops the clip.
	 */
	private boolean mShouldDropVideo = false;

	/**
	 * Passed to CameraPreview2 and used by the headset receiver to choose a hint rotation of 90
	 * for left and 0 otherwise.
	 */
	private ScreenOrientation mScreenOrientation = ScreenOrientation.left;

	private boolean mShowOnceDialogGuide = false;

	/**
	 * Registered in onStart and unregistered in onStop, so headset events are only received while
	 * the activity is started.
	 */
	private IntentFilter mHeadSetFilter = new IntentFilter(
			"android.intent.action.HEADSET_PLUG");

	/**
	 * Wall-clock start of the current take in ms, set in startRecord and zeroed in onStop.
	 */
	private long mStart = 0;
	/**
	 * Last player position sampled on the main thread by mProgressRunnable. stopRecord measures
	 * the take with this value, not with the wall clock.
	 */
	private long mCurrentDuration = 0;
	/** Stops the progress timer thread */
	private boolean mTimerStop = false;
	/** While true, the progress timer does not refresh the UI */
	private boolean mPause = true;
	private String mActivityId;

	/**
	 * Cap on polling for the clip's cover. At 500 ms per sleep, 10 allows roughly 5 seconds;
	 * WaitUtil receives the same count.
	 */
	int maxWaitCount = 10;
	/**
	 * Shared between the cover-polling thread in gotoControlActivity and the WaitUtil thread;
	 * exist becomes true only once the recorder's model has a non-empty cover.
	 */
	private WaitUtil.Flag mWaitFlag = new WaitUtil.Flag();

	/**
	 * Handed to WaitUtil in gotoControlActivity. onSuccess goes on to the finish screen only when
	 * the recorder's model exists and its video file is on disk; every other outcome shows a
	 * system-error toast and closes the activity.
	 */
	private WaitUtil.OnWaitFinishListener mWatiListener = new WaitUtil.OnWaitFinishListener() {
		@Override
		public void onSuccess(Object obj) {

			VideoCopysModel model = mRecordUtil.getVideoCopysModel();
			if (model == null) {
				ToastUtil.showErrorToast(Util.getString(R.string.system_error));
				setHasFinishAnimation(true);
				finish();
				return;
			}
			// The recorder's model does not carry the category or courseware id, so they are
			// stamped on it before it is passed on.
			model.sourceType = mPlayCategory;
			model.courseWareId = mCourseId;

			String coreFilePath = model.getVideoPath();
			if (!TextUtils.isEmpty(coreFilePath)) {
				File coreFile = new File(coreFilePath);
				// If the path is empty or the file is missing, control falls through to the error
				// toast and finish below.
				if (coreFile.exists()) {

					Intent intent = new Intent(ExerciseActivity.this,
							ExerciseFinishActivity.class);
					intent.putExtra("PARAM_FROM_EXERCISE",
							true);
					intent.putExtra("PARAM_MODEL", model);
					if (mPlayCategory == ACTIVITY) {
						intent.putExtra("PARAM_ACTIVITY_ID", mActivityId);
					}

					// The one-take categories 1002 and 1003 tell the finish screen to delete the
					// clip; all other categories keep it.
					if (mPlayCategory == 1003 || mPlayCategory == 1002) {
						intent.putExtra("PARAM_DELETE",
								true);
					} else {
						intent.putExtra("PARAM_DELETE",
								false);
					}
					intent.putExtra("PARAM_PRACTICED_TIME", mPractisedTime);
					intent.putExtra(
							"PARAM_TARGET_PRACTICE_TIME",
							mTargetPractiseTime);

					// Sent on every successful take so that any receiver registered for this
					// action can update its exercise count.
					Intent broadcast = new Intent();
					broadcast
							.setAction("action_increase_exercise_count");
					sendBroadcast(broadcast);
					intent.putExtra(
							"PARAM_LOCAL_VIDEO_PATH",
							mVideoPath);
					// Started for a result with request code 100; onActivityResult closes this
					// activity when the result code is 10086.
					startActivityForResult(intent, 100, false);

					return;
				}
			}
			ToastUtil.showErrorToast(Util.getString(R.string.system_error));
			setHasFinishAnimation(true);
			finish();
		}

		@Override
		public void onFail() {
			ToastUtil.showErrorToast(Util.getString(R.string.system_error));
			finish();
		}
	};
	/**
	 * Runs on the main thread, posted by run(). The label shows whole seconds while the bar shows
	 * ms; for example, a position of 65,400 ms formats 65 seconds and sets the bar to 65400 out of
	 * the max set in onPrepared. When the player is not playing, both reset to zero.
	 */
	private Runnable mProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing() && mTvTimer != null) {
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					mCurrentDuration = mMediaPlayer.getCurrentPosition();
					mTvTimer.setText(Util.getString(R.string.record_ing)
							+ " "
							+ com.calsavex.funmily.util.Util.formatSeconds2(mMediaPlayer
									.getCurrentPosition() / 1000));
					mPbTime.setProgress(mMediaPlayer.getCurrentPosition());
				} else {
					mTvTimer.setText(Util.getString(R.string.record_ing) + " 00:00");
					mPbTime.setProgress(0);
				}
			}
		}
	};

	/**
	 * Horizontal offset added to the start container's target X in left(); DipUtil converts 10 dp
	 * to pixels.
	 */
	public boolean mShouldShowExitDialog = false;
	private int margin = DipUtil.getIntDip(10f);

	@Override
	protected boolean needCheckUpdate() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needTitleBottomLine = false;
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate: ---------------");
		setFullScreen(true);

		setContentView(R.layout.activity_exercise);
		mVideoPath = getIntent().getStringExtra(PARAM_VIDEO_PATH);
		new File(mVideoPath);

		// Must run before the recorder is built and before initPractisedTime, because it loads
		// mPlayCategory, mCourseId and mVideoName from the intent.
		findViews();

		// The thread starts while mPause is still true, so it only idles until startRecord or
		// onStart clears the flag.
		mTimer.start();

		// Without camera hardware, mRecordUtil stays null; the start button then does nothing, and
		// back or close only show the exit dialog.
		if (com.calsavex.funmily.util.Util.checkCameraHardware(getActivity())) {
			mCameraPreview = new CameraPreview2(this, mScreenOrientation);

			// Index 0 places the preview beneath the other children of mFlPreview.
			mFlPreview.addView(mCameraPreview, 0);

			mRecordUtil = new ExerciseRecordUtil(mCameraPreview, mClassRoomId,
					mCourseId, mPlayCategory, mVideoName);
		}

		// Sizes the player on a worker thread; playback itself is prepared later by initPlayer
		// from onStart.
		changePlayerSizeAndPlay();

		initPractisedTime();

		// While this overlay is visible, onBackPressed ignores the back key.
		if (MApplication.isInGuideState) {
			mMaskView = new ExerciseGuideImageView(getActivity());
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mMaskView.setLayoutParams(layoutParams);
			mTransitionRoot.addView(mMaskView);
		}

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// With a wired headset already plugged in, the start controls stay hidden until the
		// headset notice's OK button is tapped; back also dismisses the notice.
		if (audioManager.isWiredHeadsetOn()) {// 已经插有线耳机
			mRlStartContainer.setVisibility(View.GONE);
			mHeadSet.setVisibility(View.VISIBLE);
			mHeadSetOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mRlStartContainer.setVisibility(View.VISIBLE);
					mHeadSet.setVisibility(View.GONE);
				}
			});
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.e(TAG, "onNewIntent: ------------");
		// Updates the counter values without rebuilding the UI. A non-numeric or empty target
		// keeps the previous value.
		mPractisedTime = intent.getIntExtra(PARAM_PRACTISED_TIME,
				mPractisedTime);
		String targetTime = intent.getStringExtra(PARAM_VIDEO_TARGET_PRACTISE_TIME);
		if(!TextUtils.isEmpty(targetTime) && com.calsavex.funmily.util.Util.isNumeric(targetTime)) {
			mTargetPractiseTime = Integer.parseInt(intent
					.getStringExtra(PARAM_VIDEO_TARGET_PRACTISE_TIME));
		}
	}

	/**
	 * Leaves only the camera preview visible; INVISIBLE keeps the layout space so positions set by
	 * left() are kept.
	 */
	public void hideElementsExceptPreview() {
		mFlPlayer.setVisibility(View.INVISIBLE);
		mRlStartContainer.setVisibility(View.INVISIBLE);
	}

	public void showOriginalElements() {
		mFlPlayer.setVisibility(View.VISIBLE);
		mRlStartContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * The saved-take count from the database is only the default; an intent extra overrides it.
	 * The label shows the number of the next attempt: with 2 saved and a target of 5 it reads
	 * "3/5". When the query returns null the count is 0.
	 */
	private void initPractisedTime() {
		if (mPlayCategory == EXERCISE || mPlayCategory == HOMEWORK
				|| mPlayCategory == ACTIVITY) {
			VideoCopyDbHelper dbHelper = new VideoCopyDbHelper();
			List<VideoCopysModel> models = dbHelper.queryExerciseWithCourseId(
					mCourseId, mPlayCategory);
			if (models != null) {
				mPractisedTime = getIntent().getIntExtra(PARAM_PRACTISED_TIME,
						models.size());
			} else {
				mPractisedTime = 0;
			}
			mTvPromoteTime.setText((mPractisedTime + 1) + "/"
					+ mTargetPractiseTime);

		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_camera_switch:
			switchCamera();
			break;
		case R.id.iv_start:// 开始录制
			if (mRecordUtil == null) {
				break;
			}
			// The start button toggles: a second tap during a recording does not stop it but opens
			// the exit dialog with dropping enabled.
			if (!mRecordUtil.isRecording()) {
				startRecord();
			} else {
				showExitDialogAndDeleteRecord();
			}

			break;
		case R.id.bt_practise_again:// 再次练习
			restoreToInitialUi(false);
			break;
		case R.id.btn_title_left:
		case R.id.bt_practise_close:// 不练习了
			showExitDialogAndDeleteRecord(false);
			break;
		case R.id.bt_practise_upload:// 上传
			// EXERCISE and the one-take categories go to the finish screen, and HOMEWORK takes its
			// own path; ACTIVITY does nothing here.
			if (mPlayCategory == EXERCISE
					|| mPlayCategory == 1003
					|| mPlayCategory == 1002) {
				gotoUploadExercises();
				break;
			}
			if (mPlayCategory == HOMEWORK) {
				gotoUploadHomework();
			}
			break;
		// Yes button of the exit dialog: it stops any recording, drops the clip for one-take
		// categories, drops it for any category when the dialog asked for that, and then closes.
		case R.id.bt_left:
			if (mRecordUtil != null) mRecordUtil.stopRecord();
			dropOneTimeVideoIfNeed();
			if (mShouldDropVideo && mRecordUtil != null) {
				mRecordUtil.dropRecord();
			}

			mRlDialog.setVisibility(View.VISIBLE);
			finish();
			break;
		case R.id.bt_right:
			mRlDialog.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * Drops the clip only for categories 1002 and 1003. mRecordUtil must be non-null when this is
	 * called.
	 */
	private void dropOneTimeVideoIfNeed() {
		if (mPlayCategory == 1002
				|| mPlayCategory == 1003) {
			mRecordUtil.dropRecord();
		}
	}

	/**
	 * The model carries only the courseware id and category, with no clip path; this activity
	 * finishes after starting the next one.
	 */
	private void gotoUploadExercises() {
		Intent intent = new Intent(getActivity(), ExerciseFinishActivity.class);
		VideoCopysModel model = new VideoCopysModel();
		model.courseWareId = mCourseId;
		model.sourceType = mPlayCategory;
		intent.putExtra("PARAM_MODEL", model);
		startActivity(intent);
		finish();
	}

	/**
	 * Unlike gotoUploadExercises, this passes the recorder's model for the take just made and asks
	 * the upload screen to delete it afterwards.
	 */
	private void gotoUploadExerciseStudyAndPARENTING() {
		VideoCopysModel model = mRecordUtil.getVideoCopysModel();
		model.sourceType = mPlayCategory;
		model.courseWareId = mCourseId;

		Intent intent = new Intent(ExerciseActivity.this,
				ExercisePlayerAndUploadActivity.class);
		intent.putExtra("PARAM_MODEL",
				model);
		intent.putExtra("PARAM_DELETE", true);
		startActivity(intent);
		finish();
	}

	/**
	 * Branches on how many saved takes exist for this courseware. Exactly one opens the player and
	 * upload screen with that take, and more than one opens the finish screen with a bare model;
	 * with none, nothing happens and the activity stays open.
	 */
	private void gotoUploadHomework() {
		VideoCopyDbHelper dbHelper = new VideoCopyDbHelper();
		List<VideoCopysModel> models = dbHelper.queryExerciseWithCourseId(
				mCourseId, mPlayCategory);
		if (models.size() == 1) {
			VideoCopysModel model = models.get(0);
			if (model != null) {
				model.sourceType = HOMEWORK;
				model.courseWareId = mCourseId;

				Intent intent = new Intent(getActivity(),
						ExercisePlayerAndUploadActivity.class);
				intent.putExtra("PARAM_MODEL",
						model);
				startActivity(intent);
				finish();
			}
		}else if(models.size() > 1) {
			Intent intent = new Intent(getActivity(),
					ExerciseFinishActivity.class);
			VideoCopysModel model = new VideoCopysModel();
			model.courseWareId = mCourseId;
			model.sourceType = HOMEWORK;
			intent.putExtra("PARAM_MODEL", model);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Starts two threads that share mWaitFlag. The first polls the recorder's model until a cover
	 * appears or the cap is reached and records the outcome in the flag. The second runs WaitUtil
	 * with the same flag, count and mWatiListener, which carries the flow onward.
	 */
	private void gotoControlActivity() {

		// Cleared before the poller starts so that a true value from an earlier take is not read
		// as success.
		mWaitFlag.exist = false;
		new Thread(new Runnable() {

			@Override
			public void run() {
				int count = 0;
				// Stops early when the model is null, since there is nothing to wait for, or when
				// the cover is set. count++ >= maxWaitCount breaks on the eleventh check, so there
				// are at most 10 sleeps of 500 ms.
				while (!isFinishing()) {
					if (mRecordUtil.getVideoCopysModel() == null
							|| !TextUtils.isEmpty(mRecordUtil
									.getVideoCopysModel().cover)) {
						break;
					}
					if (count++ >= maxWaitCount) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Decides the result from the state after the loop, so hitting the cap without a
				// cover, or finishing the activity, leaves the flag false.
				if (!isFinishing()
						&& mRecordUtil.getVideoCopysModel() != null
						&& !TextUtils.isEmpty(mRecordUtil.getVideoCopysModel().cover)) {
					mWaitFlag.exist = true;
				} else {
					mWaitFlag.exist = false;
				}
			}
		}).start();

		new Thread(new WaitUtil(this, mWaitFlag, maxWaitCount, mWatiListener,
				0, Util.getString(R.string.save_record_ing))).start();
	}

	/**
	 * Rebuilds the player on every call, so each take restarts the reference video from a freshly
	 * prepared state. Every caller here passes false, which also restores the start controls and
	 * hides the result panels.
	 */
	private void restoreToInitialUi(boolean needHidePlayerView) {
		Log.e(TAG, "restoreToInitialUi: ----------");
		mFlPlayer.setVisibility(View.VISIBLE);
		initPlayer();
		if (!needHidePlayerView) {
			mLlPromote.setVisibility(View.GONE);
			mLlPractiseController.setVisibility(View.GONE);
			mRlStartContainer.setVisibility(View.VISIBLE);
		}
		mTvTimer.setText(Util.getString(R.string.record_ing) + " 00:00");
		mPbTime.setProgress(0);
	}

	/**
	 * Used when the start button is tapped during a recording, so answering yes drops the running
	 * take.
	 */
	private void showExitDialogAndDeleteRecord() {
		showExitDialogAndDeleteRecord(true);
	}

	/**
	 * Only shows the dialog and remembers the drop choice; the work happens in the bt_left and
	 * bt_right cases of onClick.
	 */
	private void showExitDialogAndDeleteRecord(boolean shouldDropVideo) {
		mShouldDropVideo = shouldDropVideo;
		mRlDialog.setVisibility(View.VISIBLE);
		mTvDlgContent.setText(Util.getString(R.string.is_exit_recording));
		mBtDlgBtnLeft.setText(Util.getString(R.string.yes));
		mBtDlgBtnRight.setText(Util.getString(R.string.no));
		Log.e(TAG, "showExitDialogAndDeleteRecord: ---> dropvideo:"
				+ shouldDropVideo);
	}

	@Override
	public void onBackPressed() {
		Log.e(TAG, "onBackPressed: ________-----------__________--");
		// Checks in priority order: the headset notice is dismissed first, and the guide mask
		// swallows back entirely.
		if(mHeadSet != null && mHeadSet.getVisibility() == View.VISIBLE) {
			mHeadSet.setVisibility(View.GONE);
			return;
		}
		if (mMaskView != null && mMaskView.getVisibility() == View.VISIBLE) {
			return;
		}

		// Dropping is requested while recording, and also when there is no recorder, because that
		// takes the else branch.
		if (mRecordUtil != null && !mRecordUtil.isRecording()) {
			showExitDialogAndDeleteRecord(false);
		} else {
			showExitDialogAndDeleteRecord(true);
		}

	}

	/**
	 * The player is restarted from 0 at the same moment the recorder starts, so the player
	 * position doubles as the take's elapsed time. On failure the UI stays in the recording layout
	 * and only a toast is shown.
	 */
	private void startRecord() {
		mBtBack.setVisibility(View.INVISIBLE);
		hideCameraAndDirectionButton();
		mLlPromote.setVisibility(View.GONE);
		if (mRecordUtil.startRecord()) {
			mPause = false;
			mStart = System.currentTimeMillis();
			mCurrentDuration = 0;
			mIvStart.setImageResource(R.drawable.record_pic_luzhizhong);
			if (mMediaPlayer != null) {
				mMediaPlayer.seekTo(0);
				mMediaPlayer.start();
			}

			// The counter label is shown only for EXERCISE and HOMEWORK and reads the number of
			// the attempt in progress, mPractisedTime + 1.
			refreshPractisedTime();

		} else {
			ToastUtil.showErrorToast(Util.getString(R.string.recording_fail));
		}

	}

	private void refreshPractisedTime() {
		if (mPlayCategory == EXERCISE || mPlayCategory == HOMEWORK) {
			mLlPromoteTime.setVisibility(View.VISIBLE);
			mTvPromoteTime.setText((mPractisedTime + 1) + "/"
					+ mTargetPractiseTime);
		}
	}

	private void showRedDotTimer() {
		mRedDot.setVisibility(View.VISIBLE);
		mTvTimer.setVisibility(View.VISIBLE);
	}

	private void hideRedDotTimer() {
		mRedDot.setVisibility(View.GONE);
		mTvTimer.setVisibility(View.GONE);
	}

	/**
	 * The camera-switch button and the red-dot timer are shown as alternatives: the switch when
	 * idle, the timer while recording.
	 */
	private void showCameraAndDirectionButton() {
		mIvCameraSwitch.setVisibility(View.VISIBLE);
		hideRedDotTimer();
	}

	private void hideCameraAndDirectionButton() {
		mIvCameraSwitch.setVisibility(View.GONE);
		showRedDotTimer();
	}

	/**
	 * Reached from onCompletion; playback only starts in startRecord after the recorder exists, so
	 * mRecordUtil is non-null here. A take is kept when its last sampled position reaches the
	 * minimum: with a 60,000 ms video the minimum is 58,000, so a final sample of 59,900 keeps it
	 * and increments the count. The cover wait in gotoControlActivity follows in both cases.
	 */
	private void stopRecord() {
		mLlPromoteTime.setVisibility(View.INVISIBLE);
		tv_projection_screen.setVisibility(View.INVISIBLE);
		mBtBack.setVisibility(View.VISIBLE);
		mPause = true;
		mRecordUtil.stopRecord();
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		Log.e(TAG, "stopRecord: mCurrentDuration:" + mCurrentDuration
				+ "   mMinRecordTime:" + mMinRecordTime);
		if (mCurrentDuration >= mMinRecordTime) {
			mPractisedTime++;

		} else {
			// 不满足录制规则，删除文件
			mRecordUtil.dropRecord();
		}

		mRlStartContainer.setVisibility(View.GONE);
		showCameraAndDirectionButton();
		mIvStart.setImageResource(R.drawable.record_pic_kaishiluzhi);
		gotoControlActivity();
	}

	/**
	 * Full-screen dialog whose texts depend on categories 1002 and 1003. Any dismissal resets the
	 * UI through the dismiss listener. Close opens the exit dialog without dropping; Upload sends
	 * EXERCISE through gotoUploadExercises and all other categories with the recorder's model;
	 * Again resets the count and drops the clip for one-take categories.
	 */
	private void showCongruationDialog() {
		final Dialog dialog = new Dialog(getActivity(),
				R.style.baseTheme_fullscreen);
		dialog.setContentView(R.layout.layout_practice_congratulation);
		TextView tv1 = (TextView) dialog.findViewById(R.id.tv1);
		TextView tv2 = (TextView) dialog.findViewById(R.id.tv2);
		TextView tv3 = (TextView) dialog.findViewById(R.id.tv3);
		TextView tvClose = (TextView) dialog.findViewById(R.id.tv_close);
		tvClose.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		Button btUpload = (Button) dialog.findViewById(R.id.bt_dialog_upload);
		Button btAgain = (Button) dialog.findViewById(R.id.bt_dialog_again);
		if (mPlayCategory == 1002) {
			tv1.setText(Util.getString(R.string.bady_finish_recording));
			tv2.setText(Util.getString(R.string.upload_study_video));
			tv3.setText(Util.getString(R.string.look_you_for_others));
			btAgain.setText(Util.getString(R.string.restart_recording));
		} else if (mPlayCategory == 1003) {
			tv1.setText(Util.getString(R.string.bady_finish_recording));
			tv2.setText(Util.getString(R.string.upload_your_video));
			tv3.setText("");
			btAgain.setText(Util.getString(R.string.restart_recording));
		}

		Util.setTypeFace(tv1, tv2, tv3, btUpload, btAgain);
		tvClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExitDialogAndDeleteRecord(false);
				dialog.dismiss();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				restoreToInitialUi(false);
			}
		});
		btUpload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPlayCategory == EXERCISE) {
					gotoUploadExercises();
				} else {
					gotoUploadExerciseStudyAndPARENTING();
				}
				dialog.dismiss();
			}
		});
		btAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPlayCategory == 1002 ||
						mPlayCategory == 1003) {
					mPractisedTime = 0;
					mRecordUtil.dropRecord();
				}
				restoreToInitialUi(false);
				dialog.dismiss();
			}
		});
		dialog.show();
		// Shows the upload button on the page behind the dialog as well.
		showUploadButton();
	}

	/**
	 * Unlike the in-progress label, this shows completed takes: 2 done with a target of 5 reads
	 * "2/5".
	 */
	public void showPractiseAgainBtns() {
		mLlPractiseController.setVisibility(View.VISIBLE);
		if (mPlayCategory == EXERCISE || mPlayCategory == HOMEWORK) {
			mLlPromote.setVisibility(View.VISIBLE);
			mTvPractiseTime.setText(mPractisedTime + "/" + mTargetPractiseTime);
		}
		mBtPractiseUpload.setVisibility(View.GONE);
		mBtPractiseAgain
				.setBackgroundResource(R.drawable.children_practise_rect_again_selector);
	}

	/**
	 * Swaps the background selectors so that upload takes the style that "again" has in
	 * showPractiseAgainBtns.
	 */
	private void showUploadButton() {
		mBtPractiseUpload.setVisibility(View.VISIBLE);
		mBtPractiseUpload
				.setBackgroundResource(R.drawable.children_practise_rect_again_selector);
		mBtPractiseAgain
				.setBackgroundResource(R.drawable.children_practise_rect_close_selector);
	}

	private void replayTeacherVideo() {
	}

	private void startTeacherVideo() {
	}

	private void stopTeacherVideo() {
	}

	/**
	 * Posts a progress refresh about every 100 ms while unpaused. Removing pending callbacks first
	 * keeps at most one refresh queued on the main thread.
	 */
	@Override
	public void run() {
		while (!mTimerStop) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!mPause) {
				MainHandlerUtil.removeCallbacks(mProgressRunnable);
				MainHandlerUtil.post(mProgressRunnable);
			}
		}
	}

	@Override
	public void finish() {
		Log.e(TAG, "finish: -------");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "onDestroy: --------");
		mTimerStop = true;
		mPlayerView.setSurfaceTextureListener(null);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		releaseRecordUtil();
		mFlPreview.removeAllViews();
		super.onDestroy();
	}

	private void switchCamera() {
		if (mCameraPreview != null) mCameraPreview.switchCamera();
	}

	/**
	 * Besides binding views, this loads the intent extras and applies category-specific setup.
	 * EXERCISE and ACTIVITY parse the target without a fallback, HOMEWORK falls back to 1 when the
	 * value is missing or not numeric, and 1002/1003 fix the target at 1 and hide the counter.
	 */
	private void findViews() {
		mFlPreview = (RelativeLayout) findViewById(R.id.fl_preview);
		mPlayerView = (TextureView) findViewById(R.id.player);
		tv_projection_screen = (TextView) findViewById(R.id.tv_projection_screen);
		mTvTimer = (TextView) findViewById(R.id.tv_timer);
		mIvStart = (ImageView) findViewById(R.id.iv_start);
		mIvCameraSwitch = (ImageView) findViewById(R.id.iv_camera_switch);
		mLlPromote = (LinearLayout) findViewById(R.id.ll_promote);
		mTvWawa1 = (TextView) findViewById(R.id.tv_wawa1);

		mTvPractiseTime = (TextView) findViewById(R.id.tv_practise_time);
		mTvWawa2 = (TextView) findViewById(R.id.tv_wawa2);

		mLlPractiseController = findViewById(R.id.ll_practise_controller);
		mBtPractiseAgain = (Button) findViewById(R.id.bt_practise_again);
		mBtPractiseClose = (Button) findViewById(R.id.bt_practise_close);

		mRlStartContainer = findViewById(R.id.rl_start_container);
		mBtPractiseUpload = (Button) findViewById(R.id.bt_practise_upload);
		mBtBack = findViewById(R.id.btn_title_left);
		mIvScreenSwitch = findViewById(R.id.iv_screen_switch);
		mIvScreenSwitch.setOnClickListener(this);

		mTransitionRoot = (ViewGroup) findViewById(R.id.transition_root);
		mFlPlayer = findViewById(R.id.fl_player);
		mRedDot = findViewById(R.id.red_dot);

		mRlAction = findViewById(R.id.rl_action);
		mRlDialog = findViewById(R.id.rl_dialog);
		mLlPromoteTime = findViewById(R.id.ll_promote_time);
		// The dialog's text and buttons are looked up inside mRlDialog, so ids shared with other
		// parts of the layout resolve to the dialog's own copies.
		mTvDlgContent = (TextView) mRlDialog.findViewById(R.id.tv);
		mBtDlgBtnLeft = (Button) mRlDialog.findViewById(R.id.bt_left);
		mBtDlgBtnRight = (Button) mRlDialog.findViewById(R.id.bt_right);
		mTvPromoteTime = (TextView) findViewById(R.id.tv_promote_time);

		mHeadSet = findViewById(R.id.rl_headset);
		mHeadSetOk = findViewById(R.id.bt_headset_ok);

		mBtDlgBtnLeft.setOnClickListener(this);
		mBtDlgBtnRight.setOnClickListener(this);

		mPbTime = (ProgressBar) findViewById(R.id.pb_time);

		Util.setTypeFace(mTvWawa1, mTvWawa2, mTvPractiseTime,
				mBtPractiseAgain, mBtPractiseClose, mBtPractiseUpload,
				mBtDlgBtnLeft, mBtDlgBtnRight);

		mBtPractiseUpload.setOnClickListener(this);

		Intent intent = getIntent();
		mActivityId = intent.getStringExtra(PARAM_ACTIVITY_ID);
		mPlayCategory = intent.getIntExtra(PARAM_CATEGORY, EXERCISE);
		mCourseId = intent.getStringExtra(PARAM_COURSEWAREID);
		mVideoPath = intent.getStringExtra(PARAM_VIDEO_PATH);
		mVideoName = intent.getStringExtra(PARAM_VIDEO_NAME);

		if(mPlayCategory == EXERCISE || mPlayCategory == ACTIVITY) {
			mTargetPractiseTime = Integer.parseInt(intent
					.getStringExtra(PARAM_VIDEO_TARGET_PRACTISE_TIME));
			mLlPromoteTime.setVisibility(View.VISIBLE);
		} else if(mPlayCategory == HOMEWORK) {
			String targetTime = intent.getStringExtra(PARAM_VIDEO_TARGET_PRACTISE_TIME);
			if(!TextUtils.isEmpty(targetTime) && com.calsavex.funmily.util.Util.isNumeric(targetTime)) {
				mTargetPractiseTime = Integer.parseInt(intent
						.getStringExtra(PARAM_VIDEO_TARGET_PRACTISE_TIME));
			}else {
				mTargetPractiseTime = 1;
			}

			mPractisedTime = 0;
			mBtPractiseUpload.setText(Util.getString(R.string.submit_job));
			mBtPractiseAgain.setText(Util.getString(R.string.continue_to_record));
			mLlPromoteTime.setVisibility(View.VISIBLE);
		} else if(mPlayCategory == 1003
				|| mPlayCategory == 1002) {
			mTargetPractiseTime = 1;
			mPractisedTime = 0;
			mBtPractiseUpload.setText(Util.getString(R.string.submit_to_practice));
			mBtPractiseAgain.setText(Util.getString(R.string.restart_recording));
			mLlPromoteTime.setVisibility(View.GONE);
		}
		// Attaching the listener here lets onSurfaceTextureAvailable hand the player its Surface
		// once the texture is ready.
		mPlayerView.setSurfaceTextureListener(this);

		mLlPromote.setVisibility(View.GONE);
		mLlPractiseController.setVisibility(View.GONE);

		mIvCameraSwitch.setOnClickListener(this);
		mIvStart.setOnClickListener(this);
		mBtPractiseAgain.setOnClickListener(this);
		mBtPractiseClose.setOnClickListener(this);
		mBtBack.setOnClickListener(this);
		mTvOrientation = (TextView) findViewById(R.id.tv_orientation);

		// Starts in the idle layout: camera switch visible, red dot and timer hidden.
		showCameraAndDirectionButton();
	}

	/**
	 * The upload listener callbacks are all no-ops; this activity does not track upload progress.
	 */
	@Override
	public void onUploadFinish(String randomCode, String result, String hash,
			String name) {

	}

	@Override
	public void onUploadRepeat(String hash) {
	}

	@Override
	public void onUploading(int value, String localPath) {

	}

	@Override
	public void onGetToken(TokenModel token, String localPath) {
	}

	@Override
	public void onStartUpload(String localPath, AsyncHttpClient client) {
	}

	@Override
	public void onGetTokenFail(String localPath) {

	}

	@Override
	public void onUploadFail(String localPath) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e(TAG, "onPause: ----------");

	}

	/**
	 * Mirrors onStop: it registers the headset receiver, restarts the camera preview if it is
	 * stopped, and rebuilds the player. With mPause false, the progress runnable shows 00:00 until
	 * playback begins.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.e(TAG, "onStart: --------");
		registerReceiver(mHeadsetPluginBCReceiver, mHeadSetFilter);
		if (mCameraPreview != null && !mCameraPreview.isStarted()) {
			mCameraPreview.startPreview();
		}

		mPause = false;
		restoreToInitialUi(false);

		showCameraAndDirectionButton();

		if (mCameraPreview != null) {
			mCameraPreview.setVisibility(View.VISIBLE);
		}
		mFlPreview.setVisibility(View.VISIBLE);

	}

	/**
	 * An interrupted take is never kept: a recording still running at stop is stopped and dropped.
	 * The camera is released and the player freed; onStart recreates both.
	 */
	@Override
	protected void onStop() {

		Log.e(TAG, "onStop: ----------");
		unregisterReceiver(mHeadsetPluginBCReceiver);
		mStart = 0;
		if (mCameraPreview != null) {
			mCameraPreview.setVisibility(View.GONE);
		}
		mFlPreview.setVisibility(View.GONE);
		mPause = true;
		if (mRecordUtil != null && mRecordUtil.isRecording()) {
			mRecordUtil.stopRecord();
			mRecordUtil.dropRecord();
		}
		if (mCameraPreview != null) {
			mCameraPreview.stopPreview();
			mCameraPreview.releaseCamera();
		}
		releaseMediaPlayer();
		super.onStop();
	}

	private void releaseRecordUtil() {
		if (mRecordUtil != null) {
			mRecordUtil.release();
			mRecordUtil = null;
		}
	}

	/**
	 * The Surface can arrive before or after the player exists. initPlayer also calls
	 * setMediaPlayerSurface, so whichever runs last connects them.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
			int height) {
		Log.e(TAG, "onSurfaceTextureAvailable: !!!!!!!!!!!!!");
		mSurface = new Surface(surface);
		setMediaPlayerSurface();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {

	}

	/**
	 * Returning true lets the TextureView release the SurfaceTexture itself; the player is
	 * released first so it stops drawing into it.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {

		Log.e(TAG, "onSurfaceTextureDestroyed: !!!!!!!!!!!!!");
		releaseMediaPlayer();
		mSurface = null;
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {

	}

	/**
	 * The take length is tied to the reference video: reaching its end stops the recording.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.e(TAG, "onCompletion: ---------------------");
		stopRecord();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// After a 500 ms delay on the main handler the player seeks to 200 ms, re-checking for
		// null since it may be released in between. If getDuration returns -1 or a value under
		// 2000, the minimum drops to zero or below and every take is kept.
		if (mMediaPlayer != null) {
			MainHandlerUtil.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mMediaPlayer != null) {
						mMediaPlayer.seekTo(200);
					}
				}
			}, 500);
			mMinRecordTime = mMediaPlayer.getDuration() - 2000;
			mPbTime.setMax(mMediaPlayer.getDuration());
		}
		Log.e(TAG, "onPrepared: minRecordTime:" + mMinRecordTime);
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not call onCompletion and an
	 * error never triggers stopRecord.
	 */
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
		Log.e(TAG, "onError: ----------> what:" + what + "    extra:" + extra);
		return true;
	}

	/**
	 * Stops before releasing and nulls the field, so the later null checks in the callbacks see
	 * the player as gone.
	 */
	private synchronized void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			Log.e(TAG, "releaseMediaPlayer");
		}
	}

	/**
	 * Reuses an existing player through reset. The listeners and surface are set before
	 * prepareAsync, which calls onPrepared later. On an IOException the player stays unprepared
	 * and mMinRecordTime keeps its previous value.
	 */
	private void initPlayer() {
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		} else {
			mMediaPlayer.reset();
		}

		try {
			Log.e(TAG, "initPlayer: video path ---->" + mVideoPath);
			mMediaPlayer.setDataSource(mVideoPath);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			setMediaPlayerSurface();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.prepareAsync();
		} catch (IOException e) {
			Log.e(TAG, "initPlayer: error" + e.toString());
			e.printStackTrace();
		}
	}

	private void setMediaPlayerSurface() {
		if (mMediaPlayer != null && mSurface != null) {
			Log.e(TAG, "-----------set media player surface------------");
			mMediaPlayer.setSurface(mSurface);
		}
	}

	/**
	 * Reads the video's first frame on a worker thread to size the player. If the source cannot be
	 * opened, a fixed 356 by 200 px is used; if no frame can be read, the activity closes with an
	 * error toast; otherwise calculateProperSize fits the frame's size into the current layout
	 * size. Only the relayout request is posted to the main thread.
	 */
	private void changePlayerSizeAndPlay() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (isFinishing()) {
					return;
				}
				MediaMetadataRetriever retriever = null;
				try {
					retriever = new MediaMetadataRetriever();
					retriever.setDataSource(mVideoPath);

				} catch (RuntimeException e) {
					retriever = null;
				}

				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPlayerView
						.getLayoutParams();
				if (retriever == null) {
					layoutParams.width = 356;
					layoutParams.height = 200;
				} else {
					Bitmap bmp = retriever.getFrameAtTime();
					if (bmp == null) {
						ToastUtil.showErrorToast(Util.getString(R.string.content_error));
						setHasFinishAnimation(true);
						finish();
						return;
					}
					int w = bmp.getWidth();
					int h = bmp.getHeight();

					Point point = com.calsavex.funmily.util.Util.calculateProperSize(new PointF(
							layoutParams.width, layoutParams.height),
							new PointF(w, h));
					layoutParams.width = point.x;
					layoutParams.height = point.y;

				}

				MainHandlerUtil.post(new Runnable() {

					@Override
					public void run() {
						if (mPlayerView != null) {
							mPlayerView.requestLayout();
						}
					}
				});
			}
		}).start();

	}

	private BroadcastReceiver mHeadsetPluginBCReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A state of 1 shows a microphone hint rotated to match mScreenOrientation, unless the
			// headset notice is already visible. A missing state extra gives -1 and falls to the
			// default branch.
			if (action.equals("android.intent.action.HEADSET_PLUG")) {
				int state = intent.getIntExtra("state", -1);// 获取耳机插入状态
				switch (state) {
				case 0:
					Log.e(TAG, "Headset is unplugged");
					break;
				case 1:
					if (mHeadSet.getVisibility() != View.VISIBLE) {
						if (mScreenOrientation == ScreenOrientation.left) {
							startOrientationAnim(
									Util.getString(R.string.not_use_mai_ke), 90);
						} else {
							startOrientationAnim(
									Util.getString(R.string.not_use_mai_ke), 0);
						}
					}
					Log.e(TAG, "Headset is plugged");
					break;
				default:
					Log.e(TAG, "I have no idea what the headset state is");
					break;
				}
			}
		}
	};

	/**
	 * Returns the portrait layout: it restores the rotations and the ALIGN_TOP rule, animates the
	 * start container, player and back button from their current values to zero over 500 ms, and
	 * resets the progress bar to full width at once, without animation.
	 */
	public void top() {
		mRlDialog.setRotation(0);
		mHeadSet.setRotation(0);
		((RelativeLayout.LayoutParams) mRlAction.getLayoutParams()).addRule(
				RelativeLayout.ALIGN_TOP, R.id.anchor);
		mRlAction.requestLayout();
		ObjectAnimator startContainerTransitionX = ObjectAnimator.ofFloat(
				mRlStartContainer, View.TRANSLATION_X, new float[] {
						mRlStartContainer.getTranslationX(), 0 });

		ObjectAnimator startContainerTransitionY = ObjectAnimator.ofFloat(
				mRlStartContainer, View.TRANSLATION_Y, new float[] {
						mRlStartContainer.getTranslationY(), 0 });

		ObjectAnimator startContainerRotate = ObjectAnimator.ofFloat(
				mRlStartContainer, View.ROTATION, new float[] {
						mRlStartContainer.getRotation(), 0 });

		mPbTime.getLayoutParams().width = mTransitionRoot.getWidth();
		mPbTime.requestLayout();

		mPbTime.setTranslationX(0);
		mPbTime.setTranslationY(0);
		mPbTime.setRotation(0);

		ObjectAnimator playerTransitionX = ObjectAnimator.ofFloat(mFlPlayer,
				View.TRANSLATION_X, new float[] { mFlPlayer.getTranslationX(),
						0 });

		ObjectAnimator playerTransitionY = ObjectAnimator.ofFloat(mFlPlayer,
				View.TRANSLATION_Y, new float[] { mFlPlayer.getTranslationY(),
						0 });

		ObjectAnimator playerRotate = ObjectAnimator.ofFloat(mFlPlayer,
				View.ROTATION, new float[] { mFlPlayer.getRotation(), 0 });

		ObjectAnimator mBtBackTransitionX = ObjectAnimator.ofFloat(mBtBack,
				View.TRANSLATION_X, new float[] { mBtBack.getTranslationX(), 0 });

		ObjectAnimator mBtBackRotate = ObjectAnimator.ofFloat(mBtBack,
				View.ROTATION, new float[] { mBtBack.getRotation(), 0 });

		mRlAction.setRotation(0);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.setDuration(500);
		animatorSet.play(startContainerTransitionX)
				.with(startContainerTransitionY).with(startContainerRotate)
				.with(playerTransitionX).with(playerTransitionY)
				.with(playerRotate).with(mBtBackTransitionX)
				.with(mBtBackRotate);

		animatorSet.start();

	}

	public void left() {
		left(true);
	}

	/**
	 * Rotates the controls 90 degrees for landscape use. requestLayout only schedules a pass, so
	 * getLeft, getTop and getHeight below still reflect the previous layout. For a 1080 by 1920
	 * root and a 200 px tall container at top 1600: targetY = 960 - 100 = 860 and resultY = 860 -
	 * 1600 = -740.
	 */
	public void left(boolean anim) {
		mRlDialog.setRotation(90);
		mHeadSet.setRotation(90);
		((RelativeLayout.LayoutParams) mRlAction.getLayoutParams())
				.removeRule(RelativeLayout.ALIGN_TOP);
		mRlAction.requestLayout();
		ObjectAnimator startContainerTransitionX;
		ObjectAnimator startContainerTransitionY;
		ObjectAnimator startContainerRotate;
		int width = mTransitionRoot.getWidth();
		int height = mTransitionRoot.getHeight();
		int rlStartContainerTargetY = height / 2
				- mRlStartContainer.getHeight() / 2;

		int rlStartContainerTargetX = -width / 2
				+ mRlStartContainer.getHeight() / 2;

		int rlStartMinX = mRlStartContainer.getLeft();
		int rlStartMinY = mRlStartContainer.getTop();

		int resultX = rlStartContainerTargetX - rlStartMinX + margin;
		int resultY = rlStartContainerTargetY - rlStartMinY;
		Log.e(TAG, "left: resultX:" + resultX + " resultY:" + resultY);
		startContainerTransitionX = ObjectAnimator.ofFloat(mRlStartContainer,
				View.TRANSLATION_X, new float[] { 0, resultX });

		startContainerTransitionY = ObjectAnimator.ofFloat(mRlStartContainer,
				View.TRANSLATION_Y, new float[] { 0, resultY });

		startContainerRotate = ObjectAnimator.ofFloat(mRlStartContainer,
				View.ROTATION, new float[] { 0, 90 });

		ViewGroup.LayoutParams layoutParams = mPbTime.getLayoutParams();
		// Width is set to the root height so that, once rotated by 90 degrees, the bar spans the
		// screen's long side.
		layoutParams.width = height;
		mPbTime.setLayoutParams(layoutParams);
		mPbTime.requestLayout();

		int mPbTimeTargetY = height / 2 - mPbTime.getHeight() / 2;
		int mPbTimeTargetX = -height / 2 + mPbTime.getHeight() / 2;

		mPbTime.setRotation(90);
		int mPbTimeMinX = mPbTime.getLeft();
		int mPbTimeMinY = mPbTime.getTop();

		mPbTime.setTranslationX(mPbTimeTargetX - mPbTimeMinX);
		mPbTime.setTranslationY(mPbTimeTargetY - mPbTimeMinY);

		int mFlPlayerWidth = mFlPlayer.getWidth();
		// Rotating a w by h view about its centre shifts its visual box by (w - h) / 2; for a 356
		// by 200 player the delta is 78. resultY places the rotated player's bottom edge on the
		// root's bottom: top + h/2 + ty + w/2 works out to exactly height.
		int mFlPlayerDelta = (mFlPlayerWidth - mFlPlayer.getHeight()) / 2;
		int mFlPlayerResultY = height - mFlPlayerWidth + mFlPlayerDelta
				- mFlPlayer.getTop();

		ObjectAnimator mFlPlayerTransitionX = ObjectAnimator.ofFloat(mFlPlayer,
				View.TRANSLATION_X, new float[] { 0, mFlPlayerDelta });

		ObjectAnimator mFlPlayerTransitionY = ObjectAnimator.ofFloat(mFlPlayer,
				View.TRANSLATION_Y, new float[] { 0, mFlPlayerResultY });

		ObjectAnimator mFlPlayerRotate = ObjectAnimator.ofFloat(mFlPlayer,
				View.ROTATION, new float[] { 0, 90 });

		// Moves the back button to the right edge of the root, offset by its own width.
		ObjectAnimator mBtBackTransitionX = ObjectAnimator.ofFloat(mBtBack,
				View.TRANSLATION_X, new float[] { 0, width - mBtBack.getWidth() });

		ObjectAnimator mBtBackRotate = ObjectAnimator.ofFloat(mBtBack,
				View.ROTATION, new float[] { 0, 90 });

		mRlAction.setRotation(90);

		AnimatorSet animatorSet = new AnimatorSet();
		if (anim) {
			animatorSet.setDuration(500);
		} else {
			// A zero duration applies the landscape positions immediately, without a visible
			// animation.
			animatorSet.setDuration(0);
		}
		animatorSet.play(startContainerTransitionX)
				.with(startContainerTransitionY).with(startContainerRotate)
				.with(mFlPlayerTransitionX).with(mFlPlayerTransitionY)
				.with(mFlPlayerRotate).with(mBtBackTransitionX)
				.with(mBtBackRotate);

		animatorSet.start();
	}

	/**
	 * Cancels any running fade and resets alpha before showing new text, so repeated headset
	 * events restart the two-second hint cleanly.
	 */
	private void startOrientationAnim(String hint, int rotate) {
		mTvOrientation.setVisibility(View.GONE);
		mTvOrientation.setAlpha(1);
		mTvOrientation.animate().cancel();
		mTvOrientation.setRotation(rotate);
		mTvOrientation.setText(hint);
		mTvOrientation.setVisibility(View.VISIBLE);
		mTvOrientation.animate().alpha(0)
				.setDuration(2000)
				.setInterpolator(new Interpolator() {
					// stays opaque for the first half, then fades out linearly
					@Override
					public float getInterpolation(float input) {
						// For example, input 0.75, at 1500 ms, returns 0.5, giving half opacity.
						if (input < 0.5) {
							return 0;
						}

						return input * 2 - 1;
					}
				}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "onActivityResult: " + resultCode);
		// Result code 10086 from the screen opened in mWatiListener closes this activity too; any
		// other result leaves it open.
		if (resultCode == 10086) {
			setHasFinishAnimation(true);
			finish();
		}
	}

}
