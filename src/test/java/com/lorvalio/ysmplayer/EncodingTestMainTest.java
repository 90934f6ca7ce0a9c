package com.lorvalio.ysmplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;

import com.lorvalio.ysmplayer.shadows.ShadowAvcEncoder;
import com.lorvalio.ysmplayer.shadows.ShadowYuvTools;
import com.lorvalio.ysmplayer.test.TestMain;
import com.lorvalio.ysmplayer.test.TestMainCallback;
import com.lorvalio.ysmplayer.test.TestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.nio.ByteBuffer;

/** 编解码能力测试: 找到 AAC/H264 编码器, 测试视频写入文件, 没有摄像头时结果为"部分可用" */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = {ShadowAvcEncoder.class, ShadowYuvTools.class})
public class EncodingTestMainTest {

    @Test
    public void encodingCapabilityTestReportsEncodersAndWritesVideo() throws Exception {
        MultiFileVideoMixerTest.addAacEncoder();
        MediaFormat avc = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 480);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(avc).setIsEncoder(true)
                        .setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar})
                        .setProfileLevels(new MediaCodecInfo.CodecProfileLevel[0]).build())
                .build());
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(480 * 480 * 3 / 2,
                480 * 480 * 3 / 2, new ShadowMediaCodec.CodecConfig.Codec() {
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }
                }));
        File dir = new File(System.getProperty("java.io.tmpdir"), "ysm-test-" + System.nanoTime());
        dir.mkdirs();

        final boolean[] stopped = {false};
        TestMain testMain = new TestMain();
        testMain.setContext(RuntimeEnvironment.getApplication());
        testMain.setVideoOutputPath(dir.getPath());
        testMain.setTestCallback(new TestMainCallback() {
            public void onTestProgress(int currentStep) { }
            public void onTestStart() { }
            public void onTestStop() { stopped[0] = true; }
        });
        assertTrue(testMain.startTest());
        long deadline = System.currentTimeMillis() + 20000;
        while (!stopped[0] && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue(stopped[0]);
        TestResult result = testMain.getTestResult();
        assertEquals(Build.MODEL, result.getOsBuildInfo().getModel());
        assertEquals("test.aac.encoder", result.getAudioInfo().getAacEncoderName());
        assertEquals("test.avc.encoder", result.getVideoInfo().getVideoEncoderName());
        assertEquals(TestResult.TR_WARNING, result.getSeverity()); // no camera
        File video = new File(dir, "video_" + MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar + "_0.mp4");
        assertTrue(video.length() > 0);
    }
}
