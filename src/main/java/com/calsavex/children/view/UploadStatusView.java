/*
 * Shows upload progress in a vertical card. startUploading resets the card to visible with the
 * circle progress at zero, onUploading updates the progress and text, and onUploadSuccess swaps
 * the circle for a finish icon and fades the card out. All three write to the same three child
 * views that init looks up once, so init must run before any of them, which both constructors
 * ensure.
 */
package com.calsavex.children.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.progress.CircleProgressView;

/**
 * 上传状态试图
 */

public class UploadStatusView extends LinearLayout {

    private CircleProgressView mPbUploading;

    private ImageView mIvUploadingFinish;

    private TextView mTvUploadStatus;

    public UploadStatusView(Context context) {
        super(context);
        init();
    }

    public UploadStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    /**
     * Inflates the child layout directly into this view, so the three children looked up below
     * belong to this instance; padding is 20dp on three sides and 10dp at the bottom, converted to
     * pixels by DipUtil.
     */
    public void init(){
        inflate(getContext(), R.layout.include_upload_status_layout, this);
         
        setBackgroundResource(R.drawable.bg_sight_uploading_rect);
        setOrientation(LinearLayout.VERTICAL);
         
        setPadding(DipUtil.getIntDip(20), DipUtil.getIntDip(20), DipUtil.getIntDip(20), DipUtil.getIntDip(10));
        
        mPbUploading = (CircleProgressView) findViewById(R.id.pb_uploading);
        mIvUploadingFinish = (ImageView) findViewById(R.id.iv_uploading_finish);
        mTvUploadStatus = (TextView) findViewById(R.id.tv_upload_status);
    }


    public void startUploading(){
        // Alpha and visibility are reset because an earlier success may have hidden the card, so
        // the same instance can be reused for the next upload.
        setAlpha(1);
        setVisibility(View.VISIBLE);
        mPbUploading.setVisibility(View.VISIBLE);
        mIvUploadingFinish.setVisibility(View.INVISIBLE);
        mPbUploading.setProgerss(0);
        mTvUploadStatus.setText(Util.getString(R.string.prepare_upload));
    }

    public void onUploading(int progress){
        mPbUploading.setProgerss(progress);
        mTvUploadStatus.setText(Util.getString(R.string.upload_ing));
    }

    public void onUploadSuccess(){
        mPbUploading.setVisibility(View.GONE);
        mIvUploadingFinish.setVisibility(View.VISIBLE);
        mTvUploadStatus.setText(Util.getString(R.string.upload_success));
        // Fades from full to 0.1 opacity over one second; afterwards the card is set to GONE only
        // if its context is an Activity that is not finishing.
        final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f); // 淡出效果
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (getContext() != null && getContext() instanceof Activity &&
                        !((Activity)getContext()).isFinishing()) {
                    setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }



}
