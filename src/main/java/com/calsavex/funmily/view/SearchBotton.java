/*
 * Search bar that inflates its own layout and handles clicks on itself. A click, when a target
 * activity class is set, animates the host BlankInterface's blankHeaderHeight to 0. It then builds
 * an Intent for that class, lets an optional listener adjust it, and starts it for a result with
 * REQUEST_CODE. animateBack() later drives the same property back to a given height or the title
 * height.
 */
package com.calsavex.funmily.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aske.idku.R;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.interfaces.ActivityInterface;
import com.obtazo.library.interfaces.BlankInterface;
import com.obtazo.library.util.DipUtil;

public class SearchBotton extends RelativeLayout implements View.OnClickListener {

	private TextView tvHint;
	private OnGoToSearchListener onGoToSearchListener;
	private BlankInterface view;
	private Class<? extends AbsActivity> clz;

	public interface OnGoToSearchListener {
		void onGoToSearch(Intent intent);
	}

	public SearchBotton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final static int REQUEST_CODE = 12332;

	/**
	 * view and clz must both be supplied for a click to do anything, and the animators target
	 * view.
	 */
	public SearchBotton(Context context, BlankInterface view,
						Class<? extends AbsActivity> clz) {
		super(context);
		this.view = view;
		this.clz=clz;
		init();
	}

	public SearchBotton(Context context, BlankInterface view,
						Class<? extends AbsActivity> clz, OnGoToSearchListener onGoToSearchListener) {
		super(context);
		this.view = view;
		this.clz=clz;
		this.onGoToSearchListener = onGoToSearchListener;
		init();
	}

	public SearchBotton(Context context) {
		super(context);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.search_button_layout, this);
		tvHint = (TextView) findViewById(R.id.tv_search_hint);
		intitListeners();

		int padding = DipUtil.getIntDip(10);
		this.setPadding(padding, padding, padding, padding);
	}

	public void setSearchHit(String hint) {
		tvHint.setText(hint);
	}

	private void intitListeners() {
		this.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The click context is cast to ActivityInterface and later to Activity, so this bar must
		// live in an activity implementing both. Clicks are ignored until that activity reports
		// hasFinishAnimation().
		if (clz != null && ((ActivityInterface) v.getContext()).hasFinishAnimation()) {
			// ObjectAnimator finds the property by name, so the target needs a
			// setBlankHeaderHeight(int) setter.
			ObjectAnimator animator = ObjectAnimator.ofInt(view,
					"blankHeaderHeight", 0);
			animator.setDuration(500);
			animator.start();

			Intent intent = new Intent(getContext(), clz);
			// The listener runs before the launch, so extras it puts on the intent reach the
			// started activity.
			if (onGoToSearchListener != null)
				onGoToSearchListener.onGoToSearch(intent);
			((Activity) getContext()).startActivityForResult(intent,REQUEST_CODE);
		}
	}

	/**
	 * Uses the same 500 ms duration as the collapse so the header returns at the same pace.
	 */
	public void animateBack(int toHeight) {
		ObjectAnimator animator = ObjectAnimator.ofInt(view,
				"blankHeaderHeight", toHeight);
		animator.setDuration(500);
		animator.start();
	}

	public void animateBack(){
		animateBack(getResources().getDimensionPixelSize(R.dimen.title_height));
	}

	public void setOnGoToSearchListener(OnGoToSearchListener onGoToSearchListener) {
		this.onGoToSearchListener = onGoToSearchListener;
	}
}
