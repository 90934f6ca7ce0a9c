package com.obtazo.library.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obtazo.library.util.DipUtil;

/**
 * 页码指示点
 */
public class PointLay extends LinearLayout {

	private int count;
	private int currentIndex;
	private int pointWidth;
	private int selectedColor = 0xffffffff;
	private int unselectedColor = 0x99ffffff;
	private int selectedRes;
	private int unselectedRes;

	public PointLay(Context context) {
		super(context);
		init();
	}

	public PointLay(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		pointWidth = DipUtil.getIntDip(6);
	}

	public void setCount(int count) {
		this.count = count;
		if (currentIndex >= count) {
			currentIndex = 0;
		}
		removeAllViews();
		if (count <= 1) {
			return;
		}
		for (int i = 0; i < count; i++) {
			View point = new View(getContext());
			LayoutParams lp = new LayoutParams(pointWidth, pointWidth);
			lp.leftMargin = lp.rightMargin = pointWidth / 2;
			addView(point, lp);
		}
		updatePoints();
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
		updatePoints();
	}

	public void setSelectedColor(int color) {
		this.selectedColor = color;
		updatePoints();
	}

	public void setUnselectedColor(int color) {
		this.unselectedColor = color;
		updatePoints();
	}

	public void setPointWidth(int width) {
		this.pointWidth = width;
		setCount(count);
	}

	/**
	 * 用图片代替圆点
	 */
	public void setCustomPointDrawable(int selectedRes, int unselectedRes) {
		this.selectedRes = selectedRes;
		this.unselectedRes = unselectedRes;
		updatePoints();
	}

	private void updatePoints() {
		for (int i = 0; i < getChildCount(); i++) {
			boolean selected = i == currentIndex;
			Drawable drawable;
			if (selectedRes != 0 && unselectedRes != 0) {
				drawable = getResources().getDrawable(selected ? selectedRes : unselectedRes);
			} else {
				GradientDrawable oval = new GradientDrawable();
				oval.setShape(GradientDrawable.OVAL);
				oval.setColor(selected ? selectedColor : unselectedColor);
				drawable = oval;
			}
			getChildAt(i).setBackground(drawable);
		}
	}
}
