/*
 * Records camera video to an MP4 through MediaRecorder and stores each take as a VideoCopysModel
 * row with a PNG cover. startRecord prepares the recorder and starts it; preparation unlocks the
 * preview's camera, sets orientation and encoding, picks output paths and builds a new model.
 * stopRecord stops the recorder and hands off to saveRecord, whose background thread reads a
 * frame, writes the cover, fills in size and duration and saves the row. dropRecord runs on its
 * own thread, waits for that save through a shared latch, then deletes the files and the row. A
 * persisted flag, set when a start fails, switches later preparations to a plain 480P profile.
 */
package com.calsavex.funmily.util;

import android.graphics.Bitmap;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.utils.ScreenOrientation;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.obtazo.library.abs.AbsDbHelper;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class RecordUtil implements RecordInterface {

    public static final String TAG = RecordUtil.class.getSimpleName();
    public static String PREF_SPECIAL = "pref_record_util_special_device";
    /**
     * Names output files by local time to the second, so two takes started within the same second
     * get the same path.
     */
    public DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private MediaRecorder mMediaRecorder;
    private CameraPreviewInterface mPreview;
    private String mSavePath = null;
    private boolean isStarted = false;
    /**
     * Read from preferences at construction and set by a failed start; when true,
     * prepareVideoRecorder uses setProfile instead of setting each encoder value itself.
     */
    private boolean mSpaceDevice = false;

    private String mImagePath = null;

    /**
     * Replaced by every saveRecord call and counted down only after that save's database write;
     * dropRecord waits on it.
     */
    private CountDownLatch mCountDownLatch;

    private VideoCopysModel videoCopysModel;
    
    /**
     * The view must implement CameraPreviewInterface, otherwise the cast throws
     * ClassCastException; the preview supplies the camera, its id, orientation and record size.
     */
    public RecordUtil(View preview) {
        mPreview = (CameraPreviewInterface) preview;
        mMediaRecorder = new MediaRecorder();
        mSpaceDevice = PreferencesUtil.readBoolean(PREF_SPECIAL, false);
    }

    public int getSourceType() {
        return 2;
    }

    /**
     * Empty hook, called after the new model is filled and before the output file is set, so a
     * subclass can adjust the model before it is saved.
     */
    public void setUpVideoCopyModel(VideoCopysModel model) {
    	
    }
    
    /**
     * Returns true only when the recorder is prepared; on IllegalStateException or IOException it
     * calls release, which nulls mMediaRecorder, and startRecord then builds a new one.
     */
    private boolean prepareVideoRecorder() {

        // Step 1: Check free space, then unlock the camera for MediaRecorder
        try {
            // Too little storage aborts before the camera is touched; exceptions from unlock are
            // ignored, so setCamera below is still attempted.
            if (!MApplication.getInstance().isSdcardEnough()) {
                return false;
            }
            mPreview.getCamera().unlock();
        } catch (Exception e) {
        }
        try {
            mMediaRecorder.setCamera(mPreview.getCamera());
            int angle = 90;
            
            // Camera id 0 gets 0 degrees for left and 90 for top; any other id gets 0 for left and
            // 270 for top. Other orientations set no hint, so the initial 90 in angle is not
            // applied.
            if(mPreview.getCameraId() == 0){
            	if(mPreview.getScreenOrientation() == ScreenOrientation.left){
            		angle = 0;
            		mMediaRecorder.setOrientationHint(angle);
            		Log.e(TAG, "prepareVideoRecorder: ----------->>> left ");
            	}else if(mPreview.getScreenOrientation() == ScreenOrientation.top){
            		Log.e(TAG, "prepareVideoRecorder: ----------->>> top");
            		angle = 90;
            		mMediaRecorder.setOrientationHint(angle);
            	}
            }else{
            	if(mPreview.getScreenOrientation() == ScreenOrientation.left){
            		angle = 0;
            		mMediaRecorder.setOrientationHint(angle);
            	}else if(mPreview.getScreenOrientation() == ScreenOrientation.top){
            		angle = 270;
            		mMediaRecorder.setOrientationHint(angle);
            	}
            }
            
            // Step 2: Set sources (audio from the camcorder microphone)
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            // Sources must be set before the output format or profile, as MediaRecorder requires;
            // a wrong order throws IllegalStateException, which is caught below.
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            

            // Step 3: Set a CamcorderProfile
            if (mSpaceDevice) {//特别的设备
                Log.e(TAG, "prepareVideoRecorder: special device");
                // setProfile applies the profile's format, frame rate, size, bit rates and
                // encoders in one call, so the preview's record size is not used on this path.
                CamcorderProfile profile = CamcorderProfile.get(mPreview.getCameraId(), CamcorderProfile.QUALITY_480P);

                mMediaRecorder.setProfile(profile);
            } else {
                CamcorderProfile profile = CamcorderProfile.get(mPreview.getCameraId(), CamcorderProfile.QUALITY_480P);
                Log.e(TAG, "prepareVideoRecorder: --> "+mPreview.getRecordSize().width +"   "+ mPreview.getRecordSize().height);
                // Step 4: Set output format and encoding manually, using the preview's record size
                mMediaRecorder.setOutputFormat(profile.fileFormat);
                mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
                // Width and height come from the preview rather than the profile; all other values
                // follow the 480P profile.
                mMediaRecorder.setVideoSize(mPreview.getRecordSize().width, mPreview.getRecordSize().height);
                mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
                mMediaRecorder.setVideoEncoder(profile.videoCodec);
                // time lapse profiles carry no audio
                if (!(profile.quality >= CamcorderProfile.QUALITY_TIME_LAPSE_LOW && profile.quality <= CamcorderProfile.QUALITY_TIME_LAPSE_QVGA)) {
                    mMediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
                    mMediaRecorder.setAudioChannels(profile.audioChannels);
                    mMediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
                    mMediaRecorder.setAudioEncoder(profile.audioCodec);
                }
            }
            // Step 5: Set the output file
            mSavePath = getVideoOutputPath();
            // Must follow the line above, because the cover reuses the video's base name up to its
            // first dot: X.mp4 yields X.png in the cover directory.
            mImagePath = getCoverPath();

            videoCopysModel = new VideoCopysModel();
            videoCopysModel.setUid(UUID.randomUUID().toString());
            videoCopysModel.setSourceType(getSourceType());
            videoCopysModel.setNickName(Constants.getUser().nickName);
            videoCopysModel.setVideoPath(mSavePath);
            videoCopysModel.setLastModify(System.currentTimeMillis());
            videoCopysModel.setSongName(FileUtil.getFilename(mSavePath).split("[.]")[0]);

            setUpVideoCopyModel(videoCopysModel);

            // The output file is set after the format and encoders, and prepare comes last, the
            // order MediaRecorder expects.
            mMediaRecorder.setOutputFile(mSavePath);
            mMediaRecorder.prepare();
            return true;
        } catch (IllegalStateException e) {
            // This is thrown if the previous calls are not called with the
            // proper order
            release();
        } catch (IOException e) {
            // Prepare configured unsuccessfully
            release();
        }
        return false;
    }

    public String getVideoOutputPath() {
        return new File(MApplication.getInstance().getSIGHT().getPath(), dateFormat.format(new Date(System.currentTimeMillis())) + ".mp4")
                .getPath();
    }

    public String getCoverPath() {
        return new File(MApplication.getInstance().getSIGHT_COVER(), FileUtil.getFilename(mSavePath).split("[.]")[0] + ".png")
                .getAbsolutePath();
    }

    @Override
    public boolean startRecord() {
        // Returns false without doing anything while already recording, or after release has
        // nulled the recorder.
        if (mMediaRecorder != null && !isStarted) {
            Log.e(TAG, "startRecord: ");
            // Set before preparing so that release, if preparation fails, attempts a stop; every
            // failure path clears it again.
            isStarted = true;
            if (!prepareVideoRecorder()) {
                if (mMediaRecorder == null) {
                    mMediaRecorder = new MediaRecorder();
                } else {
                    mMediaRecorder.reset();
                }
                isStarted = false;
                return false;
            }
            try {
                mMediaRecorder.start();
                
                return true;
            } catch (Exception e) {
                // A failed start persists the flag and sets mSpaceDevice, so this instance and
                // later ones prepare with setProfile on the next attempt; reset returns the
                // recorder to its initial state.
                if (mMediaRecorder != null) {
                    mMediaRecorder.reset();
                }
                PreferencesUtil.writeBoolean(PREF_SPECIAL, true);
                isStarted = false;

				mSpaceDevice = true;
				return false;
            }
        }
        return false;
    }

    @Override
    public void stopRecord() {
        if (mMediaRecorder != null && isStarted) {
            // Cleared before stop, so isRecording reports false even when stop throws.
            isStarted = false;
            
            Log.e(TAG, "stopRecord: ");
            try {
                // stop recording and release camera
                Log.e(TAG, "stopRecord: before mMediaRecorder.stop();");
                // stop throws a RuntimeException when no valid data was recorded, as when it is
                // called right after starting; the file is then deleted and saveRecord is skipped.
                mMediaRecorder.stop(); // stop the recording
                
                saveRecord();
                Log.e(TAG, "stopRecord: after mMediaRecorder.stop();");
            } catch (RuntimeException e) {
                Log.e(TAG, "stopRecord: " + e.toString());
                FileUtil.deleteFile(new File(mSavePath));
            } finally {
                Log.e(TAG, "stopRecord: mMediaRecorder.reset()");
                if (mMediaRecorder != null) {
                    // Resetting in every case returns the recorder to its idle state, so
                    // startRecord can prepare it again.
                    mMediaRecorder.reset();
                }
            }
        }
    }

    @Override
    public void saveRecord() {
        Log.e(TAG, "saveRecord: ");
        // A fresh latch for each save; dropRecord captures whichever latch is current when it is
        // called.
        mCountDownLatch = new CountDownLatch(1);
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The thread reads videoCopysModel, mSavePath and mImagePath when it runs, not
                // when saveRecord was called.
                if (videoCopysModel == null) {
                    return;
                }
                int width = 0;
                int height = 0;
                MediaMetadataRetriever media = new MediaMetadataRetriever();

                File videoFile = null;
                File coverFile = null;
                FileOutputStream out = null;
                try {
                    media.setDataSource(mSavePath);
                    videoFile = new File(mSavePath);

                    Bitmap bitmap = media.getFrameAtTime();
                    if (bitmap == null) {
                        // This return, like the two below, exits without counting down the latch,
                        // so a waiting dropRecord continues only after its ten-second timeout.
                        return;
                    }
                    width = bitmap.getWidth();
                    height = bitmap.getHeight();

                    videoCopysModel.setVideoWidth(width);
                    videoCopysModel.setVideoHeight(height);

                    coverFile = new File(mImagePath);
                    out = new FileOutputStream(coverFile);
                    // Scales to 480 pixels wide while keeping the aspect ratio: a 720 by 1280
                    // frame becomes 480 by 853, since 480 times 1.777 is truncated.
                    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(bitmap,
                            480, (int) (480f * (height / (width * 1f))), false);
                    createScaledBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try { media.release(); } catch (IOException e) { e.printStackTrace(); }
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                // An exception thrown after coverFile was assigned still reaches the save below,
                // with the dimensions already set.
                if (videoFile == null || coverFile == null) {
                    return;
                }

                videoCopysModel.setVideoTime(FileUtil.getMediaDuration(videoFile));
                videoCopysModel.setVideoSize(videoFile.length());
                videoCopysModel.setCover(coverFile.getAbsolutePath());
                AbsDbHelper.saveOrUpdateDBModel(videoCopysModel, false);

                mCountDownLatch.countDown();

                Log.e(TAG, "run: save record success");
            }
        }).start();
    }

    @Override
    public void dropRecord() {
        // delete the recording files and its database entry
        Log.e(TAG, "dropRecord: ");
        if (videoCopysModel == null) {
            return;
        }
        // Copies the fields into locals so that a later take replacing them does not change what
        // this thread deletes.
        final VideoCopysModel model = videoCopysModel;
        final CountDownLatch latch = mCountDownLatch;

        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "--------------   run: drop record   -------------");
                if (latch != null) {
                    try {
                        // Waits up to ten seconds for the save so that the row is not written
                        // after its deletion; the result of await is ignored, so the thread goes
                        // on after a timeout.
                        latch.await(10000, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (model != null) {
                    if (model != null && !TextUtils.isEmpty(model.getVideoPath())) {
                        File file = new File(model.getVideoPath());
                        if (file.exists()) {
                            FileUtil.deleteFile(file);
                        }
                    }
                    // The cover path is set only by a completed save; without one, the cover file
                    // is left in place.
                    if (model != null && !TextUtils.isEmpty(model.getCover())) {
                        File file = new File(model.getCover());
                        if (file.exists()) {
                            FileUtil.deleteFile(file);
                        }
                    }
                }

                if (model != null) {
                    boolean delete = AbsDbHelper.deleteDBModel(model);
                    if (delete) {
                        Log.e(TAG, "run: del success");
                    } else {
                        Log.e(TAG, "run: del fail");
                    }
                }
                // Resets the state only if no newer take has replaced the model in the meantime.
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
    public boolean isCamAvailable() {
        return true;
    }

    @Override
    public boolean isRecording() {
        return isStarted;
    }

    @Override
    public void release() {
        // Once the recorder is nulled here, startRecord and stopRecord do nothing, since both
        // require it.
        if (mMediaRecorder != null) {
            if (isStarted) {
                isStarted = false;
                try {
                    // Stop failures are ignored, because the recorder is reset and released next
                    // in any case.
                    mMediaRecorder.stop();
                } catch (Throwable t) {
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
}
