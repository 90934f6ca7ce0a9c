package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 盒子相册中的视频
 */
public class BoxAlbumPhotoModel extends BaseModel {

    private int type;//短视频来源类型

    private String videoScreenShot;//视频截图

    private String duration;//时长(毫秒)

    private String shortFilePath;//视频地址

    private String title;//标题

    public BoxAlbumPhotoModel() {
    }

    public BoxAlbumPhotoModel(JSONObject json) {
        super(json);
        this.type = json.optInt("type");
        this.videoScreenShot = json.optString("videoScreenShot");
        this.duration = json.optString("duration", "0");
        this.shortFilePath = json.optString("shortFilePath");
        this.title = json.optString("title");
    }

    public int getType() {
        return type;
    }

    public String getVideoScreenShot() {
        return videoScreenShot;
    }

    public String getDuration() {
        return duration;
    }

    public String getShortFilePath() {
        return shortFilePath;
    }

    public String getTitle() {
        return title;
    }
}
