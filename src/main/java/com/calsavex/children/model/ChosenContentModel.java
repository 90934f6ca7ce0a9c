package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

/**
 * 精选内容(收藏的图片/视频)
 */
public class ChosenContentModel extends BaseModel {

    /**
     * 名称
     */
    public String collectName;
    /**
     * 文件地址
     */
    public String collectUrl;
    /**
     * 封面
     */
    public String collectCover;
    /**
     * 视频时长
     */
    public String collectTime;
    /**
     * 类型 1图片 2视频
     */
    public int collectType;
}
