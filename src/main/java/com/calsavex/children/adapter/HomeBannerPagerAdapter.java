package com.calsavex.children.adapter;

import com.calsavex.children.model.ChildBannerModel;
import com.calsavex.children.model.ChildrenHomeBannerModel;

import java.util.ArrayList;

/**
 * 首页轮播图（与儿童模块的banner相同）
 */
public class HomeBannerPagerAdapter extends ChildBaseBannerAdapter {

    public void setList(ArrayList<ChildrenHomeBannerModel> list) {
        super.setList(new ArrayList<ChildBannerModel>(list));
    }
}
