/*
 * Plain field holder for one interest-point video: cover and file paths, file name, source and
 * target types, and play count.
 */
package com.calsavex.children.model.dynamic;

import com.calsavex.children.abs.BaseModel;

/**
 * 兴趣点视频实体
 */
@SuppressWarnings("serial")
public class InterestCompositionModel extends BaseModel {
    public String frontCover;

    public String filePath;

    public String fileName;

    public int sourceType;

    public int targetType;
    /**
     * 播放次数
     */
    public int playCount;
}
