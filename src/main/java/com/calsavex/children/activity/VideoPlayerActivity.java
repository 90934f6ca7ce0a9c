/*
 * Plays one video, given by the "url" intent extra, full screen with the screen kept on, and
 * closes itself when that extra is empty or playback fails. MyVideoView wraps the layout's
 * VideoView and reports prepared, completion and error events back here. On prepare, the bottom
 * controls appear and playback starts. A java.util.Timer ticks every 100 ms on a background thread
 * and posts a progress refresh to the UI thread. The seek bar listener pauses those refreshes
 * during a drag and seeks on release, and finish() cancels the timer and stops the player before
 * the activity closes.
 */
package com.calsavex.children.activity;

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
import com.calsavex.children.view.MyVideoView;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.MySeekBar;

import java.util.Timer;
import java.util.TimerTask;

public class VideoPlayerActivity extends ChildrenBaseActivity implements MyVideoView.OnVideoStateChanageListener, Runnable, MySeekBar.OnProgressChangeListener{
	/**
	 * Intent extra key for the title shown above the video; a missing or empty value leaves the
	 * title blank.
	 */
	public static final String PARAM_TITLE = "PARAM_TITLE";
	private View iv_start,layout_bottom,btn_back, loading, start;
	private TextView tv_current, tv_total;
	private VideoView videoView;
	private MySeekBar seek_progress;
	private String url;
	/**
	 * isPortrait only tracks the last orientation this activity requested, starting as portrait;
	 * looping is overwritten by the "looping" extra, which defaults to true.
	 */
	private boolean isPortrait = true, looping = true;
	private MyVideoView myVideoView;
	private TextView mTvTitle = null;
	
	private Timer mTimer;
	private TimerTask mTimerTask;
	private int timerCount = 0;
	/**
	 * Timer interval in milliseconds, so the position label and bar refresh about ten times a
	 * second.
	 */
	private final int period = 100;
	private String uid, cover;
	/**
	 * Posted to the UI thread by the timer task, because the seek bar and label may only be
	 * touched there.
	 */
	private Runnable setPlayProgressRunnable = new Runnable() {
		@Override
		public void run() {
			if(!isFinishing()) {
				setPlayProgress();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().getDecorView().setKeepScreenOn(true);
		setFullScreen(true);
		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
		setContentView(R.layout.children_video_layout);
		
		init();
		initListener();
	}
	
	private void init() {
		url = getIntent().getStringExtra("url");
		looping = getIntent().getBooleanExtra("looping", true);
		if(TextUtils.isEmpty(url)) {//路径不存在，退出
			setHasFinishAnimation(true);
			finish();
			return;
		}
		// Views are looked up only after the URL check, so after an early exit they stay null;
		// finish() guards myVideoView for that case.
		iv_start = findViewById(R.id.iv_start);
		layout_bottom = findViewById(R.id.layout_bottom);
		btn_back = findViewById(R.id.btn_back);
		loading = findViewById(R.id.loading);
		start = findViewById(R.id.start);
		tv_current = (TextView) findViewById(R.id.tv_current);
		tv_total = (TextView) findViewById(R.id.tv_total);
		videoView = (VideoView) findViewById(R.id.videoView);
		seek_progress = (MySeekBar) findViewById(R.id.seek_progress);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		myVideoView = new MyVideoView(videoView);
		myVideoView.setListener(this);
		// Playback is requested here, but the bottom controls stay hidden and the spinner visible
		// until onPrepared runs.
		myVideoView.play(url);
		iv_start.setSelected(true);
		loading.setVisibility(View.VISIBLE);
		layout_bottom.setVisibility(View.GONE);
		String title = getIntent().getStringExtra(PARAM_TITLE);
		if(!TextUtils.isEmpty(title))
			mTvTitle.setText(title);
		else
			mTvTitle.setText("");
		initListener();
		// Started last, once videoView, seek_progress and tv_current are assigned, because
		// setPlayProgress reads all three.
		createTimer();
	}
	
	private void initListener() {
		// Runs from init and again from onCreate; the null check covers the early-exit path where
		// seek_progress was never found, and the repeat call just sets the same listener again.
		if(null != seek_progress) {
			seek_progress.setOnProgressChangeListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.iv_start:
			myVideoView.startOrPause();
			// The play/pause icon is resynced 100 ms later through run(), which reads isPlaying
			// after the toggle has taken effect instead of guessing the new state.
			iv_start.postDelayed(this, 100);
			break;
		case R.id.fullscreen:
			changeScreenOritation();
			break;
		case R.id.btn_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	
	private void changeScreenOritation() {
		if(isPortrait){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			isPortrait = false;
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			isPortrait = true;
		}
	}
	
	@Override
	public void onPrepared(VideoView videoView, MediaPlayer mp) {
		if(!isFinishing()) {
			layout_bottom.setVisibility(View.VISIBLE);
			videoView.start();
			mp.setLooping(looping);
			int total = videoView.getDuration();
			// Bar units are milliseconds: max is the duration and progress the current position,
			// so a 90000 ms clip gives a max of 90000.
			seek_progress.setMax(total);
			seek_progress.setProgress(videoView.getCurrentPosition());
			tv_total.setText(StringUtil.MsToSecond(total));
			iv_start.setSelected(videoView.isPlaying());
			loading.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onCompletion(VideoView videoView, MediaPlayer mp) {
		if(!isFinishing()) {
			loading.setVisibility(View.GONE);
		}
	}
	@Override
	public void onError(VideoView videoView, MediaPlayer mp) {
		if(!isFinishing()) {
			setHasFinishAnimation(true);
			ToastUtil.showErrorToast(Util.getString(R.string.video_play_fail));
			finish();
		}
	}
	@Override
	public void finish() {
		cancelTask();
		if(myVideoView != null) {
			myVideoView.stop();
		}
		// The transition is overridden after super.finish so closing uses the same animation pair
		// as opening in onCreate.
		super.finish();
		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
	}

	@Override
	public void run() {
		if(!isFinishing()) {
			iv_start.setSelected(videoView.isPlaying());
		}
	}

	@Override
	public void onProgressChanged(MySeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags update the label here; timer updates set the label themselves in
		// setPlayProgress.
		if(fromUser && !isFinishing()) {
			String str = StringUtil.MsToSecond(progress);
			tv_current.setText(str);
		}
	}

	@Override
	public void onStartTrackingTouch(MySeekBar seekBar) {
		if(!isFinishing()) {
			onTouch = true;;
		}
	}

	@Override
	public void onStopTrackingTouch(MySeekBar seekBar) {
		if(!isFinishing()) {
			// Seeks are capped at 97 percent of the bar, so a drag to the very end of a 100000 ms
			// clip seeks to about 97000 ms.
			if(seek_progress.getProgressPercent() > 97) {
				seek_progress.setProgressPercent(97);
			}
			videoView.seekTo(seek_progress.getProgress());
			// onTouch is cleared one timer period after release, so refreshes resume only after
			// seekTo has been issued.
			getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					onTouch = false;
				}
			}, 100);
		}
	}
	
	private void cancelTask() {
		if (mTimerTask != null)
			mTimerTask.cancel();
		if (mTimer != null)
			mTimer.cancel();
	}
	
	private boolean onTouch;
	private void createTimer() {
		// Any earlier timer is cancelled first so that only one task refreshes progress.
		cancelTask();
		mTimer = new Timer();
		mTimerTask = new TimerTask() {
			public void run() {
				if(!isFinishing()) {
					timerCount++;
					// While the user drags, the tick is skipped so the timer does not move the
					// thumb out from under the finger.
					if (onTouch) {
						return;
					}
					runOnUiThread(setPlayProgressRunnable);
				}
			}
		};
		mTimer.schedule(mTimerTask, 0, period);
	}
	
	private void setPlayProgress() {
		if(videoView == null || isFinishing()) {
			return;
		}
		int pos = videoView.getCurrentPosition();
		seek_progress.setProgress(pos);
		tv_current.setText(StringUtil.MsToSecond(pos));
	}
	
}
