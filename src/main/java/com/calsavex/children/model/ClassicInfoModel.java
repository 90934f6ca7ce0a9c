package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;

import java.util.ArrayList;

/**
 * 首页分类信息
 */
public class ClassicInfoModel extends BaseModel {

    /**
     * 版本号，本地缓存不旧于服务端时用缓存
     */
    public int version;

    public int totalCount;

    public ArrayList<ClassicModel> list;
}
