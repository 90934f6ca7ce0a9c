// Stand-in (Robolectric shadow) for the native methods of com.lorvalio.ysmplayer.player.FlySoxReceiver, the sox file
// player of the native library "audiomixer" (no registry serves it). Plain local work: it plays 16-bit PCM WAV files
// (the only format it decodes), hands the PCM out through getAudioData at the playing rate (like a device's audio
// sink, which takes data no faster than it plays) with the player volume applied, writes what it
// hands out to the output file when started "with output", and raises the player events (start, stop at the end,
// pause, resume) on the Java callback as the native player does. Pitch shifting is recorded, not applied.
package com.lorvalio.ysmplayer.shadows;

import com.lorvalio.ysmplayer.player.FlySoxReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

@Implements(FlySoxReceiver.class)
public class ShadowFlySoxReceiver {
    private static final int PLAYER_STOP = 0;
    private static final int PLAYER_START = 1;
    private static final int PLAYER_PAUSE = 3;
    private static final int PLAYER_RESUME = 4;

    @RealObject
    private FlySoxReceiver realReceiver;

    private NativeStandIn.WavReader reader;
    private NativeStandIn.WavWriter output;
    private int volume = 100;
    private int pitchLevel = 0;
    private boolean firstPacketOut = false;
    private boolean stopped = true;
    private long playStart = 0;
    private long playStartPts = 0;

    @Implementation
    protected int n_CreatePlayerWithWriter(int sampleRate, int numChannels) {
        return NativeStandIn.newId();
    }

    @Implementation
    protected int n_CreatePlayer() {
        return NativeStandIn.newId();
    }

    @Implementation
    protected void n_SetOutputVideoSize(int playerId, int width, int height) {
    }

    @Implementation
    protected void n_SetPlayerVolume(int playerId, int volume) {
        this.volume = volume;
    }

    @Implementation
    protected void n_SetPlayerPitchLevel(int playerId, int pitchLevel) {
        this.pitchLevel = pitchLevel;
    }

    // {sample rate, channels, video width, video height}
    @Implementation
    protected int[] n_GetAudioVideoInfo(int playerId) {
        return reader == null ? null : new int[]{reader.sampleRate, reader.channels, 0, 0};
    }

    @Implementation
    protected int n_GetAudioPts(int playerId) {
        return reader == null ? 0 : (int) reader.getPositionMs();
    }

    @Implementation
    protected static long n_GetFileDuration(String srcFilePath) {
        try {
            NativeStandIn.WavReader wav = new NativeStandIn.WavReader(srcFilePath);
            long duration = wav.getDurationMs();
            wav.close();
            return duration;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected long n_GetPlayingFileDuration(int playerId) {
        return reader == null ? -1 : reader.getDurationMs();
    }

    @Implementation
    protected int n_GetNumberOfAudioStreams(int playerId) {
        return reader == null ? 0 : 1;
    }

    @Implementation
    protected int n_GetSelectedAudioStreamIndex(int playerId) {
        return 0;
    }

    @Implementation
    protected int n_SelectedAudioStream(int playerId, int streamIdx) {
        return streamIdx == 0 ? 0 : -1;
    }

    @Implementation
    protected int n_StartPlay(int playerId, String filePath, int seekStartTime) {
        return startPlay(filePath, null, seekStartTime);
    }

    @Implementation
    protected int n_StartPlayWithOutput(int playerId, String filePath, String outputFile, int seekStartTime) {
        return startPlay(filePath, outputFile, seekStartTime);
    }

    private int startPlay(String filePath, String outputFile, int seekStartTime) {
        closeFiles();
        try {
            reader = new NativeStandIn.WavReader(filePath);
            reader.seekMs(seekStartTime);
            if (outputFile != null) {
                output = new NativeStandIn.WavWriter(outputFile, reader.sampleRate, reader.channels);
            }
        } catch (IOException e) {
            closeFiles();
            return -1;
        }
        firstPacketOut = false;
        stopped = false;
        NativeStandIn.callback(realReceiver, "playerEventCallback", PLAYER_START, 0);
        return 0;
    }

    @Implementation
    protected int n_StopPlay(int playerId) {
        finish();
        return 0;
    }

    @Implementation
    protected int n_Pause(int playerId) {
        NativeStandIn.callback(realReceiver, "playerEventCallback", PLAYER_PAUSE, 0);
        return 0;
    }

    @Implementation
    protected int n_Resume(int playerId) {
        NativeStandIn.callback(realReceiver, "playerEventCallback", PLAYER_RESUME, 0);
        return 0;
    }

    @Implementation
    protected synchronized byte[] n_GetAudioData(int playerId, int dataSize) {
        if (reader == null) {
            return null;
        }
        pace();
        if (reader == null) {
            return null;
        }
        byte[] data = new byte[dataSize];
        int n;
        try {
            n = reader.read(data, 0, dataSize);
        } catch (IOException e) {
            n = -1;
        }
        if (n <= 0) {
            finish();
            return null;
        }
        if (volume != 100) {
            for (int i = 0; i + 1 < n; i += 2) {
                int s = (short) ((data[i] & 0xff) | (data[i + 1] << 8)) * volume / 100;
                s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
                data[i] = (byte) s;
                data[i + 1] = (byte) (s >> 8);
            }
        }
        if (output != null) {
            try {
                output.write(data, 0, n);
            } catch (IOException ignored) {
            }
        }
        firstPacketOut = true;
        return n == dataSize ? data : java.util.Arrays.copyOf(data, n);
    }

    // no more than 200 ms ahead of the time played since the first packet
    private void pace() {
        long now = System.currentTimeMillis();
        if (!firstPacketOut) {
            playStart = now;
            playStartPts = reader.getPositionMs();
            return;
        }
        long ahead = (reader.getPositionMs() - playStartPts) - (now - playStart) - 200;
        if (ahead > 0) {
            try {
                wait(ahead);
            } catch (InterruptedException ignored) {
            }
        }
    }

    @Implementation
    protected boolean n_IsFirstAudioPktProcessed(int playerId) {
        return firstPacketOut;
    }

    @Implementation
    protected void n_SeekTo(int playerId, long seekPos) {
        if (reader != null) {
            try {
                reader.seekMs(seekPos);
            } catch (IOException ignored) {
            }
        }
    }

    @Implementation
    protected void n_DestroySoxPlayer(int playerId) {
        closeFiles();
    }

    // the end of the file or a stop: close and raise the stop event once
    private synchronized void finish() {
        closeFiles();
        notifyAll();
        if (!stopped) {
            stopped = true;
            NativeStandIn.callback(realReceiver, "playerEventCallback", PLAYER_STOP, 0);
        }
    }

    private synchronized void closeFiles() {
        if (reader != null) {
            reader.close();
            reader = null;
        }
        if (output != null) {
            try {
                output.close();
            } catch (IOException ignored) {
            }
            output = null;
        }
    }

    public int getPitchLevel() {
        return pitchLevel;
    }
}
