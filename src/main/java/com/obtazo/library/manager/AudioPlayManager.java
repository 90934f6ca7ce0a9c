/*
 * Plays one audio source at a time through a single MediaPlayer that is created on first use and
 * reused afterwards. The playOrStop overloads act as a toggle, while play always restarts. Both
 * end up in play(url), which resolves the url to a local file when storage is present and starts a
 * download when that file is missing. playingAudio records what is playing and is the flag that
 * stop() checks. Natural completion also goes through stop(), so the listener's onPlayComplete
 * fires on that path as well.
 */
package com.obtazo.library.manager;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obtazo.library.R;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;

public final class AudioPlayManager implements MediaPlayer.OnCompletionListener {

    /**
     * onPlayStart fires after start() succeeds, onFailed receives the localized error string when
     * setup throws, and onPlayComplete fires whenever stop() ends a playing source.
     */
    public static interface AudioPlayListener {

        public void onPlayComplete();

        public void onPlayStart();

        public void onFailed(String error);
    }

    private AudioPlayListener audioPlayListener;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the url as passed in, not the resolved local path, and is null when idle; volatile
     * makes a write from one thread visible to reads on others.
     */
    public volatile String playingAudio;

    /**
     * The same url stops playback and returns, so two calls with "a.mp3" start and then stop it; a
     * different url first stops the old source, notifying the old listener.
     */
    public void playOrStop(String url, AudioPlayListener audioPlayListener) {
        if (playingAudio != null) {
            if (playingAudio.equals(url)) {
                stop();
                return;
            } else {
                stop();
            }
        }
        // The listener is replaced only after stop(), so the previous source's onPlayComplete goes
        // to its own listener.
        this.audioPlayListener = audioPlayListener;
        play(url);
    }

    /**
     * Keeps whatever listener an earlier call stored.
     */
    public void playOrStop(String url) {
        if (playingAudio != null) {
            if (playingAudio.equals(url)) {
                stop();
                return;
            } else {
                stop();
            }
        }
        play(url);
    }

    /**
     * Restarts even when url is already playing.
     */
    public void play(String url, AudioPlayListener audioPlayListener) {
        stop();
        this.audioPlayListener = audioPlayListener;
        play(url);
    }

    public void play(String url) {
        String source = url;
        // With storage present, playback uses only the local copy; if it is missing, a download
        // starts, a toast is shown and the method returns without any listener callback.
        if (AbsApplication.hasSdCard()) {
            String path = getFileFullName(url);
            if (!new File(path).exists()) {
                FileDownLoadManager.download(url);
                ToastUtil.showErrorToast(AbsApplication.getInstance().getString(R.string.audio_downloading));
                return;
            }
            source = path;
        }
        playingAudio = url;
        // A player that was reset after the previous stop is back in the idle state, so
        // setDataSource can be called on it again.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(this);
        }

        try {
            mediaPlayer.setDataSource(source);
            // prepare() is synchronous and blocks the calling thread until the source is ready.
            mediaPlayer.prepare();
            mediaPlayer.start();
            if (audioPlayListener != null) {
                audioPlayListener.onPlayStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (audioPlayListener != null) {
                audioPlayListener.onFailed(AbsApplication.getInstance().getString(R.string.error));
            }
            playingAudio = null;
            // stop() throws IllegalStateException if the player never reached prepared or started;
            // that is ignored so reset() still runs.
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
            }
            mediaPlayer.reset();
        }
    }

    /**
     * Returns null for null and returns non-http strings unchanged, so local paths pass straight
     * through.
     */
    private static String getFileFullName(String url) {
        if (url == null) return null;
        if (url.startsWith("http")) {
            return FileUtil.urlToFilename(url);
        } else {
            return url;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        stop();
    }

    /**
     * Does nothing when idle, so a repeated stop() does not call onPlayComplete again.
     */
    public void stop() {
        if (playingAudio != null) {
            playingAudio = null;
            mediaPlayer.stop();
            mediaPlayer.reset();
            if (audioPlayListener != null) {
                audioPlayListener.onPlayComplete();
            }
        }
    }

    /**
     * Release runs on a pool thread via ThreadPoolManager.cacheExecute, and any exception is only
     * printed.
     */
    public void destory() {
        if (mediaPlayer != null) {
            ThreadPoolManager.cacheExecute(new Runnable() {

                @Override
                public void run() {
                    try {
                        mediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
