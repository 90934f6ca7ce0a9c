/*
 * Provides a modal progress panel with a message, a percentage and a continuously spinning ring,
 * plus an optional underlined cancel link; subclasses such as the download dialog drive it through
 * setContent and setProgress.
 */
package com.calsavex.children.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;

public class InProgressDialog extends Dialog {

	private TextView tvContent;
	private TextView tvPercentage;
	private ImageView ivRound;
	private TextView tvCancel;
	private View mRlRoot;

	/**
	 * Rotates the whole root layout, not only the ring.
	 */
	public void setRotation(int value) {
		mRlRoot.setRotation(value);
	}

	public InProgressDialog(Context context) {
		this(context, R.style.alert_dialog);
	}

	public InProgressDialog(Context context, int themeResId) {
		super(context, themeResId);
		init();
	}

	public void setPercentageVisibility(int visibility) {
		tvPercentage.setVisibility(visibility);
	}

	public void setCanCancel(boolean value) {
		tvCancel.setVisibility(value ? View.VISIBLE : View.GONE);
	}

	private void findViews() {
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvPercentage = (TextView) findViewById(R.id.tv_percentage);
		ivRound = (ImageView) findViewById(R.id.iv_round);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mRlRoot = findViewById(R.id.rl_root);
	}

	private void init() {
		setContentView(R.layout.layout_save_progress);
		findViews();
		// The spin starts after the first layout pass and the listener removes itself so it is
		// started once.
		ivRound.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				ivRound.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				// Full turn about the ring's centre every 1000 ms, repeating forever at constant
				// speed.
				RotateAnimation anim = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				anim.setDuration(1000);
				anim.setRepeatCount(Animation.INFINITE);
				anim.setRepeatMode(Animation.RESTART);
				anim.setInterpolator(new LinearInterpolator());
				ivRound.startAnimation(anim);
			}
		});
		
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to the overridable onCancel rather than dismissing directly.
				onCancel();
			}
		});
	}

	/**
	 * Default behaviour only dismisses; it does not fire the dialog's OnCancelListener.
	 */
	public void onCancel() {
		dismiss();
	}

	public void setProgress(int progress) {
		// Progress 42 shows as "42%"; the value is not clamped.
		tvPercentage.setText(progress + "%");
	}

	public void setContent(String content) {
		tvContent.setText(content);
	}
}
