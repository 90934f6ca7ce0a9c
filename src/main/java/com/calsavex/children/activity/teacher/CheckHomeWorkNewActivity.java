/*
 * Plays one student's homework video and lets a teacher mark it as reviewed. The ClassWorkModel
 * comes from the CLASS_WORK extra, and without it the screen closes at once. Its status, as text,
 * decides two things: the review button is shown only for status "1", and back for status "1" asks
 * for confirmation first. A successful review request opens FinishCheckHomeWorkActivity with the
 * same extras and closes this screen.
 */
package com.calsavex.children.activity.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.calsavex.children.task.classwork.CheckClassWorkTask;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.JCHuhooVideoPlayer;
import com.calsavex.children.widget.WWTextView;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

public class CheckHomeWorkNewActivity extends ChildrenBaseActivity{
	private ClassWorkModel mClassModel;
	private String mStatus;//需要显示作业的状态
	private JCHuhooVideoPlayer mVideoView;
	private ImageView iv_tips;
	private WWTextView tv_check_homework;
	private ImageView btn_title_left;
	/**作业*/
	public static final String CLASS_WORK = "classwork";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		needTitleBottomLine = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_homework_new_layout);
		mClassModel = (ClassWorkModel) getIntent().getSerializableExtra(CLASS_WORK);
		// Returns right after finish so no view setup runs against a null model.
		if (mClassModel == null){
			setHasFinishAnimation(true);
			finish();
			return;
		}
		// The status is turned into text once here; the visibility check below and onBackPressed
		// both compare it against "1".
		mStatus = String.valueOf(mClassModel.status);
		init();
		initListener();
		setTitle(mClassModel.nickName + Util.getString(R.string.homework));
		if(mStatus.equals("1")){
			tv_check_homework.setVisibility(View.VISIBLE);
		}else{
			tv_check_homework.setVisibility(View.GONE);
		}
		View zero = findViewById(R.id.titleLay);
		zero.setBackgroundColor(Color.BLACK);
		
		((TextView)findViewById(R.id.txtTitle)).setTextColor(Color.WHITE);
		btn_title_left = (ImageView)findViewById(R.id.btn_title_left);
		btn_title_left.setImageResource(R.drawable.btn_back);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mVideoView.getLayoutParams();
		// Player height follows a 16:9 ratio of screen width using integer math, for example width
		// 1080 gives 1080 * 9 / 16 = 607.
		params.height = DipUtil.getScreenWidth() * 9 / 16;
		mVideoView.requestLayout();
		mVideoView.setUp(mClassModel.filePath, 1);
		AsyncImageManager.downloadAsync(mVideoView.thumbImageView, mClassModel.cw_cover, R.drawable.children_default);
		mVideoView.setNeedShowShareButton(false);
	}
	
	/***@function 初始化控件*/
	private void init(){
		mVideoView = (JCHuhooVideoPlayer)findViewById(R.id.video_player);
		iv_tips = (ImageView)findViewById(R.id.iv_tips);
		tv_check_homework = (WWTextView)findViewById(R.id.tv_check_homework);
	}
	/***@function 控件监听事件*/
	private void initListener(){
		tv_check_homework.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
			case R.id.tv_check_homework:
				startCheckTask();
				break;
		}
	}
	/***@function 点评作业*/
	private void startCheckTask(){
		CheckClassWorkTask.CheckClassWorkRequest request = new CheckClassWorkTask.CheckClassWorkRequest(Constants.getUser().playerId, mClassModel.uid ,null 
				, 1);
		CheckClassWorkTask task = new CheckClassWorkTask(this, request, new OnTaskCompleteListener<Boolean>() {
			@Override
			public void onTaskComplete(Boolean result) {
				// Only a true result moves on; false leaves the screen open with the button still
				// available.
				if(result){
					Intent intent = new Intent(CheckHomeWorkNewActivity.this, FinishCheckHomeWorkActivity.class);
					intent.putExtras(getIntent());
					startActivity(intent);
					setHasFinishAnimation(true);
					finish();
				}
			}
			
			@Override
			public void onTaskCancel() {
				
			}
			
			@Override
			public void onTaskFailed(String error, int errorCode) {
				// Error code 532 closes the screen; any other failure leaves it open.
				if(errorCode == 532){
					setHasFinishAnimation(true);
					finish();
				}
			}

			@Override
			public void onTaskLoadMoreComplete(Boolean isHasMore) {
			}
		});
		task.start();
	}
	@Override
	public void onBackPressed() {
		// The video player gets the back press first and consumes it when it handles the press
		// itself.
		if (JCVideoPlayer.backPress()) {
			return;
		}
		if(!mStatus.equals("1")){
			super.onBackPressed();
		}else{
			// While the confirmation dialog is up, the tip image is shown and the button text is
			// cleared; choosing cancel reverses both.
			iv_tips.setVisibility(View.VISIBLE);
			tv_check_homework.setText("");
			BaseDialog dialog = BaseDialog.getDialog(this, null, Util.getString(R.string.are_you_sure_exit_edit), Util.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					iv_tips.setVisibility(View.GONE);
					tv_check_homework.setText(Util.getString(R.string.click_me_edit));
				}
			},  Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Calls the base class's onBackPressed directly so this override's
					// confirmation is not shown again.
					CheckHomeWorkNewActivity.super.onBackPressed();
				}
			});
			dialog.show();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Releases every player instance so playback does not continue after the screen leaves the
		// foreground.
		JCVideoPlayer.releaseAllVideos();
	}
	
}
