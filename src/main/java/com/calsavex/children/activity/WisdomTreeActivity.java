/*
 * Hosts the wisdom tree fragment declared in its layout and offers it the back key first; the
 * activity's own back handling runs only when that fragment exists and its onBackPressed returns
 * false.
 */
package com.calsavex.children.activity;

import android.os.Bundle;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.obtazo.library.abs.AbsFragment;

public class WisdomTreeActivity extends ChildrenBaseActivity{
	
	private AbsFragment fragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wisdom_tree);
		fragment = (AbsFragment) getFragmentManager().findFragmentById(R.id.fragment_wisdom_tree);
	}
	
	@Override
	public void onBackPressed() {
		if(fragment != null && !fragment.onBackPressed()) {
			super.onBackPressed();
		}
	}
}
