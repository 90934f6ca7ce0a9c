/*
 * Hosts a ViewPager whose pages come from DynamicChildPagerAdapter, built on the child fragment
 * manager. setCurrentItem switches pages with animation after a 500 ms delay. onActivityResult
 * forwards every result it receives to the page currently shown.
 */
package com.calsavex.children.Fragment.mainpage;

import android.app.Fragment;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.R;
import com.calsavex.children.adapter.DynamicChildPagerAdapter;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.util.MainHandlerUtil;

public class DynamicFragment extends AbsFragment {

    private ViewPager vp_child;
    private DynamicChildPagerAdapter dynamicChildPagerAdapter;

    @Override
    protected int getViewId() {
        return R.layout.fragment_dynamic_layout;
    }

    @Override
    protected void init() {
        vp_child = (ViewPager) findViewById(R.id.vp_child);
        // The child fragment manager ties the page fragments to this fragment rather than to the
        // activity.
        dynamicChildPagerAdapter = new DynamicChildPagerAdapter(getChildFragmentManager());
        vp_child.setAdapter(dynamicChildPagerAdapter);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onUnselect() {
        super.onUnselect();
    }

    public void setCurrentItem(final int currentItem){
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vp_child == null){
                    return;
                }
                // Only indexes 0 and 1 are accepted; for example setCurrentItem(2) does nothing.
                // The null check covers a call made before init has run.
                if (currentItem > 1){
                    return;
                }
                vp_child.setCurrentItem(currentItem,true);
            }
        },500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (dynamicChildPagerAdapter != null && vp_child != null){
            // Only the visible page gets the result: with page 1 showing, page 0 never sees it.
            Fragment fragment = dynamicChildPagerAdapter.getItem(vp_child.getCurrentItem());
            if (fragment != null){
                fragment.onActivityResult(requestCode,resultCode,data);
            }
        }
    }

}
