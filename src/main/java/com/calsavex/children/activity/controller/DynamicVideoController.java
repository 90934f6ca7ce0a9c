/*
 * Binds the video player's child views, relays player events from the base controller into those
 * views, and switches the player's layout between a short portrait strip, portrait full-screen and
 * landscape full-screen. initController must run before anything else, because it stores the
 * activity and looks up every child view and listener that the other methods use without null
 * checks. The seek bar, the play and pause icons and the overlays all follow callbacks such as
 * onVideoPrepared, onPlayPositionChanged and onPlayCompleted. The fields width and height, set
 * through setVideoWH or onSetVideoWH, decide whether the full-screen button rotates the layout or
 * only stretches it in portrait.
 */
package com.calsavex.children.activity.controller;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.view.videoplayer.BaseVideoView;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.MySeekBar;

public class DynamicVideoController extends BaseVideoController implements View.OnClickListener {
    private static final String TAG = "DynamicVideoController";
    ImageView iv_center_start;
    /**
     * True while the user drags the seek bar, and for 100 ms after release, so that playback
     * position updates do not move the thumb under the finger.
     */
    private boolean onTouch;
    TextView tvContinuePlay;
    TextView tv_play_time, tv_duration;
    LinearLayout layNoNet, layNoWifi;
    ImageView ivPlayPause;
    private ImageView ivFullScreen;
    ProgressBar progressBar;
    MySeekBar seekBar;
    RelativeLayout lay_controller;
    private boolean isLandSpace = false;
    private boolean needLandShare = true;
    /**
     * Both start at 1, so until a real size arrives width >= height holds and the full-screen
     * button takes the resizeLayout path.
     */
    private int width = 1, height = 1;
    /**
     * Set only by toPortFull and cleared by toPortrait and tolandSpace, so at most one of
     * isPortFull and isLandSpace is true.
     */
    private boolean isPortFull = false;
    Uri videoUri;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    BaseVideoView videoView;
    ImageView iv_share, iv_video_cover;
    private OnPlayCallback playCallback;
    private OnVideoScreenChange onVideoScreenChange;
    public DynamicVideoController(Context context) {
        super(context);
    }

    public DynamicVideoController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Must be called once the layout is inflated; initChildView looks up views by id, and the drag
     * listener reads activity.
     */
    public void initController(Activity activity) {
        this.activity = activity;
        initChildView();
    }

    /**
     * Does nothing if initChildView has not yet found the cover view.
     */
    public void setCover(String url) {
        if(iv_video_cover != null) {
            AsyncImageManager.downloadAsync(iv_video_cover, url);
        }
    }

    public void setNeedLandShare(boolean share) {
        this.needLandShare = share;
    }

    public void setVideoWH(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void initChildView() {
        ivFullScreen = (ImageView) findViewById(R.id.iv_full);
        iv_share = (ImageView) findViewById(R.id.iv_share);
        tv_play_time = (TextView) findViewById(R.id.tv_play_time);
        tv_duration = (TextView) findViewById(R.id.tv_duration);
        ivPlayPause = (ImageView) findViewById(R.id.iv_playPause);
        layNoNet = (LinearLayout) findViewById(R.id.lay_no_network);
        layNoWifi = (LinearLayout) findViewById(R.id.lay_no_wifi);
        tvContinuePlay = (TextView) findViewById(R.id.tv_continue);
        progressBar = (ProgressBar) findViewById(R.id.loadingbar);
        seekBar = (MySeekBar) findViewById(R.id.seekbar);
        lay_controller = (RelativeLayout) findViewById(R.id.lay_controller);
        iv_video_cover = (ImageView) findViewById(R.id.iv_video_cover);
        iv_center_start = (ImageView) findViewById(R.id.iv_center_start);
        TextView tv_no_net_label = (TextView) findViewById(R.id.tv_no_net_label);
        TextView tv_no_wifi_label = (TextView) findViewById(R.id.tv_no_wifi_label);
        Util.setTypeFace(tv_no_net_label, tvContinuePlay, tv_no_wifi_label);
        seekBar.setOnProgressChangeListener(new MySeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(MySeekBar seekBar) {
                if (!activity.isFinishing()) {
                    onTouch = true;
                }
            }

            @Override
            public void onStopTrackingTouch(MySeekBar seekBar) {
                // The seek is passed both to the base controller's seekTo and to videoView below;
                // videoView is set only by bindVideoView, so that must have run first.
                seekTo(DynamicVideoController.this.seekBar.getProgress());
                if (!activity.isFinishing()) {
                    // A release past 97 percent is pulled back to 97 before the video view seeks,
                    // so a drag to the very end never seeks to the last frame.
                    if (DynamicVideoController.this.seekBar.getProgressPercent() > 97) {
                        DynamicVideoController.this.seekBar.setProgressPercent(97);
                    }
                    videoView.seekTo(DynamicVideoController.this.seekBar.getProgress());
                    // Clearing onTouch is delayed so that a position update already queued from
                    // before the seek cannot snap the thumb back.
                    activity.getWindow().getDecorView().postDelayed(
                            new Runnable() {
                                @Override
                                public void run() {
                                    onTouch = false;
                                }
                            }, 100);
                }
            }
        });
        ivPlayPause.setOnClickListener(this);
        tvContinuePlay.setOnClickListener(this);
        iv_center_start.setOnClickListener(this);
        // The controls start hidden and first appear in onVideoPrepared or showController.
        lay_controller.setVisibility(View.GONE);
        ivFullScreen.setOnClickListener(this);
    }

    public void showController() {
        lay_controller.setVisibility(View.VISIBLE);
        iv_center_start.setVisibility(View.VISIBLE);
    }

    public void hideController() {
        lay_controller.setVisibility(View.GONE);
        iv_center_start.setVisibility(View.GONE);
    }

    @Override
    protected void toPortrait() {
        // Portrait height is 0.562 times the screen width, so a 1080-pixel-wide screen gives 1080
        // * .562 = 606.96, cast to 606; width -1 is MATCH_PARENT.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        setLayoutParams(params);
        params.width = -1;
        params.height = (int) (DipUtil.getScreenWidth() * .562);
        iv_share.setVisibility(View.GONE);
        ivFullScreen.setImageResource(R.drawable.ic_dynamic_video_full_screen);
        isPortFull = false;
        isLandSpace = false;
        if(onVideoScreenChange != null) {
            onVideoScreenChange.onChanged();
        }
    }

    @Override
    protected void tolandSpace() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.width = -1;
        params.height = -1;
        // Both dimensions are -1 (MATCH_PARENT), and the top is reset to 0 so the player fills the
        // screen from its upper edge.
        this.setTop(0);
        iv_share.setVisibility(needLandShare ? View.VISIBLE : View.GONE);
        setLayoutParams(params);
        ivFullScreen.setImageResource(R.drawable.ic_dynamic_video_small_screen);
        isPortFull = false;
        isLandSpace = true;
        if(onVideoScreenChange != null) {
            onVideoScreenChange.onChanged();
        }
    }

    @Override
    public BaseVideoView bindVideoView() {
        videoView = (BaseVideoView) findViewById(R.id.videoView);
        return videoView;
    }

    @Override
    public void onDataTraffic() {
        layNoNet.setVisibility(View.GONE);
        layNoWifi.setVisibility(View.VISIBLE);
        onHideLoadingView();
    }

    @Override
    public void onNoNetWork() {
        layNoNet.setVisibility(View.VISIBLE);
        layNoWifi.setVisibility(View.GONE);
        onHideLoadingView();
    }

    @Override
    public void onWifi() {
        layNoNet.setVisibility(View.GONE);
        layNoWifi.setVisibility(View.GONE);
        onHideLoadingView();
    }

    @Override
    public void onPlayCompleted() {
        // Leaving landscape on completion uses the same resizeLayout call as the full-screen
        // button, so the layout returns to portrait before the replay state is shown.
        if (!isPortrait)
            resizeLayout(activity);
        ivPlayPause.setImageResource(R.drawable.ic_dynamic_video_suspended);
        iv_video_cover.setVisibility(View.VISIBLE);
        seekBar.setProgress(0);
        iv_center_start.setVisibility(View.VISIBLE);
        lay_controller.setVisibility(View.GONE);
    }

    @Override
    public void onVideoBufferChanged(long percent) {
        seekBar.setBackProgress((int) percent);
    }

    @Override
    public void onVideoPrepared() {
        iv_video_cover.setVisibility(View.GONE);
        iv_center_start.setVisibility(View.GONE);
        if(playCallback != null) playCallback.onPrepared();
        lay_controller.setVisibility(View.VISIBLE);
    }

    @Override
    public void onHideLoadingView() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onShowLoadingView() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetDuration(long duration) {
        // The duration is cast to int, so the seek bar and every time label work in whole
        // milliseconds.
        seekBar.setMax((int) duration);
        tv_duration.setText(duration2Time(seekBar.getMaxProgress()));
    }

    @Override
    public void onPlayPositionChanged(int curPosition) {
        // The full-screen button is enabled only after more than 1000 ms of playback have passed.
        if (curPosition > 1000 && !ivFullScreen.isEnabled()) {
            ivFullScreen.setEnabled(true);
            ivFullScreen.setClickable(true);
        }
        if (!onTouch) {
            seekBar.setProgress(curPosition);
        }
        LogUtil.d(TAG, "onPlayPositionChanged: curPosition=>" + curPosition);
        tv_play_time.setText(duration2Time(curPosition));
        // The right-hand label counts down: with a maximum of 90000 and a position of 30000 it
        // shows 60000 ms as "01:00".
        tv_duration.setText(duration2Time(seekBar.getMaxProgress() - curPosition));
    }

    @Override
    public void onSetVideoWH(int width, int height) {
        setVideoWH(width, height);
    }

    /**
     * 持续时间转化
     */
    @Override
    protected String duration2Time(int mss) {
        StringBuilder sb = new StringBuilder();
        long s = (mss / 1000) % 60;
        long m = (mss / 1000 / 60) % 60;
        long h = (mss / 1000 / 3600) % 60;
        String sTime = String.format("%02d", h);
        if (h != 0) {
            sb.append(String.format("%02d", h)).append(":");
        }
        sb.append(String.format("%02d", m)).append(":").append(String.format("%02d", s));
        return sb.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_center_start:
            case R.id.iv_playPause:
                // The centre start button and the bottom play button share this toggle; resume is
                // used after a pause and start otherwise.
                if (isPlaying()) {
                    pause();
                    ivPlayPause.setImageResource(R.drawable.ic_dynamic_video_suspended);
                    iv_center_start.setVisibility(View.VISIBLE);
                } else {
                    ivPlayPause.setImageResource(R.drawable.ic_dynamic_video_play);
                    iv_center_start.setVisibility(View.GONE);
                    if (isPause()) {
                        resume();
                    } else {
                        start();
                    }
                }
                break;
            case R.id.iv_full:
                // Wide or square videos rotate through resizeLayout, while tall videos stay in
                // portrait and toggle between the strip and portrait full-screen.
                if (width >= height) {
                    resizeLayout(activity);
                } else {
                    if (isPortFull) {
                        toPortrait();
                    } else {
                        toPortFull();
                    }
                }
                break;
            case R.id.tv_continue:
                layNoWifi.setVisibility(View.GONE);
                // Hides the mobile-data warning and continues playback after the user chooses to
                // play without Wi-Fi.
                continuePlayVideo();
                break;
            default:
                break;
        }
    }

    /**
     * Back handling follows the same rule as the full-screen button, but for a tall video it only
     * leaves portrait full-screen and never enters it.
     */
    public void toback() {
        if (width >= height) {
            resizeLayout(activity);
        } else {
            if (isPortFull) {
                toPortrait();
            }
        }
    }

    /**
     * Fills the screen without rotating, for videos taller than wide; the share icon follows
     * needLandShare as in landscape.
     */
    private void toPortFull() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getLayoutParams();
        params.width = -1;
        params.height = -1;
        setLayoutParams(params);
        iv_share.setVisibility(needLandShare ? View.VISIBLE : View.GONE);
        ivFullScreen.setImageResource(R.drawable.ic_dynamic_video_small_screen);
        isPortFull = true;
        isLandSpace = false;
        if(onVideoScreenChange != null) {
            onVideoScreenChange.onChanged();
        }
    }

    public boolean isScreenPortFull() {
        return isPortFull;
    }

    public boolean isLandSpace() {
        return isLandSpace;
    }

    public void setOnPlayCallback(OnPlayCallback playCallback) {
        this.playCallback = playCallback;
    }

    public interface OnPlayCallback{
        void onPrepared();
    }

    public void setOnVideoScreenChange(OnVideoScreenChange onVideoScreenChange) {
        this.onVideoScreenChange = onVideoScreenChange;
    }

    public interface OnVideoScreenChange{
        void onChanged();
    }
}
