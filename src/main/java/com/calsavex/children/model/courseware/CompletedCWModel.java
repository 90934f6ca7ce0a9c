/*
 * Completed courseware media item parsed from JSON. It extends AbsModel rather than BaseModel and
 * calls no JSON-taking parent constructor, so inherited fields are not read from the object here.
 * Flags such as isViewed, collectFlag, isCancelled and deletedFlag stay raw ints, and missing keys
 * give 0 or "".
 */
package com.calsavex.children.model.courseware;

import com.obtazo.library.abs.AbsModel;

import org.json.JSONObject;

public class CompletedCWModel extends AbsModel{
    public String createdBy;

    public String sourceId;

    public long   playedTimes;

    public long   createdTime;

    public String fileName;

    public int    isViewed;

    public int    targetType;

    public int    mediaType;

    public int    fromType;

    public int    sourceType;

    public String frontCover;

    public int    videoHeight;

    public int    videoWidth;

    public String filePath;

    public int    collectFlag;

    public int    isCancelled;

    public int    deletedFlag;

    public int    bangbangDaCount;

    public String targetId;

    public int    playCategory;//播放类别

    public CompletedCWModel(JSONObject json){
        this.videoHeight = json.optInt("videoHeight");
        this.isCancelled = json.optInt("isCancelled");
        this.mediaType = json.optInt("mediaType");
        // The explicit 0 default matches optLong's own default, so playedTimes and createdTime are
        // 0 when absent.
        this.playedTimes = json.optLong("playedTimes", 0);
        this.isViewed = json.optInt("isViewed");
        this.targetType = json.optInt("targetType");
        this.fromType = json.optInt("fromType");
        this.sourceType = json.optInt("sourceType");
        this.videoWidth = json.optInt("videoWidth");
        this.collectFlag = json.optInt("collectFlag");
        this.deletedFlag = json.optInt("deletedFlag");
        // The key is spelled "bangbangDaCount" with a capital D, unlike "bangbangdaCount" in the
        // other models. A response using the lowercase spelling leaves this field at 0.
        this.bangbangDaCount = json.optInt("bangbangDaCount");
        this.playCategory = json.optInt("playCategory");
        this.sourceId = json.optString("sourceId");
        this.createdTime = json.optLong("createdTime", 0);
        this.filePath = json.optString("filePath");
        this.targetId = json.optString("targetId");
        this.createdBy = json.optString("createdBy");
        this.fileName = json.optString("fileName");
        this.frontCover = json.optString("frontCover");
    }
}
