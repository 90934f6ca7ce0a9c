/*
 * A banner entry parsed from JSON: image address, link title and target, link type and display
 * order.
 */
package com.calsavex.funmily.model;

import com.obtazo.library.abs.AbsModel;

import org.json.JSONObject;

public class LivingRoomBanner extends AbsModel {

    private static final long serialVersionUID = 832697064958983044L;
    /**
     * 图片的url
     */
    public String picUrl;
    /**
     * 连接显示的标题
     */
    public String linkTitle;
    /**
     * 链接跳转的地址
     */
    public String linkUrl;
    /**
     * 图片跳转类型
     */
    public int linkType;
    /**
     * 图片的顺序
     */
    public int picOrder;
    /**
     * Not read by the JSON constructor, so it stays 0 unless it is assigned later.
     */
    public int redirectType;

    public LivingRoomBanner() {
    }

    public LivingRoomBanner(JSONObject obj) {
        super(obj);
        picUrl=obj.optString("picUrl");
        linkTitle=obj.optString("linkTitle");
        linkUrl=obj.optString("linkUrl");
        // optInt gives 0 when the key is missing or the value is not numeric.
        linkType=obj.optInt("linkType");
        picOrder=obj.optInt("picOrder");
    }

}
