package com.lorvalio.ysmplayer.player;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvalio.ysmplayer.FlyMediaStatusMessage;

/**
 * Each instance call passes receiverId to the native side, so calls only reach a player after
 * initReceiver has returned true. destroyReceiver resets the id to -1, so the object needs
 * initReceiver again before reuse.
 */
public class FlySoxReceiver implements IFlyMediaDataProvider {
    /**
     * Audio player Event ID
     */
    private static final int PLAYER_STOP = 0;
    private static final int PLAYER_START = 1;
    private static final int PLAYER_ERROR = 2;
    private static final int PLAYER_PAUSE = 3;
    private static final int PLAYER_RESUME = 4;

    /**
     * Output format used only by the writer variant in initReceiver. n_CreatePlayer takes no
     * format.
     */
    private static final int PLAYER_TARGET_SAMPLE_RATE = 44100;
    private static final int PLAYER_TARGET_NUM_CHANNELS = 2;


    /**
     * -1 means no native player. Any negative value from creation is treated as failure.
     */
    private int receiverId = -1;
    private Handler messageHandler = null;

    // 视频数据接收者
    private IFlyMediaDataReceiver videoDataHandler = null;

    // 第一帧音频是否已经被处理标记
    private boolean firstAudioPktProcessed = false;

    public FlySoxReceiver(Handler msgHandler, IFlyMediaDataReceiver vdh) {
        messageHandler = msgHandler;
        videoDataHandler = vdh;
    }

    /**
     * audio player event message callback
     * @param msg: message ID come from audio mixer
     * @param param: message param
     */
    protected void playerEventCallback(int msg, int param) {
        // Turns a player event into a status message for messageHandler. Unknown IDs are only
        // logged and never forwarded.
        Log.i("FlySoxReceiver Callback", "Got me: " + msg + " " + param);
        switch(msg)
        {
            case PLAYER_STOP:
                onStop();
                break;
            case PLAYER_ERROR:
                onError(param);
                break;
            case PLAYER_START:
                onStart();
                break;
            case PLAYER_PAUSE:
                onPause();
                break;
            case PLAYER_RESUME:
                onResume();
                break;
            default:
                Log.w("FlySoxReceiver Callback", "Unhandled player event: " + msg);
                break;
        }
    }

    /**
     * video frame callback, passes the Y, U and V planes to the video data receiver
     */
    protected void onReceiveVideoFrame(byte[] y_data,
                                       byte[] u_data,
                                       byte[] v_data,
                                       int width,
                                       int height) {
        // Calls the receiver given to the constructor directly, with no null check, so vdh must be
        // set before frames arrive.
        videoDataHandler.onRecvVideoData(y_data, u_data, v_data, width, height);
    }


    /**
     * create audio player
     */
    public boolean initReceiver(boolean needWrite) {
        if (needWrite)
        {
            receiverId = n_CreatePlayerWithWriter(PLAYER_TARGET_SAMPLE_RATE, PLAYER_TARGET_NUM_CHANNELS);
        }
        else
        {
            receiverId = n_CreatePlayer();
        }

        // A negative id means creation failed. The negative value stays stored, so initReceiver
        // can be retried.
        if (receiverId < 0)
        {
            Log.i(this.toString(), "n_CreatePlayer return: " + receiverId);
            return false;
        }
        return true;
    }

    /**
     * 设置输出视频帧的尺寸
     * @param width 视频帧宽
     * @param height 视频帧高
     */
    public void setOutputVideoSize(int width, int height) {
        n_SetOutputVideoSize(receiverId, width, height);
    }


    /**
     * set player volume
     * @param volume , The volume number for player to play
     */
    public void setPlayerVolume(int volume) {
        n_SetPlayerVolume(receiverId, volume);
    }

    /**
     * set player pitch level
     * @param pitchLevel: int value for change pitch
     */
    public void setPlayerPitchLevel(int pitchLevel) {
        n_SetPlayerPitchLevel(receiverId, pitchLevel);
    }

    /**
     * get player current video, audio info, like audio and video channel number
     */
    public int[] getAudioVideoInfo() {
        return n_GetAudioVideoInfo(receiverId);
    }

    /**
     * get current audio pts
     */
    public long getAudioPts() {
        return n_GetAudioPts(receiverId);
    }


    /**
     * get file duration of a song file
     * @param filePath: file path
     */
    public static long getFileDuration(String filePath) {
        // Static, so it needs no player and works before initReceiver.
        return n_GetFileDuration(filePath);
    }

    /**
     * get file duration of a playing song file
     */
    public long getPlayingFileDuration() {
        return n_GetPlayingFileDuration(receiverId);
    }


    /**
     * get total number of audio stream in file
     */
    public int getNumberOfAudioStreams() {
        return n_GetNumberOfAudioStreams(receiverId);
    }

    /**
     * get the index of current selected audio stream of file
     */

    public int getSelectedAudioStreamIndex() {
        return n_GetSelectedAudioStreamIndex(receiverId);
    }

    /**
     * select an audio stream for decoder
     * @param streamIdx: audio stream index to select
     */
    public void selectAudioStream(int streamIdx) {
        n_SelectedAudioStream(receiverId, streamIdx);
    }

    /**
     * start audio player with file path
     * @param filePath indicate the file path to play
     * @param seekStartTime: start time at which decoding begins
     */
    public boolean start(String filePath, int seekStartTime) {
        // Reset so the first-packet notice fires once per start, including a restart on the same
        // player.
        firstAudioPktProcessed = false;
        int ret = n_StartPlay(receiverId, filePath, seekStartTime);
        if (ret != 0) {
            Log.e(this.toString(), "start failed: " + ret);
            return false;
        } else {
            Log.d(this.toString(), "start play success.");
            return true;
        }
    }

    public boolean startWithOutput(String filePath, String outputFile, int seekStartTime) {
        firstAudioPktProcessed = false;
        int ret = n_StartPlayWithOutput(receiverId,filePath, outputFile, seekStartTime);
        if (ret != 0) {
            Log.e(this.toString(), "start failed: " + ret);
            return false;
        } else {
            Log.d(this.toString(), "start play success");
            return true;
        }
    }

    /**
     * stop audio player
     */
    public void stop() {
        n_StopPlay(receiverId);
    }

    /**
     * pause playing audio player
     */
    public void pause() {
        n_Pause(receiverId);
    }

    /**
     * resume playing audio player
     */
    public void resume() {
        n_Resume(receiverId);
    }

    /**
     * drag player to a time
     */
    public void seekTo(long seekPos) {
        n_SeekTo(receiverId, seekPos);
    }

    /**
     * destroy audio player
     */
    public boolean destroyReceiver() {
        n_DestroySoxPlayer(receiverId);
        receiverId = -1;
        return true;
    }

    private void notifyStatusChange(int msgType, int msgSubType) {
        // Without a handler, events are dropped. Only the status type is set on the outgoing
        // message.
        if (messageHandler != null) {
            FlyMediaStatusMessage msg = new FlyMediaStatusMessage(13);
            msg.setMessageType(msgType);

            Message m = messageHandler.obtainMessage();
            m.obj = msg;
            messageHandler.sendMessage(m);
        }
    }

    /**
     * on audio-mixer-event callback,
     * when event happens, notify the message handler
     */
    private void onStart() {
        Log.i(this.toString(), "Event: onStart");
        // Status types sent here: start 1, stop 2, error 3, pause 4, resume 5, first audio packet
        // 6.
        notifyStatusChange(1, 0);
    }

    private void onStop() {
        Log.i(this.toString(), "Event: onStop");
        notifyStatusChange(2, 0);
    }

    private void onError(int errCode) {
        Log.i(this.toString(), "Event: onError");
        notifyStatusChange(3, errCode);
    }
    private void onPause() {
        Log.i(this.toString(), "Event: onPause");
        notifyStatusChange(4, 0);
    }
    private void onResume() {
        Log.i(this.toString(), "Event: onResume");
        notifyStatusChange(5, 0);
    }
    private void onFirstAudioPktProcessed() {
        Log.i(this.toString(), "Event: onFirstAudioPktProcessed");
        notifyStatusChange(6, 0);
    }

    @Override
    public byte[] getAudioData(int dataSize) {
        // Called by the audio consumer for dataSize bytes. The array comes straight from native.
        byte[] audioData = n_GetAudioData(receiverId, dataSize);
        // 如果第一帧数据已经被处理，则发出消息通知
        if (!firstAudioPktProcessed && n_IsFirstAudioPktProcessed(receiverId))
        {
            // The flag stops further native checks and duplicate notices until the next start or
            // startWithOutput.
            firstAudioPktProcessed = true;
            onFirstAudioPktProcessed();
        }
        return audioData;
    }



    /**************** Native functions **************/
    private native int n_CreatePlayerWithWriter(int sample_rate, int num_channels);
    private native int n_CreatePlayer();
    private native void n_SetOutputVideoSize(int playerId, int width, int height);
    private native void n_SetPlayerVolume(int playerId, int volume);
    private native void n_SetPlayerPitchLevel(int playerId, int pitchLevel);
    private native int[] n_GetAudioVideoInfo(int playerId);
    private native int n_GetAudioPts(int playerId);
    private static native long n_GetFileDuration(String srcFilePath);
    private native long n_GetPlayingFileDuration(int playerId);

    private native int n_GetNumberOfAudioStreams(int playerId);
    private native int n_GetSelectedAudioStreamIndex(int playerId);
    private native int n_SelectedAudioStream(int playerId, int streamIdx);

    private native int n_StartPlay(int playerId, String filePath, int seekStartTime);
    private native int n_StartPlayWithOutput(int playerId, String filePath, String ouputFile, int seekStartTime);

    private native int n_StopPlay(int playerId);
    private native int n_Pause(int playerId);
    private native int n_Resume(int playerId);


    private native byte[] n_GetAudioData(int playerId, int dataSize);
    private native boolean n_IsFirstAudioPktProcessed(int playerId);

    private native void n_SeekTo(int playerId, long seekPos);
    private native void n_DestroySoxPlayer(int playerId);

    static {
        try {
            // Loads the native library once, when the class is first used. Every n_ method depends
            // on it.
            System.loadLibrary("audiomixer");
        } catch (Exception e) {
            Log.i("FlySoxReceiver", "loadLibrary failed: " + e.getMessage());
        }
    }
}
