/*
 * One-image guide overlay whose drawable depends on the screen orientation passed to its only
 * constructor. The constructor takes no AttributeSet, so the view is built in code. The first tap
 * removes it from its parent and, in ExerciseActivity, shows the practise-again buttons.
 */
package com.calsavex.children.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsavex.children.R;
import com.calsavex.children.activity.teacher.ExerciseActivity;
import com.calsavex.children.utils.ScreenOrientation;

public class ExerciseGuideImageView2 extends ImageView implements View.OnClickListener {

	private int mIndex = 0;
	private int[] mGuides = new int[1];

	private ScreenOrientation mOrientation;

	public ExerciseGuideImageView2(Context context, ScreenOrientation orientation) {
		super(context, null);
		mOrientation = orientation;
		init(context);
		setOnClickListener(this);
	}
	
	private Activity mActivity;

	private void init(Context context) {
		mActivity = (Activity) context;
		setScaleType(ScaleType.CENTER_CROP);

		// Only top and left choose a drawable; any other orientation leaves mGuides[0] at 0.
		if (mOrientation == ScreenOrientation.top) {
			mGuides[0] = R.drawable.pic_eight_two;
		} else if(mOrientation == ScreenOrientation.left) {
			mGuides[0] = R.drawable.guide_pic_eight;
		}
		setImageResource(mGuides[mIndex]);
	}
	
	private void next() {
		mIndex++;
		// The array has one entry, so the first tap raises mIndex to 1, equal to the length, and
		// dismisses the view.
		if(mIndex == mGuides.length) {
			setVisibility(GONE);
			((ViewGroup)getParent()).removeView(this);
			if(mActivity instanceof ExerciseActivity)
				((ExerciseActivity) mActivity).showPractiseAgainBtns();
			return;
		}
		setImageResource(mGuides[mIndex]);
	}

	@Override
	public void onClick(View v) {
		next();
	}

}
