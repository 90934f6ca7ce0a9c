/*
 * Captures mono 16-bit PCM from the microphone at 44100 Hz and plays each captured block straight
 * back through an AudioTrack on a background thread. start() builds the recorder, then the player,
 * and only if both succeed sets recorderRunning and runs run() on a new thread. run() loops
 * read-then-write until stop() clears recorderRunning, then stops and releases both audio objects
 * itself. isRunning() reports either flag, so a new start() is refused until the previous thread
 * has finished its teardown.
 */
package com.lorvalio.ysmplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;

// Routes microphone input straight to audio output
public class FlyAudioRouter implements Runnable{
    /**
     * Set by start() and cleared by stop(). The loop in run() checks it once per block, so
     * stopping takes effect only after the current read and write return.
     */
    private boolean recorderRunning = false;
    /**
     * True from the top of run() until both audio objects are released, which keeps isRunning()
     * true during teardown.
     */
    private boolean threadRunning = false;
    private AudioRecord audioRecorder = null;
    private AudioTrack audioTrack = null;
    private int sampleRate = 44100;
    /**
     * Bytes per read and write: 512 bytes is 256 mono 16-bit samples, about 5.8 ms at 44100 Hz. It
     * is also the lower limit for both internal buffer sizes.
     */
    private final static int AUDIO_BUFFER_SIZE = 512;

    private static final String TAG = "FlyAudioRouter";

    public FlyAudioRouter(){
    }

    public boolean isRunning(){
        return recorderRunning || threadRunning;
    }

    public void start(){
        if(isRunning()) return;
        if(!initRecorder()) return;
        if(!initPlayer()) return;

        recorderRunning = true;
        Thread task = new Thread(this);
        task.start();
    }

    public void stop(){
        if(!recorderRunning) return;

        recorderRunning = false;
    }

    private boolean initRecorder(){
        try{
            // Math.max keeps the buffer at 512 bytes or more, including when getMinBufferSize
            // returns a negative error code such as ERROR_BAD_VALUE.
            int minBufSize = Math.max(AUDIO_BUFFER_SIZE,
                    AudioRecord.getMinBufferSize(sampleRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT));

            audioRecorder = new AudioRecord
                    (MediaRecorder.AudioSource.MIC,
                            sampleRate,
                            AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT,
                            minBufSize);
            // The constructor can hand back an object that failed to initialize instead of
            // throwing, so the state is checked and the object released here.
            if(audioRecorder.getState() != AudioTrack.STATE_INITIALIZED){
                Log.e(TAG, "create AudioRecord failed: " + audioRecorder.getState());
                audioRecorder.release();
                audioRecorder = null;
                return false;
            }

            Log.i(TAG, "initRecorder: " +
                            String.format("minSize=%d", minBufSize));
            return true;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initRecorder failed: " + e.getMessage());
        }
        return false;
    }

    private boolean initPlayer(){
        try{
            int minBufSize = Math.max(AUDIO_BUFFER_SIZE,
                    AudioTrack.getMinBufferSize(sampleRate,
                            AudioFormat.CHANNEL_OUT_MONO,
                            AudioFormat.ENCODING_PCM_16BIT));

            // With a Bluetooth connection the output goes to the voice call stream, otherwise to
            // the music stream. Format and buffer size are the same either way.
            if(FlyMediaUtils.isBluetoothConnected()){
                audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL,
                        sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                        AudioTrack.MODE_STREAM);
            }else {
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, minBufSize,
                        AudioTrack.MODE_STREAM);
            }
            Log.i(TAG, "initPlayer: " +
                    String.format("minSize=%d", minBufSize));
            return true;

        } catch (IllegalArgumentException e) {
            Log.e(TAG, "initPlayer failed: " + e.getMessage());
        }
        return false;
    }

    @Override
    public void run() {
        byte[] audioData = new byte[AUDIO_BUFFER_SIZE];

        threadRunning = true;
        try {
            audioRecorder.startRecording();
            audioTrack.play();
        }
        catch (IllegalStateException e){
            Log.e(TAG, "start exception: " + e.getMessage());
        }
        while(recorderRunning){
            int readBytes = audioRecorder.read(audioData, 0, AUDIO_BUFFER_SIZE);
            // After a read error the block is skipped after a 100 ms pause. The continue keeps a
            // negative count from reaching write.
            if(readBytes == AudioRecord.ERROR_INVALID_OPERATION
                    || readBytes == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(TAG, "Audio recorder read error: " + readBytes);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                continue;
            }

            int writeBytes = audioTrack.write(audioData, 0, readBytes);
            if(writeBytes == AudioRecord.ERROR_INVALID_OPERATION
                    || writeBytes == AudioRecord.ERROR_BAD_VALUE) {
                Log.e(TAG, "write data failed: " + writeBytes);
            }
        }

        try {
            audioRecorder.stop();
            audioTrack.stop();
        }
        catch (IllegalStateException e){
            Log.e(TAG, "stop exception: " + e.getMessage());
        }
        // Release runs outside the try, so both objects are freed even when stop() throws.
        // threadRunning is cleared only after that.
        audioRecorder.release();
        audioRecorder = null;
        audioTrack.release();
        audioTrack = null;
        threadRunning = false;
        Log.i(TAG, "thread exit.");
    }
}
