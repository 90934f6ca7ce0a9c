/*
 * Shows a bottom, full-width wheel picker over a list of classroom types and reports the selected
 * model to a listener when confirm is pressed.
 */
package com.calsavex.children.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calsavex.children.R;
import com.calsavex.children.model.ClassRoomTypeModel;
import com.calsavex.children.view.wheelview.ArrayListWheelAdapter;
import com.calsavex.children.view.wheelview.WheelView;

import java.util.ArrayList;

public class GradeDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private ArrayList<ClassRoomTypeModel> mData = null;

	public GradeDialog(Context context, int theme, ArrayList<ClassRoomTypeModel> data) {
		super(context, theme);
		sharedConstruction(context, data);
	}

	/**
	 * Keeps the context and list before init, which builds the adapter from both.
	 */
	private void sharedConstruction(Context context, ArrayList<ClassRoomTypeModel> data) {
		mContext = context;
		mData = data;
		init();
	}

	private View mBtConfirm;
	private View mBtCancel;
	private WheelView mWv;

	private void init() {
		setContentView(R.layout.grade_dialog);

		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lParams = window.getAttributes();
		// Full width and content height are written back with setAttributes so the window takes
		// them.
		lParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		lParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lParams);

		mBtConfirm = findViewById(R.id.bt_confirm);
		mBtCancel = findViewById(R.id.bt_cancel);
		mWv = (WheelView) findViewById(R.id.wv);
		ArrayListWheelAdapter<ClassRoomTypeModel> adapter = new ArrayListWheelAdapter<ClassRoomTypeModel>(mContext, mData);
		adapter.setTextSize(14);
		mWv.setViewAdapter(adapter);
		mWv.setDrawShadows(false);
		mWv.setWheelBackground(R.drawable.children_gray_rect);
		mWv.setBackgroundResource(R.drawable.children_gray_rect);
		// Preselects index 1, the second entry of the list, rather than the first.
		mWv.setCurrentItem(1);
		mBtConfirm.setOnClickListener(this);
		mBtCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Confirm reports and then closes; cancel only closes; the listener stays optional.
		switch (v.getId()) {
		case R.id.bt_confirm:
			if (mOnWheelViewConfirmListener != null) {
				// The wheel index maps straight into mData because the adapter was built over the
				// same list.
				mOnWheelViewConfirmListener.onConfirm(mData.get(mWv.getCurrentItem()));
			}
			dismiss();
			break;
		case R.id.bt_cancel:
			dismiss();
			break;
		}
	}

	/**
	 * Set after construction; if it is never set, confirm just dismisses.
	 */
	private OnWheelViewConfirmListener<ClassRoomTypeModel> mOnWheelViewConfirmListener;

	public void setOnWheelViewConfirmListener(OnWheelViewConfirmListener<ClassRoomTypeModel> mListener) {
		this.mOnWheelViewConfirmListener = mListener;
	}

}
