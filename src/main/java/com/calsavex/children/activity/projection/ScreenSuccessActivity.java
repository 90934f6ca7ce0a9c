/*
 * Shows a success screen with one button that opens ExerciseActivity, passing along the extras
 * this activity was started with, then finishes itself so back from the exercise does not return
 * here.
 */
package com.calsavex.children.activity.projection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.teacher.ExerciseActivity;

public class ScreenSuccessActivity extends ChildrenBaseActivity{
	private TextView tv_start_screen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_success_layout);
		tv_start_screen = findViewById(R.id.tv_start_screen);
		tv_start_screen.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.tv_start_screen:
				Intent intent = new Intent(ScreenSuccessActivity.this, ExerciseActivity.class);
				// putExtras(Intent) copies every extra, so whatever the previous screen supplied
				// reaches ExerciseActivity.
				intent.putExtras(getIntent());
				startActivity(intent);
				setHasFinishAnimation(true);
				finish();
				break;
		}
	}
}
