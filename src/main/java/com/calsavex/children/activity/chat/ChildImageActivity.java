/*
 * Specializes the shared image viewer: its context menu gets a single save-to-album entry, and it
 * supplies children_default as the default drawable resource.
 */
package com.calsavex.children.activity.chat;

import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ImageActivity;
import com.obtazo.library.dialog.ContextMenuDialog;

public class ChildImageActivity extends ImageActivity {

	@Override
	public void onCreateMenuDialog(ContextMenuDialog dialog, View v) {
		dialog.add(1, 0, Util.getString(R.string.save_to_picture_album));
	}

	@Override
	protected int getDefaultResource() {
		return R.drawable.children_default;
	}

}
