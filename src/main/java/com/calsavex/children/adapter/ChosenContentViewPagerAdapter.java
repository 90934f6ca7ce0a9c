/*
 * Serves exactly two ViewPager pages, built once in the constructor from ChosenContentFragment
 * with PARAM_TYPE 1 for photos and 2 for videos. Page titles come from localized strings, and any
 * out-of-range position maps back to the photo fragment.
 */
package com.calsavex.children.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.ChosenContentFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;

public class ChosenContentViewPagerAdapter extends FragmentPagerAdapter {
	
	private Fragment chosenPicFragment;
	private Fragment chosenVideoFragment;

	public ChosenContentViewPagerAdapter(FragmentManager fm) {
		super(fm);
		// Both fragments are created eagerly, and getItem returns these same instances on every
		// call.
		chosenPicFragment = new ChosenContentFragment();
		Bundle pic_params = new Bundle();
		pic_params.putInt("PARAM_TYPE", 1);
		chosenPicFragment.setArguments(pic_params);
		
		chosenVideoFragment = new ChosenContentFragment();
		Bundle video_params = new Bundle();
		video_params.putInt("PARAM_TYPE", 2);
		chosenVideoFragment.setArguments(video_params);
	}

	@Override
	public Fragment getItem(int position) {
		if(position == 0){
			return chosenPicFragment;
		} else if(position == 1){
			return chosenVideoFragment;
		}
		// Any position other than 0 or 1 falls back to the photo page.
		return chosenPicFragment;
	}

	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
	public CharSequence getPageTitle(int pos) {
		switch (pos) {
		case 0:
			return Util.getString(R.string.photo);
		case 1:
			return Util.getString(R.string.video);
		default:
			// Positions beyond the two pages use the base class title.
			return super.getPageTitle(pos);
		}
	}
}
