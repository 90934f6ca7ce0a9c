package com.lorvalio.ysmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Looper;

import com.lorvalio.ysmplayer.shadows.NativeStandIn;
import com.lorvalio.ysmplayer.shadows.ShadowFlyMixerAdaptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/** 伴奏与人声合成到文件: 输出为两路按各自音量之和, 长度取较长的一路 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowFlyMixerAdaptor.class})
public class MultiFileVideoMixerTest {

    static void addAacEncoder() {
        MediaFormat aac = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.aac.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(aac).setIsEncoder(true).build())
                .build());
        ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                });
        ShadowMediaCodec.addEncoder("audio/mp4a-latm", config);
        ShadowMediaCodec.addEncoder("test.aac.encoder", config); // created by name too
    }

    static void writeWav(File file, int channels, int frames, short value) throws Exception {
        ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        while (pcm.hasRemaining()) {
            pcm.putShort(value);
        }
        NativeStandIn.WavWriter wav = new NativeStandIn.WavWriter(file.getPath(), 44100, channels);
        wav.write(pcm.array(), 0, pcm.capacity());
        wav.close();
    }

    @Test
    public void mixesAccompanimentAndVoiceIntoFile() throws Exception {
        addAacEncoder();
        File dir = new File(System.getProperty("java.io.tmpdir"), "ysm-mix-" + System.nanoTime());
        File bgm = new File(dir, "bgm.wav");
        File voice = new File(dir, "voice.wav");
        File out = new File(dir, "mixed.wav");
        writeWav(bgm, 2, 4410, (short) 1000);  // 100 ms
        writeWav(voice, 1, 2205, (short) 500);  // 50 ms

        final List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultiFileVideoMixer mixer = new MultiFileVideoMixer(activity);
        mixer.setStatusChangeListener(new IFlyMediaCallback() {
            public void engineStart() { events.add("start"); }
            public void engineStop() { events.add("stop"); }
            public void enginePause() { }
            public void engineResume() { }
            public void engineFirstDataArrived() { }
            public void engineError(int code, String description) { events.add("error " + code); }
        });
        assertTrue(mixer.initMixer());
        mixer.setVolume(50, 100); // the accompaniment at half
        assertTrue(mixer.saveToFile(bgm.getPath(), voice.getPath(), out.getPath()));

        long deadline = System.currentTimeMillis() + 5000;
        while (!events.contains("stop") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        mixer.destroyMixer();

        assertEquals("[start, stop]", events.toString());
        NativeStandIn.WavReader mixed = new NativeStandIn.WavReader(out.getPath());
        assertEquals(100, mixed.getDurationMs());
        short[] frame = new short[2];
        assertTrue(mixed.readFrame(frame, 2));
        assertEquals(1000, frame[0]);
        mixed.seekMs(75);
        assertTrue(mixed.readFrame(frame, 2));
        assertEquals(500, frame[1]);
        mixed.close();
    }
}
