/*
 * Shows a transparent-themed loading indicator with a localized loading label; views are built in
 * onCreate, so they exist only once the dialog is first created or shown.
 */
package com.calsavex.children.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;

public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.transparent_dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialogloading);

		tv = (TextView) findViewById(R.id.tv);
		tv.setText(Util.getString(R.string.load));

		LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout);
		// Alpha 210 of 255 keeps the background mostly opaque.
		ll.getBackground().setAlpha(210);
	}

	private TextView tv;
}
