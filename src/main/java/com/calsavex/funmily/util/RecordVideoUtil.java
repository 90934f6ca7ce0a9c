/*
 * Records camera video with an Android MediaRecorder into a timestamped MP4 and keeps a
 * VideoCopysModel describing the latest clip. startRecord configures the recorder through
 * prepareVideoRecorder, using the preview's camera, camera id and screen orientation, and then
 * starts it. stopRecord stops it, calls saveRecord and resets the recorder for reuse, while
 * release frees it for good. If start fails, a saved preference switches later attempts to the
 * plain 720p CamcorderProfile path. dropRecord deletes the last clip's files on a background
 * thread, first waiting up to ten seconds on the latch that saveRecord creates.
 */
package com.calsavex.funmily.util;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.children.utils.ScreenOrientation;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.PreferencesUtil;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecordVideoUtil implements RecordInterface {
    /**
     * Formats the time to the second, so two recordings prepared within the same second share one
     * output path.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private String mSavePath = null;
    private MediaRecorder mMediaRecorder;
    private CameraPreviewInterface mPreview;
    private VideoCopysModel videoCopysModel;
    /**
     * Set before preparing so a repeated startRecord returns false. It is cleared on any start
     * failure, in stopRecord and release, and by dropRecord when the dropped model is still
     * current.
     */
    private boolean isStarted = false;

    public static final String TAG = RecordVideoUtil.class.getSimpleName();

    public static String PREF_SPECIAL = "pref_record_util_special_device";
    /**
     * When true, prepareVideoRecorder applies the whole 720p CamcorderProfile instead of hand-set
     * encoder values. It is loaded from preferences at construction and set once a start fails.
     */
    private boolean mSpaceDevice = false;

    /**
     * Created by saveRecord and counted down on its worker thread; dropRecord waits on it before
     * deleting files.
     */
    private CountDownLatch mCountDownLatch;


    /**
     * The view must implement CameraPreviewInterface, or the cast throws ClassCastException. One
     * MediaRecorder is created here and reused across recordings until release.
     */
    public RecordVideoUtil(View preview) {
        mPreview = (CameraPreviewInterface) preview;
        mMediaRecorder = new MediaRecorder();
        mSpaceDevice = PreferencesUtil.readBoolean(PREF_SPECIAL, false);
    }

    /**
     * Returns false when storage is short, and also after a reset on IllegalStateException or
     * IOException. On true, mSavePath and videoCopysModel describe the new file. The setters
     * follow MediaRecorder's required order: camera and sources, then format or profile, then
     * encoders, output file and prepare.
     */
    private boolean prepareVideoRecorder() {
        try {
            if (!MApplication.getInstance().isSdcardEnough()) {
                return false;
            }
            // The camera must be unlocked before setCamera can use it; any exception here is
            // swallowed so setup continues.
            mPreview.getCamera().unlock();
        } catch (Exception e) {
            // camera may already be unlocked; continue with setup
        }

        try {
            mMediaRecorder.setCamera(mPreview.getCamera());
            // camera id 0 is the back camera
            if (mPreview.getCameraId() == 0) {
                // Only the left and top orientations set a hint. Top gives 90 degrees on the back
                // camera and 270 on the others.
                if (mPreview.getScreenOrientation() == ScreenOrientation.left) {
                    mMediaRecorder.setOrientationHint(0);
                    Log.e(TAG, "prepareVideoRecorder: ----------->>> left ");
                } else if (mPreview.getScreenOrientation() == ScreenOrientation.top) {
                    Log.e(TAG, "prepareVideoRecorder: ----------->>> top");
                    mMediaRecorder.setOrientationHint(90);
                }
            } else {
                if (mPreview.getScreenOrientation() == ScreenOrientation.left) {
                    mMediaRecorder.setOrientationHint(0);
                } else if (mPreview.getScreenOrientation() == ScreenOrientation.top) {
                    mMediaRecorder.setOrientationHint(270);
                }
            }

            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            if (mSpaceDevice) {
                Log.e(TAG, "prepareVideoRecorder: special device");
                // setProfile supplies the output format, frame rate, size, bit rates and audio and
                // video codecs from the camera's 720p profile in one call.
                CamcorderProfile profile = CamcorderProfile.get(mPreview.getCameraId(),
                        CamcorderProfile.QUALITY_720P);

                mMediaRecorder.setProfile(profile);

            } else {
                // Here the profile supplies only audio settings; video is H.264 in MP4 at the
                // preview's record size, 24 fps and 2,000,000 bit/s.
                CamcorderProfile profile = CamcorderProfile.get(mPreview.getCameraId(),
                        CamcorderProfile.QUALITY_720P);
                Log.e(TAG, "prepareVideoRecorder: --> " + mPreview.getRecordSize().width + "   " + mPreview
                        .getRecordSize().height);
                mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                mMediaRecorder.setVideoFrameRate(24);
                mMediaRecorder.setVideoSize(mPreview.getRecordSize().width, mPreview.getRecordSize().height);
                mMediaRecorder.setVideoEncodingBitRate(2000000);

                mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                // Audio fields are copied only for qualities outside the time-lapse range; a
                // profile fetched as QUALITY_720P falls outside it.
                if (!(profile.quality >= CamcorderProfile.QUALITY_TIME_LAPSE_LOW && profile.quality <= CamcorderProfile
                        .QUALITY_TIME_LAPSE_QVGA)) {
                    mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                    mMediaRecorder.setAudioChannels(profile.audioChannels);
                    mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
                    mMediaRecorder.setAudioEncoder(profile.audioCodec);
                } else {
                    LogUtil.e(TAG, "in this");
                }

            }
            // The file name comes from the current second; a recording prepared at 10:15:30 ends
            // in "101530.mp4".
            mSavePath = getVideoOutputPath();


            videoCopysModel = new VideoCopysModel();
            videoCopysModel.setUid(UUID.randomUUID().toString());
            videoCopysModel.setSourceType(getSourceType());
            videoCopysModel.setNickName(Constants.getUser().nickName);
            videoCopysModel.setVideoPath(mSavePath);
            videoCopysModel.setLastModify(System.currentTimeMillis());
            // The song name is the file name cut at its first dot, so "x.y.mp4" yields "x".
            videoCopysModel.setSongName(FileUtil.getFilename(mSavePath).split("[.]")[0]);

            mMediaRecorder.setOutputFile(mSavePath);
            mMediaRecorder.prepare();

        } catch (IllegalStateException e) {

            mMediaRecorder.reset();
            return false;
        } catch (IOException e) {

            mMediaRecorder.reset();
            return false;
        }
        return true;
    }

    /**
     * Each call reads the clock again, so a later call can differ from mSavePath.
     */
    public String getVideoOutputPath() {
        return new File(MApplication.getInstance().getSIGHT().getPath(), dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4")
                .getPath();
    }

    /**
     * Same base name as mSavePath with a .png extension, in the SIGHT_COVER directory; meaningful
     * only after prepareVideoRecorder has set mSavePath.
     */
    public String getCoverPath() {
        return new File(MApplication.getInstance().getSIGHT_COVER(), FileUtil.getFilename(mSavePath).split("[.]")[0] + ".png")
                .getAbsolutePath();
    }

    @Override
    public boolean startRecord() {
        // Returns false after release, when the recorder is null, or while a recording is already
        // running.
        if (mMediaRecorder == null || isStarted) {
            return false;
        }

        Log.e(TAG, "startRecord: ");
        isStarted = true;

        if (!prepareVideoRecorder()) {
            isStarted = false;
            return false;
        }
        try {
            // A failed start marks the device as special in both preferences and mSpaceDevice, so
            // the next attempt, even after a restart, uses the profile path.
            mMediaRecorder.start();
        } catch (Exception e) {
            if (mMediaRecorder != null) {
                mMediaRecorder.reset();
            }
            PreferencesUtil.writeBoolean(PREF_SPECIAL, true);
            isStarted = false;
            mSpaceDevice = true;
            return false;
        }

        return true;
    }

    @Override
    public boolean isCamAvailable() {
        return true;
    }

    @Override
    public void stopRecord() {
        // Does nothing unless a recording is in progress.
        if (mMediaRecorder == null || !isStarted) {
            return;
        }

        isStarted = false;
        Log.e(TAG, "stopRecord: ");
        try {
            Log.e(TAG, "stopRecord: before mMediaRecorder.stop();");
            // stop throws RuntimeException when no valid data was recorded; the partial file is
            // then deleted and saveRecord is skipped.
            mMediaRecorder.stop();
            saveRecord();
            Log.e(TAG, "stopRecord: after mMediaRecorder.stop();");
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecord: " + e.toString());
            FileUtil.deleteFile(new File(mSavePath));
        } finally {
            Log.e(TAG, "stopRecord: mMediaRecorder.reset()");
            // Reset returns the recorder to its initial state so prepareVideoRecorder can
            // configure it again.
            if (mMediaRecorder != null)
                mMediaRecorder.reset();
        }
    }

    @Override
    public void saveRecord() {
        Log.e(TAG, "saveRecord: ");

        // A new latch for each saved recording; the worker releases it at once, so a later
        // dropRecord waits only about as long as the thread takes to run.
        mCountDownLatch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCountDownLatch.countDown();
                Log.e(TAG, "run: save record success");
            }
        }).start();
    }

    @Override
    public void dropRecord() {
        Log.e(TAG, "dropRecord: ");
        if (videoCopysModel == null) {
            return;
        }
        // The model and latch are copied into locals so that a recording started meanwhile does
        // not change what this thread deletes.
        final VideoCopysModel model = videoCopysModel;
        final CountDownLatch latch = mCountDownLatch;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "--------------   run: drop record   -------------");
                if (latch != null) {
                    try {
                        // Waits up to 10 s; on timeout or interrupt, deletion goes ahead anyway.
                        latch.await(10000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (model != null) {
                    if (model != null && !TextUtils.isEmpty(model.getVideoPath())) {
                        File video = new File(model.getVideoPath());
                        if (video.exists()) {
                            FileUtil.deleteFile(video);
                        }
                    }
                    if (model != null && !TextUtils.isEmpty(model.getCover())) {
                        File cover = new File(model.getCover());
                        if (cover.exists()) {
                            FileUtil.deleteFile(cover);
                        }
                    }
                }
                Log.e(TAG, "run: del fail");
                // Clears state only if no newer recording has replaced the model during the
                // deletion.
                if (videoCopysModel == model) {
                    isStarted = false;
                    videoCopysModel = null;
                }
            }
        }).start();
    }

    public String getSavePath() {
        return mSavePath;
    }

    @Override
    public boolean isRecording() {
        return isStarted;
    }

    @Override
    public void release() {
        // A running recording is stopped with any error ignored, then the recorder is reset and
        // released; afterwards startRecord returns false.
        if (mMediaRecorder != null) {
            if (isStarted) {
                isStarted = false;
                try {
                    mMediaRecorder.stop();
                } catch (Throwable e) {
                }
            }

            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    public VideoCopysModel getVideoCopysModel() {
        return videoCopysModel;
    }

    public int getSourceType() {
        return 2;
    }
}
