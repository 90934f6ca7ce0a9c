package com.lorvalio.ysmplayer.test;

/**
 * 系统版本信息 (android.os.Build)
 *
 */
public class OsBuildInfo {
    private String product;
    private String cpuABI;
    private String tags;
    private Integer versionCodesBase;
    private String versionRelease;
    private String model;
    private Integer osSDK;
    private String device;
    private String display;
    private String brand;
    private String board;
    private String fingerPrint;
    private String osId;
    private String manufacturer;
    private String user;

    public String getProduct() {
        return product;
    }
    public void setProduct(String product) {
        this.product = product;
    }
    public String getCpuABI() {
        return cpuABI;
    }
    public void setCpuABI(String cpuABI) {
        this.cpuABI = cpuABI;
    }
    public String getTags() {
        return tags;
    }
    public void setTags(String tags) {
        this.tags = tags;
    }
    public Integer getVersionCodesBase() {
        return versionCodesBase;
    }
    public void setVersionCodesBase(Integer versionCodesBase) {
        this.versionCodesBase = versionCodesBase;
    }
    public String getVersionRelease() {
        return versionRelease;
    }
    public void setVersionRelease(String versionRelease) {
        this.versionRelease = versionRelease;
    }
    public String getModel() {
        return model;
    }
    public void setModel(String model) {
        this.model = model;
    }
    public Integer getOsSDK() {
        return osSDK;
    }
    public void setOsSDK(Integer osSDK) {
        this.osSDK = osSDK;
    }
    public String getDevice() {
        return device;
    }
    public void setDevice(String device) {
        this.device = device;
    }
    public String getDisplay() {
        return display;
    }
    public void setDisplay(String display) {
        this.display = display;
    }
    public String getBrand() {
        return brand;
    }
    public void setBrand(String brand) {
        this.brand = brand;
    }
    public String getBoard() {
        return board;
    }
    public void setBoard(String board) {
        this.board = board;
    }
    public String getFingerPrint() {
        return fingerPrint;
    }
    public void setFingerPrint(String fingerPrint) {
        this.fingerPrint = fingerPrint;
    }
    public String getOsId() {
        return osId;
    }
    public void setOsId(String osId) {
        this.osId = osId;
    }
    public String getManufacturer() {
        return manufacturer;
    }
    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }
    public String getUser() {
        return user;
    }
    public void setUser(String user) {
        this.user = user;
    }
}
