/*
 * Shows the app's about page with its version name, and offers a link to rate the app in a store.
 * Tapping the icon shows the build label and version code.
 */
package com.calsavex.children.activity.my;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.obtazo.library.util.ToastUtil;

public class AboutActivity extends ChildrenBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_setting_about);
		init();
	}

	private void init() {
		setTitle(Util.getString(R.string.about_app));
		findViewById(R.id.view_go_to_score).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_version)).setText("V" + MApplication.VERSION);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.view_go_to_score) {
			try {
				// Opens this package's store page. Any Throwable, such as no app handling market
				// links, is swallowed so the tap just does nothing.
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Throwable e) {

			}
		} else if (R.id.iv_icon == v.getId()) {
			String showTv = "";
			// Constants.v picks the label: 0 gives the release string, 1 "cn" and 2 "dev". Any
			// other value leaves it empty before the version text and code are appended.
			if (Constants.v == 0) {
				showTv = Util.getString(R.string.release_version);
			} else if (Constants.v == 1) {
				showTv = "cn";
			} else if (Constants.v == 2) {
				showTv = "dev";
			}
			showTv = showTv + Util.getString(R.string.version) + MApplication.VERSION_CODE;
			ToastUtil.showOkToast(showTv);
		}
	}

	@Override
	protected boolean needCheckUpdate() {
		return true;
	}
}
