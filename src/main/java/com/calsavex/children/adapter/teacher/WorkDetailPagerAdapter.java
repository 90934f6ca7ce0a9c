/*
 * Supplies three tabs of WorkDetailFragment for one class work, each filtered by a status string
 * in its arguments: "1,2" for tab 0, "1" for tab 1 and "2" for tab 2. Created fragments are cached
 * per position in a SparseArray. setClassWorkId must run before a tab is first created, because
 * the id is copied into the bundle only at that point.
 */
package com.calsavex.children.adapter.teacher;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.util.SparseArray;

import androidx.legacy.app.FragmentPagerAdapter;

import com.calsavex.children.Fragment.WorkDetailFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;

public class WorkDetailPagerAdapter extends FragmentPagerAdapter {

	private final SparseArray<Fragment> list = new SparseArray<Fragment>();
	private String mClassWorkId;

	public WorkDetailPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Positions beyond the three tabs get an empty title.
		switch (position) {
			case 0:
				return Util.getString(R.string.hand_in_your_homework_already);

			case 1:
				return Util.getString(R.string.no_corrections);

			case 2:
				return Util.getString(R.string.corrections);

			default:
				return "";
		}
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment f = list.get(position);
		if (f == null) {
			Bundle bundle = new Bundle();
			bundle.putString("classWorkId", mClassWorkId);
			switch (position) {
				case 0:
					f = new WorkDetailFragment();
					bundle.putString("status", "1,2");
					f.setArguments(bundle);
					break;

				case 1:
					f = new WorkDetailFragment();
					bundle.putString("status", "1");
					f.setArguments(bundle);
					break;

				case 2:
					f = new WorkDetailFragment();
					bundle.putString("status", "2");
					f.setArguments(bundle);
					break;
			}
			// Because of this cache, a later setClassWorkId does not change fragments that already
			// exist.
			list.put(position, f);
		}
		return f;
	}

	public void setClassWorkId(String classWorkId) {
		this.mClassWorkId = classWorkId;
	}
}
