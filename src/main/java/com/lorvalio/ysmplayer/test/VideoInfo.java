/*
 * VideoInfo is a mutable holder for a device's video capabilities: encoder and decoder info, AVC
 * codec lookups, an encoding time, color formats, profile levels and a list of per-camera records.
 * CameraInfo is a non-static inner class, so each record needs an enclosing VideoInfo (for example
 * `videoInfo.new CameraInfo()`). Records are appended through addCameraInfo, which creates the
 * list on first use. setCameraFirstThreeFrames then finds records by camera id, so cameras must be
 * added before frame data is routed to them. Setters store the given references as they are, and
 * nothing is synchronized.
 */
package com.lorvalio.ysmplayer.test;

import java.util.ArrayList;
import java.util.List;

public class VideoInfo {
    /**
     * Stays null until addCameraInfo or setCameraInfoList runs, so getCameraInfoList can return
     * null.
     */
    private List<CameraInfo> cameraInfoList;

    private String[] videoMediaEncoderInfo;
    private String[] videoMediaDecoderInfo;
    private String videoEncoderName;
    /**
     * Boolean and Long wrappers let null mean "not recorded", which is distinct from false or 0.
     * Unboxing a null into a primitive throws NullPointerException.
     */
    private Boolean avcSpsFound;
    private String avcMediaCodecInfoByName;
    private String avcMediaCodecInfoByType;
    private Long encodingTime;
    /**
     * The getter returns this same array, so a caller that writes into it changes this object's
     * data.
     */
    private int[] supportedColorFormats;
    private List<String> supportedProfileLevels;

    public List<CameraInfo> getCameraInfoList() {
        return cameraInfoList;
    }

    public void setCameraInfoList(List<CameraInfo> cameraInfoList) {
        this.cameraInfoList = cameraInfoList;
    }

    public void addCameraInfo(CameraInfo cameraInfo) {
        // The list is created lazily with an initial capacity of 2. If a list was supplied through
        // setCameraInfoList, records are appended to that caller's list instead.
        if (cameraInfoList == null) {
            cameraInfoList = new ArrayList<>(2);
        }

        // There is no duplicate check, so adding two records with the same camera id keeps both.
        cameraInfoList.add(cameraInfo);
    }

    public String[] getVideoMediaEncoderInfo() {
        return videoMediaEncoderInfo;
    }

    public void setVideoMediaEncoderInfo(String[] videoMediaEncoderInfo) {
        this.videoMediaEncoderInfo = videoMediaEncoderInfo;
    }

    public String[] getVideoMediaDecoderInfo() {
        return videoMediaDecoderInfo;
    }

    public void setVideoMediaDecoderInfo(String[] videoMediaDecoderInfo) {
        this.videoMediaDecoderInfo = videoMediaDecoderInfo;
    }

    public String getVideoEncoderName() {
        return videoEncoderName;
    }

    public void setVideoEncoderName(String videoEncoderName) {
        this.videoEncoderName = videoEncoderName;
    }

    public Boolean getAvcSpsFound() {
        return avcSpsFound;
    }

    public void setAvcSpsFound(Boolean avcSpsFound) {
        this.avcSpsFound = avcSpsFound;
    }

    public String getAvcMediaCodecInfoByName() {
        return avcMediaCodecInfoByName;
    }

    public void setAvcMediaCodecInfoByName(String avcMediaCodecInfoByName) {
        this.avcMediaCodecInfoByName = avcMediaCodecInfoByName;
    }

    public String getAvcMediaCodecInfoByType() {
        return avcMediaCodecInfoByType;
    }

    public void setAvcMediaCodecInfoByType(String avcMediaCodecInfoByType) {
        this.avcMediaCodecInfoByType = avcMediaCodecInfoByType;
    }

    public Long getEncodingTime() {
        return encodingTime;
    }

    public void setEncodingTime(Long encodingTime) {
        this.encodingTime = encodingTime;
    }

    public int[] getSupportedColorFormats() {
        return supportedColorFormats;
    }

    public void setSupportedColorFormats(int[] supportedColorFormats) {
        this.supportedColorFormats = supportedColorFormats;
    }

    public List<String> getSupportedProfileLevels() {
        return supportedProfileLevels;
    }

    public void setSupportedProfileLevels(List<String> supportedProfileLevels) {
        this.supportedProfileLevels = supportedProfileLevels;
    }

    /**
     * 设置指定Camera前三帧的数据
     */
    public void setCameraFirstThreeFrames(int cameraId, List<Integer> codeList){
        // Every record whose id matches receives the same list reference, so two records with id 1
        // would share one list. An unmatched id changes nothing. If no camera was ever added,
        // cameraInfoList is null and this loop throws NullPointerException.
        for (CameraInfo info : cameraInfoList) {
            if (info.getCameraId() == cameraId) {
                info.setCameraFirstThreeFrames(codeList);
            }
        }
    }

    /**
     * 摄像头信息
     */
    public class CameraInfo {

        /**
         * This is the key that the outer setCameraFirstThreeFrames matches on. It defaults to 0
         * until set, so a record whose id was never set is updated by a call for camera 0.
         */
        private int cameraId;

        private List<Integer> previewFormats;
        private List<Integer> pixedFormats;
        private List<String> supportedEffects;
        /**
         * This holds android.hardware.Camera.Size objects, each exposing width and height fields.
         */
        private List<android.hardware.Camera.Size> supportedResolutions;
        private List<int[]> fpsRanges;
        private List<String> flashModes;
        private List<String> focusModes;

        /**
         * This is stored independently, and nothing in this class checks that it appears in
         * supportedResolutions.
         */
        private android.hardware.Camera.Size bestFitSesolution;

        /**
         * This is filled either directly or through the outer class's id lookup. The list is kept
         * by reference, so the caller can still change it afterwards.
         */
        private List<Integer> cameraFirstThreeFrames;

        public int getCameraId() {
            return cameraId;
        }

        public void setCameraId(int cameraId) {
            this.cameraId = cameraId;
        }

        public List<Integer> getPreviewFormats() {
            return previewFormats;
        }

        public void setPreviewFormats(List<Integer> previewFormats) {
            this.previewFormats = previewFormats;
        }

        public List<Integer> getPixedFormats() {
            return pixedFormats;
        }

        public void setPixedFormats(List<Integer> pixedFormats) {
            this.pixedFormats = pixedFormats;
        }

        public List<String> getSupportedEffects() {
            return supportedEffects;
        }

        public void setSupportedEffects(List<String> supportedEffects) {
            this.supportedEffects = supportedEffects;
        }

        public List<android.hardware.Camera.Size> getSupportedResolutions() {
            return supportedResolutions;
        }

        public void setSupportedResolutions(List<android.hardware.Camera.Size> supportedResolutions) {
            this.supportedResolutions = supportedResolutions;
        }

        public List<int[]> getFpsRanges() {
            return fpsRanges;
        }

        public void setFpsRanges(List<int[]> fpsRanges) {
            this.fpsRanges = fpsRanges;
        }

        public List<String> getFlashModes() {
            return flashModes;
        }

        public void setFlashModes(List<String> flashModes) {
            this.flashModes = flashModes;
        }

        public List<String> getFocusModes() {
            return focusModes;
        }

        public void setFocusModes(List<String> focusModes) {
            this.focusModes = focusModes;
        }

        public android.hardware.Camera.Size getBestFitSesolution() {
            return bestFitSesolution;
        }

        public void setBestFitSesolution(android.hardware.Camera.Size bestFitSesolution) {
            this.bestFitSesolution = bestFitSesolution;
        }

        public List<Integer> getCameraFirstThreeFrames() {
            return cameraFirstThreeFrames;
        }

        public void setCameraFirstThreeFrames(List<Integer> cameraFirstThreeFrames) {
            this.cameraFirstThreeFrames = cameraFirstThreeFrames;
        }
    }

}
