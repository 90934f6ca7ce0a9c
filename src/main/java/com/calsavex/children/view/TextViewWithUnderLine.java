/*
 * Text view that draws its text and a 2-pixel bar along its bottom edge in one fixed color. The
 * paint is built once in the constructor and reused on every draw.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewWithUnderLine extends TextView {
	
	private Paint mPaint;
	private String mColor = "#fc8163";
	
	public TextViewWithUnderLine(Context context) {
		// Passing null attributes routes through the two-argument constructor, so both paths share
		// the color and paint setup.
		this(context, null);
	}
	
	public TextViewWithUnderLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextColor(Color.parseColor(mColor));
		init();
	}
	
	private void init(){
		mPaint = new Paint();
		mPaint.setColor(Color.parseColor(mColor));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Drawn after the text, spanning the full width and the last 2 pixels; with a height of 40
		// it covers rows 38 to 40, ignoring padding.
		canvas.drawRect(0, getHeight()-2, getWidth(), getHeight(), mPaint);
	}

}
