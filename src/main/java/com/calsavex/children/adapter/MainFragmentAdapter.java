/*
 * Supplies the four main-screen pages to a pager. Each fragment is created the first time its
 * position is asked for and then kept in a sparse array, so later calls for the same position
 * return that same instance.
 */
package com.calsavex.children.adapter;

import android.app.FragmentManager;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.FindFragmentNew;
import com.calsavex.children.Fragment.MyFragment;
import com.calsavex.children.Fragment.mainpage.DynamicFragment;
import com.calsavex.children.Fragment.mainpage.MainFragment;
import com.obtazo.library.abs.AbsFragment;

public class MainFragmentAdapter extends FragmentPagerAdapter {

	private final SparseArray<AbsFragment> list = new SparseArray<AbsFragment>();

	public MainFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public AbsFragment getItem(int position) {
		AbsFragment fragment = list.get(position);
		if (fragment == null) {
			switch (position) {
			case 0:
				fragment = new MainFragment();
				break;
			case 1:
				fragment = new DynamicFragment();
				break;
			case 2:
				fragment = new FindFragmentNew();
				break;
			case 3:
				fragment = new MyFragment();
				break;
			// Positions outside 0 to 3 produce no fragment; getCount keeps the pager within that
			// range.
			default:
				break;
			}
			list.put(position, fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return 4;
	}
}
