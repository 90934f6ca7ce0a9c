/*
 * Plays back a practice recording after an exercise and lets the user re-record it, browse other
 * saved recordings of the same courseware, or upload one. onCreate reads the intent extras and
 * sets the upload button from the practised and target counts. On the list panel's first pre-draw
 * it loads the saved records for the courseware and source type, drops records whose files are
 * gone, and starts playback of the first remaining one along with a 100 ms progress timer. An
 * upload runs through WSUploadExerciseController, whose callbacks drive isUploading and a progress
 * dialog. When the upload finishes, createCourseExerciseOnServer picks a server task by source
 * type; on success it opens the success screen, deletes the local records on a background thread
 * and finishes. mModel is the recording currently shown and is shared by playback, upload and
 * deletion; the onTouch flag stops the timer from moving the seek bar while the user drags it.
 */
package com.calsavex.children.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.chinanetcenter.wcs.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.activity.teacher.UploadSuccessActivity;
import com.calsavex.children.adapter.MoreVideoAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.VideoCopyDbHelper;
import com.calsavex.children.dialog.InProgressDialog;
import com.calsavex.children.dialog.WisdomAppleDialog;
import com.calsavex.children.task.CreateActivityCompositionTask;
import com.calsavex.children.task.CreateCourseWareExerciseTask;
import com.calsavex.children.task.CreateHomeworkTask;
import com.calsavex.children.task.StsToCourseWareExerciseTask;
import com.calsavex.children.task.chongedu.h5WisdomTree.FixCoursewareTask;
import com.calsavex.children.utils.WSUploadExerciseController;
import com.calsavex.funmily.model.TokenModel;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsDbHelper;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.FileDownLoadManager;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.MySeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own listener for the upload controller, the media player, the seek bar, the
 * recording list adapter and touches on the video view, so those callbacks all share the fields
 * below.
 */
public class ExerciseFinishActivity extends ChildrenBaseActivity implements WSUploadExerciseController.onGetUploadUrlListener, MediaPlayer.OnCompletionListener, MySeekBar.OnProgressChangeListener, MediaPlayer.OnPreparedListener, MoreVideoAdapter.ChangeVideoListener, View.OnTouchListener {
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String PARAM_MODEL = "PARAM_MODEL";
    public static final String TAG = ExerciseFinishActivity.class.getSimpleName();
    public static final String PARMA_SHOW_MORE_VIDEO = "PARMA_SHOW_MORE_VIDEO";
    public static final String PARAM_FROM_EXERCISE = "PARAM_FROM_EXERCISE";
    public static final String PARAM_ACTIVITY_ID = "PARAM_ACTIVITY_ID";
    public static final String PARAM_LOCAL_VIDEO_PATH = "PARAM_LOCAL_VIDEO_PATH";
    public static final String PARAM_REF_VIDEO_PATH = "PARAM_REF_VIDEO_PATH";
    public static final String PARAM_PRACTICED_TIME = "PARAM_PRACTICED_TIME";
    public static final String PARAM_TARGET_PRACTICE_TIME = "PARAM_TARGET_PRACTICE_TIME";
    public static final String PARAM_DELETE = "PARAM_DELETE";
    /**
     * Result code set once the server record has been created after a successful upload.
     */
    private static int CLOSE = 100;
    /**
     * Interval in milliseconds between timer ticks that refresh the playback position.
     */
    private final int period = 100;
    /**
     * The recording being played and uploaded. It starts as the intent extra and is replaced in
     * the pre-draw callback and in onChangeVideo.
     */
    public VideoCopysModel mModel;
    private WSUploadExerciseController controller;
    private TextView tv_current, tv_total;
    private MySeekBar seek_progress;
    private TextView mBtUpload;//上传按钮
    private VideoView mVideoView;
    private View iv_start;
    private View mBtPractiseAgain;
    private View mIvCenterStart;
    private AnimationDrawable mArrowAnim;
    private ImageView mIvArrow;
    private View mLlArrow;
    /**
     * Last upload percentage reported, so a progress dialog opened again with the upload button
     * starts at the current value.
     */
    private int mPercentage = 0;
    /**
     * Read from the PARAM_DELETE extra. When true, onDestroy deletes the file and database row of
     * mModelToDelete.
     */
    private boolean mDeleteOnExit = false;//标志位，用于记录退出页面的使用，是否需要删除这份记录。
    /**
     * Set in onCreate and again in the pre-draw callback. onChangeVideo does not update it, so
     * picking another recording does not change what onDestroy deletes.
     */
    private VideoCopysModel mModelToDelete;//退出页面时需要删除的记录
    /**
     * The upload button works only once mPractisedTime reaches this value.
     */
    private int mTargetPractiseTime = 1;//目标练习次数
    /**
     * onCreate overwrites this with the extra, whose default there is 1, not 0.
     */
    private int mPractisedTime = 0;//已经练习次数
    private boolean mIsFullScreen = false;
    private View layout_bottom;
    private String mLocalVideoPath = null;
    private String mRefVideoPath = null;
    private View mRlTv;
    /**
     * Despite its name, this runnable hides the full control bar and brings back the thin progress
     * bar. onTouch posts it 3 seconds after the controls are shown.
     */
    private Runnable mShowSeekProgress = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            setSeekProgressVisibility(false);
        }
    };
    private RecyclerView mRecyclerView;

    private View mFlMore;
    private View mMask;
    private View mTvClose;
    private RelativeLayout mRoot;
    private View mIvFullScreen;
    private View mRlVideoView;
    private ProgressBar mPbTime;
    private ImageView mIvNoVideo;
    private boolean fromExercise;
    private String mActivityId;
    //--------------model part -----------------
    private boolean showMoreVideo;
    /**
     * startPlay hides the centre play button only while this is false. pausePlay sets it and
     * onCompletion clears it.
     */
    private boolean isPaused = false;//video view 是否暂停过
    /**
     * Set when an upload starts and cleared on token failure, upload failure or finish. While it
     * is set, a tap on upload only reopens the progress dialog.
     */
    private boolean isUploading = false;
    /**
     * Client handed over by onStartUpload. cancelTask and onDestroy cancel its requests for this
     * context.
     */
    private AsyncHttpClient mAsyncHttpClient;
    private MoreVideoAdapter mMoreVideoAdapter;
    private InProgressDialog mProgressDialog;
    /**
     * Runs on its own thread from removeLocalRecord. It reads mModel when it runs and deletes
     * every stored video file and database row with that courseware id and source type, not only
     * the uploaded one.
     */
    private Runnable mDeleteThread = new Runnable() {
        @Override
        public void run() {
            VideoCopyDbHelper videoCopyDbHelper = new VideoCopyDbHelper();
            List<VideoCopysModel> list = videoCopyDbHelper.queryExerciseWithCourseId(mModel.courseWareId, mModel.sourceType);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    String videoPath = list.get(i).getVideoPath();
                    FileUtil.deleteFile(new File(videoPath));
                }
            }
            videoCopyDbHelper.deleteCourseWareWithCourseId(mModel.courseWareId, mModel.sourceType);
            videoCopyDbHelper.close();
        }
    };
    private Timer mTimer;
    private int timerCount = 0;
    private TimerTask mTimerTask;
    /**
     * True while the seek bar is being dragged. The timer skips UI updates so the position it
     * writes does not fight the user's thumb.
     */
    private boolean onTouch;
    /**
     * Posted from the timer thread through runOnUiThread, because the views may only be touched on
     * the UI thread.
     */
    private Runnable setPlayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            setPlayProgress();
        }
    };

    /**
     * Binds the views and registers this activity as click, touch and seek listener. onCreate
     * calls it before any extra is read, so the views exist before the model is applied.
     */
    private void findViews() {
        mVideoView = (VideoView) findViewById(R.id.vv);
        mVideoView.setOnTouchListener(this);
        mBtUpload = (TextView) findViewById(R.id.bt_upload);
        mBtUpload.setOnClickListener(this);
        mIvCenterStart = findViewById(R.id.iv_center_start);
        mIvCenterStart.setOnClickListener(this);
        iv_start = findViewById(R.id.iv_start);
        iv_start.setOnClickListener(this);
        layout_bottom = findViewById(R.id.layout_bottom);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_total = (TextView) findViewById(R.id.tv_total);
        seek_progress = (MySeekBar) findViewById(R.id.seek_progress);
        mBtPractiseAgain = findViewById(R.id.bt_practise_again);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        mLlArrow = findViewById(R.id.ll_arrow);
        mLlArrow.setOnClickListener(this);
        mFlMore = findViewById(R.id.fl_more);
        mRoot = (RelativeLayout) findViewById(R.id.rl_root);
        mIvNoVideo = (ImageView) findViewById(R.id.iv_no_video);
        // Assumes the arrow image's drawable is an AnimationDrawable. setOneShot(false) makes it
        // loop until the activity goes away.
        mArrowAnim = (AnimationDrawable) mIvArrow.getDrawable();
        mArrowAnim.setOneShot(false);
        mArrowAnim.start();
        mIvFullScreen = findViewById(R.id.fullscreen);
        mIvFullScreen.setOnClickListener(this);
        mMask = findViewById(R.id.mask);
        mMask.setOnClickListener(this);
        mTvClose = findViewById(R.id.tv_close);
        mTvClose.setOnClickListener(this);
        mRlTv = findViewById(R.id.rl_tv);
        mRlVideoView = findViewById(R.id.rl_video_view);
        mPbTime = (ProgressBar) findViewById(R.id.pb_time);
        mBtPractiseAgain.setOnClickListener(this);
        seek_progress.setOnProgressChangeListener(this);
        // rl_tv has no bounds until its first layout pass, so placing the video area waits for
        // that pass. The listener removes itself and so runs once, without animation.
        mRlTv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mRlTv.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                setVideoViewNotFullScreen(false);
            }
        });
        // Starts with the thin progress bar shown and the full controls hidden.
        setSeekProgressVisibility(false);
    }

    /**
     * The full control bar and the thin progress bar are never visible together: true shows the
     * controls, false shows the thin bar.
     */
    private void setSeekProgressVisibility(boolean visibility) {
        if (visibility) {
            layout_bottom.setVisibility(View.VISIBLE);
            mPbTime.setVisibility(View.GONE);
        } else {
            layout_bottom.setVisibility(View.GONE);
            mPbTime.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 退出全屏，视频区域恢复到 rl_tv 的位置
     */
    private void setVideoViewNotFullScreen(boolean animated) {
        mBtPractiseAgain.setEnabled(true);
        mBtUpload.setEnabled(true);
        // Only the toggle from full screen animates. The first placement after layout passes false
        // so nothing moves on screen.
        if (animated) {
            TransitionManager.beginDelayedTransition(mRoot);
        }
        Log.e(TAG, "setVideoView***Not***FullScreen: ");
        int top = mRlTv.getTop();
        int left = mRlTv.getLeft();
        int right = mRlTv.getRight();
        int bottom = mRlTv.getBottom();
        int paddingLeft = mRlTv.getPaddingLeft();
        int paddingTop = mRlTv.getPaddingTop();
        int paddingRight = mRlTv.getPaddingRight();
        int paddingBottom = mRlTv.getPaddingBottom();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRlVideoView.getLayoutParams();
        layoutParams.width = right - left - paddingLeft - paddingRight;
        layoutParams.height = bottom - top - paddingTop - paddingBottom;
        layoutParams.leftMargin = left + paddingLeft;
        layoutParams.topMargin = top + paddingTop;
        mRlVideoView.setLayoutParams(layoutParams);
    }

    /**
     * 进入全屏，视频区域铺满根布局
     */
    private void setVideoViewFullScreen() {
        mBtPractiseAgain.setEnabled(false);
        mBtUpload.setEnabled(false);
        Log.e(TAG, "setVideoViewFullScreen: ");
        TransitionManager.beginDelayedTransition(mRoot);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRlVideoView.getLayoutParams();
        layoutParams.width = mRoot.getWidth();
        layoutParams.height = mRoot.getHeight();
        layoutParams.leftMargin = 0;
        layoutParams.topMargin = 0;
        mRlVideoView.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        Log.e(TAG, "onClick: --->" + v);
        if (v == mBtUpload) {
            // The checks run in order: network, a model with a video path, the file still on disk,
            // an upload already running (which only reopens the dialog), and enough practice.
            if (!HttpManger.isNetworkAvailable()) {
                ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
                return;
            }
            if (mModel == null)
                return;
            if (TextUtils.isEmpty(mModel.getVideoPath()))
                return;
            File file = new File(mModel.getVideoPath());
            if (!file.exists()) {
                return;
            }
            if (isUploading) {
                showProgressDialog();
                return;
            }
            if (mPractisedTime < mTargetPractiseTime) {
                return;
            }
            // Playback is paused before a fresh controller starts uploading mModel. Its callbacks
            // come back to this activity.
            pausePlay();
            isUploading = true;
            controller = new WSUploadExerciseController(getActivity());
            controller.setUploadListener(this);
            controller.uploadFile(mModel);
            hideMoreVideo();
        } else if (v == mIvCenterStart) {
            hideMoreVideo();
            startPlay();
        } else if (v == iv_start) {
            hideMoreVideo();
            if (mVideoView != null && mVideoView.isPlaying()) {
                pausePlay();
            } else {
                startPlay();
            }
        } else if (v == mBtPractiseAgain) {
            hideMoreVideo();
            downloadFileIfNotExist();
        } else if (v == mLlArrow) {
            showMoreVideo();
        } else if (v == mMask) {
            hideMoreVideo();
        } else if (v == mTvClose) {
            hideMoreVideo();
            closeSelfAndExercise();
        } else if (v == mIvFullScreen) {
            // mIsFullScreen is flipped only after the layout change, so inside the branch it still
            // describes the state being left.
            if (mIsFullScreen) {//全屏退出 ---》》 进入半屏
                mFlMore.setVisibility(View.GONE);
                setVideoViewNotFullScreen(true);
            } else {//半屏  --》》   --》》 进入全屏
                // Entering full screen shows the list panel only for source types other than 1002
                // and 1003, and only once the practice target is met. This matches the arrow rule
                // in setArrorVisibilityAccordingSourceType.
                if (mModel.sourceType != 1003
                        && mModel.sourceType != 1002
                        && mPractisedTime >= mTargetPractiseTime) {
                    mFlMore.setVisibility(View.VISIBLE);
                }
                setVideoViewFullScreen();
            }
            mIsFullScreen = !mIsFullScreen;
        }
    }

    /**
     * Opens the recording screen again with the counts, the local reference video and the ids,
     * then finishes this screen. The target count and minimum record time go as strings, while the
     * practised count goes as an int.
     */
    private void gotoExerciseActivity() {
        Intent intent = new Intent(getActivity(), ExerciseActivity.class);
        intent.putExtra("PARAM_VIDEO_TARGET_PRACTISE_TIME", "" + mTargetPractiseTime);
        intent.putExtra("PARAM_VIDEO_PATH", mLocalVideoPath);
        intent.putExtra("PARAM_VIDEO_NAME", mModel.videoName);
        intent.putExtra("PARAM_CATEGORY", mModel.getSourceType());
        intent.putExtra("PARAM_COURSEWAREID", mModel.getCourseWareId());
        intent.putExtra("PARAM_MIN_RECORD_TIME", "30000");
        intent.putExtra("PARAM_PRACTISED_TIME", mPractisedTime);
        intent.putExtra("PARAM_ACTIVITYID", mActivityId);
        startActivity(intent);
        finish();
    }

    /**
     * 退出录制视频页面 并且设置标志为，从录制页面出来
     */
    private void closeSelfAndExercise() {
        Log.e(TAG, "closeSelfAndExercise: ");
        setResult(10086);
        finish();
    }

    @Override
    public void onBackPressed() {
        closeSelfAndExercise();
    }

    /**
     * 开始播放video view
     */
    private void startPlay() {
        if (isPaused) {
            mVideoView.start();
        } else {
            mIvCenterStart.setVisibility(View.GONE);
            mVideoView.start();
        }
        iv_start.setSelected(true);
    }

    /**
     * 暂停 video view
     */
    private void pausePlay() {
        isPaused = true;
        mVideoView.pause();
        iv_start.setSelected(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNeedGestureDetector(false);
        MApplication.isInGuideState = false;
        needTitleBottomLine = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_finish);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViews();
        mModel = (VideoCopysModel) getIntent().getSerializableExtra(PARAM_MODEL);
        mModelToDelete = mModel;
        mDeleteOnExit = getIntent().getBooleanExtra(PARAM_DELETE, false);
        mTargetPractiseTime = getIntent().getIntExtra(PARAM_TARGET_PRACTICE_TIME, 1);
        mPractisedTime = getIntent().getIntExtra(PARAM_PRACTICED_TIME, 1);
        mLocalVideoPath = getIntent().getStringExtra(PARAM_LOCAL_VIDEO_PATH);
        mRefVideoPath = getIntent().getStringExtra(PARAM_REF_VIDEO_PATH);
        fromExercise = getIntent().getBooleanExtra(PARAM_FROM_EXERCISE, false);
        mActivityId = getIntent().getStringExtra(PARAM_ACTIVITY_ID);
        showMoreVideo = getIntent().getBooleanExtra(PARMA_SHOW_MORE_VIDEO, false);//为true时，一进入页面就展示播放列表
        Log.e(TAG, "onCreate:  --------------->>>>   should delete on exit :" + mDeleteOnExit);
        // Without a model there is nothing to play or upload, so the screen closes at once.
        if (mModel == null) {
            setHasFinishAnimation(true);
            finish();
            return;
        }
        setArrorVisibilityAccordingSourceType();
        //------------------figure out the text of upload task ,$finished $targetTime$ $finished$ ci
        if (mPractisedTime < mTargetPractiseTime) {
            mBtUpload.setText(Util.getString(R.string.finished) + " " + mPractisedTime + "/" + mTargetPractiseTime + " " + Util.getString(R.string.ci));
            int start = mBtUpload.getText().toString().indexOf(mPractisedTime + "");
            int end = mBtUpload.getText().toString().indexOf(mTargetPractiseTime + "");

            SpannableStringBuilder style = new SpannableStringBuilder(mBtUpload.getText().toString());
            style.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), start, end + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mBtUpload.setText(style);
            mBtUpload.setEnabled(false);
            mBtUpload.setAlpha(0.8f);
            mLlArrow.setVisibility(View.GONE);
        } else {
            mBtUpload.setEnabled(true);
            mBtUpload.setText(Util.getString(R.string.start_upload));
            mBtUpload.setAlpha(1f);
            setArrorVisibilityAccordingSourceType();
        }
        // Runs once, before the first draw, so mFlMore already has a height to park it off screen.
        // The database query runs here on the UI thread.
        mFlMore.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                Log.e(TAG, "onPreDraw: ------------------------------- called!!!");
                mFlMore.getViewTreeObserver().removeOnPreDrawListener(this);
                VideoCopyDbHelper videoCopyDbHelper = new VideoCopyDbHelper();
                List<VideoCopysModel> list = videoCopyDbHelper.queryExerciseWithCourseId(mModel.courseWareId, mModel.sourceType);
                videoCopyDbHelper.close();
                deleteRecordIfFileNotExist(list);
                // The list is reversed and its first entry played, so the last record the query
                // returned is shown first.
                Collections.reverse(list);
                if (list.size() != 0) {//有平时训练的视频。
                    mModel = list.get(0);
                    mModelToDelete = mModel;
                    createTimer();
                    initMediaPlayer();
                    // Moves the panel down by its own height. showMoreVideo slides it up from
                    // there and hideMoreVideo slides it back.
                    mFlMore.setTranslationY(mFlMore.getHeight());
                    mVideoView.setVisibility(View.VISIBLE);
                    mIvNoVideo.setVisibility(View.GONE);
                    mMoreVideoAdapter = new MoreVideoAdapter(list, ExerciseFinishActivity.this, mModel);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ExerciseFinishActivity.this);
                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    DividerItemDecoration divider = new DividerItemDecoration(ExerciseFinishActivity.this, DividerItemDecoration.HORIZONTAL);
                    divider.setDrawable(getResources().getDrawable(R.drawable.exercise_divider));
                    mRecyclerView.addItemDecoration(divider);
                    mRecyclerView.setAdapter(mMoreVideoAdapter);
                    if (showMoreVideo) {
                        showMoreVideo();
                    }
                } else {//没有了平时训练。
                    mMask.setVisibility(View.VISIBLE);
                    mIvCenterStart.setVisibility(View.GONE);
                    mBtUpload.setEnabled(false);
                    mBtUpload.setAlpha(0.5f);
                    mVideoView.setVisibility(View.GONE);
                    mIvNoVideo.setVisibility(View.VISIBLE);
                    mRecyclerView.setBackgroundResource(R.drawable.record_pic_no_video);
                }
                // Returning false from onPreDraw cancels this drawing pass, so the first visible
                // frame already shows the new state.
                return false;
            }
        });
        // Runs only when the screen was opened from the recording screen with a model and a
        // logged-in user.
        sendStsTask();
    }

    /**
     * Tells the server about the finished practice. Source types 1000, 1001 and 1006 send the
     * player id, courseware id and the source type twice as strings; any other type sends only the
     * courseware id. A non-empty reply is shown in a short dialog, and failures and cancels are
     * ignored.
     */
    private void sendStsTask() {

        if (!fromExercise || mModel == null || Constants.getUser() == null) {
            return;
        }
        int sourceType = mModel.sourceType;
        if (sourceType == 1000
                || sourceType == 1001
                || sourceType == 1006) {
            Log.e(TAG, "stopRecord:  ------------------- tell server we have homework ");
            StsToCourseWareExerciseTask.Request request = new StsToCourseWareExerciseTask.Request(Constants.getUser().playerId, mModel.courseWareId, "" + mModel.sourceType, "" + mModel.sourceType);
            new StsToCourseWareExerciseTask(
                    this,
                    request,
                    new OnTaskCompleteListener<String>() {
                        @Override
                        public void onTaskComplete(String msg) {
                            if (!TextUtils.isEmpty(msg) && !isFinishing()) {
                                showWisdomAppDialog(msg);
                            }
                        }

                        @Override
                        public void onTaskLoadMoreComplete(String msg) {

                        }

                        @Override
                        public void onTaskFailed(String failedMsg, int errCode) {

                        }

                        @Override
                        public void onTaskCancel() {

                        }
                    }).start();

        } else {
            FixCoursewareTask.FixCoursewareRequest fixCoursewareRequest = new FixCoursewareTask.FixCoursewareRequest(mModel.courseWareId);
            new FixCoursewareTask(
                    this,
                    fixCoursewareRequest,
                    new OnTaskCompleteListener<String>() {
                        @Override
                        public void onTaskComplete(String msg) {
                            if (!TextUtils.isEmpty(msg) && !isFinishing()) {
                                showWisdomAppDialog(msg);
                            }
                        }

                        @Override
                        public void onTaskLoadMoreComplete(String msg) {

                        }

                        @Override
                        public void onTaskFailed(String failedMsg, int errCode) {

                        }

                        @Override
                        public void onTaskCancel() {

                        }
                    }
            ).start();
        }
    }

    /**
     * Edits the list in place. Removing through the iterator avoids a
     * ConcurrentModificationException, and each record whose file is gone is also deleted from the
     * database. For three records with the middle file missing, two records remain.
     */
    private void deleteRecordIfFileNotExist(List<VideoCopysModel> list) {
        if (list == null || list.size() == 0)
            return;
        Iterator<VideoCopysModel> iterator = list.iterator();
        while (iterator.hasNext()) {
            VideoCopysModel next = iterator.next();
            File file = new File(next.getVideoPath());
            if (!file.exists()) {
                VideoCopyDbHelper.deleteDBModel(next);
                iterator.remove();
            }
        }
    }

    /**
     * The arrow that opens the recording list is hidden for source types 1002 and 1003 and shown
     * for all others.
     */
    private void setArrorVisibilityAccordingSourceType() {
        if (mModel.sourceType == 1003 || mModel.sourceType == 1002) {
            mLlArrow.setVisibility(View.GONE);
        } else {
            mLlArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetToken(TokenModel model, String videoUrl) {
        if (!isFinishing())
            showProgressDialog();
    }

    /**
     * The dialog closes itself after 2000 ms unless the activity is already finishing.
     */
    private void showWisdomAppDialog(String msg) {
        if (!isFinishing()) {
            final WisdomAppleDialog wisdomAppleDialog = new WisdomAppleDialog(this);
            wisdomAppleDialog.setMessage(msg);
            wisdomAppleDialog.show();
            MainHandlerUtil.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    if (wisdomAppleDialog != null && wisdomAppleDialog.isShowing())
                        wisdomAppleDialog.dismiss();
                }
            }, 2000);
        }
    }

    /**
     * Builds a new cancelable dialog on each call and replaces the field. It starts at
     * mPercentage, so reopening during an upload shows the current progress.
     */
    private void showProgressDialog() {
        mProgressDialog = new InProgressDialog(this);
        mProgressDialog.setCanCancel(true);
        mProgressDialog.show();
        mProgressDialog.setProgress(mPercentage);
        mProgressDialog.setContent(Util.getString(R.string.efforts_to_upload_ing));
    }

    @Override
    public void onGetTokenFail(String errorCode) {
        if (!isFinishing()) {
            isUploading = false;
            showFailDialog();
        }
    }

    @Override
    public void onStartUpload(String filePath, AsyncHttpClient asyncHttpClient) {
        isUploading = true;
        mAsyncHttpClient = asyncHttpClient;
        if (mAsyncHttpClient == null) {
            Log.e(TAG, "onStartUpload: ------------- warning can not get asyncHttpClient");
        } else {
            Log.e(TAG, "onStartUpload: ------------- get asyncHttpClient!!!:)");
        }
    }

    @Override
    public void onUploadFail(String errorCode) {
        if (!isFinishing()) {
            isUploading = false;
            showFailDialog();
            if (!HttpManger.isNetworkAvailable()) {
                ToastUtil.showErrorToast(Util.getString(R.string.not_upload_video_for_network));
            }
        }
    }

    /**
     * Despite its name, this only dismisses the progress dialog when it is showing.
     */
    private void showFailDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
    }

    @Override
    public void onUploadRepeat(String errorCode) {

    }

    @Override
    public void onUploading(int percentage, String videoUrl) {
        Log.e(TAG, "onUploading: " + percentage);
        mPercentage = percentage;
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.setProgress(percentage);
    }

    @Override
    public void onUploadFinish(String filePath, String fileName, String videoUrl, String imageUrl) {
        if (isFinishing()) {
            return;
        }
        isUploading = false;
        if (!mProgressDialog.isShowing()) {
            return;
        }
        if (mProgressDialog != null && mProgressDialog.isShowing())
            mProgressDialog.dismiss();
        createCourseExerciseOnServer(videoUrl);
    }

    private void removeLocalRecord() {
        new Thread(mDeleteThread).start();
    }

    /**
     * Builds a JSON array of two entries via Gson: type "2" with the server video path and type
     * "3" with the server cover. The video duration goes as whole seconds, so 45300 ms is sent as
     * "45". Source type 1001 uses the homework task, 1000, 1002 and 1003 use the courseware task,
     * and 1006 uses the activity composition task. Any other type sends nothing.
     */
    private void createCourseExerciseOnServer(final String videoUrl) {
        List<FileTypeModel> list = new ArrayList<>();
        list.add(new FileTypeModel("2", mModel.getServerVideoPath()));
        list.add(new FileTypeModel("3", mModel.getServerCover()));
        String str = new Gson().toJson(list);
        if (mModel.getSourceType() == 1001) {//是作业
            CreateHomeworkTask.Request createHomeworkRequest = new CreateHomeworkTask.Request(
                    Constants.getUser().playerId,
                    mModel.getCourseWareId(), mModel.getClassRoomId(),
                    mModel.getServerCover(),
                    "1001",
                    "" + mModel.getVideoTime() / 1000,
                    str,
                    videoUrl,
                    "1001");
            CreateHomeworkTask createHomeworkTask = new CreateHomeworkTask(getActivity(), createHomeworkRequest, new OnTaskCompleteListener<String>() {
                @Override
                public void onTaskComplete(String uid) {
                    if (!TextUtils.isEmpty(uid)) {
                        mModel.uid = uid;
                        sendUploadSuccBroadcast();
                        goToSuccessActivity();
                        setResult(Activity.RESULT_OK);
                        removeLocalRecord();
                        ExerciseFinishActivity.this.setResult(CLOSE);
                        ExerciseFinishActivity.this.getActivity().finish();
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(String uid) {

                }

                @Override
                public void onTaskFailed(String failedMsg, int errCode) {
                    ToastUtil.showErrorToast(Util.getString(R.string.upload_fail) + "：" + errCode);
                }

                @Override
                public void onTaskCancel() {

                }
            });
            // Success toasts come from the task, while failures are toasted here with the error
            // code, as in the courseware branch.
            createHomeworkTask.needToast = true;
            createHomeworkTask.needFailedToast = false;
            createHomeworkTask.start();
        } else if (mModel.getSourceType() == 1003
                || mModel.getSourceType() == 1002
                || mModel.getSourceType() == 1000) {
            //-------------创建智慧课件作业所需的相关信息。
            CreateCourseWareExerciseTask.Request request = new CreateCourseWareExerciseTask.Request(
                    Constants.getUser().playerId, mModel.getCourseWareId(),
                    mModel.getClassRoomId(),
                    mModel.getServerCover(),
                    "" + mModel.getSourceType(),
                    "" + mModel.getVideoTime() / 1000,
                    str,
                    videoUrl,
                    "" + mModel.getSourceType());
            CreateCourseWareExerciseTask createCourseWareExerciseTask = new CreateCourseWareExerciseTask(getActivity(), request, new OnTaskCompleteListener<String>() {
                @Override
                public void onTaskComplete(String uid) {
                    if (!TextUtils.isEmpty(uid)) {//创建课件动态成功。
                        mModel.uid = uid;
                        goToSuccessActivity();
                        sendUploadSuccBroadcast();
                        removeLocalRecord();
                        ExerciseFinishActivity.this.setResult(CLOSE);
                        ExerciseFinishActivity.this.getActivity().finish();
                    }
                }

                @Override
                public void onTaskFailed(String failedMsg, int errCode) {
                    ToastUtil.showErrorToast(Util.getString(R.string.upload_fail) + "：" + errCode);
                }

                @Override
                public void onTaskLoadMoreComplete(String uid) {

                }

                @Override
                public void onTaskCancel() {

                }
            });
            createCourseWareExerciseTask.needToast = true;
            //失败提示由 onTaskFailed 处理
            createCourseWareExerciseTask.needFailedToast = false;
            createCourseWareExerciseTask.start();
        } else if (mModel.getSourceType() == 1006) {
            // This request also carries mActivityId, the server video path and the video's width
            // and height as strings. Its failures show no message.
            CreateActivityCompositionTask.CreateActivityCompositionRequest request = new CreateActivityCompositionTask.CreateActivityCompositionRequest(
                    mActivityId, mModel.getCourseWareId(), mModel.getServerVideoPath(), mModel.getServerCover(), "" + mModel.getVideoTime() / 1000, mModel.getVideoWidth() + "", mModel.getVideoHeight() + ""
                    , videoUrl);
            CreateActivityCompositionTask createActivityCompositionTask = new CreateActivityCompositionTask(this, request, new OnTaskCompleteListener<String>() {
                @Override
                public void onTaskComplete(String uid) {
                    if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(uid)) {
                        return;
                    }
                    mModel.uid = uid;
                    sendUploadSuccBroadcast();
                    goToSuccessActivity();
                    setResult(Activity.RESULT_OK);
                    removeLocalRecord();
                    ExerciseFinishActivity.this.setResult(CLOSE);
                    ExerciseFinishActivity.this.getActivity().finish();
                }

                @Override
                public void onTaskLoadMoreComplete(String uid) {
                }

                @Override
                public void onTaskFailed(String failedMsg, int errCode) {
                }

                @Override
                public void onTaskCancel() {
                }
            });
            createActivityCompositionTask.start();
        }
    }


    /**
     * 初始化播放器
     */
    public void initMediaPlayer() {
        mVideoView.setVideoPath(mModel.getVideoPath());
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mIvCenterStart.setVisibility(View.VISIBLE);
        iv_start.setSelected(false);
        isPaused = false;
    }

    @Override
    public void onProgressChanged(MySeekBar seekbar, int progress, boolean fromUser) {
        if (fromUser) {
            String s = StringUtil.MsToSecond(progress);
            tv_current.setText(s);
        }
    }

    @Override
    public void onStartTrackingTouch(MySeekBar seekbar) {
        if (isFinishing()) {
            return;
        }
        onTouch = true;
    }

    @Override
    public void onStopTrackingTouch(MySeekBar seekbar) {
        if (isFinishing()) {
            return;
        }
        int progressToGo = seek_progress.getProgressPercent();
        if (progressToGo > 97) {
            seek_progress.setProgressPercent(97);
        }
        if (mVideoView != null) {
            mVideoView.seekTo(seek_progress.getProgress());
        }
        // onTouch is cleared only after 100 ms, one timer period, so the timer stays off the bar
        // for one more tick after the seek is requested.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                onTouch = false;
            }
        }, 100);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        seek_progress.setMax(mp.getDuration());
        mPbTime.setMax(mp.getDuration());
        seek_progress.setProgress(mp.getCurrentPosition());
        mPbTime.setProgress(mp.getCurrentPosition());
        mp.seekTo(10);
        tv_total.setText(StringUtil.MsToSecond(mp.getDuration()));
        int videoHeight = mp.getVideoHeight();
        int videoWidth = mp.getVideoWidth();
        // A landscape video drops its ABOVE and BELOW layout rules, so it is no longer boxed
        // between the neighbouring views.
        if (videoWidth > videoHeight) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.ABOVE);
            layoutParams.removeRule(RelativeLayout.BELOW);
            mVideoView.setLayoutParams(layoutParams);
            mVideoView.requestLayout();
        }
        // Playback starts by itself each time a source is prepared, including after onChangeVideo.
        mVideoView.start();
        mIvCenterStart.setVisibility(View.GONE);
    }

    @Override
    public void onChangeVideo(VideoCopysModel model) {
        mModel = model;
        mVideoView.setVideoPath(mModel.getVideoPath());
        hideMoreVideo();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (layout_bottom.getVisibility() == View.GONE) {
            setSeekProgressVisibility(true);
            MainHandlerUtil.removeCallbacks(mShowSeekProgress);
            MainHandlerUtil.postDelayed(mShowSeekProgress, 3000);
        } else {
            setSeekProgressVisibility(false);
            MainHandlerUtil.removeCallbacks(mShowSeekProgress);
        }
        return false;
    }

    /**
     * Stops the progress timer and cancels any upload requests tied to this context. createTimer
     * and every finish go through here.
     */
    private void cancelTask() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mAsyncHttpClient != null) {
            mAsyncHttpClient.cancelRequests(this, true);
        }
    }

    /**
     * Any earlier timer is cancelled first, so only one ever ticks. The new one fires immediately
     * and then every 100 ms on its own thread.
     */
    private void createTimer() {
        cancelTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }
                timerCount++;
                if (onTouch) {
                    return;
                }
                runOnUiThread(setPlayProgressRunnable);
            }
        };
        mTimer.schedule(mTimerTask, 0, period);
    }

    /**
     * Copies the player position in milliseconds into both bars and the time label. Because the
     * bars' max is the duration, the fill matches the elapsed share.
     */
    private void setPlayProgress() {
        if (mVideoView == null || isFinishing()) {
            return;
        }
        int currentPosition = mVideoView.getCurrentPosition();
        seek_progress.setProgress(currentPosition);
        mPbTime.setProgress(currentPosition);
        tv_current.setText(StringUtil.MsToSecond(currentPosition));
    }

    @Override
    public void finish() {
        cancelTask();
        super.finish();
    }

    /**
     * Passes mModel, which carries the new uid, to the success screen, then closes this screen
     * with result 10086.
     */
    private void goToSuccessActivity() {
        Intent intent = new Intent(this, UploadSuccessActivity.class);
        intent.putExtra("PARAM_MODEL", mModel);
        startActivity(intent);
        closeSelfAndExercise();
    }

    /**
     * Broadcasts that an upload finished. Only source type 1001 adds the uid as homeworkId.
     */
    public void sendUploadSuccBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.calsavex.children.ExercisePlayerAndUploadActivity_Broadcast");
        if (mModel.getSourceType() == 1001) {
            intent.putExtra("homeworkId", mModel.uid);
        }
        this.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        if (mDeleteOnExit) {
            Log.e(TAG, "onDestroy: delete");
            String videoPath = mModelToDelete.getVideoPath();
            if (!TextUtils.isEmpty(videoPath)) {
                File file = new File(videoPath);
                FileUtil.deleteFile(file);
                AbsDbHelper.deleteDBModel(mModelToDelete);
            }
        }
        if (mAsyncHttpClient != null) {//上传时退出时，取消上传
            mAsyncHttpClient.cancelRequests(this, true);
            Log.e(TAG, "onDestroy:  cancel Request");
        }
        super.onDestroy();
    }

    @Override
    protected boolean needCheckUpdate() {
        return false;
    }

    /**
     * 隐藏更多
     */
    private void hideMoreVideo() {
        if (mFlMore.getVisibility() == View.GONE || mFlMore.getTranslationY() != 0) {
            return;
        }
        ObjectAnimator flMore = ObjectAnimator.ofFloat(mFlMore, View.TRANSLATION_Y, 0, mFlMore.getHeight());
        flMore.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mMask.setVisibility(View.GONE);
                mLlArrow.setVisibility(View.VISIBLE);
                mFlMore.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        flMore.setDuration(250);
        flMore.start();
    }

    /**
     * 显示更多
     */
    private void showMoreVideo() {
        ObjectAnimator flMore = ObjectAnimator.ofFloat(mFlMore, View.TRANSLATION_Y, mFlMore.getHeight(), 0);
        flMore.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mMask.setVisibility(View.VISIBLE);
                mLlArrow.setVisibility(View.GONE);
                mFlMore.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        flMore.setDuration(250);
        flMore.start();
    }

    private void deleteThisKindOfPractiseVideo() {

    }

    /**
     * Set in onDownloadStart and cleared on finish or failure. While set, another re-record tap
     * only shows a toast.
     */
    private boolean mIsDownloading = false;

    /**
     * When the local reference video exists, the user goes straight back to recording. Otherwise
     * it is downloaded from mRefVideoPath if one was passed.
     */
    private void downloadFileIfNotExist() {
        File file1 = new File(mLocalVideoPath);
        if (file1.exists()) {
            gotoExerciseActivity();
        } else {
            if (TextUtils.isEmpty(mRefVideoPath)) {
                return;
            }
            download2();
        }
    }

    /**
     * Downloads to the path FileUtils derives from the URL. The finish callback only toasts, so
     * the user has to tap re-record again to continue.
     */
    private void download2() {
        if (mIsDownloading) {
            ToastUtil.showErrorToast(Util.getString(R.string.courseware_download));
            return;
        }
        if (!HttpManger.isNetworkAvailable()) {
            ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
            return;
        }
        FileDownLoadManager.download(mRefVideoPath, FileUtils.getDownloadPath(mRefVideoPath), new FileDownLoadManager.DownloadObserver() {
            @Override
            public void onDownloadStart(String url, int videoId) {
                super.onDownloadStart(url, videoId);
                mIsDownloading = true;
                ToastUtil.showErrorToast(Util.getString(R.string.courseware_download));
            }

            @Override
            public void onDownloadInProgress(String url, int progress) {
                super.onDownloadInProgress(url, progress);
            }

            @Override
            public void onDownloadFinish(String destPath, File file) {
                mIsDownloading = false;
                if (isFinishing()) {
                    return;
                }
                ToastUtil.showOkToast(Util.getString(R.string.download_success));
            }

            @Override
            public void onDownloadFail(String url, int videoId, String msg) {
                super.onDownloadFail(url, videoId, msg);
                mIsDownloading = false;
                if (isFinishing())
                    return;
                if (!HttpManger.isNetworkAvailable()) {
                    ToastUtil.showErrorToast(Util.getString(R.string.not_download_courseware));
                } else {
                    ToastUtil.showErrorToast(Util.getString(R.string.download_fail));
                }
            }
        });

    }

    /**
     * One entry of the JSON file list. Gson writes it with the field names fileType and fileName.
     */
    static class FileTypeModel {
        public String fileType;
        public String fileName;

        public FileTypeModel(String fileType, String fileName) {
            this.fileType = fileType;
            this.fileName = fileName;
        }
    }
}
