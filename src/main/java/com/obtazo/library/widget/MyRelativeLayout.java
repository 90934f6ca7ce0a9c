package com.obtazo.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.obtazo.library.interfaces.ResizeChangeInterface;
import com.obtazo.library.listener.OnSizeChangedListener;

/**
 * 尺寸变化时回调的RelativeLayout(如软键盘弹出)
 */
public class MyRelativeLayout extends RelativeLayout implements ResizeChangeInterface {

	private OnSizeChangedListener onSizeChangedListener;

	public MyRelativeLayout(Context context) {
		super(context);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (onSizeChangedListener != null) {
			onSizeChangedListener.sizeChanged(this, w, h, oldw, oldh);
		}
	}

	@Override
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		this.onSizeChangedListener = listener;
	}
}
