package com.calsavex.children.model;

/**
 * 首页轮播图（字段同儿童模块的banner）
 */
public class ChildrenHomeBannerModel extends ChildBannerModel {

    public ChildrenHomeBannerModel() {
    }

    public ChildrenHomeBannerModel(String uid, int localPic, String bg, int type) {
        this.uid = uid;
        this.localPic = localPic;
        this.bg = bg;
        this.type = type;
    }
}
