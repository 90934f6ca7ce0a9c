// Stand-in (Robolectric shadow) for the native methods of com.lorvalio.ysmplayer.player.FlyRtmpReceiver, the RTMP
// player of the native library "audiomixer" (no registry serves it). There is no RTMP client here: "play" is a plain
// TCP connect to the stream's host and port; when it is reached the player starts and hands out silence (44100 Hz
// stereo, no video) until stopped, otherwise the start fails with a network error as on a device.
package com.lorvalio.ysmplayer.shadows;

import com.lorvalio.ysmplayer.player.FlyRtmpReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.net.URI;

@Implements(FlyRtmpReceiver.class)
public class ShadowFlyRtmpReceiver {
    private static final int PLAYER_STOP = 0;
    private static final int PLAYER_START = 1;

    @RealObject
    private FlyRtmpReceiver realReceiver;

    private boolean playing = false;
    private float volume = 1f;

    @Implementation
    protected int n_CreatePlayer() {
        return NativeStandIn.newId();
    }

    @Implementation
    protected void n_DestroyPlayer(int id) {
        playing = false;
    }

    @Implementation
    protected void n_SetHwAudioPlayerBufferSize(int id, int size) {
    }

    @Implementation
    protected void n_SetOutputVideoSize(int id, int width, int height) {
    }

    @Implementation
    protected void n_SetPlayerBufferTimes(int id, int minBufferTime, int maxBufferTime, int thresholdBufferTime,
            int thresholdToleranceTime) {
    }

    @Implementation
    protected int n_StartPlay(int id, String url) {
        String host;
        int port;
        try {
            URI uri = new URI(url);
            host = uri.getHost();
            port = uri.getPort() > 0 ? uri.getPort() : 1935;
        } catch (Exception e) {
            return -1;
        }
        if (host == null || !NativeStandIn.reachable(host, port)) {
            return -2;
        }
        playing = true;
        NativeStandIn.callback(realReceiver, "playerEventCallback", PLAYER_START, 0);
        return 0;
    }

    @Implementation
    protected int n_StopPlay(int id) {
        if (playing) {
            playing = false;
            NativeStandIn.callback(realReceiver, "playerEventCallback", PLAYER_STOP, 0);
        }
        return 0;
    }

    @Implementation
    protected void n_SetVolume(int id, float leftVolume) {
        volume = leftVolume;
    }

    // {sample rate, channels, video width, video height}
    @Implementation
    protected int[] n_GetAudioVideoInfo(int id) {
        return playing ? new int[]{44100, 2, 0, 0} : null;
    }

    @Implementation
    protected byte[] n_GetAudioData(int id, int size) {
        return playing ? new byte[size] : null;
    }
}
