/*
 * One splash page parsed from JSON: title, content, forward and share addresses, image address, a
 * share flag and a forward type. The uid it sets is the field inherited from BaseDbModel.
 */
package com.calsavex.funmily.model;

import com.calsavex.children.abs.BaseDbModel;

import org.json.JSONObject;

public class SplashPageModel extends BaseDbModel{

    private static final long serialVersionUID = -3854230427815825792L;
    /**
     * 标题
     */
    public String title;
    /**
     * 显示内容
     */
    public String content;
    /**
     * 跳转的url
     */
    public String forwardUrl;
    /**
     * 分享的url
     */
    public String shareUrl;
    /**
     * 显示的图片网址
     */
    public String imageUrl;
    /**
     * 是否可以分享，1：可以分享
     */
    public int share;
    /**
     * 跳转类型
     */
    public int forwardType;

    /**
     * Not read from JSON, so every page starts with this set to true until it is changed directly.
     */
    public boolean pageNeedSkipIcon = true;

    public SplashPageModel() {
    }

    /**
     * Package-private, so only classes in this package, such as SplashInfoModel, build pages from
     * JSON.
     */
    SplashPageModel(JSONObject obj) {
        uid = obj.optString("uid");
        title = obj.optString("title");
        content = obj.optString("content");
        forwardType = obj.optInt("forwardType");
        forwardUrl = obj.optString("forwardUrl");
        shareUrl = obj.optString("shareUrl");
        imageUrl = obj.optString("imageUrl");
        // Per the field's note, 1 means the page can be shared. A missing key gives 0.
        share = obj.optInt("share");
    }
}
