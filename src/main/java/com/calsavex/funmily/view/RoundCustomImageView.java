/*
 * Clips the image to a rounded rectangle whose four corner radii come from the
 * RoundCustomImageView styleable attributes. init() reads the attributes once, and onSizeChanged
 * records the view size. onDraw rebuilds the clip path from both before letting the image draw.
 */
package com.calsavex.funmily.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.calsavex.children.R;

public class RoundCustomImageView extends AppCompatImageView {

	private Path path = new Path();
	private AttributeSet mAttrs;
	private int mWidth, mHeight;
	/**
	 * rids holds eight values, an x/y radius pair for each corner, in the clockwise order that
	 * Path.addRoundRect expects.
	 */
	private float rids[], top_left_size,top_right_size, bottom_left_size,bottom_right_size,default_size;

	public RoundCustomImageView(Context context) {
		super(context);
		init();
	}

	public RoundCustomImageView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.mAttrs = attrs;
		init();
	}

	private void init() {
		// The one-argument constructor leaves mAttrs null, so every attribute falls back to its
		// default here.
		TypedArray typedArray = getContext().obtainStyledAttributes(mAttrs, R.styleable.RoundCustomImageView);
		if (typedArray != null) {
			top_left_size = typedArray.getDimension(R.styleable.RoundCustomImageView_top_left_size, 0);
			top_right_size = typedArray.getDimension(R.styleable.RoundCustomImageView_top_right_size, 0);
			bottom_left_size = typedArray.getDimension(R.styleable.RoundCustomImageView_bottom_left_size, 0);
			bottom_right_size = typedArray.getDimension(R.styleable.RoundCustomImageView_bottom_right_size, 0);
			// getDimension returns pixels, so with no attribute set the fallback radius is 5 px.
			default_size = typedArray.getDimension(R.styleable.RoundCustomImageView_default_size, 5);
			typedArray.recycle();
		}
		// Only when all four corner sizes are 0 does default_size round every corner. Setting any
		// single corner makes the others use their own values, which is 0 unless set.
		if(top_left_size==0&&top_right_size==0&&bottom_left_size==0&&bottom_right_size==0){
			rids = new float[]{default_size, default_size, default_size, default_size, default_size, default_size, default_size,default_size};
		}else{
			rids = new float[]{top_left_size, top_left_size,top_right_size, top_right_size,bottom_right_size, bottom_right_size, bottom_left_size,bottom_left_size};
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		path.reset();
		// The path is rebuilt each draw from the size stored in onSizeChanged, so clipping follows
		// resizes.
		path.addRoundRect(new RectF(0, 0, mWidth, mHeight), rids, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
