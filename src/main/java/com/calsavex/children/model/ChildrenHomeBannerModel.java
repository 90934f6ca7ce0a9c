package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 首页轮播图
 */
public class ChildrenHomeBannerModel extends BaseModel {

    /**
     * 图片地址
     */
    public String pic;
    /**
     * 背景色
     */
    public String bg;
    /**
     * 跳转类型，小于0为本地图片(-1无网 -2默认)
     */
    public int type;
    /**
     * 跳转的h5地址或目标id
     */
    public String keyId;
    /**
     * 本地图片资源
     */
    public int localPic;

    public ChildrenHomeBannerModel() {
    }

    public ChildrenHomeBannerModel(String uid, int localPic, String bg, int type) {
        this.uid = uid;
        this.localPic = localPic;
        this.bg = bg;
        this.type = type;
    }
}
