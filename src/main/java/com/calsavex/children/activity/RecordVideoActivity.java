/*
 * Records a video from the camera and returns its file path to the caller. onCreate adds a
 * CameraPreviewVideo to the preview layout and wraps it in a RecordVideoUtil. A background thread
 * (run) wakes every 100 ms and, while mPause is false, posts mProgressRunnable to refresh the
 * elapsed-time label. The start button toggles between startRecord and stopRecord, and stopRecord
 * finishes with RESULT_OK and a "path" extra once the saved file exists. onStop discards any
 * recording in progress and releases the camera, and onStart restarts the preview and resets the
 * UI.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.utils.ScreenOrientation;
import com.calsavex.funmily.util.CameraPreviewVideo;
import com.calsavex.funmily.util.RecordVideoUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;

public class RecordVideoActivity extends ChildrenBaseActivity implements Runnable {

    public static final String TAG = RecordVideoActivity.class.getSimpleName();

    private RelativeLayout mFlPreview;
    private TextView mTvTimer;

    /**
     * Runs this activity's own run loop; it is started once in onCreate and ends after onDestroy
     * sets mTimerStop.
     */
    private Thread mTimer = new Thread(this);

    private ImageView mIvStart;
    private CameraPreviewVideo mCameraPreview;
    private RecordVideoUtil mRecordUtil;
    private ImageView mIvCameraSwitch;
    private View mRlStartContainer;
    private View mBtBack;

    private View mRedDot, mIvScreenSwitch;
    private int mProjectionDuration;
    private Button mBtDlgBtnLeft;
    private Button mBtDlgBtnRight;
    private View mRlDialog;

    /**
     * Minimum recording length in milliseconds (5000); the start button refuses to stop a
     * recording until more than this has passed since mStart.
     */
    private long mMinRecordTime = 5 * 1000;
    /**
     * Read by the dialog's left button: true makes it discard the recording with dropRecord after
     * stopping; the back button passes false.
     */
    private boolean mShouldDropVideo = false;
    private ScreenOrientation mScreenOrientation = ScreenOrientation.left;

    /**
     * Wall-clock time the recording began, or 0 when not recording; mProgressRunnable only updates
     * the label when this is at least 1.
     */
    private long mStart = 0;

    /**
     * Set in onDestroy to end the timer thread's loop.
     */
    private boolean mTimerStop = false;
    /**
     * Starts true so the timer thread posts nothing until startRecord succeeds; stopRecord and
     * onStop set it back to true.
     */
    private boolean mPause = true;

    private Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            // Elapsed time is cut to whole seconds by integer division, e.g. 65400 ms since mStart
            // gives 65 before formatting; the isFinishing check skips ticks that arrive after
            // finish.
            if(!isFinishing() && mTvTimer != null && mStart >= 1){
                mTvTimer.setText(Util.getString(R.string.record_ing) + " "+com.calsavex.funmily.util.Util.formatSeconds2((System.currentTimeMillis()-mStart)/1000));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needTitleBottomLine = false;
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        setContentView(R.layout.activity_record);
        findViews();
        mTimer.start();
        // Without camera hardware, mCameraPreview and mRecordUtil stay null, which is why the
        // click and lifecycle handlers check them before use.
        if (com.calsavex.funmily.util.Util.checkCameraHardware(getActivity())) {
            mCameraPreview = new CameraPreviewVideo(this, mScreenOrientation);
            // Index 0 puts the preview first in drawing order, beneath the layout's other children
            // such as the buttons and timer.
            mFlPreview.addView(mCameraPreview, 0);
            mRecordUtil = new RecordVideoUtil(mCameraPreview);
        }
    }


    private void findViews() {
        mFlPreview = (RelativeLayout) findViewById(R.id.fl_preview);
        mTvTimer = (TextView) findViewById(R.id.tv_timer);
        mIvStart = (ImageView) findViewById(R.id.iv_start);
        mIvCameraSwitch = (ImageView) findViewById(R.id.iv_camera_switch);
        mRlStartContainer = findViewById(R.id.rl_start_container);
        mBtBack = findViewById(R.id.btn_title_left);
        mIvScreenSwitch = findViewById(R.id.iv_screen_switch);
        mIvScreenSwitch.setOnClickListener(this);
        mRedDot = findViewById(R.id.red_dot);

        mRlDialog = findViewById(R.id.rl_dialog);
        mBtDlgBtnLeft = (Button) mRlDialog.findViewById(R.id.bt_left);
        mBtDlgBtnRight = (Button) mRlDialog.findViewById(R.id.bt_right);

        // Defaults the projection duration to 90000 ms when nothing has set it.
        if (mProjectionDuration == 0) {
            mProjectionDuration = 90 * 1000;
        }

        mIvCameraSwitch.setOnClickListener(this);
        mIvStart.setOnClickListener(this);
        mBtBack.setOnClickListener(this);
        mBtDlgBtnLeft.setOnClickListener(this);
        mBtDlgBtnRight.setOnClickListener(this);


        // Initial state: camera switch shown, red dot and timer hidden.
        showCameraAndDirectionButton();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "onNewIntent: ------------");
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.iv_camera_switch:
                switchCamera();
                break;
            case R.id.iv_start:
                // Ignored when no camera was found.
                if (mRecordUtil == null) break;
                if (mRecordUtil.isRecording()) {
                    // The comparison is strict, so at exactly 5000 ms the toast still shows
                    // instead of stopping.
                    if(System.currentTimeMillis() - mStart > mMinRecordTime){
                        stopRecord();

                    }else{
                        ToastUtil.showErrorToast(Util.getString(R.string.take_photo_time_more_than_5));
                    }
                } else {
                    startRecord();
                }
                break;
            case R.id.btn_title_left:

                // Back asks for confirmation without marking the video to be dropped.
                showExitDialogAndDeleteRecord(false);
                break;
            case R.id.bt_left:
                // Dialog "yes": stops any recording, drops it only when mShouldDropVideo is set,
                // then closes the screen without setting a result.
                if (mRecordUtil != null) mRecordUtil.stopRecord();
                if (mShouldDropVideo && mRecordUtil != null) {
                    mRecordUtil.dropRecord();
                }
                mRlDialog.setVisibility(View.VISIBLE);
                finish();
                break;
            case R.id.bt_right:

                // Dialog "no" only hides the dialog and leaves the recording running.
                mRlDialog.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void restoreToInitialUi(boolean showPreviewButton) {
        Log.e(TAG, "restoreToInitialUi: ----------");
        mRlStartContainer.setVisibility(View.VISIBLE);
        // Shows zero elapsed time until the next tick rewrites the label.
        mTvTimer.setText(Util.getString(R.string.record_ing) + " 00:00");
    }

    private void showExitDialogAndDeleteRecord() {
        showExitDialogAndDeleteRecord(true);
    }

    private void showExitDialogAndDeleteRecord(boolean needDeleteOldFile) {
        mShouldDropVideo = needDeleteOldFile;
        mRlDialog.setVisibility(View.VISIBLE);
        mBtDlgBtnLeft.setText(Util.getString(R.string.yes));
        mBtDlgBtnRight.setText(Util.getString(R.string.no));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void startRecord() {
        // Back and camera switch are hidden, and the red dot and timer shown, before the recorder
        // is asked to start.
        mBtBack.setVisibility(View.INVISIBLE);
        hideCameraAndDirectionButton();
        boolean success = mRecordUtil.startRecord();
        if (success) {
            // Only after a successful start do the ticks begin updating the label and mStart mark
            // the start time.
            mPause = false;
            mStart = System.currentTimeMillis();
            mIvStart.setImageResource(R.drawable.record_pic_luzhizhong);
        } else {
            ToastUtil.showErrorToast(Util.getString(R.string.start_record_fail));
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

    private void showCameraAndDirectionButton() {
        mIvCameraSwitch.setVisibility(View.VISIBLE);
        hideRedDotTimer();
    }

    private void hideCameraAndDirectionButton() {
        mIvCameraSwitch.setVisibility(View.GONE);
        showRedDotTimer();
    }

    private void stopRecord() {
        // Clearing mStart and setting mPause stops the label updates before the recorder itself is
        // stopped.
        mStart = 0;
        mBtBack.setVisibility(View.VISIBLE);
        mPause = true;
        mRecordUtil.stopRecord();
        mRlStartContainer.setVisibility(View.GONE);
        showCameraAndDirectionButton();
        mIvStart.setImageResource(R.drawable.record_pic_kaishiluzhi);
        final String path = mRecordUtil.getSavePath();
        File file = new File(path);
        // The result is set and the screen finished only when a file exists at getSavePath.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.putExtra("path", path);
            setResult(RESULT_OK, intent);
            finish();

        }
    }


    @Override
    public void run() {
        while (!mTimerStop) {
            try {
                Thread.sleep(100);

            } catch (InterruptedException e) {

                e.printStackTrace();

            }
            if (!mPause) {
                // Removing any pending copy first keeps at most one label update queued on the
                // main thread.
                MainHandlerUtil.removeCallbacks(mProgressRunnable);
                MainHandlerUtil.post(mProgressRunnable);
            }

        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        Log.e(TAG, "onDestroy: --------");
        // Lets the timer loop exit on its next 100 ms wake-up.
        mTimerStop = true;
        releaseRecordUtil();
        mFlPreview.removeAllViews();

        super.onDestroy();
    }

    private void switchCamera() {
        if (mCameraPreview != null) mCameraPreview.switchCamera();
    }

    private void releaseRecordUtil() {
        if (mRecordUtil != null) {
            mRecordUtil.release();
            // Nulling the reference makes the later null checks skip the released recorder.
            mRecordUtil = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause: ----------");

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e(TAG, "onStart: --------");
        // Starts the preview again if it is not running, since onStop stops it and releases the
        // camera.
        if(mCameraPreview != null){
            if(!mCameraPreview.isStarted()){
                mCameraPreview.startPreview();
            }
        }
        restoreToInitialUi(false);
        showCameraAndDirectionButton();
        if (mCameraPreview != null) mCameraPreview.setVisibility(View.VISIBLE);
        mFlPreview.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onStop() {
        Log.e(TAG, "onStop: ----------");
        mStart = 0;
        if (mCameraPreview != null) mCameraPreview.setVisibility(View.GONE);
        mFlPreview.setVisibility(View.GONE);
        mPause = true;
        // A recording still running when the screen is hidden is stopped and discarded rather than
        // returned.
        if (mRecordUtil != null && mRecordUtil.isRecording()) {
            mRecordUtil.stopRecord();
            mRecordUtil.dropRecord();
        }


        if (mCameraPreview != null) {
            mCameraPreview.stopPreview();
            // Both preview and camera are released here; onStart starts the preview again when it
            // is not started.
            mCameraPreview.releaseCamera();
        }
        super.onStop();
    }

    @Override
    protected boolean needCheckUpdate() {
        return false;
    }
}
