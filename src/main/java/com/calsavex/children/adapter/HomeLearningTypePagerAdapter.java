package com.calsavex.children.adapter;

/**
 * 首页学习类型，每页一个GridView（同首页分类）
 */
public class HomeLearningTypePagerAdapter extends HomeClassicPagerAdapter {
}
