/*
 * Holds the system values that InfomationBuilder.getSystemInfo collects, and stores each one as
 * given without checking it.
 */
package com.lorvalio.ysmplayer.test;

/**
 * 系统硬件设备信息
 *
 */
public class SystemInfo {
    /**
     * Raw /proc/meminfo lines, one per element.
     */
    private String[] totalMemory;
    /**
     * [total, available] bytes of the data partition. Both are 0 if the read failed.
     */
    private Long[] romMemory;
    /**
     * [total, available] bytes of external storage. Both are null when it is not mounted and 0
     * when the read failed.
     */
    private Long[] sdcardMemory;
    /**
     * [processor text, BogoMIPS text] taken from the first two lines of /proc/cpuinfo.
     */
    private String[] cpuInfo;
    /**
     * Milliseconds since boot at the moment of collection.
     */
    private Long startupTime;
    private String macAddress;
    private String deviceId;
    private String androidId;

    public String[] getTotalMemory() {
        return totalMemory;
    }
    public void setTotalMemory(String[] totalMemory) {
        this.totalMemory = totalMemory;
    }
    public Long[] getRomMemory() {
        return romMemory;
    }
    public void setRomMemory(Long[] romMemory) {
        this.romMemory = romMemory;
    }
    public Long[] getSdcardMemory() {
        return sdcardMemory;
    }
    public void setSdcardMemory(Long[] sdcardMemory) {
        this.sdcardMemory = sdcardMemory;
    }
    public String[] getCpuInfo() {
        return cpuInfo;
    }
    public void setCpuInfo(String[] cpuInfo) {
        this.cpuInfo = cpuInfo;
    }
    public Long getStartupTime() {
        return startupTime;
    }
    public void setStartupTime(Long startupTime) {
        this.startupTime = startupTime;
    }
    public String getMacAddress() {
        return macAddress;
    }
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }
    public String getDeviceId() {
        return deviceId;
    }
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
    public String getAndroidId() {
        return androidId;
    }
    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }
}
