// Stand-in (Robolectric shadow) for the native methods of com.lorvalio.ysmplayer.mixer.FlyMixerAdaptor, the
// accompaniment + voice mixer of the native library "audiomixer" (no registry serves it). Plain local work on 16-bit
// PCM WAV inputs (a missing or unreadable input counts as silence): the two inputs are mixed at 44100 Hz stereo with
// the per-input volumes (0 = accompaniment, 1 = voice, percent) and the voice offset (positive = the voice is
// advanced by that many ms); saveToFile writes the mix to the output file as WAV on a worker thread, startPlay hands
// it out through getAudioData. The mixer events (start, stop) go to the Java callback as the native mixer raises them.
// Effects, the hardware AAC encoder switch and video are recorded, not applied.
package com.lorvalio.ysmplayer.shadows;

import com.lorvalio.ysmplayer.mixer.FlyMixerAdaptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.IOException;

@Implements(FlyMixerAdaptor.class)
public class ShadowFlyMixerAdaptor {
    private static final int MIXER_STOP = 0;
    private static final int MIXER_START = 1;
    private static final int MIXER_ERROR = 2;
    private static final int OUT_RATE = 44100;
    private static final int OUT_CHANNELS = 2;

    @RealObject
    private FlyMixerAdaptor realMixer;

    private final int[] volumes = {100, 100};
    private int voiceOffsetMs = 0;
    private int effect = 0;
    private boolean hardwareEncoder = false;
    private boolean videoEnabled = false;
    private volatile boolean running = false;
    private boolean paused = false;
    private long framesMixed = 0;
    private Input bgm;
    private Input voice;

    /** one WAV input read at the output rate and channel count (nearest sample) */
    private static final class Input {
        private final NativeStandIn.WavReader reader;
        private final short[] frame = new short[OUT_CHANNELS];
        private long outFrames = 0;
        private long inFrames = 0;
        private boolean ended;

        Input(String path) {
            NativeStandIn.WavReader r = null;
            try {
                r = path == null ? null : new NativeStandIn.WavReader(path);
            } catch (IOException e) {
                r = null;
            }
            reader = r;
            ended = reader == null;
        }

        void skipMs(long ms) throws IOException {
            if (reader != null) {
                reader.seekMs(ms);
                inFrames = ms * reader.sampleRate / 1000;
            }
        }

        /** next output frame into out (silence after the end); false once ended */
        boolean next(short[] out) throws IOException {
            if (!ended) {
                long wanted = outFrames * reader.sampleRate / OUT_RATE;
                while (inFrames <= wanted && !ended) {
                    ended = !reader.readFrame(frame, OUT_CHANNELS);
                    inFrames++;
                }
            }
            outFrames++;
            for (int i = 0; i < OUT_CHANNELS; i++) {
                out[i] = ended ? 0 : frame[i];
            }
            return !ended;
        }

        void close() {
            if (reader != null) {
                reader.close();
            }
        }
    }

    @Implementation
    protected int n_CreateMixer() {
        return NativeStandIn.newId();
    }

    @Implementation
    protected void n_DestroyMixer(int id) {
        closeInputs();
    }

    private boolean openInputs(String bgmFile, String voiceFile) {
        closeInputs();
        bgm = new Input(bgmFile);
        voice = new Input(voiceFile);
        if (bgm.reader == null && voice.reader == null) {
            closeInputs();
            return false;
        }
        try {
            if (voiceOffsetMs > 0) {
                voice.skipMs(voiceOffsetMs);
            }
        } catch (IOException ignored) {
        }
        framesMixed = 0;
        paused = false;
        return true;
    }

    private void closeInputs() {
        if (bgm != null) {
            bgm.close();
            bgm = null;
        }
        if (voice != null) {
            voice.close();
            voice = null;
        }
    }

    /** mixes up to maxFrames output frames into out (16-bit little endian); returns the bytes written, 0 at the end */
    private synchronized int mix(byte[] out, int maxFrames) throws IOException {
        if (bgm == null) {
            return 0;
        }
        short[] a = new short[OUT_CHANNELS];
        short[] b = new short[OUT_CHANNELS];
        int pos = 0;
        for (int f = 0; f < maxFrames; f++) {
            boolean moreBgm = bgm.next(a);
            boolean moreVoice = voice.next(b);
            if (!moreBgm && !moreVoice) {
                break;
            }
            for (int c = 0; c < OUT_CHANNELS; c++) {
                int s = a[c] * volumes[0] / 100 + b[c] * volumes[1] / 100;
                s = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
                out[pos++] = (byte) s;
                out[pos++] = (byte) (s >> 8);
            }
            framesMixed++;
        }
        return pos;
    }

    @Implementation
    protected boolean n_StartPlay(int id, String videoFile, String audioFile) {
        if (!openInputs(videoFile, audioFile)) {
            return false;
        }
        running = true;
        NativeStandIn.callback(realMixer, "mixerEventCallback", MIXER_START, 0);
        return true;
    }

    @Implementation
    protected byte[] n_GetAudioData(int id, int size) {
        if (!running) {
            return null;
        }
        byte[] data = new byte[size - size % (OUT_CHANNELS * 2)];
        if (paused) {
            return data;
        }
        int n;
        try {
            n = mix(data, data.length / (OUT_CHANNELS * 2));
        } catch (IOException e) {
            n = 0;
        }
        if (n == 0) {
            stopAndNotify();
            return null;
        }
        return n == data.length ? data : java.util.Arrays.copyOf(data, n);
    }

    @Implementation
    protected boolean n_SaveToFile(int id, String videoFile, String audioFile, final String saveFile) {
        if (!openInputs(videoFile, audioFile)) {
            return false;
        }
        final NativeStandIn.WavWriter writer;
        try {
            writer = new NativeStandIn.WavWriter(saveFile, OUT_RATE, OUT_CHANNELS);
        } catch (IOException e) {
            closeInputs();
            return false;
        }
        running = true;
        NativeStandIn.callback(realMixer, "mixerEventCallback", MIXER_START, 0);
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096 * OUT_CHANNELS * 2];
                try {
                    int n;
                    while (running && (n = mix(buffer, 4096)) > 0) {
                        writer.write(buffer, 0, n);
                    }
                    writer.close();
                } catch (IOException e) {
                    NativeStandIn.callback(realMixer, "mixerEventCallback", MIXER_ERROR, -1);
                }
                stopAndNotify();
            }
        }, "FlyMixerStandIn");
        worker.start();
        return true;
    }

    private synchronized void stopAndNotify() {
        closeInputs();
        if (running) {
            running = false;
            NativeStandIn.callback(realMixer, "mixerEventCallback", MIXER_STOP, 0);
        }
    }

    @Implementation
    protected void n_Stop(int id) {
        stopAndNotify();
    }

    @Implementation
    protected boolean n_Pause(int id) {
        paused = true;
        return true;
    }

    @Implementation
    protected boolean n_Resume(int id) {
        paused = false;
        return true;
    }

    @Implementation
    protected synchronized void n_SeekTo(int id, long seconds) {
        try {
            if (bgm != null) {
                bgm.skipMs(seconds * 1000);
                voice.skipMs(seconds * 1000 + Math.max(0, voiceOffsetMs));
            }
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected void n_EnableVideo(int id, boolean enable) {
        videoEnabled = enable;
    }

    @Implementation
    protected int n_SetVolume(int id, int audioId, int volume) {
        if (audioId < 0 || audioId >= volumes.length) {
            return -1;
        }
        volumes[audioId] = volume;
        return volume;
    }

    @Implementation
    protected int n_GetVolume(int id, int audioId) {
        return audioId < 0 || audioId >= volumes.length ? -1 : volumes[audioId];
    }

    @Implementation
    protected long n_GetAudioPts(int id) {
        return framesMixed * 1000 / OUT_RATE;
    }

    @Implementation
    protected void n_SetVoiceOffset(int id, int offsetMs) {
        voiceOffsetMs = offsetMs;
    }

    @Implementation
    protected void n_SetAudioIgnoreBytes(int id, int ignoreBytes) {
    }

    @Implementation
    protected int n_GetVideoFps(int id) {
        return 0;
    }

    @Implementation
    protected boolean n_SetEffect(int id, int effect, int parameter) {
        this.effect = effect;
        return effect >= 0 && effect <= 3;
    }

    @Implementation
    protected void n_EnableHardwareEncoder(int id, boolean enabled) {
        hardwareEncoder = enabled;
    }

    @Implementation
    protected int n_WriteCompressedAudioData(int id, byte[] data, int size, long pts) {
        return size;
    }

    @Implementation
    protected static long n_GetFileDuration(String filePath) {
        return ShadowFlySoxReceiver.n_GetFileDuration(filePath);
    }

    // a WAV file has no H264 track
    @Implementation
    protected static long n_GetVideoFileH264Level(String filePath) {
        return 0;
    }

    public boolean isHardwareEncoderEnabled() {
        return hardwareEncoder;
    }
}
