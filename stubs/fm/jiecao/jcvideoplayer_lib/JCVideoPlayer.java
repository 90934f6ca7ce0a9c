// Stand-in for JCVideoPlayer (fm.jiecao.jcvideoplayer_lib.JCVideoPlayer), which no registry serves:
// a small video player view (FrameLayout) over MediaPlayer and a TextureView, views built in code.
// One player plays at a time. No full-screen mode (backPress() has nothing to leave).
// Events to the JCUserAction: 0 start clicked, 2 start clicked after the end, 6 played to the end,
// 101 cover (thumb) clicked to start.
package fm.jiecao.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

public class JCVideoPlayer extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "JCVideoPlayer";

    public static final int SCREEN_LAYOUT_NORMAL = 0;

    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 5;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    public static final int CURRENT_STATE_ERROR = 7;

    private static final int EVENT_CLICK_START = 0;
    private static final int EVENT_CLICK_START_AFTER_END = 2;
    private static final int EVENT_AUTO_COMPLETE = 6;
    private static final int EVENT_CLICK_THUMB = 101;

    private static JCUserAction sUserAction;
    private static JCVideoPlayer sCurrentPlayer;

    public int currentState = CURRENT_STATE_NORMAL;
    public int currentScreen = SCREEN_LAYOUT_NORMAL;
    public String url = "";
    public Object[] objects = new Object[0];

    public ViewGroup textureViewContainer;
    public ImageView thumbImageView;
    public ImageView startButton;

    private MediaPlayer mediaPlayer;
    private TextureView textureView;
    private Surface surface;

    public JCVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        textureViewContainer = new FrameLayout(context);
        textureViewContainer.setBackgroundColor(Color.BLACK);
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setOnClickListener(this);
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        addView(startButton, new LayoutParams(size, size, Gravity.CENTER));
        updateStateViews();
    }

    public static boolean backPress() {
        return false;
    }

    public static void releaseAllVideos() {
        if (sCurrentPlayer != null) {
            sCurrentPlayer.release();
        }
    }

    public static void setJcUserAction(JCUserAction userAction) {
        sUserAction = userAction;
    }

    /**
     * @return false when this player already shows that video (it goes on playing)
     */
    public boolean setUp(String url, int screen, Object... objects) {
        if (url == null) {
            url = "";
        }
        if (sCurrentPlayer == this && url.equals(this.url) && currentState != CURRENT_STATE_NORMAL) {
            return false;
        }
        if (sCurrentPlayer == this) {
            release();
        }
        this.url = url;
        this.currentScreen = screen;
        this.objects = objects == null ? new Object[0] : objects;
        setState(CURRENT_STATE_NORMAL);
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == thumbImageView && currentState == CURRENT_STATE_NORMAL) {
            if (startPlay()) {
                onEvent(EVENT_CLICK_THUMB);
            }
        } else if (v == startButton || v == thumbImageView) {
            switch (currentState) {
                case CURRENT_STATE_NORMAL:
                case CURRENT_STATE_ERROR:
                    if (startPlay()) {
                        onEvent(EVENT_CLICK_START);
                    }
                    break;
                case CURRENT_STATE_AUTO_COMPLETE:
                    if (startPlay()) {
                        onEvent(EVENT_CLICK_START_AFTER_END);
                    }
                    break;
                case CURRENT_STATE_PLAYING:
                    mediaPlayer.pause();
                    setState(CURRENT_STATE_PAUSE);
                    break;
                case CURRENT_STATE_PAUSE:
                    mediaPlayer.start();
                    setState(CURRENT_STATE_PLAYING);
                    break;
            }
        }
    }

    /** 事件交给 setJcUserAction 设下的监听 */
    protected void onEvent(int type) {
        if (sUserAction != null) {
            sUserAction.onEvent(type, url, currentScreen, objects);
        }
    }

    /** 状态变了, 子类在此更新自己的视图 */
    protected void updateStateViews() {
        boolean showVideo = currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE;
        thumbImageView.setVisibility(showVideo ? View.INVISIBLE : View.VISIBLE);
        startButton.setVisibility(currentState == CURRENT_STATE_PREPARING ? View.INVISIBLE : View.VISIBLE);
        startButton.setImageResource(currentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    /** 播放被停下并回到初始状态(releaseAllVideos、别的播放器开播、换了视频) */
    protected void onRelease() {
    }

    private void setState(int state) {
        currentState = state;
        updateStateViews();
    }

    private boolean startPlay() {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(getContext(), "暂无视频", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sCurrentPlayer != null && sCurrentPlayer != this) {
            sCurrentPlayer.release();
        }
        sCurrentPlayer = this;
        releaseMediaPlayer();
        setState(CURRENT_STATE_PREPARING);

        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + url, e);
            releaseMediaPlayer();
            sCurrentPlayer = null;
            setState(CURRENT_STATE_ERROR);
            return false;
        }
        return true;
    }

    private void release() {
        releaseMediaPlayer();
        if (sCurrentPlayer == this) {
            sCurrentPlayer = null;
        }
        setState(CURRENT_STATE_NORMAL);
        onRelease();
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
            mediaPlayer = null;
        }
        if (textureView != null) {
            textureViewContainer.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        mp.start();
        setState(CURRENT_STATE_PLAYING);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mp != mediaPlayer) {
            return;
        }
        releaseMediaPlayer();
        if (sCurrentPlayer == this) {
            sCurrentPlayer = null;
        }
        setState(CURRENT_STATE_AUTO_COMPLETE);
        onEvent(EVENT_AUTO_COMPLETE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (mp != mediaPlayer) {
            return true;
        }
        Log.e(TAG, "play error " + what + "/" + extra + " " + url);
        releaseMediaPlayer();
        if (sCurrentPlayer == this) {
            sCurrentPlayer = null;
        }
        setState(CURRENT_STATE_ERROR);
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        surface = new Surface(st);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture st, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture st) {
    }
}
