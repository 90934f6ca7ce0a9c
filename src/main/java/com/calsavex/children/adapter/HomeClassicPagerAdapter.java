package com.calsavex.children.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.obtazo.library.abs.AbsPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类，每页一个8格的GridView
 */
public class HomeClassicPagerAdapter extends AbsPagerAdapter {

    private List<View> list = new ArrayList<View>();

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = list.get(position);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void setList(List<View> list) {
        this.list = list == null ? new ArrayList<View>() : list;
        notifyDataSetChanged();
    }
}
