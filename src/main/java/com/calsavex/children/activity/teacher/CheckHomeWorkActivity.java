/*
 * Shows a list of class-work items handed in through the intent, scrolls to a chosen item, later
 * starts video auto-play, and fetches more items from the server. onCreate reads the extras and
 * builds the adapter with the initial list. It then queues two delayed UI steps and sends the
 * first request. The request offset comes from the adapter's count, so the request must run after
 * setList. Playback is released on pause, and back is offered to the video player first.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.teacher.CheckWorkListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.calsavex.children.task.classwork.ClassworkDetailByTeacherTask;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;
import com.umeng.socialize.UMShareAPI;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.util.List;

/**
 * @deprecated
 * 点评作业
 * */
@Deprecated
public class CheckHomeWorkActivity extends ChildrenBaseActivity{
	private ReFreshListView mLvRefresh;
	private List<ClassWorkModel> mClassWorkModelList;
	private String mClassWorkId;
	private CheckWorkListAdapter mAdapter;
	private String mStatus;//需要显示作业的状态
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class's
		// onCreate runs.
		needTitleBottomLine = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_check_home_work_layout);
		
		mClassWorkId = getIntent().getStringExtra("classWorkId");
		// The "list" extra must hold a serialized List of ClassWorkModel; the cast is unchecked,
		// so a wrong element type only fails when elements are read.
		mClassWorkModelList = (List<ClassWorkModel>) getIntent().getSerializableExtra("list");
		mStatus = getIntent().getStringExtra("status");
		initView();
	
		mAdapter = new CheckWorkListAdapter(mLvRefresh);
		mLvRefresh.setAdapter(mAdapter);
		mAdapter.setList(mClassWorkModelList);
		
		// "index" defaults to 0, the first item after any header rows; with one header and index 3
		// the selection lands on list position 4.
		final int index  = getIntent().getIntExtra("index", 0);
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLvRefresh.requestFocusFromTouch();
				mLvRefresh.setSelection(mLvRefresh.getHeaderViewsCount() + index);
			}
		}, 500L);
		
		// Auto-play waits 1500 ms, after the 500 ms scroll, so it acts on the item brought into
		// view.
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				mAdapter.autoPlayVideo(mLvRefresh);
			}
		}, 1500L);
		
		startTask(true);
	}
	
	private void initView(){
		setTitle(Util.getString(R.string.hand_in_your_homework_already));
		
		View zero = findViewById(R.id.titleLay);
		zero.setBackgroundColor(Color.parseColor("#121318"));
		
		((TextView)zero.findViewById(R.id.txtTitle)).setTextColor(Color.WHITE);
		((ImageView)zero.findViewById(R.id.btn_title_left)).setImageResource(R.drawable.teacher_global_return);
		
		mLvRefresh = (ReFreshListView) findViewById(R.id.lv_refresh);
		mLvRefresh.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	private void startTask(boolean isLoad){
		ClassworkDetailByTeacherTask.ClassWorkDetailByTeacherRequest request = new ClassworkDetailByTeacherTask.ClassWorkDetailByTeacherRequest(mClassWorkId, Constants.getUser().playerId, mStatus);
		// start is the number of items already shown, so the server is asked for the ones after
		// them.
		request.start = mAdapter.getCount();
		ClassworkDetailByTeacherTask task = new ClassworkDetailByTeacherTask(mLvRefresh, request);
		task.start(isLoad);
	}

	@Override
	public void onBackPressed() {
		if (JCVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
		super.onPause();
		JCVideoPlayer.releaseAllVideos();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Share results come back through onActivityResult and must be passed to UMShareAPI for
		// its callbacks to fire.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}
}
