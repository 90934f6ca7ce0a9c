/*
 * Phone binding settings screen that shows the current account name and a change-mobile button.
 * The button opens RegisterActivity in reBindMobile mode for a result with request code 11. When
 * that returns OK, this screen reports OK to its caller and finishes with the finish animation.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.login.RegisterActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.userHandler.GetMobileSignCodeTask;

public class BindMobieActivity extends ChildrenBaseActivity{
	private TextView tv_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_children_setting_bind);
		init();
	}



	private void init() {
		setTitle(Util.getString(R.string.bind_phone));
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		// Requires a current user, since getUser's result is used without a null check.
		tv_mobile.setText(Constants.getUser().accountName);
		findViewById(R.id.tv_change_mobile).setOnClickListener(this);
		Util.setTypeFace((TextView)findViewById(R.id.tv_back),(TextView)findViewById(R.id.tv_change_mobile));
	}
	/**
	 * The title bar's right button acts as back on this screen.
	 */
	@Override
	public void onBtnTitleRightClick(View v) {
		onBackPressed();
	}
	
	@Override
	public void onClick(View v) {
		// The base class handles its clicks first; only tv_change_mobile is handled here.
		super.onClick(v);
		switch (v.getId()){
			case R.id.tv_change_mobile:
				Intent intent = new Intent(BindMobieActivity.this,RegisterActivity.class);
				intent.putExtra("type",GetMobileSignCodeTask.RegisterType.reBindMobile);
				startActivityForResult(intent,11);
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case 11:
					setHasFinishAnimation(true);
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	}
}
