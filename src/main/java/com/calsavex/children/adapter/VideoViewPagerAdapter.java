/*
 * Supplies one ChosenVideoPlayFragment per ChosenContentModel to a ViewPager through the
 * state-saving pager adapter, so pages that are off screen can be destroyed and later restored. A
 * new fragment gets its model in its arguments from getItem, and instantiateItem passes the
 * current model again through updateArguments, along with the shared screen-change listener.
 */
package com.calsavex.children.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.legacy.app.FragmentStatePagerAdapter;

import com.calsavex.children.Fragment.ChosenVideoPlayFragment;
import com.calsavex.children.model.ChosenContentModel;

import java.util.List;

public final class VideoViewPagerAdapter extends FragmentStatePagerAdapter {

    private List<ChosenContentModel> list;
    ChosenVideoPlayFragment.OnScreenChangeListener onScreenChangeListener;

    public VideoViewPagerAdapter(FragmentManager fm, List<ChosenContentModel> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages.
        return list == null ? 0 : list.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE marks every page as changed on notifyDataSetChanged, so the
        // pager removes the pages and calls instantiateItem again, and each page is refreshed from
        // the list.
        return POSITION_NONE;
    }

    @Override
    public Fragment instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment kept for this position or a new one from getItem;
        // the listener and the data are applied again in both cases.
        ChosenVideoPlayFragment chosenContentVideoFragment = (ChosenVideoPlayFragment) super.instantiateItem(container, position);
        chosenContentVideoFragment.setOnScreenChangeListener(onScreenChangeListener);
        chosenContentVideoFragment.updateArguments(list.get(position));
        return chosenContentVideoFragment;
    }

    @Override
    public Fragment getItem(int position) {
        ChosenVideoPlayFragment chosenContentVideoFragment = new ChosenVideoPlayFragment();
        chosenContentVideoFragment.setOnScreenChangeListener(onScreenChangeListener);
        Bundle bundleV = new Bundle();
        bundleV.putSerializable("chosenContentVideo", list.get(position));
        chosenContentVideoFragment.setArguments(bundleV);
        return chosenContentVideoFragment;
    }

    /**
     * Fragments pick up this listener only when they next pass through instantiateItem or getItem.
     */
    public void setOnScreenChangeListener(ChosenVideoPlayFragment.OnScreenChangeListener onScreenChangeListener) {
        this.onScreenChangeListener = onScreenChangeListener;
    }

}
