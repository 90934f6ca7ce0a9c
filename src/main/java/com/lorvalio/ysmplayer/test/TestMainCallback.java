/*
 * Reports a test run's start, each step number and its stop to the UI.
 */
package com.lorvalio.ysmplayer.test;

/**
 * 此回调主要用于反哺UI的状态更新
 *
 */
public interface TestMainCallback {

    void onTestProgress(int currentStep);

    void onTestStart();

    void onTestStop();

}
