/*
 * Dims the whole view with semi-transparent black and cuts a transparent circle at (x, y). Its
 * radius is half the record-button bitmap's width plus radiusMargin. A hint bitmap is drawn beside
 * the circle, rotated when a nonzero degree is set. setXY moves the hole and redraws.
 * setRotateDegree only stores the angle, which shows on the next draw. A tap hides the mask.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.calsavex.children.R;

public class ExerciseRecorderGuideMask extends View {

	public ExerciseRecorderGuideMask(Context context) {
		this(context, null);
	}

	public ExerciseRecorderGuideMask(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private Bitmap mDestBitmap = null;

	private Paint mMaskPaint;

	private PorterDuffXfermode mDuffxerModeSrc;

	private PorterDuffXfermode mDuffxerModeSrcOut;

	public ExerciseRecorderGuideMask(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context, attrs, defStyleAttr);
	}
	
	private Bitmap mDestPromoteBitmap = null;
	
	private int mRotateDegree = 0;
	
	public void setRotateDegree(int degree){
		mRotateDegree =degree;
	}
	
	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		mMaskPaint = new Paint();
		mMaskPaint.setAntiAlias(true);
		
		mDuffxerModeSrc = new PorterDuffXfermode(PorterDuff.Mode.SRC);
		mDuffxerModeSrcOut = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
		// The transfer-mode drawing in onDraw is done on this software layer, so the cleared
		// circle shows what lies behind the view.
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mDestBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.record_pic_kaishiluzhi);
		mDestPromoteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.classroom_detail_pic_shouzhitishi);
		
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setVisibility(GONE);
			}
		});
	}
	
	/**
	 * Black with alpha 0x99, that is 153 of 255.
	 */
	private String bgColor = "#99000000";
	
	private int radiusMargin = 0;
	
	
	public void setXY(int x,int y){
		this.x = x;
		this.y = y;
		
		this.invalidate();
	}
	
	int x = 500;
	int y = 600;
	
	// 绘制方形Bitmap
	public Bitmap makeSrc(int width, int height) {
		Bitmap bm = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bm);
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.parseColor(bgColor));
		c.drawRect(0, 0, width, height, p);
		return bm;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	
		canvas.save();
		Bitmap src = makeSrc(getWidth(), getHeight());
		// SRC writes the overlay and then an opaque circle in the paint's default colour. SRC_OUT
		// then keeps the source only where the destination alpha is 0, so the opaque circle
		// becomes fully transparent. Without the first circle the hole would keep part of the
		// overlay's alpha. Example: a 200-pixel-wide bitmap at the default (500, 600) gives a
		// radius of 100.
		mMaskPaint.setXfermode(mDuffxerModeSrc);
		canvas.drawBitmap(src, 0, 0, mMaskPaint);
		canvas.drawCircle(x, y, mDestBitmap.getWidth() / 2 + radiusMargin, mMaskPaint);
		mMaskPaint.setXfermode(mDuffxerModeSrcOut);
		canvas.drawCircle(x, y, mDestBitmap.getWidth() / 2 + radiusMargin, mMaskPaint);
		canvas.restore();
		
		
		if(mRotateDegree != 0){
			canvas.save();
			// The rotation pivots on this translated origin: right of the hole's centre by half
			// the button width plus a quarter of the hint height, and below it by half the button
			// height.
			canvas.translate(x + mDestBitmap.getWidth() / 2+mDestPromoteBitmap.getHeight()/4,
					y + mDestBitmap.getHeight() / 2);
			canvas.rotate(mRotateDegree, 0, 0);
			canvas.drawBitmap(mDestPromoteBitmap, 0, 0, null);
			canvas.restore();
		}else{
			canvas.save();
			// Unrotated, the hint's left edge sits half the button width right of x, and it is
			// vertically centred on y.
			canvas.translate(x + mDestBitmap.getWidth() / 2,
					y - mDestPromoteBitmap.getHeight() / 2);
			canvas.drawBitmap(mDestPromoteBitmap, 0, 0, null);
			canvas.restore();
					
		}
	}
}
