/*
 * Shows a screen with its own layout and a title taken from a string resource, with no behavior
 * beyond the base activity.
 */
package com.calsavex.children.activity;

import android.os.Bundle;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;

/**
 * 包含实反馈未做作业
 *
 */
public class HomeWorkUnDoActivity extends ChildrenBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_undo);
		setTitle(Util.getString(R.string.not_finish_homework));

	}

}
