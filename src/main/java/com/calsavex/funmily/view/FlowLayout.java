/*
 * Lays out child views left to right and wraps them onto a new row when the next child would
 * overflow the available width, like words in a paragraph. All sizes include each child's margins,
 * so children must carry MarginLayoutParams, which the three generateLayoutParams overrides
 * guarantee. onMeasure runs the wrap pass to find the widest row and the summed row heights.
 * onLayout then repeats the same running-width logic against the measured width to place each
 * child at its row position.
 */
package com.calsavex.funmily.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.calsavex.children.utils.LogUtil;

public class FlowLayout extends ViewGroup {

	public FlowLayout(Context context) {
		super(context);
	}

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Turns params from another layout into MarginLayoutParams so the casts in onMeasure and
	 * onLayout hold for children added in code.
	 */
	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		LogUtil.e("flowlayout","generateLayoutParams");
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		LogUtil.e("flowlayout","generateLayoutParamsattrs");
		return new MarginLayoutParams(getContext(),attrs);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		LogUtil.e("flowlayout","generateDefaultLayoutParams");
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}
	@SuppressWarnings("unused")
	@Override
	protected void onMeasure(final int widthMeasureSpec,final int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize=MeasureSpec.getSize(widthMeasureSpec);
		int heightSize=MeasureSpec.getSize(heightMeasureSpec);
		int widthMode=MeasureSpec.getMode(widthMeasureSpec);
		int heightMode=MeasureSpec.getMode(heightMeasureSpec);

		int width=0;int height=0;
		int lineWidth=0;int lineHeight=0;
		int childCount=getChildCount();
		for(int i=0;i<childCount;i++){
			View childView=getChildAt(i);
			MarginLayoutParams lp=(MarginLayoutParams) childView.getLayoutParams();
			// measureChild allows for this view's padding but not for the child's margins, which
			// are added on the next two lines.
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
			int childW=childView.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
			int childH=childView.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;

			int lineWidthNew=lineWidth+childW;
			// The child does not fit, so the current row is closed: its width can raise the max,
			// its height is added, and the child starts the next row.
			if(lineWidthNew>widthSize){

				width=Math.max(lineWidth,width);
				height+=lineHeight;
				lineWidth=childW;
				lineHeight=childH;
			}else {
				lineWidth=lineWidthNew;
				lineHeight=Math.max(lineHeight,childH);
			}
			// The last row is never closed by a wrap, so it is added here. With no children the
			// loop is skipped and the content size stays 0 by 0.
			if(i==childCount-1){

				height+=lineHeight;
				width=Math.max(width,lineWidth);
			}
		}
		// Only an EXACTLY spec takes the given size; AT_MOST and UNSPECIFIED report the computed
		// content size.
		setMeasuredDimension(widthMode==MeasureSpec.EXACTLY?widthSize:width,
				heightMode==MeasureSpec.EXACTLY?heightSize:height);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount=getChildCount();
		int lineWidth=0;int lineHeight=0;
		int left=0;int top=0;
		for(int i=0;i<childCount;i++){
			View childView=getChildAt(i);
			MarginLayoutParams lp=(MarginLayoutParams) childView.getLayoutParams();
			int childW=childView.getMeasuredWidth()+lp.leftMargin+lp.rightMargin;
			int childH=childView.getMeasuredHeight()+lp.topMargin+lp.bottomMargin;
			lineWidth+=childW;
			// Wraps when the running row width passes this view's measured width; top moves down
			// by the finished row's height and left resets to 0.
			if(lineWidth>getMeasuredWidth()){
				top+=lineHeight;
				left=0;
				lineWidth=childW;
				lineHeight=childH;
			}else {
				lineHeight=Math.max(lineHeight,childH);
			}
			// The child's box is inset by its left and top margins, while left advances by the
			// full width including both margins.
			int lc=left+lp.leftMargin;
			int tc=top+lp.topMargin;
			int rc=lc+childView.getMeasuredWidth();
			int bc=tc+childView.getMeasuredHeight();
			childView.layout(lc, tc, rc, bc);
			left+=childW;

		}
	}
}
