/*
 * Shows the upload address for sending courseware from a computer. Tapping the address copies it
 * to the clipboard and confirms with a toast, and tapping the scan button opens the capture
 * screen. Both views route their clicks to this activity's onClick.
 */
package com.calsavex.children.activity.teacher;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.find.ChildCaptureActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.widget.WWTextView;
import com.obtazo.library.util.ToastUtil;

/**
 * 电脑上传课件的页面
 */

public class CoursewareComputerUploadActivity extends ChildrenBaseActivity {
    private WWTextView tv_upload_site;
    private WWTextView tv_start_scan;

    private ClipboardManager clipboardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_courseware_computer_upload_layout);

        // The clipboard service is fetched once here, so it is ready before any click on the
        // address.
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        setTitle(Util.getString(R.string.pc_upload));
        init();
        initListener();
    }

    private void init() {
        tv_upload_site = findViewById(R.id.tv_upload_site);
        tv_start_scan = findViewById(R.id.tv_start_scan);

        // The same constant is shown here and copied on tap, so the copied text always matches the
        // displayed address.
        tv_upload_site.setText(Constants.html5LoginQrcode);
    }

    private void initListener() {
        // Both listeners are this activity, which dispatches on the view id in onClick.
        tv_upload_site.setOnClickListener(this);
        tv_start_scan.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.tv_start_scan:
                startActivity(new Intent(this, ChildCaptureActivity.class));
                break;
            case R.id.tv_upload_site:
                // The clip is plain text with a null label, and only the address is copied.
                ClipData mClipData = ClipData.newPlainText( null, Constants.html5LoginQrcode);
                clipboardManager.setPrimaryClip(mClipData);

                ToastUtil.showOkToast(Util.getString(R.string.copyed));
                break;
        }
    }
}
