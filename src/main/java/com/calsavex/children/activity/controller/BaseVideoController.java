/*
 * An abstract RelativeLayout that runs a BaseVideoView, which the subclass supplies through
 * bindVideoView, and turns MediaPlayer events into abstract callbacks. init binds the view,
 * registers a connectivity receiver, parses the URI, wires the listeners, and reads the duration
 * and size with a separate MediaPlayer. start hands the URI to the view and marks it preparing;
 * the prepared listener then starts playback and begins polling the position once a second. The
 * status field is shared by pause, resume, stop and the network handlers; on a player error with a
 * URI list, the next URI is tried.
 */
package com.calsavex.children.activity.controller;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.view.videoplayer.BaseVideoView;
import com.obtazo.library.manager.HttpManger;
import com.obtazo.library.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseVideoController extends RelativeLayout {
  private static final String TAG = "VideoController";
  //http协议
  private static final String SCHEME_HTTP="http";

  /**
   * 统计播放间隔
   */
  private static final int DELTA_TIME = 500;

  /**
   * Status codes. status starts at STATUS_NONE, startVideo sets PREPAREING, the prepared listener
   * and resume set PLAYING, pause sets PAUSE, and completion returns it to NONE.
   */
  private static final int STATUS_PAUSE = 1;
  private static final int STATUS_PLAYING = 2;
  private static final int STATUS_PREPAREING = 3;
  private static final int STATUS_NONE = 4;

  /**
   * Gets the MediaPlayer "what" code and a lowercase label, and only when a listener is set.
   */
  public interface VideoErrorListener {
    void onVideoError(int error, String message);
  }

  /**
   * Used to register and unregister the receiver and to run on the UI thread, so it must be
   * non-null before init is called.
   */
  protected Activity activity;
  /**
   * 已缓存的数据长度
   */
  int mLastLoadLength;
  /**
   * 视频总时长
   */
  int videoDuration;
  /**
   * 当前播放的位置
   */
  int mPlayingPos;
  /**
   * 是否竖屏
   */
  boolean isPortrait = true;
  /**
   * 是否有数据流量
   */
  private boolean enableDataTriaff = false;
  /**
   * 播放位置计数
   */
  private final Handler timeHandler = new Handler();


  /**
   * Written by resizeLayout just before it is passed to setRequestedOrientation.
   */
  int requestOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
  /**
   * 播放地址
   */
  Uri mVideoUri;
  public VideoErrorListener errorListener;
  /**
   * Null means not registered: pause and destory set it to null after unregistering, and resume
   * registers again only when it is null.
   */
  BroadcastReceiver mNetworkReceiver;
  Timer mCheckPlayingProgressTimer;
  private BaseVideoView videoView;
  /**
   * start clears this; while it is true, restartPlayVideo and continuePlayVideo return at once.
   */
  private boolean isLoading = false;
  private int status = STATUS_NONE;
  /**
   * Set by pause or stop. resume only restarts when it is above 0, so a pause at position 0 cannot
   * be resumed through resume.
   */
  private int pausePlayPos = 0;

  /**
   * Null when init(String) is called directly; then an error never switches URI.
   */
  private ArrayList<String> videoUris;
  int currentUriIndex;

  /**
   * 获取主VideoView
   */
  public abstract BaseVideoView bindVideoView ();

  /**
   * 设置视频显示的宽高
   */
  public abstract void onSetVideoWH(int width,int height);

  /**
   * 播放完成
   */
  public abstract void onPlayCompleted();


  /**
   * 设置视频的总时长
   */
  public abstract void onSetDuration(long duration);
  /**
   * 当前播放的位置更变时调用
   * @param position 当前的播放位置
   */
  public abstract void onPlayPositionChanged(int position);
  /**
   * 无网络时调用
   */
  public abstract void onNoNetWork();
  /**
   * Wifi监听
   */
  public abstract void onWifi();

  /**
   * 显示遮罩层
   */
  public abstract void onShowLoadingView();

  /**
   * 隐藏遮罩层
   */
  public abstract void onHideLoadingView();

  protected abstract void toPortrait();

  protected abstract void tolandSpace();

  public abstract void onDataTraffic();

  /**
   * 缓存变更的回调
   * @param bufferLen 已缓存的时长
   */
  public abstract void onVideoBufferChanged(long bufferLen);

  /**
   * 视频准备就绪可以播放时的回调
   */
  public abstract void onVideoPrepared();

  /**
   * Order matters: bindVideoView must come first because the receiver and initVideoView use
   * videoView. An IOException from setDataSource is printed and swallowed, so duration and size
   * callbacks never arrive but the view is still wired.
   */
  public void init(String videoUri){
    videoView = bindVideoView();
    registerNetworkReceiver();
    mVideoUri = Uri.parse(videoUri);
    initVideoView();

    try {
      asyncGetDuration(mVideoUri);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Always begins at index 0; an empty list throws IndexOutOfBoundsException from get(0).
   */
  public void init(ArrayList<String> uris){
    videoUris = uris;
    currentUriIndex = 0;
    init(videoUris.get(currentUriIndex));
  }

  /**
   * A throwaway MediaPlayer prepared only to read the duration and dimensions, then released
   * inside onPrepared. The duration is reported again when the main view prepares.
   */
  private void asyncGetDuration(Uri uri) throws IOException {
    Log.d(TAG, "asyncGetDuration: enter onSetVideoWH");
    MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setDataSource(getContext(), uri);
    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      @Override
      public void onPrepared(MediaPlayer mp) {
        onSetDuration(mp.getDuration());
        onSetVideoWH(mp.getVideoWidth(),mp.getVideoHeight());
        Log.d(TAG, "asyncGetDuration: onSetVideoWH end");
        mp.release();
      }
    });
    mediaPlayer.prepareAsync();
  }

  /**
   * Builds the receiver once and registers it on each call. It reacts only when the URI scheme
   * equals "http" ignoring case, so an "https" URI is not matched.
   */
  private void registerNetworkReceiver() {
    if (mNetworkReceiver == null) {
      // 直播流量限制，监听网络变化
      mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          String action=intent.getAction();
          if (mVideoUri!=null && SCHEME_HTTP.equalsIgnoreCase(mVideoUri.getScheme())) {
            if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
              doNetChanged();
            }
          }
        }
      };
    }
    activity.registerReceiver(mNetworkReceiver, new IntentFilter(
            ConnectivityManager.CONNECTIVITY_ACTION));
  }
  /**
   * 获取视频已缓存的时间
   * @return 已缓存的时长
   */
  private int getCachedLength() {
    // Example: 40% buffered of a 150000 ms video gives 40 * 150000 / 100 = 60000 ms. The product
    // is taken in int before dividing, so it overflows once the duration passes about 21474836 ms.
    if (videoView == null) {
      return 0;
    }
    mLastLoadLength =videoView.getBufferPercentage() * videoView.getDuration() / 100;
    return mLastLoadLength;
  }

  /**
   * 检测当前播放的进度
   */
  private void checkPlayingProgress() {
    // Runs every 500 ms starting now, on a Timer thread, which is why the UI work is posted
    // through runOnUiThread.
    if (mCheckPlayingProgressTimer == null) {
      mCheckPlayingProgressTimer = new Timer();
    }
    mCheckPlayingProgressTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        // A position of 0 leaves the last saved mPlayingPos in place.
        final int currPos = videoView.getCurrentPosition();
        Log.d(TAG, "run: currentPosition=>"+videoView.getCurrentPosition());
        mLastLoadLength = getCachedLength();
        Log.d(TAG, "run: cache=>"+getCachedLength());
        if (currPos > 0) {
          mPlayingPos = currPos;
        }
        // Playback has caught up with the buffer, e.g. position 30000 against 30000 cached. This
        // is treated as lost network, and the timer stops itself.
        if ((mPlayingPos >= mLastLoadLength)) {
          activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              doWhenNoNetConn();
            }
          });
          mCheckPlayingProgressTimer.cancel();
          mCheckPlayingProgressTimer.purge();
          mCheckPlayingProgressTimer = null;
        }
      }
    }, 0, DELTA_TIME);
  }

  /**
   * 当前网络被改变事件
   */
  private void doNetChanged() {
    // Network changes matter only while status is PLAYING.
    if (status != STATUS_PLAYING) {
      return;
    }
    // 当前播放正片有网络的时候
    if (HttpManger.isNetworkAvailable()) {
      // On wifi, restartPlayVideo reloads from the saved position, but only if the view is not
      // already playing.
      if(HttpManger.isNetworkOnWifi()){	// WIFI网络
        onWifi();
        restartPlayVideo();
      } else {	// 2G/3G/4G(LTE)网络
        // On mobile data, the video pauses and the subclass decides through onDataTraffic.
        showNotInWifi();
      }
    } else {
      doWhenNoNetConn();
    }
  }

  /**
   * 网络不可用时的处理
   */
  private void doWhenNoNetConn() {
    // The position is saved before onNoNetWork so that a later restart can seek back to it.
    if (videoView == null) {
      return;
    }
    videoView.pause();
    mPlayingPos = videoView.getCurrentPosition();
    onNoNetWork();
  }



  /**
   * 显示流量播放的提示
   */
  private void showNotInWifi() {
    if ( videoView == null) {
      return;
    }
    videoView.pause();
    mPlayingPos = videoView.getCurrentPosition();
    onDataTraffic();
  }


  /**
   * 网络重新连接上之后，继续播放
   */
  protected void restartPlayVideo() {
    // Returns when nothing was ever prepared or a load is in progress. Otherwise it reloads
    // mVideoUri, starts, seeks to mPlayingPos, and pauses again when status is PAUSE so the paused
    // state is kept. The error listener calls this after swapping mVideoUri, so a fallback URI
    // resumes from the same position.
    if (status == STATUS_NONE) {
      return;
    }
    if(isLoading){
      return;
    }
    if (videoView != null && !videoView.isPlaying()) {
      if (mCheckPlayingProgressTimer != null) {
        mCheckPlayingProgressTimer.cancel();
        mCheckPlayingProgressTimer.purge();
        mCheckPlayingProgressTimer = null;
      }
      videoView.setVideoURI(mVideoUri);
      videoView.start();
      videoView.seekTo(mPlayingPos);
      if ( status == STATUS_PAUSE) {// 如果播放器的状态是暂停中。则暂停， 让显示开始按钮
        videoView.pause();
      }
      // -1 and 0 clear the saved progress once it has been used for the seek.
      mLastLoadLength = -1;
      mPlayingPos = 0;
    }
  }

  /**
   * continue play video
   */
  protected void continuePlayVideo() {
    // With status NONE it reloads the URI and seeks to mPlayingPos; otherwise it simply starts the
    // view and marks it PLAYING.
    if(isLoading){
      return;
    }
    if (videoView != null && !videoView.isPlaying()) {
      if (mCheckPlayingProgressTimer != null) {
        mCheckPlayingProgressTimer.cancel();
        mCheckPlayingProgressTimer = null;
      }
      if(status==STATUS_NONE){
        videoView.setVideoURI(mVideoUri);
        videoView.start();
        videoView.seekTo(mPlayingPos);
        if ( status == STATUS_PAUSE) {// 如果播放器的状态是暂停中。则暂停， 让显示开始按钮
          videoView.pause();
        }
      }else{
        if(mVideoUri==null){
          return;
        }
        if(status == STATUS_NONE){
          return;
        }
        Log.d(TAG, "resume: ");
        videoView.start();
        status = STATUS_PLAYING;
      }
      mLastLoadLength = -1;
      mPlayingPos = 0;
    }
  }
  /**
   * 将VideoView的事件移到Activity中相应事件中处理
   */
  private void initVideoView() {
    // 播放完成的回调
    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      // With status back at NONE, pause, stop, resume and restartPlayVideo all return early until
      // start prepares the video again.
      @Override
      public void onCompletion(MediaPlayer mp) {
        status = STATUS_NONE;
        onPlayCompleted();
      }
    });
    // 准备完成，开始播放的回调
    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

      @Override
      public void onPrepared(final MediaPlayer mp) {
        // Set on every prepare, since each prepare yields a new MediaPlayer.
        mp.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
          @Override
          public void onBufferingUpdate(MediaPlayer mp, int percent) {
            // Example: 25% of a 200000 ms duration gives 50000 ms; the loading view hides once the
            // buffer is ahead of the position. Exceptions are only logged.
            float tempRatio = (float)percent/100;
            try{
              int bufferLen = (int) (tempRatio * videoView.getDuration());
              onVideoBufferChanged(bufferLen);
              if( bufferLen>videoView.getCurrentPosition()){
                onHideLoadingView();
              }
            }catch (Exception e){
              Log.e(TAG, "error msg:" + e.getMessage());
            }
          }
        });
        // status is set before onVideoPrepared, so isPlaying() is already true inside that
        // callback.
        status = STATUS_PLAYING;
        onVideoPrepared();
        videoView.start();
        onHideLoadingView();
        videoDuration = mp.getDuration();
        onSetDuration(videoDuration);
        // Starts the one-second position loop that destory cancels.
        updatePlayTimer();
      }
    });
    /**
    * 设置错误回调方法
    */
    videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
      @Override
      public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.d(TAG, "onError: what=>"+what+"  extra=>"+extra);
        if (errorListener != null) {
          switch (what) {
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
              Log.d(TAG, "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK");
              errorListener.onVideoError(what, "media_error_not_valid_for_progressive_playback");
              break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
              Log.d(TAG, "MEDIA_ERROR_SERVER_DIED");
              errorListener.onVideoError(what, "media_error_server_died");
              break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
              Log.d(TAG, "MEDIA_ERROR_UNKNOWN");
              errorListener.onVideoError(what, "media_error_unknown");
              break;
            case MediaPlayer.MEDIA_ERROR_IO:
              Log.d(TAG, "MEDIA_ERROR_IO");
              errorListener.onVideoError(what, "media_error_io");
              break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
              Log.d(TAG, "MEDIA_ERROR_MALFORMED");
              errorListener.onVideoError(what, "media_error_malformed");
              break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
              Log.d(TAG, "MEDIA_ERROR_UNSUPPORTED");
              errorListener.onVideoError(what, "media_error_unsupported");
              break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
              Log.d(TAG, "MEDIA_ERROR_TIMED_OUT");
              errorListener.onVideoError(what, "media_error_timed_out");
              break;
            default:
              errorListener.onVideoError(what, "media_error_unknown");
              break;
          }
        }
        // The index moves even without a list. With a list, the next URI is tried until the list
        // runs out. Returning true marks the error handled, so MediaPlayer does not call the
        // completion listener.
        currentUriIndex++;
        if(videoUris!=null&&currentUriIndex<videoUris.size()){
          mVideoUri = Uri.parse(videoUris.get(currentUriIndex));
          restartPlayVideo();
        }
        return true;
      }
    });
    //开始播放时，MEDIA_INFO_BUFFERING_START，视频缓冲结束后,如果可以播放，播放器会回调MEDIA_INFO_BUFFERING_END
    videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
      @Override
      public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Buffering start shows the loading view; buffering end hides it only if playback has
        // really resumed.
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
          onShowLoadingView();
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
          if (mp.isPlaying()) {
            onHideLoadingView();
          }
        }
        return true;
      }
    });
  }
  /**
   * Reposts itself every 1000 ms through timeHandler for as long as videoView is non-null. It
   * reports positions only while PLAYING, keeps looping in other states, and stops only through
   * destory.
   */
  public void updatePlayTimer() {
    if(videoView!=null){
      if ( status== STATUS_PLAYING) {
        mPlayingPos = videoView.getCurrentPosition();
        onPlayPositionChanged(mPlayingPos);
      }
      Runnable r = new Runnable() {
        @Override
        public void run() {
          updatePlayTimer();
        }
      };
      timeHandler.postDelayed(r, 1000);
    }
  }
  /**
   * 将时间格式化为 [hh:]mm:ss
   */
  protected String duration2Time(int duration) {
    StringBuilder builder = new StringBuilder();
    long timeInSeconds = duration / 1000;
    long ss = timeInSeconds % 60;
    long mm = timeInSeconds / 60 % 60;
    long hh = timeInSeconds / 3600 % 60;
    String hsStr = String.format("%02d", hh);
    if (hh!=0) {
      builder.append(String.format("%02d", hh)).append(":");
    }
    builder.append(String.format("%02d", mm)).append(":").append(String.format("%02d", ss));
    return builder.toString();
  }
  /**
   * @return the current playing position
   */
  protected long getCurPosition() {
    return mPlayingPos;
  }
  /**
   * 开始播放
   */
  private void startVideo() {
    if (mVideoUri == null) {
      return;
    }
    if (!HttpManger.isNetworkAvailable()) {
      ToastUtil.showErrorToast(Util.getString(R.string.not_can_connect_net));
      return;
    }
    if (videoView == null) {
      return;
    }
    onShowLoadingView();

    onPlayPositionChanged(mPlayingPos);
    videoView.setVideoURI(mVideoUri);
    status =STATUS_PREPAREING;
  }
  /**
   * 根据屏幕的旋转调整视频显示的布局
   */
  public void resizeLayout(Activity activity) {
    // Requests the orientation opposite to isPortrait but does not flip isPortrait;
    // changeOrientation does that.
    if(isPortrait){
      requestOrientation=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }else{
      requestOrientation=ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }
    activity.setRequestedOrientation(requestOrientation);
  }

  public boolean isScreenPortrait() {
    return isPortrait;
  }

  /**
   * 转换直播间布局的横竖屏
   */
  public void changeOrientation() {

    // Flips the flag first, then lets the subclass rearrange its layout.
    if (!isPortrait) {
      isPortrait = true;
      toPortrait();

    } else {
      isPortrait = false;
      tolandSpace();

    }

  }

  public boolean isPlaying() {
    return status == STATUS_PLAYING;
  }

  public boolean isPause() {
    return status == STATUS_PAUSE;
  }

  /**
   * Clears isLoading before startVideo, so the reload paths are not blocked afterwards.
   */
  public void start() {
    if (mVideoUri == null) {
      return;
    }
    Log.d(TAG, "start: ");
    isLoading = false;
    startVideo();
  }
  /**
   * Registers the receiver again if pause dropped it, even when the network check below then
   * returns. Playback restarts only from PAUSE with a saved position above 0.
   */
  public void resume() {
    if(mVideoUri==null){
      return;
    }
    if(videoView==null){
      return;
    }
    if (mNetworkReceiver == null) {
      registerNetworkReceiver();
    }
    if(!HttpManger.isNetworkAvailable()){
      return;
    }
    if (mVideoUri == null) {
      return;
    }
    if(status == STATUS_NONE){
      return;
    }
    Log.d(TAG, "resume: ");
    if(pausePlayPos>0){
      if(status == STATUS_PAUSE){
        videoView.start();
        status = STATUS_PLAYING;
      }
      pausePlayPos = 0;
    }
  }
  /**
   * Reads the position after stopPlayback and clears the cached length; status is left as it was.
   */
  public void stop() {
    if (mVideoUri == null) {
      return;
    }
    if(status == STATUS_NONE){
      return;
    }
    if(videoView==null){
      return;
    }
    Log.d(TAG, "stop: ");
    videoView.stopPlayback();
    pausePlayPos = videoView.getCurrentPosition();
    mLastLoadLength = 0;
  }

  /**
   * Saves the position before pausing. Unregistering can throw, for example when the receiver is
   * not registered; the exception is ignored and the field is then left as it was.
   */
  public void pause() {
    if (mVideoUri == null) {
      return;
    }
    if(status == STATUS_NONE){
      return;
    }
    if(videoView==null){
      return;
    }
    Log.d(TAG, "pause: ");
    pausePlayPos = videoView.getCurrentPosition();
    videoView.pause();
    status = STATUS_PAUSE;
    try{
      activity.unregisterReceiver(mNetworkReceiver);
      mNetworkReceiver = null;
    }catch(Exception ex){
    }
  }


  /**
   * The three constructors only pass through to RelativeLayout; nothing works until init is
   * called.
   */
  public BaseVideoController(Context context) {
    super(context);
  }

  public BaseVideoController(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BaseVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * 释放计时器并注销网络监听
   */
  public void destory() {
    // Cancels the progress timer, removes every pending updatePlayTimer post, and unregisters the
    // receiver while ignoring any failure.
    if (mCheckPlayingProgressTimer != null) {
      mCheckPlayingProgressTimer.cancel();
      mCheckPlayingProgressTimer = null;
    }
    timeHandler.removeCallbacksAndMessages(null);
    if(activity!=null && mNetworkReceiver!=null){
      try {
        activity.unregisterReceiver(mNetworkReceiver);
        mNetworkReceiver = null;
      } catch (Throwable ex) {
      }
    }
  }

  /**
   * Does nothing before init has bound the view.
   */
  protected void seekTo(int pos){
    if(videoView==null){
      return;
    }
    videoView.seekTo(pos);
  }

  /**
   * Replaces any earlier listener; null turns error reporting off, but URI fallback still runs.
   */
  public void setErrorListener(VideoErrorListener listener) {
    this.errorListener = listener;
  }
}
