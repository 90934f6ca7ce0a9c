/*
 * First guide screen: on creation it starts a BeginGuideTask with an empty base request, and
 * nothing here reads that task's outcome. Start opens the second guide screen and finishes this
 * one, so back does not return here; the quit link only finishes. Clicks are matched by view
 * identity after the base handler runs.
 */
package com.calsavex.children.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.task.BeginGuideTask;
import com.calsavex.children.view.TextViewWithUnderLine;

public class GuideOneActivity extends ChildrenBaseActivity {

	private TextView mTvStart;
	private TextViewWithUnderLine mTvQuit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guide_one);

		findViews();
		mTvStart.setOnClickListener(this);
		mTvQuit.setOnClickListener(this);

		new BeginGuideTask(getActivity(), new BaseRequest()).start();
	}

	private void findViews() {
		mTvStart = (TextView) findViewById(R.id.tv_start);
		mTvQuit = (TextViewWithUnderLine) findViewById(R.id.tv_quit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == mTvStart) {
			startActivity(new Intent(getActivity(), GuideTwoActivity.class));
			finish();
		} else if (v == mTvQuit) {
			finish();
		}
	}
}
