package com.lorvalio.ysmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.lorvalio.ysmplayer.shadows.NativeStandIn;
import com.lorvalio.ysmplayer.shadows.ShadowFlyFilePublisher;
import com.lorvalio.ysmplayer.shadows.ShadowFlySoxReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 伴奏 (WAV) 播放的同时录麦克风: 录音写入文件, 伴奏放完后引擎停止 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowFlySoxReceiver.class, ShadowFlyFilePublisher.class})
public class HyperAudioRecorderTest {

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordsMicOverAccompanimentIntoFile() throws Exception {
        File dir = new File(System.getProperty("java.io.tmpdir"), "ysm-rec-" + System.nanoTime());
        File bgm = new File(dir, "bgm.wav");
        NativeStandIn.WavWriter wav = new NativeStandIn.WavWriter(bgm.getPath(), 44100, 2);
        wav.write(new byte[44100 * 4 * 3 / 2], 0, 44100 * 4 * 3 / 2); // 1.5 s
        wav.close();
        // 麦克风: 恒定值 1000 的采样, 按实时速度给出
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean blocking) {
                for (int i = offset; i + 1 < offset + size; i += 2) {
                    audioData[i] = (byte) 1000;
                    audioData[i + 1] = (byte) (1000 >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / (44100 * 2));
                } catch (InterruptedException ignored) {
                }
                return size;
            }
        });
        final List<String> events = new ArrayList<>();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HyperAudioRecorder recorder = new HyperAudioRecorder(activity, false);
        recorder.setStatusChangeListener(new IFlyMediaCallback() {
            public void engineStart() { events.add("start"); }
            public void engineStop() { events.add("stop"); }
            public void enginePause() { }
            public void engineResume() { }
            public void engineFirstDataArrived() { events.add("first"); }
            public void engineError(int code, String description) { events.add("error " + code); }
        });
        assertTrue(recorder.initRecorder());
        File out = new File(dir, "voice.wav");
        assertTrue(recorder.start(bgm.getPath(), out.getPath()));

        long deadline = System.currentTimeMillis() + 10000;
        while (!events.contains("stop") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        recorder.destoryRecorder();

        assertTrue(events.toString(), events.contains("start") && events.contains("first"));
        assertEquals("stop", events.get(events.size() - 1));
        NativeStandIn.WavReader recorded = new NativeStandIn.WavReader(out.getPath());
        short[] frame = new short[1];
        assertEquals(44100, recorded.sampleRate);
        assertTrue(recorded.getDurationMs() > 300 && recorded.getDurationMs() < 1500);
        assertTrue(recorded.readFrame(frame, 1));
        assertEquals(1000, frame[0]);
        recorded.close();
    }
}
