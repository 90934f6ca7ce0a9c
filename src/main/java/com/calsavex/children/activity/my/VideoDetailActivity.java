/*
 * Plays one video URL full-screen and, once the detail record loads, offers a menu for sharing,
 * saving, collecting, deleting, locking or withdrawing that item. init() reads the launch extras,
 * starts playback through the MyVideoView wrapper, requests the detail model and starts a 100 ms
 * timer. The timer drives the seek bar and time label until the user drags the bar. Each menu
 * action calls a background task, and its success callback updates both the local model and the
 * already-built popup so the menu shows the new state.
 */
package com.calsavex.children.activity.my;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.dynamic.PersonDynamicDetailModel;
import com.calsavex.children.task.chongedu.AddWorkTask;
import com.calsavex.children.task.chongedu.DeleteWorkTask;
import com.calsavex.children.task.classwork.CancelHomeWorkTask;
import com.calsavex.children.task.classwork.SetPrivateTask;
import com.calsavex.children.task.courseware.DeleteExerciseTask;
import com.calsavex.children.task.dynamic.GetPersonDynamicDetailTask;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.MyVideoView;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.MySeekBar;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Des : 视频详情
 */
public class VideoDetailActivity extends ChildrenBaseActivity implements MyVideoView.OnVideoStateChanageListener, Runnable, MySeekBar.OnProgressChangeListener, SharePopupWindow.ShareClickListener {

    /**
     * btn_back is assigned but not read here; loading is the spinner shown from play() until the
     * player reports prepared.
     */
    private View btn_back, loading, layout_bottom;
    public static final String PARAM_TYPE = "PARAM_TYPE"; // 视频使用的类型
    public static final String PARAM_URL = "PARAM_URL"; // 视频地址
    public static final String PARAM_TARGET_ID = "PARAM_TARGET_ID"; // 目标ID
    public static final String PARAM_TARGET_TYPE = "PARAM_TARGET_TYPE"; // 目标类型
    public static final String PARAM_IS_SELF = "PARAM_IS_SELF";
    public static final String TYPE_EXERCISE = "TYPE_EXERCISE";//作品
    public static final String TYPE_HOMEWORK = "TYPE_HOMEWORK";//作业

    /**
     * All four are copied from the launch intent; an empty value for any of them makes init()
     * close the screen.
     */
    private String targetId, targetType, type, url, cover, uid;

    private boolean isSelf;

    private VideoView videoView;
    private MyVideoView myVideoView;

    private View iv_start, start, btn_more;

    private MySeekBar seek_progress;

    private TextView tv_current, tv_total;

    /**
     * isPortrait tracks the orientation last requested from changeScreenOritation(). looping comes
     * from the "looping" extra. onTouch is written on the UI thread and read by the timer thread
     * to pause progress updates while the bar is dragged.
     */
    private boolean isPortrait = true, looping = false, onTouch;

    /**
     * Stays null until the detail task succeeds, so every menu path checks it or runs only after
     * btn_more was made visible.
     */
    public PersonDynamicDetailModel model;

    /**
     * Built on the first show() and reused afterwards, so later state changes must be pushed into
     * it through its setters.
     */
    private SharePopupWindow mSharePopWindow;

    private Timer mTimer;

    private TimerTask mTimerTask;

    /**
     * Incremented on every tick of a live timer, including ticks skipped during a drag.
     */
    private int timerCount = 0;

    /**
     * Timer interval in milliseconds for both the first delay-free tick and each repeat.
     */
    private final int period = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for the whole life of the screen, independent of whether the
        // video is playing.
        getWindow().getDecorView().setKeepScreenOn(true);
        setFullScreen(true);
        setContentView(R.layout.children_video_detail);
        init();
    }

    private void init() {
        type = getIntent().getStringExtra(PARAM_TYPE);
        url = getIntent().getStringExtra(PARAM_URL);
        targetId = getIntent().getStringExtra(PARAM_TARGET_ID);
        targetType = getIntent().getStringExtra(PARAM_TARGET_TYPE);
        looping = getIntent().getBooleanExtra("looping", false);
        isSelf = getIntent().getBooleanExtra(PARAM_IS_SELF,false);

        // All four extras are required; missing any one ends the activity before a view is looked
        // up. The finish() override copes with this because myVideoView is still null.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(url) || TextUtils.isEmpty(targetId) || TextUtils.isEmpty(targetType)) {
            setHasFinishAnimation(true);
            finish();
            return;
        }
        btn_more = findViewById(R.id.btn_more);
        iv_start = findViewById(R.id.iv_start);
        layout_bottom = findViewById(R.id.layout_bottom);
        btn_back = findViewById(R.id.btn_back);
        loading = findViewById(R.id.loading);
        start = findViewById(R.id.start);
        tv_current = (TextView) findViewById(R.id.tv_current);
        tv_total = (TextView) findViewById(R.id.tv_total);
        videoView = (VideoView) findViewById(R.id.videoView);
        seek_progress = (MySeekBar) findViewById(R.id.seek_progress);

        // The wrapper owns player callbacks and reports them to this activity's onPrepared,
        // onCompletion and onError.
        myVideoView = new MyVideoView(videoView);
        myVideoView.setListener(this);

        myVideoView.play(url);
        // The play icon is shown as playing and the spinner is shown until onPrepared corrects
        // both from the real player state.
        iv_start.setSelected(true);
        loading.setVisibility(View.VISIBLE);

        // Fetches the detail model in parallel with playback; the more button stays hidden until
        // it arrives.
        startTask(targetId, targetType);

        initListener();
        // The timer must start after the views are bound, since its UI runnable reads videoView,
        // seek_progress and tv_current.
        createTimer();
    }


    private void initListener() {
        seek_progress.setOnProgressChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.btn_more:
                // Ignored until the detail model has loaded, because show() reads it without null
                // checks.
                if (model != null) show();
                break;

            case R.id.fullscreen:
                changeScreenOritation();
                break;
            case R.id.iv_start:
                myVideoView.startOrPause();
                // Posts this activity's run() after 100 ms so the icon follows the player's actual
                // isPlaying() state rather than assuming the toggle took effect.
                iv_start.postDelayed(this, 100);
                break;
            default:
                break;
        }
    }

    private void changeScreenOritation() {
        if (isPortrait) {
            // The menu button is hidden in landscape, and on return to portrait it reappears only
            // if the model has loaded.
            btn_more.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            isPortrait = false;
        } else {

            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            isPortrait = true;
            btn_more.setVisibility(model != null ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public void onPrepared(VideoView view, MediaPlayer mp) {
        // Callbacks can arrive after finish(); each one checks isFinishing() before touching
        // views.
        if (!isFinishing()) {
            view.start();
            // Looping is applied here, on the prepared MediaPlayer, rather than before play().
            mp.setLooping(looping);
            int duration = view.getDuration();
            // The seek bar works in milliseconds: its max is the duration and its progress is the
            // player position, so progress values pass straight to seekTo().
            seek_progress.setMax(duration);
            seek_progress.setProgress(view.getCurrentPosition());
            tv_total.setText(StringUtil.MsToSecond(duration));
            iv_start.setSelected(view.isPlaying());
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCompletion(VideoView view, MediaPlayer mp) {
        if (!isFinishing()) {
            loading.setVisibility(View.GONE);
        }
    }

    @Override
    public void onError(VideoView view, MediaPlayer mp) {
        if (!isFinishing()) {
            // A playback error shows a toast and closes the screen; there is no retry.
            setHasFinishAnimation(true);
            ToastUtil.showErrorToast(Util.getString(R.string.video_play_fail));
            finish();
        }
    }

    @Override
    public void finish() {
        // Stops the timer before the player, so no later tick reads a stopped VideoView. It is
        // safe on the early-exit path because cancelTask() null-checks both fields.
        cancelTask();
        if (myVideoView != null) myVideoView.stop();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Repeated here because the activity can be destroyed without passing through finish().
        cancelTask();
        super.onDestroy();
    }

    @Override
    public void run() {
        // Runnable body used by the delayed post in onClick; it syncs the play icon with the
        // player.
        if (!isFinishing()) iv_start.setSelected(videoView.isPlaying());
    }

    @Override
    public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {
        // Only drags update the label here. Timer-driven changes come through setPlayProgress(),
        // which sets the label itself.
        if (fromUser) {
            String time = StringUtil.MsToSecond(progress);
            tv_current.setText(time);
        }
    }

    @Override
    public void onStartTrackingTouch(MySeekBar seekBar) {
        // Stops timer ticks from overwriting the bar while the thumb is held.
        if (!isFinishing()) onTouch = true;
    }

    @Override
    public void onStopTrackingTouch(MySeekBar seekBar) {
        if (!isFinishing()) {
            int percent = seek_progress.getProgressPercent();
            // The target is clamped to 97 percent before seeking, so a drag to 99% seeks to the
            // position at 97%.
            if (percent > 97) seek_progress.setProgressPercent(97);
            // seekTo takes the clamped progress, which is in milliseconds because max was set to
            // the duration.
            videoView.seekTo(seek_progress.getProgress());
            // onTouch is cleared 100 ms later, about one timer period, so progress updates resume
            // only after the seek has been issued.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onTouch = false;
                }
            }, 100);
        }
    }


    /**
     * 取消定时器任务
     */
    private void cancelTask() {
        // Cancels both objects, so it is also safe to call again from onDestroy() after finish().
        if (mTimerTask != null) mTimerTask.cancel();
        if (mTimer != null) mTimer.cancel();
    }

    /**
     * 创建定时器
     */
    private void createTimer() {
        // Cancels any earlier timer first, so repeated calls never leave two timers feeding the
        // UI.
        cancelTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's own thread, so it only reads flags and posts the view update
                // to the UI thread.
                if (!isFinishing()) {
                    timerCount++;
                    if (onTouch) {
                        // 当手指按下滑动时，不需要去更新进度
                        return;
                    }
                    runOnUiThread(setPlayProgressRunnable);// 更新UI
                }
            }
        };
        // Starts with no delay and repeats every period ms, which is 10 updates a second.
        mTimer.schedule(mTimerTask, 0, period);
    }

    private void setPlayProgress() {
        // videoView is null when init() exited early, and this guard covers that case.
        if (videoView != null && !isFinishing()) {
            int current = videoView.getCurrentPosition();
            seek_progress.setProgress(current);
            tv_current.setText(StringUtil.MsToSecond(current));
        }
    }

    private Runnable setPlayProgressRunnable = new Runnable() {
        public void run() {
            if (!isFinishing()) setPlayProgress();
        }
    };

    @Override
    public void clickShareClass() {
        Intent intent = new Intent(VideoDetailActivity.this, ShareToClassroomActivity.class);
        // Forwards the cover, file path and played_times from the loaded model to the classroom
        // share screen.
        intent.putExtra("PARAM_VIDEO_COVER", model.domain.front_cover);
        intent.putExtra("PARAM_VIDEO_PATH", model.domain.file_path);
        intent.putExtra("PARAM_DURATION", model.domain.played_times);
        startActivity(intent);
    }

    @Override
    public void clickSave() {
        Util.SaveVideoToLocal(model.domain.file_path);
    }

    @Override
    public void clickCollection() {
        addToCollection();
    }

    @Override
    public void clickDelete() {
        // Deletion needs confirmation; only the positive button runs deleteExercising().
        BaseDialog.getDialog(VideoDetailActivity.this.getActivity(), Util.getString(R.string.are_your_sure_delete_works), Util.getString(R.string.delete_after_not_visable), Util.getString(R.string.delete), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoDetailActivity.this.deleteExercising();

            }
        }, Util.getString(R.string.remind), null).show();

    }

    @Override
    public void clickLock() {
        setLock();
    }

    @Override
    public void clickCancelHomeWork() {
        // Withdrawal needs confirmation; only the positive button runs setCancelled().
        BaseDialog.getDialog(VideoDetailActivity.this.getActivity(), Util.getString(R.string.are_you_sure_back_work), Util.getString(R.string.after_back_not_see), Util.getString(R.string.withdraw), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                VideoDetailActivity.this.setCancelled();
            }
        }, Util.getString(R.string.remind), null).show();
    }

    private void startTask(String targetId, String targetType) {
        GetPersonDynamicDetailTask.GetPersonDynamicDetailRequest request = new GetPersonDynamicDetailTask.GetPersonDynamicDetailRequest(targetId, targetType);
        GetPersonDynamicDetailTask task = new GetPersonDynamicDetailTask(this, request, new OnTaskCompleteListener<PersonDynamicDetailModel>() {

            @Override
            public void onTaskComplete(PersonDynamicDetailModel result) {
                // A null result or a finished screen leaves model null and the more button hidden.
                if (!isFinishing() && result != null) {
                    model = result;
                    btn_more.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTaskLoadMoreComplete(PersonDynamicDetailModel result) {

            }

            @Override
            public void onTaskFailed(String error_msg, int error_code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        // needToast is set before start(), as in every task here.
        task.needToast = true;
        task.start();
    }

    public void show() {
        if (mSharePopWindow == null) {
            SharePopupWindow.ShareType showType = null;
            // The menu layout depends on ownership and type. Another user's item gets child_share.
            // The owner gets the exercise or homework layout, and a type matching neither leaves
            // showType null.
            if(isSelf) {
                if(type.equals(TYPE_EXERCISE)) {
                    showType = SharePopupWindow.ShareType.child_share_exercise;
                } else if(type.equals(TYPE_HOMEWORK)) {
                    showType = SharePopupWindow.ShareType.child_share_homework;
                }
            } else {
                showType = SharePopupWindow.ShareType.child_share;
            }
            mSharePopWindow = new SharePopupWindow(this, showType, this);
            // Exercises get collect and delete flags; homework gets collect, lock and withdrawn
            // flags.
            if (type.equals(TYPE_EXERCISE)) {
                mSharePopWindow.setCollection(model.getIsCollection());
                mSharePopWindow.setIsDelete(model.getIsDelete());
            } else if (type.equals(TYPE_HOMEWORK)) {
                mSharePopWindow.setCollection(model.getIsCollection());
                mSharePopWindow.setLock(model.getIsLock());
                mSharePopWindow.setHasCancelled(model.getIsCancelled());
            }

            String coverUrl = model.domain.front_cover;
            String id = model.domain.uid;

            String title = "";
            if (model.courseware != null) {
                title = model.courseware.coursewareName;
            }

            String description = model.playerPe.nickName;

            UMImage image;
            if (!TextUtils.isEmpty(coverUrl)) {
                try {
                    coverUrl = URLEncoder.encode(coverUrl, "utf-8");
                    coverUrl = coverUrl.replaceAll("\\+", "%20").replaceAll("%3A", ":").replaceAll("%2F", "/");
                    coverUrl = coverUrl.replaceAll("%3F", "?").replaceAll("%3D", "=").replaceAll("%26", "&");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // A missing cover falls back to the bundled default share icon.
                image = new UMImage(this, coverUrl);
            } else {
                image = new UMImage(this, R.drawable.icon_share_default);
            }

            String st = Util.getString(R.string.posted_a_new_update);
            String sc = Util.getString(R.string.click_to_view);
            // The share link is SHARE_URL_VIDEO followed by the item's uid and its targetType
            // parameter.
            mSharePopWindow.showShareView(Constants.SHARE_URL_VIDEO + id + "&targetType=" + targetType, st + " - " + sc, image, st, sc);
        }
        // Later calls skip construction and just redisplay the cached popup.
        mSharePopWindow.show();
    }

    private void deleteExercising() {
        DeleteExerciseTask.DeleteExerciseRequest request = new DeleteExerciseTask.DeleteExerciseRequest(targetId, targetType);
        DeleteExerciseTask task = new DeleteExerciseTask(this, request, new OnTaskCompleteListener<Boolean>() {

            @Override
            public void onTaskComplete(Boolean result) {
                if (!isFinishing()) {

                    // On success the model and popup are marked deleted, a toast is shown and the
                    // screen closes.
                    model.domain.deleted_flag = "1";
                    mSharePopWindow.setIsDelete(true);

                ToastUtil.showOkToast(Util.getString(R.string.delete_work_success));
                finish();
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String error_msg, int error_code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.start();
    }


    private void addToCollection() {
        // The current collect flag picks the request: remove if already collected, otherwise add.
        // Both callbacks update collectFlag and the popup only when the server returns true.
        if (model.getIsCollection()) {
            DeleteWorkTask.DeleteWorkRequest request = new DeleteWorkTask.DeleteWorkRequest(2, targetType, targetId);
            DeleteWorkTask task = new DeleteWorkTask(this, request, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean result) {
                    if (!isFinishing() && result) {
                        model.domain.collectFlag = "0";
                        mSharePopWindow.setCollection(false);
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean result) {

                }

                @Override
                public void onTaskFailed(String error_msg, int error_code) {

                }

                @Override
                public void onTaskCancel() {

                }
            });
            task.needToast = true;
            task.start();
        } else {
            AddWorkTask.AddWorkRequest request = new AddWorkTask.AddWorkRequest(2, targetType, targetId);
            AddWorkTask task = new AddWorkTask(this, request, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean result) {
                    if (!isFinishing() && result) {
                        model.domain.collectFlag = "1";
                        mSharePopWindow.setCollection(true);
                        // Only adding shows a success toast; removal updates state silently.
                        ToastUtil.showOkToast(Util.getString(R.string.success_add_jing_xun));
                    }

                }

                @Override
                public void onTaskLoadMoreComplete(Boolean result) {

                }

                @Override
                public void onTaskFailed(String error_msg, int error_code) {

                }

                @Override
                public void onTaskCancel() {

                }

            });
            task.needToast = true;
            task.start();
        }
    }

    private void setLock() {
        // Requests the opposite of the current lock state. On success the callback flips the local
        // model and popup the same way, keeping the two in step with what was sent.
        SetPrivateTask.SetPrivateRequest request = new SetPrivateTask.SetPrivateRequest(targetId, !model.getIsLock());
        SetPrivateTask task = new SetPrivateTask(this, request, new OnTaskCompleteListener<Boolean>() {

            @Override
            public void onTaskComplete(Boolean result) {
                if (!isFinishing() && result) {
                    if (model.getIsLock()) {
                        model.setIsLock(false);
                        mSharePopWindow.setLock(false);
                    } else {
                        model.setIsLock(true);
                        mSharePopWindow.setLock(true);
                    }
                    ToastUtil.showOkToast(Util.getString(R.string.success));
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String error_msg, int error_code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.start();
    }


    private void setCancelled() {
        CancelHomeWorkTask.CancelHomeWorkRequest request = new CancelHomeWorkTask.CancelHomeWorkRequest(targetId);
        CancelHomeWorkTask task = new CancelHomeWorkTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                if (!isFinishing() && result) {

                    // Withdrawal is one-way here: success only ever sets the cancelled flag to
                    // true.
                    model.setIsCancelled(true);
                    mSharePopWindow.setHasCancelled(true);

                    ToastUtil.showOkToast(Util.getString(R.string.withdraw_success));
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String error_msg, int error_code) {

            }

            @Override
            public void onTaskCancel() {

            }
        });
        task.needToast = true;
        task.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share SDK, which needs them to finish shares started
        // from the popup.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
