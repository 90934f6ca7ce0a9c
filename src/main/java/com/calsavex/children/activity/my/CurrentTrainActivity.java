/*
 * Lists the coursewares the signed-in player is currently training on, loaded by
 * GetCoursewareExercisingListTask into the refresh list. Tapping a row opens
 * CoursewareDynamicActivity with that courseware's uid. Any touch on the list hides the tips text.
 */
package com.calsavex.children.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.adapter.my.CurrentTrainAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.courseware.GetCoursewareExercisingListTask;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class CurrentTrainActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener,View.OnTouchListener {

	private ReFreshListView refresh_listview;
	private CurrentTrainAdapter mAdapter;
	private TextView mTvTips;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_activity_current_train);
		init();
		initListener();
		startTask();

	}
	
	private void init() {
		refresh_listview = (ReFreshListView)findViewById(R.id.refresh_listview);
		setTitle(Util.getString(R.string.courseware_in_training));
		mAdapter = new CurrentTrainAdapter(CurrentTrainAdapter.Type.trainCourseware);
		refresh_listview.setAdapter(mAdapter);
		// The empty view is inflated with no parent and handed to the list, which shows it when
		// the adapter has no rows.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty, null);
		refresh_listview.setEmptyView(view);
		mTvTips = (TextView) findViewById(R.id.tv_tips);
	}

	private void initListener() {
		refresh_listview.setOnTouchListener(this);
		refresh_listview.setOnItemClickListener(this);
	}

	private void startTask() {
		// The request is posted 500 ms after creation. playerId is read when the runnable runs, so
		// Constants.getUser() must return a user by then.
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				GetCoursewareExercisingListTask.GetCoursewareExercisingListRequest request = new GetCoursewareExercisingListTask.GetCoursewareExercisingListRequest(Constants.getUser().playerId);
				// The task is given the list view itself; no completion listener is passed from
				// here.
				new GetCoursewareExercisingListTask(refresh_listview, request).start();
			}
		}, 500L);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CourseWareModel item = mAdapter.getItem(position);
		// A null item is ignored, so a tap on a position with no model opens nothing.
		if(item!=null){
		 	Intent intent = new Intent(this, CoursewareDynamicActivity.class);
            intent.putExtra("PARAM_CURRICULUM_SINGLE", item.uid);
            startActivity(intent);
        }
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false so the list still scrolls and dispatches item clicks after the tips are
		// hidden.
		if(mTvTips.getVisibility()==View.VISIBLE){
			mTvTips.setVisibility(View.GONE);
		}
		return false;
	}
}
