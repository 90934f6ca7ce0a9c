package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 儿童模块的banner/弹窗
 */
public class ChildBannerModel extends BaseModel {

    /**
     * 图片地址
     */
    public String pic;
    /**
     * 背景色 如#E8E9E9
     */
    public String bg;
    /**
     * type 0.什么都不执行 1.跳转h5 2.跳转升级指引 10~12课程页面 20~22、100动态页面(type key1  key2) 101、102作业详情页面
     * 小于0为本地图片
     */
    public int type;
    /**
     * 跳转的h5地址或目标id
     */
    public String keyId;

    public String key1;

    public String key2;
    /**
     * h5是否可分享
     */
    public boolean isH5Share;
    /**
     * 分享信息
     */
    public ShareInfo shareInfo;
    /**
     * 删除标识 0未删除 1删除
     */
    public int deletedFlag;
    /**
     * 本地图片资源
     */
    public int localPic;

    public ChildBannerModel() {
    }

    public ChildBannerModel(JSONObject json) {
        super(json);
        this.pic = json.optString("pic");
        this.bg = json.optString("bg");
        this.type = json.optInt("type");
        this.keyId = json.optString("keyId");
        this.key1 = json.optString("key1");
        this.key2 = json.optString("key2");
        this.isH5Share = json.optBoolean("isH5Share");
        this.deletedFlag = json.optInt("deletedFlag");
        JSONObject share = json.optJSONObject("shareInfo");
        if (share != null) {
            this.shareInfo = new ShareInfo(share);
        }
    }

    public static class ShareInfo implements Serializable {

        public String title;

        public String content;

        public String imgeUrl;

        public String shareUrl;
        /**
         * 1 活动分享
         */
        public int shareType;

        public ShareInfo(JSONObject json) {
            this.title = json.optString("title");
            this.content = json.optString("content");
            this.imgeUrl = json.optString("imgeUrl");
            this.shareUrl = json.optString("shareUrl");
            this.shareType = json.optInt("shareType");
        }
    }
}
