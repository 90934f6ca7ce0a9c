/*
 * Full-screen guide overlay that steps through four drawables, advancing one per tap. The hosting
 * context must be an Activity, or the cast in init throws ClassCastException. When it starts
 * visible inside ExerciseActivity, it asks the activity to hide everything except the preview
 * after the first layout pass. After the last image it removes itself and tells the activity to
 * show its original elements again.
 */
package com.calsavex.children.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.calsavex.children.R;
import com.calsavex.children.activity.teacher.ExerciseActivity;

public class ExerciseGuideImageView extends ImageView implements View.OnClickListener {

	private int mIndex = 0;
	private int[] mGuides = new int[4];

	public ExerciseGuideImageView(Context context) {
		this(context, null);
	}
	
	public ExerciseGuideImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ExerciseGuideImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
		setOnClickListener(this);
	}
	
	private Activity mActivity;

	private void init(Context context) {
		mActivity = (Activity) context;
		mGuides[0] = R.drawable.guide_pic_three;
		mGuides[1] = R.drawable.guide_pic_five;
		mGuides[2] = R.drawable.guide_pic_six;
		mGuides[3] = R.drawable.guide_pic_seven;
		setScaleType(ScaleType.CENTER_CROP);
		setImageResource(mGuides[mIndex]);
		
		if(getVisibility() == View.VISIBLE) {
			if(mActivity instanceof ExerciseActivity) {
				// The listener removes itself before acting, so the hide request runs once, after
				// the first layout, when the activity's views exist.
				getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getViewTreeObserver().removeOnGlobalLayoutListener(this);
						((ExerciseActivity) mActivity).hideElementsExceptPreview();
					}
				});
			}
		}
	}
	
	private void next() {
		mIndex++;
		// With four images, taps one to three show images 1 to 3. The fourth tap makes mIndex 4,
		// equal to the length, so the view detaches instead of indexing past the array.
		if(mIndex == mGuides.length) {
			setVisibility(GONE);
			((ViewGroup)getParent()).removeView(this);
			if(mActivity instanceof ExerciseActivity)
				((ExerciseActivity) mActivity).showOriginalElements();
			return;
		}
		setImageResource(mGuides[mIndex]);
	}

	@Override
	public void onClick(View v) {
		next();
	}

}
