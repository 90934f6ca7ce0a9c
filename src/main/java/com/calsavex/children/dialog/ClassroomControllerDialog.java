/*
 * Shows a bottom-anchored action sheet for a classroom, built from one of two layouts depending on
 * which constructor is used. The classroom-model constructor shows transfer, quit, join or dismiss
 * entries according to the viewer's role, while the share constructor binds only save-to-phone and
 * cancel. onClick identifies the tapped widget by reference, hands class actions to the hosting
 * ClassDetailActivity or saves shared media, and then dismisses the sheet.
 */
package com.calsavex.children.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.activity.teacher.TransferAndDelClassActivity;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.classroom.ClassroomShare;
import com.calsavex.children.widget.WWTextView;

public class ClassroomControllerDialog extends Dialog implements View.OnClickListener {
	private WWTextView mTvTransferClass;
	private View mViewLineTransferClass;
	private WWTextView mTvQuitClass;
	private View mViewLineQuitClass;
	private WWTextView mTvJoinClass;
	private View mViewLineJoinClass;
	private WWTextView mTvDismissClass;
	private WWTextView mTvCancel;
	private WWTextView mTvSaveToPhone;

	/**
	 * Binds the widgets of the classroom layout and registers this dialog as their click listener;
	 * mTvSaveToPhone is left null on this path.
	 */
	private void findViews() {
		mTvTransferClass = (WWTextView) findViewById(R.id.tv_transfer_class);
		mTvTransferClass.setOnClickListener(this);
		mViewLineTransferClass = findViewById(R.id.view_line_transfer_class);
		mTvQuitClass = (WWTextView) findViewById(R.id.tv_quit_class);
		mTvQuitClass.setOnClickListener(this);
		mViewLineQuitClass = findViewById(R.id.view_line_quit_class);
		mTvJoinClass = (WWTextView) findViewById(R.id.tv_join_class);
		mTvJoinClass.setOnClickListener(this);
		mViewLineJoinClass = findViewById(R.id.view_line_join_class);
		mTvDismissClass = (WWTextView) findViewById(R.id.tv_dismiss_class);
		mTvDismissClass.setOnClickListener(this);
		mTvCancel = (WWTextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(this);
	}

	/**
	 * findViews must run after setContentView, since it looks widgets up in the inflated layout,
	 * and before the role switch, which needs them.
	 */
	public ClassroomControllerDialog(ClassDetailActivity context, ClassRoomModel model) {
		super(context, R.style.context_munu_dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		contentView = context.getLayoutInflater().inflate(R.layout.layout_class_controller, null);
		setContentView(contentView);
		mClassRoomModel = model;
		findViews();
		// Teachers and students see quit; admins see transfer and dismiss; other viewers see join;
		// any role not listed keeps the layout defaults.
		switch (mClassRoomModel.role) {
		case teacher:
			mTvQuitClass.setVisibility(View.VISIBLE);
			mViewLineQuitClass.setVisibility(View.VISIBLE);
			mTvTransferClass.setVisibility(View.GONE);
			mViewLineTransferClass.setVisibility(View.GONE);
			mTvDismissClass.setVisibility(View.GONE);
			mTvJoinClass.setVisibility(View.GONE);
			mViewLineJoinClass.setVisibility(View.GONE);
			break;
		case admin:
			mTvQuitClass.setVisibility(View.GONE);
			mViewLineQuitClass.setVisibility(View.GONE);
			mTvTransferClass.setVisibility(View.VISIBLE);
			mViewLineTransferClass.setVisibility(View.VISIBLE);
			mTvJoinClass.setVisibility(View.GONE);
			mViewLineJoinClass.setVisibility(View.GONE);
			mViewLineJoinClass.setVisibility(View.VISIBLE);
			mTvDismissClass.setVisibility(View.VISIBLE);
			break;
		case student:
			mTvQuitClass.setVisibility(View.VISIBLE);
			mViewLineQuitClass.setVisibility(View.VISIBLE);
			mTvTransferClass.setVisibility(View.GONE);
			mViewLineTransferClass.setVisibility(View.GONE);
			mTvDismissClass.setVisibility(View.GONE);
			mTvJoinClass.setVisibility(View.GONE);
			mViewLineJoinClass.setVisibility(View.GONE);
			break;
		case other:
			mTvQuitClass.setVisibility(View.GONE);
			mViewLineQuitClass.setVisibility(View.GONE);
			mTvJoinClass.setVisibility(View.VISIBLE);
			mViewLineJoinClass.setVisibility(View.VISIBLE);
			mTvTransferClass.setVisibility(View.GONE);
			mViewLineTransferClass.setVisibility(View.GONE);
			mTvDismissClass.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Anchors the window to the bottom of the screen and asks for content height.
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
	}
	
	/**
	 * Used for a shared classroom item; the class widgets stay null here, so their branches in
	 * onClick never match.
	 */
	public ClassroomControllerDialog(ChildrenBaseActivity context, ClassroomShare model) {
		super(context, R.style.context_munu_dialog);
		mContext = context;
		setCanceledOnTouchOutside(true);
		contentView = context.getLayoutInflater().inflate(R.layout.layout_class_share_controller, null);
		setContentView(contentView);
		mClassRoomShare = model;
		findShareViews();

		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		
	}
	
	private void findShareViews() {
		mTvCancel = (WWTextView) findViewById(R.id.tv_cancel);
		mTvCancel.setOnClickListener(this);
		mTvSaveToPhone = (WWTextView) findViewById(R.id.tv_save_to_phone);
		mTvSaveToPhone.setOnClickListener(this);
	}

	/**
	 * Handles both layouts by comparing the clicked view against stored fields; a null field
	 * cannot equal a real view, so each branch only fires for the layout that bound it.
	 */
	@Override
	public void onClick(View v) {
		if (v == mTvTransferClass) {
			// Opens the transfer screen for this classroom; request code 18 delivers the result
			// back to the hosting activity.
			Intent intent = new Intent(mContext, TransferAndDelClassActivity.class);
			intent.putExtra("type", TransferAndDelClassActivity.Type.Transfer);
			intent.putExtra("classRoomId", mClassRoomModel.uid);
			mContext.startActivityForResult(intent, 18);
		} else if (v == mTvDismissClass) {
			// The instanceof check is needed because mContext is typed as ChildrenBaseActivity and
			// the share constructor accepts any such activity.
			if (mContext instanceof ClassDetailActivity) {
				((ClassDetailActivity) mContext).dismissClass();
			}
		} else if (v == mTvQuitClass) {
			if (mContext instanceof ClassDetailActivity) {
				((ClassDetailActivity) mContext).quitClass();
			}
		} else if (v == mTvJoinClass) {
			if (mContext instanceof ClassDetailActivity) {
				((ClassDetailActivity) mContext).doJoinClassTask();
			}
		} else if (v == mTvCancel) {
			// only dismiss
		} else if (v == mTvSaveToPhone) {
			// mediaType 2 saves the video at filePath; any other type saves the frontCover
			// picture.
			if (mClassRoomShare != null) {
				if (mClassRoomShare.mediaType == 2)
					Util.SaveVideoToLocal(mClassRoomShare.filePath);
				else
					Util.SavePictureToLocal(mClassRoomShare.frontCover);
			}
		}
		// Runs after every branch, including cancel, so each tap closes the sheet.
		dismiss();
	}

	private ChildrenBaseActivity mContext;
	private View contentView;
	private ClassRoomModel mClassRoomModel;
	private ClassroomShare mClassRoomShare;

}
