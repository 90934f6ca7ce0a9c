/*
 * Records microphone audio into a fixed AMR file in the app cache and reports progress to an
 * AudioRecordListener. recordStart configures the static MediaRecorder and schedules a 100 ms
 * TimerTask on this Timer. That task posts this Runnable to the main thread through
 * MainHandlerUtil, where run() reports amplitude and elapsed seconds. recordFinish stops the
 * recording and reports either the file with its duration or a too-short failure, while cancel()
 * stops it and reports onCancel. The recording flag guards start, finish and cancel so that only
 * one session is active per instance.
 */
package com.obtazo.library.manager;

import android.media.MediaRecorder;

import com.obtazo.library.R;
import com.obtazo.library.abs.AbsApplication;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public final class AudioRecordManager extends Timer implements Runnable {

    /**
     * Only onRecordComplete must be implemented; by default onFailed shows the error as a toast
     * and the other hooks do nothing.
     */
    public static abstract class AudioRecordListener {
        public void onRecordStart() {
        }

        public abstract void onRecordComplete(File file, int second);

        public void onAmplitudeChanged(int amp) {
        }

        public void onTimeChanged(int time) {
        }

        public void onFailed(String error) {
            ToastUtil.showErrorToast(error);
        }

        public void onCancel() {
        }
    }

    /**
     * Kept so it can be cancelled before rescheduling and when a session ends.
     */
    private TimerTask timerTask;
    /**
     * Static, so all instances share one recorder; it is created lazily in recordStart and reset
     * after each session for reuse.
     */
    public static MediaRecorder mediaRecorder;
    // 录音开始时间（用于计时）
    private long startTime;
    // 录音文件
    public File recordFile;
    // 是否正在录音
    public boolean recording = false;
    // 监听
    public AudioRecordListener recordHandlerListener;

    // 采样精确到秒数（用于计算前后两个采样是否处于同一秒，不同则抛出去通知变化）
    private int seconds;

    /**
     * The output path is fixed to the cache path plus "/record/temp_audio.amr", so every session
     * overwrites the same file.
     */
    public AudioRecordManager(AudioRecordListener recordHandlerListener) {
        this.recordFile = new File(getOutputPath());
        this.recordHandlerListener = recordHandlerListener;
    }

    public void recordStart() {
        // A second call during a session is ignored.
        if (recording) return;
        recording = true;
        if (mediaRecorder == null) {
            try {
                mediaRecorder = new MediaRecorder();
            } catch (Exception e) {
                e.printStackTrace();
                if (recordHandlerListener != null) {
                    recordHandlerListener.onFailed(AbsApplication.getInstance().getString(R.string.error));
                }
                return;
            }
        }
        startTime = System.currentTimeMillis();
        seconds = 0;

        // An old file is deleted so the session starts fresh; otherwise the parent directory is
        // created for the first recording.
        if (recordFile.exists()) {
            recordFile.delete();
        } else if (!recordFile.getParentFile().exists()) {
            recordFile.getParentFile().mkdirs();
        }
        try {
            // MediaRecorder requires this order: source, output format, encoder, output file, then
            // prepare and start.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setOutputFile(recordFile.getPath());
            mediaRecorder.prepare();
            mediaRecorder.start();
            // Cancels any leftover task so that only one 100 ms ticker is running.
            if (timerTask != null) {
                timerTask.cancel();
            }
            // Fires at once and then every 100 ms on the Timer thread; it only posts to the main
            // thread, so listener callbacks run there.
            schedule(timerTask = new TimerTask() {

                @Override
                public void run() {
                    MainHandlerUtil.post(AudioRecordManager.this);
                }
            }, 0, 100);
            if (recordHandlerListener != null) {
                recordHandlerListener.onRecordStart();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (recordHandlerListener != null) {
                recordHandlerListener.onFailed(AbsApplication.getInstance().getString(R.string.error));
            }
            // cancel() runs while recording is still true, so the recorder is reset and onCancel
            // follows onFailed.
            cancel();
        }
    }

    // 定时在主线程回调：通知振幅和录音秒数的变化
    @Override
    public void run() {
        if (recordHandlerListener != null) {
            // getAmplitude is in the range 0..1, so a peak of 16384 gives about 0.5 and is
            // reported as about 5000.
            recordHandlerListener.onAmplitudeChanged((int) (getAmplitude() * 10000));
            // Whole elapsed seconds, e.g. 2350 ms gives 2; onTimeChanged fires only when this
            // value differs from the last one reported, so once per second.
            int timeDiff = (int) (System.currentTimeMillis() - startTime) / 1000;
            if (seconds != timeDiff) {
                seconds = timeDiff;
                recordHandlerListener.onTimeChanged(timeDiff);
            }
        }
    }

    /**
     * Overrides Timer.cancel: it ends the session and the current task, while the Timer itself
     * stays usable for the next recordStart.
     */
    @Override
    public void cancel() {
        if (recording && mediaRecorder != null) {
            recording = false;
            try {
                // stop() can throw, for example when no audio was captured yet; the exception is
                // caught so reset() still runs.
                mediaRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            if (recordHandlerListener != null) {
                recordHandlerListener.onCancel();
            }
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    public void recordFinish() {
        if (recording && mediaRecorder != null) {
            recording = false;
            try {
                mediaRecorder.stop();
                mediaRecorder.reset();
                if (recordHandlerListener != null) {
                    // Truncated seconds, e.g. 1999 ms gives 1 and is reported as too short, so at
                    // least 2000 ms is needed; the file stays on disk in both cases.
                    int second = (int) ((System.currentTimeMillis() - startTime) / 1000);
                    if (second <= 1) {
                        recordHandlerListener.onFailed(AbsApplication.getInstance().getString(R.string.record_time_too_short));
                    } else {
                        // getRecordFile returns null if the file does not exist.
                        recordHandlerListener.onRecordComplete(getRecordFile(), second);
                    }
                }
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
            } catch (Exception e) {
                // If stopping fails, the recorder is reset, ticking stops, and onCancel is
                // reported instead of completion.
                e.printStackTrace();
                mediaRecorder.reset();
                if (timerTask != null) {
                    timerTask.cancel();
                    timerTask = null;
                }
                if (recordHandlerListener != null) {
                    recordHandlerListener.onCancel();
                }
            }
        }
    }

    public float getAmplitude() {
        try {
            // getMaxAmplitude reports the peak since its previous call, so each 100 ms tick gets
            // that interval's peak, scaled by the largest 16-bit sample; any exception yields 0.
            return (float) mediaRecorder.getMaxAmplitude() / 32767f;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public File getRecordFile() {
        if (recordFile.exists()) {
            return recordFile;
        } else {
            return null;
        }
    }

    public String getRecordFilePath() {
        return recordFile.getPath();
    }

    private String getOutputPath() {
        return AbsApplication.getInstance().getCachePath() + "/record/temp_audio.amr";
    }
}
