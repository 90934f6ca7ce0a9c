/*
 * Presents the teacher's classes in a wheel picker and returns the chosen one to the caller. The
 * list is fetched once in onCreate for the current user. On confirm, the item at the wheel's
 * current position is returned as classId and className with RESULT_OK. Cancel, or a touch that
 * reaches the activity, closes it without a result. Every close goes through finish, which applies
 * the show/hide transition.
 */
package com.calsavex.children.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.GetClassRoomListTask;
import com.calsavex.children.view.wheelview.ArrayListWheelAdapter;
import com.calsavex.children.view.wheelview.WheelView;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

public class ClassRoomListDialogActivity extends ChildrenBaseActivity {
	private WheelView wheel_view;
	private TextView txt_cancel;
	private TextView txt_submit;
	private ClassRoomWheelAdapter<ClassRoomModel> wheelAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_room_dialog_layout);
		wheelAdapter = new ClassRoomWheelAdapter<ClassRoomModel>(this);
		initView();
		initListener();
		getClassRoomList();
	}
	/***@function 初始化控件*/
	private void initView(){
		txt_cancel = (TextView)findViewById(R.id.txt_cancel);
		txt_submit = (TextView)findViewById(R.id.txt_submit);
		wheel_view = (WheelView)findViewById(R.id.wheel_view);
	}
	/***@function 初始化监听事件*/
	private void initListener(){
		txt_submit.setOnClickListener(this);
		txt_cancel.setOnClickListener(this);
	}
	/***@function 得到班级列表*/
	private void getClassRoomList(){
		// With no logged-in user the request is skipped and the wheel stays without an adapter.
		if(Constants.getUser() == null){
			return ;
		}
		GetClassRoomListTask.GetClassRoomRequest request = new GetClassRoomListTask.GetClassRoomRequest(Constants.getUser().playerId);
		GetClassRoomListTask task = new GetClassRoomListTask(this, request, new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {
			
			@Override
			public void onTaskComplete(ArrayList<ClassRoomModel> result) {
				// An empty result keeps whatever list the adapter already had, so the wheel is
				// only bound when there is something to pick.
				if(result.size() != 0){
					wheelAdapter.setList(result);
					wheel_view.setViewAdapter(wheelAdapter);
					wheel_view.setCurrentItem(0);
				}
			}
			
			@Override
			public void onTaskCancel() {
				
			}
			
			@Override
			public void onTaskFailed(String error, int errorCode) {
			}
			
			@Override
			public void onTaskLoadMoreComplete(ArrayList<ClassRoomModel> more) {
				
			}
		});
		task.start();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.txt_cancel:
			dismiss();
			break;
		case R.id.txt_submit:
			// Before the list arrives, getList returns null and submit does nothing.
			if(wheelAdapter != null && wheelAdapter.getList() != null){
				// getCurrentItem is an index into the same list bound to the wheel, which is set
				// to 0 when the data loads.
				ClassRoomModel model = wheelAdapter.getList().get(wheel_view.getCurrentItem());
				if(model != null){
					Intent intent = new Intent();
					intent.putExtra("classId",model.uid);
					intent.putExtra("className",model.className);
					// Callers read the choice in onActivityResult; no result is set on cancel, so
					// they see RESULT_CANCELED.
					setResult(RESULT_OK,intent);
					dismiss();
				}
			}
			break;
		default:
			break;
		}
	}
	public void dismiss() {
		finish();
		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return true;
	}
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_show, R.anim.activity_hide);
	}
	/**
	 * Wheel adapter with larger text that exposes its backing items list, so the selection can be
	 * mapped back to a model.
	 */
	public class ClassRoomWheelAdapter<T> extends ArrayListWheelAdapter<T> {
		/**
		 * Constructor
		 */
		public ClassRoomWheelAdapter(Context context) {
			super(context);
		}

		public ClassRoomWheelAdapter(Context context, ArrayList<T> items) {
			super(context, items);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			view.setTextSize(18);
		}

		@SuppressWarnings("unchecked")
		public ArrayList<T> getList() {
			return items;
		}

	}
}
