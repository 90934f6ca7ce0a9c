/*
 * Vertical, centred status panel with a circular progress ring, a finish icon and a status line.
 * startUploading resets it to visible at full opacity with progress 0, and onUploading updates the
 * ring and text. onUploadSuccess swaps the ring for the finish icon, while onUploadFail changes
 * only the text. Both then fade the panel for one second and hide it, provided the host Activity
 * is not finishing.
 */
package com.calsavex.children.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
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

public class ProgressStatusView extends LinearLayout{

    private CircleProgressView mPbUploading;
    private ImageView mIvUploadingFinish;
    private TextView mTvUploadStatus;

    public ProgressStatusView(Context context) {
        super(context);

        init();
    }

    public ProgressStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates the layout into this view before looking up children; padding is 20dp on the sides
     * and top and 10dp at the bottom.
     */
    public void init(){
        View.inflate(getContext(), R.layout.include_upload_status_layout, this);

        setBackgroundResource(R.drawable.bg_sight_uploading_rect);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setPadding(DipUtil.getIntDip(20f), DipUtil.getIntDip(20f), DipUtil.getIntDip(20f), DipUtil.getIntDip(10f));

        mPbUploading = (CircleProgressView) findViewById(R.id.pb_uploading);
        mIvUploadingFinish = (ImageView) findViewById(R.id.iv_uploading_finish);
        mTvUploadStatus = (TextView) findViewById(R.id.tv_upload_status);
    }

    public void startUploading(){
        // Undoes the end state of an earlier fade-out, which leaves the view GONE; INVISIBLE keeps
        // the finish icon's space in the layout.
        setAlpha(1f);
        setVisibility(View.VISIBLE);
        mPbUploading.setVisibility(View.VISIBLE);
        mIvUploadingFinish.setVisibility(View.INVISIBLE);
        mPbUploading.setProgerss(0);

        mTvUploadStatus.setText(Util.getString(R.string.start_compressing_video));
    }

    /**
     * The value goes to the ring unchanged; its range is whatever CircleProgressView accepts.
     */
    public void onUploading(int progress){
        mPbUploading.setProgerss(progress);

        mTvUploadStatus.setText(Util.getString(R.string.compress_ing));
    }

    public void onUploadSuccess(){
        mPbUploading.setVisibility(View.GONE);
        mIvUploadingFinish.setVisibility(View.VISIBLE);

        mTvUploadStatus.setText(Util.getString(R.string.compress_finish));

        // Fades from 1.0 to 0.1 over 1000ms without fillAfter, so opacity returns to full when it
        // ends and hiding happens in onAnimationEnd.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                // Hides only when the context is an Activity that is not finishing; otherwise the
                // panel stays visible at full opacity.
                if(getContext() != null && getContext() instanceof Activity){
                    if(!((Activity) getContext()).isFinishing()){
                        setVisibility(View.GONE);
                    }
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }

    public void onUploadFail(){
        mTvUploadStatus.setText(Util.getString(R.string.compress_fail));

        // Same fade and hide as on success; the ring and finish icon keep whatever visibility they
        // had.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {

            }

            @Override public void onAnimationEnd(Animation animation) {
                if(getContext() != null && getContext() instanceof Activity){
                    if(!((Activity) getContext()).isFinishing()){
                        setVisibility(View.GONE);
                    }
                }
            }

            @Override public void onAnimationRepeat(Animation animation) {

            }
        });
        startAnimation(alphaAnimation);
    }
}
