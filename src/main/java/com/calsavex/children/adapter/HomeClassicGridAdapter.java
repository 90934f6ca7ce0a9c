package com.calsavex.children.adapter;

/**
 * 首页经典分类的格子(儿歌、表情、故事...)，点击进入分类下的二级分类
 */
public class HomeClassicGridAdapter extends HomeCategoryGridAdapter {

    public HomeClassicGridAdapter() {
        super(1);
    }
}
