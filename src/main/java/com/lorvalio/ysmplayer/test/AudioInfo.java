/*
 * Holds the audio hardware and codec measurements gathered during a test run: the minimum recorder
 * and player buffer sizes, Bluetooth state, the encoder and decoder listings, AAC encoder details,
 * the first recorder buffer sizes and the encoding time. TestMain's background task stores the
 * AudioEncodingTest's instance in TestResult. Every field is a boxed or reference type, so any
 * value that was never set reads as null rather than zero or false.
 */
package com.lorvalio.ysmplayer.test;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频硬件设备信息
 *
 */
public class AudioInfo {
    private Integer recorderMinBufferSize;
    private Integer playerMinBufferSize;
    private Boolean isBluetoothConnected;
    private String[] audioMediaEncoderInfo;
    private String[] audioMediaDecoderInfo;

    private String aacEncoderName;
    private Boolean aacSpsFound;
    private String aacMediaCodecInfoByName;
    private String aacMediaCodecInfoByType;
    /**
     * Each array is one entry. The list stays null until a setter or the add method supplies one.
     */
    private List<Integer[]> recorderFirstThreeBufferSizes;
    /**
     * Set only through the setter, so its unit is whatever the caller measured.
     */
    private Long encodingTime;

    public Integer getRecorderMinBufferSize() {
        return recorderMinBufferSize;
    }
    public void setRecorderMinBufferSize(Integer recorderMinBufferSize) {
        this.recorderMinBufferSize = recorderMinBufferSize;
    }
    public Integer getPlayerMinBufferSize() {
        return playerMinBufferSize;
    }
    public void setPlayerMinBufferSize(Integer playerMinBufferSize) {
        this.playerMinBufferSize = playerMinBufferSize;
    }
    public Boolean getIsBluetoothConnected() {
        return isBluetoothConnected;
    }
    public void setIsBluetoothConnected(Boolean isBluetoothConnected) {
        this.isBluetoothConnected = isBluetoothConnected;
    }
    public String[] getAudioMediaEncoderInfo() {
        return audioMediaEncoderInfo;
    }
    public void setAudioMediaEncoderInfo(String[] audioMediaEncoderInfo) {
        this.audioMediaEncoderInfo = audioMediaEncoderInfo;
    }
    public String[] getAudioMediaDecoderInfo() {
        return audioMediaDecoderInfo;
    }
    public void setAudioMediaDecoderInfo(String[] audioMediaDecoderInfo) {
        this.audioMediaDecoderInfo = audioMediaDecoderInfo;
    }
    public String getAacEncoderName() {
        return aacEncoderName;
    }
    public void setAacEncoderName(String aacEncoderName) {
        this.aacEncoderName = aacEncoderName;
    }
    public Boolean getAacSpsFound() {
        return aacSpsFound;
    }
    public void setAacSpsFound(Boolean aacSpsFound) {
        this.aacSpsFound = aacSpsFound;
    }
    public String getAacMediaCodecInfoByName() {
        return aacMediaCodecInfoByName;
    }
    public void setAacMediaCodecInfoByName(String aacMediaCodecInfoByName) {
        this.aacMediaCodecInfoByName = aacMediaCodecInfoByName;
    }
    public String getAacMediaCodecInfoByType() {
        return aacMediaCodecInfoByType;
    }
    public void setAacMediaCodecInfoByType(String aacMediaCodecInfoByType) {
        this.aacMediaCodecInfoByType = aacMediaCodecInfoByType;
    }
    /**
     * Returns the stored list itself, so changes to it show up in this object.
     */
    public List<Integer[]> getRecorderFirstThreeBufferSizes() {
        return recorderFirstThreeBufferSizes;
    }
    public void setRecorderFirstThreeBufferSizes(
            List<Integer[]> recorderFirstThreeBufferSizes) {
        this.recorderFirstThreeBufferSizes = recorderFirstThreeBufferSizes;
    }
    /**
     * Creates the list on first use and appends the array to its end.
     */
    public void addRecorderFirstThreeBufferSizes(int where,
                                                 Integer[] recorderFirstThreeBufferSizes) {
        if(this.recorderFirstThreeBufferSizes == null)
            this.recorderFirstThreeBufferSizes = new ArrayList<Integer[]>();
        this.recorderFirstThreeBufferSizes.add(recorderFirstThreeBufferSizes);
    }
    public Long getEncodingTime() {
        return encodingTime;
    }
    public void setEncodingTime(Long encodingTime) {
        this.encodingTime = encodingTime;
    }
}
