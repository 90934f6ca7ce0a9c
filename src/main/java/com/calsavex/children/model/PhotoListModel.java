package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import java.io.File;

import org.json.JSONObject;

/**
 * 作品集(班级风采)中的图片
 */
public class PhotoListModel extends BaseModel {

    /**
     * 图片地址
     */
    public String url;
    /**
     * 本地新选的图片，未上传
     */
    public File localPath;

    public PhotoListModel() {
    }

    public PhotoListModel(JSONObject json) {
        super(json);
        this.url = json.optString("url");
    }
}
