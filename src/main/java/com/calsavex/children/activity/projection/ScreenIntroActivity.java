/*
 * Shows an intro screen whose hint text has three character ranges recolored, and whose start
 * button opens ChildCaptureActivity with this screen's intent extras copied across. Views are
 * looked up in init before initListener attaches the click handler, and clicks reach onClick
 * through the listener inherited from ChildrenBaseActivity.
 */
package com.calsavex.children.activity.projection;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.find.ChildCaptureActivity;

public class ScreenIntroActivity extends ChildrenBaseActivity{
	private TextView tv_screen_hint;
	private TextView tv_start_screen;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_intro_layout);
		setTitle(Util.getString(R.string.chong_chong_tou_ping));
		init();
		initListener();
		SpannableString spannableString = new SpannableString(Util.getString(R.string.install_from_shop));
		// The span offsets are fixed character positions in the install_from_shop string, so a
		// string shorter than 20 characters makes setSpan throw IndexOutOfBoundsException. Each
		// range gets its own span object because setting one object again would move it instead of
		// adding another.
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 2, 6, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 15, 17, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fc8163")), 18, 20, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		tv_screen_hint.setText(spannableString);
	}
	private void init(){
		tv_screen_hint = findViewById(R.id.tv_screen_hint);
		tv_start_screen = findViewById(R.id.tv_start_screen);
	}
	private void initListener(){
		tv_start_screen.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.tv_start_screen:
				Intent intent = new Intent(ScreenIntroActivity.this, ChildCaptureActivity.class);
				intent.putExtras(getIntent());
				// This screen is not finished, so back from the capture screen returns here.
				startActivity(intent);
				break;
		}
	}
}
