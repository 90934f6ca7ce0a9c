/*
 * Plays a locally recorded exercise video passed in the launching Intent, then uploads it and
 * registers it on the server. Playback runs through the VideoView, and a Timer ticking every 100
 * ms pushes the current position to the seek bar and label on the UI thread, except while the user
 * is dragging. Upload starts from the button: a new WSUploadExerciseController reports token,
 * start, progress, finish and failure back through the listener methods, which update isUploading,
 * mPercentage and the progress dialog. When the upload finishes, createCourseExerciseOnServer
 * picks a server task by source type. When that task succeeds, the activity opens the success
 * screen, deletes the local copies in the background and finishes.
 */
package com.calsavex.children.activity.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.chinanetcenter.wcs.android.http.AsyncHttpClient;
import com.google.gson.Gson;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.VideoCopyDbHelper;
import com.calsavex.children.dialog.InProgressDialog;
import com.calsavex.children.task.CreateCourseWareExerciseTask;
import com.calsavex.children.task.CreateHomeworkTask;
import com.calsavex.children.utils.WSUploadExerciseController;
import com.calsavex.funmily.model.TokenModel;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.MySeekBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ExercisePlayerAndUploadActivity extends ChildrenBaseActivity implements
        WSUploadExerciseController.onGetUploadUrlListener,
        MediaPlayer.OnCompletionListener, MySeekBar.OnProgressChangeListener, MediaPlayer.OnPreparedListener{

    /**
     * Result code set after the server record is created; in the homework branch it is set after
     * RESULT_OK, so this later value is the one returned.
     */
    private static int CLOSE = 100;
    /**
     * Intent extra key for the VideoCopysModel to play; the same key forwards the model to
     * UploadSuccessActivity.
     */
    public static final String PARAM_MODEL = "PARAM_MODEL";
    /**
     * Boolean Intent extra; when true, onDestroy deletes the model's local video file.
     */
    public static final String PARAM_DELETE = "PARAM_DELETE";
    public static final String TAG = ExercisePlayerAndUploadActivity.class.getSimpleName();

    private VideoView mVideoView;
    private TextView mTvTitle;
    private Button btUpload;
    private View mTitleLay;

    private WSUploadExerciseController controller;
    /**
     * Last percentage reported by onUploading, kept even while no dialog is shown, so a newly
     * created dialog starts at the current value.
     */
    private int mPercentage = 0;
    private InProgressDialog mProgressDialog;
    private View iv_start;
    private View mIvCenterStart;
    private View layout_bottom;            //底下播放进度条布局
    private boolean mDeleteOnExit = false;  //退出时删除本地视频文件
    private boolean isPaused = false;  //播放暂停标志
    /**
     * Set on the upload click and cleared on finish or failure; while true, another click only
     * reopens the progress dialog instead of starting a second upload.
     */
    private boolean isUploading = false;
    private boolean hasUploadSuccess;

    private TextView tv_current;
    private TextView tv_total;
    private MySeekBar seek_progress;

    public VideoCopysModel mModel;
    /**
     * Client handed over in onStartUpload, kept so onDestroy can cancel requests still running for
     * this activity.
     */
    private AsyncHttpClient mAsyncHttpClient;   //上传的请求

    private Timer mTimer;
    private TimerTask mTimerTask;
    private int timerCount = 0;     //当前定时任务已经执行的次数
    /**
     * Timer period in milliseconds, giving about ten progress refreshes per second.
     */
    private final int period = 100;
    /**
     * Timer ticks arrive on a background thread, so this runnable is posted with runOnUiThread to
     * touch the views; the isFinishing check drops ticks queued after finish began.
     */
    private Runnable setPlayProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                setPlayProgress();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        needTitleBottomLine = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_player_and_upload);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        findViews();
        mModel = (VideoCopysModel) getIntent().getSerializableExtra(PARAM_MODEL);
        mDeleteOnExit = getIntent().getBooleanExtra(PARAM_DELETE, false);
        // Without a model there is nothing to play or upload; the timer and player are never set
        // up, so cancelTask in finish sees null fields.
        if (null == mModel) {
            setHasFinishAnimation(true);
            finish();
            return;
        }
        setTitle(Util.getString(R.string.video));
        createTimer();
        initMediaPlayer();
    }

    private void deleteThisKindOfPractiseVideo() {
    }

    @SuppressWarnings("deprecation")
    private void findViews(){
        mVideoView = (VideoView) findViewById(R.id.vv);
        mTvTitle = (TextView) findViewById(R.id.txtTitle);
        mTvTitle.setText(Util.getString(R.string.video));
        mTvTitle.setTextColor(Color.WHITE);
        btUpload = (Button) findViewById(R.id.bt_upload);
        mTitleLay = findViewById(R.id.titleLay);
        mTitleLay.setBackgroundColor(Color.BLACK);
        btUpload.setOnClickListener(this);
        mIvCenterStart = findViewById(R.id.iv_center_start);
        mIvCenterStart.setOnClickListener(this);
        iv_start = findViewById(R.id.iv_start);
        iv_start.setOnClickListener(this);     //播放/暂停按钮监听
        layout_bottom  = findViewById(R.id.layout_bottom);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_total = (TextView) findViewById(R.id.tv_total);
        seek_progress = (MySeekBar) findViewById(R.id.seek_progress);
        seek_progress.setOnProgressChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view identity: the upload button, the large centre start overlay, and the
        // bottom play/pause toggle, whose action depends on whether the video is currently
        // playing.
        if (v == btUpload) {
            if(!HttpManger.isNetworkAvailable()){
                ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
                return;
            }

            if(isUploading){
                showProgressDialog();
                return;
            }
            // Playback is paused before uploading, and the listener is attached before uploadFile
            // so no callback from the new controller is missed.
            pausePlay();
            isUploading = true;
            controller = new WSUploadExerciseController(getActivity());
            controller.setUploadListener(this);
            controller.uploadFile(mModel);
        }else if (v == mIvCenterStart){
            startPlay();
        }else if (v == iv_start){
            if(mVideoView!=null && mVideoView.isPlaying()){
                pausePlay();
            }else{
                startPlay();
            }
        }
    }

    private void startPlay(){
        // Both branches start the video; only a start that does not follow a pause hides the
        // centre overlay, which is visible at first and again after completion.
        if(isPaused){
            mVideoView.start();
        }else{
            mIvCenterStart.setVisibility(View.GONE);
            mVideoView.start();
        }
        iv_start.setSelected(true);
    }


    private void pausePlay(){
        // Marks the pause so the next startPlay does not need to hide the overlay again.
        isPaused = true;
        mVideoView.pause();
        iv_start.setSelected(false);
    }

    @Override
    public void onGetToken(TokenModel model, String fileName) {
        // The dialog is not shown on an activity that is finishing, since its window is going
        // away.
        if(!isFinishing()){
            showProgressDialog();
        }
    }

    private void showProgressDialog(){

        // Each call builds a fresh dialog and replaces the field, seeded with mPercentage;
        // reopening at 40% shows 40 at once.
        mProgressDialog = new InProgressDialog(this);
        mProgressDialog.setCanCancel(true);
        mProgressDialog.show();
        mProgressDialog.setProgress(mPercentage);
        mProgressDialog.setContent(Util.getString(R.string.efforts_to_upload_ing));
    }

    @Override
    public void onGetTokenFail(String errorMessage) {
        if(!isFinishing()){
            // Clearing the flag lets the next click start a new upload instead of only reopening
            // the dialog.
            isUploading = false;
            showFailDialog();
        }
    }

    @Override
    public void onStartUpload(String token, AsyncHttpClient asyncHttpClient) {
        isUploading = true;
        //获得最新的异步客户端
        mAsyncHttpClient = asyncHttpClient;
        if(mAsyncHttpClient==null){
            Log.e(TAG, "onStartUpload: ------------- warning can not get asyncHttpClient");
        }else{
            Log.e(TAG, "onStartUpload: ------------- get asyncHttpClient!!!:)");
        }
    }

    @Override
    public void onUploadFail(String errorMessage) {
        if(!isFinishing()){
            isUploading = false;
            showFailDialog();

            if (!HttpManger.isNetworkAvailable()) {
                ToastUtil.showErrorToast(Util.getString(R.string.not_upload_video_for_network));
            }
        }
    }

    private void showFailDialog(){
    }

    @Override
    public void onUploadRepeat(String fileKey) {
    }

    @Override
    public void onUploading(int percent, String fileKey) {
        Log.e(TAG, "onUploading: "+percent);
        // Stored before the dialog check so that progress reported while the dialog is closed is
        // not lost.
        mPercentage = percent;
        if(mProgressDialog != null && mProgressDialog.isShowing()){
            mProgressDialog.setProgress(percent);
        }
    }

    @Override
    public void onUploadFinish(String fileKey, String token, String url, String serverKey) {

        if(!isFinishing()){
            isUploading = false;
            // If the dialog exists but is no longer showing, for example after the user cancelled
            // it, the method returns here and no server record is created.
            if(mProgressDialog!=null && !mProgressDialog.isShowing()){
                return;
            }
            if(mProgressDialog!=null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
            }
            // The url reported by the upload is passed to the server request along with the
            // model's server video and cover paths.
            createCourseExerciseOnServer(url);

        }
    }

    /**
     * Runs off the UI thread. It finds every local exercise record with this model's courseware id
     * and source type, deletes each record's video file, then deletes those rows and closes the
     * helper, so every matching copy goes, not just this one.
     */
    private Runnable mDeleteThread = new Runnable() {
        @Override
        public void run() {
            VideoCopyDbHelper dbHelper = new VideoCopyDbHelper();
            List<VideoCopysModel> videoCopyModels = dbHelper.queryExerciseWithCourseId(mModel.courseWareId, mModel.sourceType);
            if (videoCopyModels != null && videoCopyModels.size() > 0) {
                for (int i = 0; i < videoCopyModels.size(); i++) {
                    String path = videoCopyModels.get(i).getVideoPath();
                    FileUtil.deleteFile(new File(path));
                }
            }
            dbHelper.deleteCourseWareWithCourseId(mModel.courseWareId, mModel.sourceType);
            dbHelper.close();
        }
    };

    private void removeLocalRecord(){
        // A new thread per call keeps file and database work off the UI thread.
        new Thread(mDeleteThread).start();
    }

    private void createCourseExerciseOnServer(String url) {
        // Builds two entries, type "2" for the server video path and type "3" for the cover, which
        // Gson turns into a JSON array such as
        // [{"fileType":"2","fileName":"..."},{"fileType":"3","fileName":"..."}].
        List<FileTypeModel> list = new ArrayList<>();
        FileTypeModel videoFileModel = new FileTypeModel("2", mModel.getServerVideoPath());
        FileTypeModel coverFileModel = new FileTypeModel("3", mModel.getServerCover());
        list.add(videoFileModel);
        list.add(coverFileModel);
        Gson gson = new Gson();
        String fileJson = gson.toJson(list);
        // Source type 1001 goes to the homework task with the literal "1001" twice; 1000, 1002 and
        // 1003 go to the courseware exercise task with the type as text; any other value sends no
        // request and the screen stays open.
        if (mModel.getSourceType() == 1001) {
            CreateHomeworkTask.Request request = new CreateHomeworkTask.Request
                    (Constants.getUser().playerId,
                            mModel.getCourseWareId(),
                            mModel.getClassRoomId(),
                            mModel.getServerCover(),
                            "1001",
                            mModel.getVideoTime() / 1000 + "",
                            fileJson,
                            url,
                            "1001");
            CreateHomeworkTask task = new CreateHomeworkTask(getActivity(), request, new OnTaskCompleteListener<String>() {
                @Override
                public void onTaskComplete(String s) {
                    // Only a non-empty id counts as success; an empty result leaves the activity
                    // open and shows nothing.
                    if (!TextUtils.isEmpty(s)) {
                        mModel.uid = s;
                        // Only the homework branch sends the broadcast and sets RESULT_OK before
                        // CLOSE.
                        sendUploadSuccBroadcast();
                        goToSuccessActivity();
                        setResult(Activity.RESULT_OK);
                        removeLocalRecord();
                        setResult(CLOSE);
                        getActivity().finish();
                    }
                }

                @Override
                public void onTaskFailed(String errMsg, int code) {
                    ToastUtil.showErrorToast(Util.getString(R.string.upload_fail) + "：" + code);
                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskLoadMoreComplete(String lastId) {

                }
            });
            task.needToast = true;
            task.needFailedToast = false;
            task.start();
        } else if (mModel.getSourceType() == 1000 ||
                mModel.getSourceType() == 1003 ||
                mModel.getSourceType() == 1002) {
            CreateCourseWareExerciseTask.Request request = new CreateCourseWareExerciseTask.Request
                    (Constants.getUser().playerId,
                            mModel.getCourseWareId(),
                            mModel.getClassRoomId(),
                            mModel.getServerCover(),
                            mModel.getSourceType() + "",
                            mModel.getVideoTime() / 1000 + "",
                            fileJson,
                            url,
                            mModel.getSourceType() + "");
            CreateCourseWareExerciseTask task = new CreateCourseWareExerciseTask(getActivity(), request, new OnTaskCompleteListener<String>() {
                @Override
                public void onTaskComplete(String s) {
                    // A non-empty returned id is stored on the model before it is passed to the
                    // success screen.
                    if (!TextUtils.isEmpty(s)) {
                        mModel.uid = s;
                        goToSuccessActivity();
                        removeLocalRecord();
                        setResult(CLOSE);
                        getActivity().finish();
                    }
                }

                @Override
                public void onTaskFailed(String errMsg, int code) {
                    ToastUtil.showErrorToast(Util.getString(R.string.upload_fail) + "：" + code);
                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskLoadMoreComplete(String lastId) {

                }
            });
            task.needToast = true;
            task.needFailedToast = false;
            task.start();
        }

    }

    public void initMediaPlayer(){
        // Only the source and listeners are set here; playback waits for the user to press a start
        // button.
        String path = mModel.getVideoPath();
        mVideoView.setVideoPath(path);
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Restores the centre overlay and resets isPaused, so the next start hides the overlay
        // again.
        mIvCenterStart.setVisibility(View.VISIBLE);
        iv_start.setSelected(false);
        isPaused = false;
    }

    @Override
    public void onProgressChanged(MySeekBar seekView, int progress, boolean fromUser) {
        // Only user drags update the label here; timer-driven updates set it in setPlayProgress.
        if (fromUser){
            String current = StringUtil.MsToSecond(progress);
            tv_current.setText(current);
        }
    }

    @Override
    public void onStartTrackingTouch(MySeekBar seekView) {
        //用户滑动seekbar
        if(isFinishing()){
            return;
        }
        // While true, timer ticks skip the progress refresh so the thumb is not pulled back under
        // the user's finger.
        onTouch = true;

    }

    private boolean onTouch;
    @Override
    public void onStopTrackingTouch(MySeekBar seekView) {
        if(isFinishing()){
            return;
        }
        // Seeking is capped at 97%: a drag to 99% is set back to 97% before seekTo, which reads
        // the clamped progress in milliseconds.
        int percent = seek_progress.getProgressPercent();

        //进度最多拖到97%
        if(percent > 97){

            seek_progress.setProgressPercent(97);
        }

        if(mVideoView!=null){
            mVideoView.seekTo(seek_progress.getProgress());
        }
        // onTouch is cleared one timer period after the seek is issued, so refreshes resume only
        // after the new position has been requested.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                onTouch = false;
            }
        },100);

    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // The bar's maximum is the duration in milliseconds, so progress values are playback
        // positions and can go straight to seekTo.
        seek_progress.setMax(mp.getDuration());
        seek_progress.setProgress(mp.getCurrentPosition());
        mp.seekTo(10);
        tv_total.setText(StringUtil.MsToSecond(mp.getDuration()));
        //横向视频则移除上下的布局约束
        int height = mp.getVideoHeight();
        int width = mp.getVideoWidth();
        int btTop = btUpload.getTop();                     //相对于它的父级,上边距
        int titleLayBottom = mTitleLay.getBottom();        //同上
        int btRight = btUpload.getWidth();                 //不算右边距
        // For a video wider than tall, the rules placing the view above and below its neighbours
        // are removed so it is no longer boxed between the title bar and the upload button.
        if(width > height){                                //说明这个视频是横着的
            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
            params.removeRule(RelativeLayout.ABOVE);       //移除上面的规则
            params.removeRule(RelativeLayout.BELOW);       //移除下面的规则
            mVideoView.setLayoutParams(params);
            mVideoView.requestLayout();
        }
    }

    private void cancelTask(){
        // Null checks cover a finish from onCreate before the timer exists; this is called from
        // createTimer, finish and onDestroy.
        if(mTimerTask!=null){
            mTimerTask.cancel();
        }
        if(mTimer!=null){
            mTimer.cancel();
        }
    }

    private void createTimer(){
        // Any earlier timer is cancelled first so only one ticks at a time; the first tick runs
        // with no delay.
        cancelTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if(isFinishing()){
                    return;
                }
                // The counter is bumped before the onTouch check, so ticks during a drag are
                // counted too.
                timerCount++;
                if(onTouch){
                    return;
                }
                runOnUiThread(setPlayProgressRunnable);
            }
        };
        mTimer.schedule(mTimerTask,0,period);
    }

    private void setPlayProgress(){
        // Guards against a tick that was posted before the activity began finishing.
        if(mVideoView == null || isFinishing()){
            return;
        }
        int currentTime = mVideoView.getCurrentPosition();
        seek_progress.setProgress(currentTime);
        String current = StringUtil.MsToSecond(currentTime);
        tv_current.setText(current);
    }

    @Override
    public void finish() {
        // Stopping the timer here ends the ticks as soon as finish is called, before onDestroy.
        cancelTask();
        super.finish();
    }

    private void goToSuccessActivity(){
        // The model passed on here carries the uid set from the server response.
        hasUploadSuccess = true;
        Intent intent = new Intent(ExercisePlayerAndUploadActivity.this,UploadSuccessActivity.class);
        intent.putExtra(PARAM_MODEL, mModel);
        startActivity(intent);
    }

    public void sendUploadSuccBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.calsavex.children.ExercisePlayerAndUploadActivity_Broadcast");
        // The extra named homeworkId carries the model's courseWareId.
        intent.putExtra("homeworkId", mModel.courseWareId);
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        // The file is deleted only when the launcher asked for it through PARAM_DELETE.
        if(mDeleteOnExit){
            String path = mModel.getVideoPath();
            if(!TextUtils.isEmpty(path)){
                FileUtil.deleteFile(new File(path));
            }
        }
        //主动取消上传请求
        if(mAsyncHttpClient!=null){
            // Cancels this activity's requests on the stored client, allowing running ones to be
            // interrupted, so an upload does not continue after the screen is gone.
            mAsyncHttpClient.cancelRequests(this,true);
            Log.e(TAG, "onDestroy:  cancel Request");
        }
        cancelTask();
        super.onDestroy();
    }

    /**
     * Gson uses the field names as JSON keys, so renaming them changes the fileJson sent to the
     * server.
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
