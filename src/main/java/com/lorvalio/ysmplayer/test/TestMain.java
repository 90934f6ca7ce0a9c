/*
 * Runs a device test in the background with no UI. An AsyncTask fills a new TestResult in stages:
 * OS build info, system info, an audio encoding test and then a video encoding test. It reports
 * steps 1 to 7 through the optional callback. The shared testRunning flag ties startTest, stopTest
 * and the task together. stopTest clears it and stops any sub-test already created, and the task
 * checks it between stages. The context, surface view and output path must be set before
 * startTest, because the task reads them when it reaches the stage that needs them.
 */
package com.lorvalio.ysmplayer.test;

import android.content.Context;
import android.os.AsyncTask;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试后台调度程序，不含任何UI，即可后台运行
 *
 */
public class TestMain {
    private Context context;
    private SurfaceView mSurfaceview = null;
    private boolean testRunning = false;
    /**
     * Matches the seven reportStep calls in the background task, so a UI can show progress as
     * current/total.
     */
    private int totalTestSteps = 7;
    private TestMainCallback testCallback;
    private TestResult result;
    private AudioEncodingTest aeTest;
    private VideoEncodingTest veTest;
    /**
     * Always ends with "/" once set, so file names can be appended directly.
     */
    private String videoOutputPath = null;

    public TestMain() {

    }

    public void setTestCallback(TestMainCallback callback) {
        this.testCallback = callback;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSurfaceView(SurfaceView sv) {
        this.mSurfaceview = sv;
    }

    /**
     * Example: "/sdcard/out" is stored as "/sdcard/out/", and "/sdcard/out/" is kept as it is.
     */
    public void setVideoOutputPath(String path) {
        if (!path.endsWith("/")) {
            path += "/";
        }
        this.videoOutputPath = path;
    }

    /**
     * Returns true both when a run starts now and when one is already running. A second call never
     * starts a second task.
     */
    public boolean startTest() {
        if (testRunning) {
            return testRunning;
        }
        testRunning = true;
        BackgroundTeskTask bgTask = new BackgroundTeskTask();
        bgTask.execute();
        return true;
    }

    /**
     * The stage in progress is stopped through its test object. Later stages are skipped by the
     * flag checks in doInBackground.
     */
    public void stopTest() {
        if (!testRunning) {
            return;
        }
        testRunning = false;
        // 测试对象在后台任务执行到对应步骤前尚未创建
        if (aeTest != null) {
            aeTest.stopTest();
        }
        if (veTest != null) {
            veTest.stopTest();
        }
    }

    public int getTotalTestSteps() {
        return totalTestSteps;
    }

    public TestResult getTestResult() {
        return result;
    }

    /**
     * The same skip count goes to both loggers. Audio logs come first, then video logs. A test not
     * yet created adds no entries.
     */
    public List<String> getTestLogs(int skip) {
        List<String> audioLogs = aeTest != null ? aeTest.getLogger().getLogs(skip) : new ArrayList<String>();
        List<String> videoLogs = veTest != null ? veTest.getLogger().getLogs(skip) : new ArrayList<String>();
        List<String> result = new ArrayList<String>(audioLogs.size() + videoLogs.size());
        result.addAll(audioLogs);
        result.addAll(videoLogs);
        return result;
    }

    private void reportStep(int current) {
        if (this.testCallback != null) {
            this.testCallback.onTestProgress(current);
        }
    }

    private class BackgroundTeskTask extends AsyncTask<String, Void, String> {

        /**
         * Runs on a worker thread, so onTestStart and onTestProgress are called off the main
         * thread.
         */
        @Override
        protected String doInBackground(String... arg0) {
            if (testCallback != null) {
                testCallback.onTestStart();
            }
            // A new result replaces the previous run's, so getTestResult can return a partly
            // filled object while a run is in progress.
            result = new TestResult();
            reportStep(1);
            result.setOsBuildInfo(InfomationBuilder.getOsBuildInfo());
            reportStep(2);
            result.setSystemInfo(InfomationBuilder.getSystemInfo(context));
            reportStep(3);
            // 音频编解码测试
            if (!testRunning)
                return "cancelled";
            aeTest = new AudioEncodingTest();
            int severity = aeTest.startTest();
            reportStep(4);
            // Keeps the worst severity seen so far instead of the latest one.
            result.upgradeSeverity(severity);
            result.setAudioInfo(aeTest.getAudioInfo());
            // 视频编解码测试
            reportStep(5);
            if (!testRunning)
                return "cancelled";
            veTest = new VideoEncodingTest();
            // Reads the surface view and output path at this moment, so setting them after
            // startTest still takes effect if done before this stage.
            veTest.setSurfaceView(mSurfaceview);
            veTest.setVideoOutputPath(videoOutputPath);
            severity = veTest.startTest();
            reportStep(6);
            result.upgradeSeverity(severity);
            result.setVideoInfo(veTest.getVideoInfo());
            reportStep(7);
            // A stop requested during the video stage still leaves its results stored, but the run
            // reports "cancelled".
            if (!testRunning)
                return "cancelled";
            return "ok";
        }

        @Override
        protected void onPostExecute(String arg) {
            if (testCallback != null) {
                testCallback.onTestStop();
            }
            testRunning = false;
        }
    }
}
