/*
 * Shows the id of a newly created class and lets the user share an invitation to it. The class id,
 * "uid" and "cover" arrive as intent extras. The invite button passes cover and uid to share,
 * which opens a share popup. Share results coming back to this activity are forwarded to
 * UMShareAPI.
 */
package com.calsavex.children.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.common.Constants;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

public class ClassCreateSuccessActivity extends ChildrenBaseActivity {
    /**
     * Intent extra key for the class id shown on screen; an empty or missing value leaves the id
     * text view unchanged.
     */
    public static final String PARAM_CLASS_ID = "param_class_id";

    private TextView tvClose;
    private TextView tvClassId;
    private Button btInvite;

    private String classId;
    private String cover, uid;
    /**
     * Created on the first share and reused for later ones.
     */
    SharePopupWindow mSharePopWindow;

    private void findViews() {
        tvClose = findViewById(R.id.tv_close);
        tvClassId = findViewById(R.id.tv_class_id);
        btInvite = findViewById(R.id.bt_invite);
        Util.setTypeFace(btInvite);

        tvClose.setOnClickListener(this);
        btInvite.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == btInvite) {
           // The "uid" extra, not the class id, is what ends up at the end of the shared link.
           share(this, cover, uid);
        } else if(v == tvClose) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_create_success);

        findViews();

        classId = getIntent().getStringExtra(PARAM_CLASS_ID);
        uid = getIntent().getStringExtra("uid");
        cover = getIntent().getStringExtra("cover");
        if(!TextUtils.isEmpty(classId)) {
            tvClassId.setText(classId);
        }
    }

    public void share(final Activity activity, final String imgUrl, final String id) {
        if (activity == null) return;
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);
        }

        final UMImage image;
        // A non-empty cover URL becomes the share image; otherwise the bundled default icon is
        // used.
        if (!TextUtils.isEmpty(imgUrl)) {
            image = new UMImage(activity, imgUrl);
        } else {
            image = new UMImage(activity, R.drawable.icon_share_default);
        }

        String title = "@" + Constants.getUser().peNickName + Util.getString(R.string.teacher_told_you_to_hurry_into_class);
        String content = Util.getString(R.string.click_web_jon_class);

        // The link is SHARE_URL_CLASSROOM followed by id; title and content are also joined with "
        // - " for the combined text argument.
        mSharePopWindow.showShareView(Constants.SHARE_URL_CLASSROOM + id, title + " - " + content, image, title, content);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards results so the share SDK can complete its share flow.
        UMShareAPI.get(ClassCreateSuccessActivity.this).onActivityResult(requestCode, resultCode, data);
    }
}
