/*
 * Result screen for a VideoCopysModel passed under PARAM_MODEL; without one it closes at once.
 * Every click builds the same share title, content, link and cover image, then sends the clicked
 * view to MainActivity, ShareToClassroomActivity, or one of four SharePopupWindow.share targets.
 * Closing through the close link or the back button resets the guide state through resetGuide. For
 * source type 1006, it also finishes the activity stack back to the main screen through
 * ActivityMgr. finish is overridden, so every exit that goes through it sets RESULT_OK and plays
 * the slide-out animation.
 */
package com.calsavex.children.activity.teacher;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.my.ShareToClassroomActivity;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.funmily.model.user.VideoCopysModel;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class UploadSuccessActivity extends ChildrenBaseActivity {

    public static final String TAG = UploadSuccessActivity.class.getSimpleName();
    /**
     * Intent extra key for the model; the screen closes immediately if it is absent.
     */
    public static final String PARAM_MODEL = "PARAM_MODEL";
    private TextView mIvKeepStudy;
    private TextView mIvShareToClassroom;
    private View mIvWechat;
    private View mIvFriends;
    private View mIvQq;
    private View mIvSina;
    /**
     * Set once in onCreate; onClick and finishToMain both read it.
     */
    private VideoCopysModel mModel;
    private TextView mTvClose;

    private void findViews() {
        mIvKeepStudy = (TextView) findViewById(R.id.iv_keep_study);
        mIvShareToClassroom = (TextView) findViewById(R.id.iv_share_to_classroom);
        mIvWechat = findViewById(R.id.iv_wechat);
        mIvFriends = findViewById(R.id.iv_friends);
        mIvQq = findViewById(R.id.iv_qq);
        mIvSina = findViewById(R.id.iv_sina);
        mTvClose = ((TextView) findViewById(R.id.tv_close));
        // The underline flag is ORed in so the text view's existing paint flags are kept.
        mTvClose.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG | mTvClose.getPaintFlags());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.in_bottom_to_up, R.anim.out_up_to_bottom);
        setContentView(R.layout.children_activity_upload_success2);
        findViews();
        mModel = (VideoCopysModel) getIntent().getSerializableExtra(PARAM_MODEL);
        // Without a model, finish before any click listener is attached, so onClick can never run
        // against a null model.
        if (mModel == null) {
            setHasFinishAnimation(true);
            finish();
            return;
        }
        // All seven views route their clicks to this activity's onClick, which tells them apart by
        // identity.
        mIvKeepStudy.setOnClickListener(this);
        mIvShareToClassroom.setOnClickListener(this);
        mIvWechat.setOnClickListener(this);
        mIvFriends.setOnClickListener(this);
        mIvQq.setOnClickListener(this);
        mIvSina.setOnClickListener(this);
        mTvClose.setOnClickListener(this);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("hasUpload", true);
        // The caller receives RESULT_OK with no data intent.
        setResult(Activity.RESULT_OK);
        super.finish();
        // Called after super.finish so the exit uses this animation pair instead of the default
        // transition.
        overridePendingTransition(R.anim.in_bottom_to_up, R.anim.out_up_to_bottom);
    }

    public void finishToMain() {
        if (mModel == null)
            return;
        // Only source type 1006 collapses the stack back to the main screen; other types just
        // finish this screen.
        if (mModel.getSourceType() == 1006) {
            ActivityMgr.getInstance().finishActivitiesToMainForChildren();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Share values are computed on every click, including the clicks that only navigate and
        // never use them.
        String title = SharePopupWindow.getCompositionShareRandomTitle();
        String content = Util.getString(R.string.click_to_view);
        // Source types 1001 and 1006 are kept and anything else becomes 1000; for example, 1004
        // goes into the link as targetType=1000.
        int sourceType = mModel.sourceType;
        if(sourceType == 1001){
            sourceType = 1001;
        }else if( mModel.sourceType == 1006){
            sourceType = 1006;
        }else{
            sourceType = 1000;
        }
        // Example: with uid 57 and source type 1006, the link ends in "57&targetType=1006".
        String url = Constants.SHARE_URL_VIDEO + mModel.uid + "&targetType=" + sourceType;

        String model = mModel.getServerCover();
            UMImage umImage;
            // A null or empty server cover falls back to the bundled default share image.
            if (!TextUtils.isEmpty(model)) {
                umImage = new UMImage(this, model);
            } else
                umImage = new UMImage(this, R.drawable.icon_share_default);


        if (v == mIvKeepStudy) {
            Log.e(TAG, "onClick: keep study");
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("to",1);
            intent.putExtra("index", 0);
            startActivity(intent, false);
            finish();
            // finish runs first (result and animation), then the rest of the stack is cleared back
            // to main for every source type, unlike the close path.
            ActivityMgr.getInstance().finishActivitiesToMainForChildren();
        } else if(v == mIvShareToClassroom){
            Intent intent = new Intent(this, ShareToClassroomActivity.class);
            intent.putExtra("PARAM_VIDEO_COVER", mModel.serverCover);
            intent.putExtra("PARAM_VIDEO_PATH", mModel.serverVideoPath);
            int duration = (int) mModel.getVideoTime();
            // The video time is cast to int, then divided by 1000 with the remainder dropped; for
            // example, 65400 becomes 65.
            intent.putExtra("PARAM_DURATION", (duration )/1000);
            startActivity(intent);
        } else if (v == mIvWechat) {
            SharePopupWindow.share(this, SHARE_MEDIA.WEIXIN, title, content, url, umImage, content, 0);
        } else if (v == mIvFriends) {
            SharePopupWindow.share(this, SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, umImage, content, 0);
        } else if (v == mIvQq) {
            SharePopupWindow.share(this, SHARE_MEDIA.QQ, title, content, url, umImage, content, 0);
        } else if (v == mIvSina) {
            // Sina receives the title and content joined by "-" as both of its text arguments.
            String sinaContent = title + "-" + content;
            SharePopupWindow.share(this, SHARE_MEDIA.SINA, title, sinaContent, url, umImage, sinaContent, 0);
        }else if(v == mTvClose){
            Log.e(TAG, "onClick: close");
            // Close resets the guide before finishing and collapses the stack afterwards, in that
            // order.
            setHasFinishAnimation(true);
            resetGuide();
            finish();
            finishToMain();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes through the overridden finish; the guide reset and the
        // stack collapse follow it.
        super.onBackPressed();
        resetGuide();
        finishToMain();
    }

    public void resetGuide() {
        // The broadcast tells any receiver registered for this action to close, and the static
        // guide flag is cleared at the same time.
        Intent intent = new Intent();
        intent.setAction("GuideTwoActivity_PARAM_CLOSE");
        sendBroadcast(intent);
        MApplication.isInGuideState = false;
    }

    @Override
    protected void onDestroy() {
        // The guide flag is also cleared here, so leaving by any path ends guide mode.
        MApplication.isInGuideState = false;
        super.onDestroy();
    }
}
