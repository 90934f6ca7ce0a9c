/*
 * Shows homework items in a two-column refreshable grid. init builds the grid and adapter, then
 * starts a GetClassworkByStudentTask that receives the grid widget and a new LoadMoreRequest.
 * Tapping an item opens HomeworkDynamicActivity, passing that item's uid as "PARAM_HOMEWORK_ID".
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.adapter.HomeworkListAdapter;
import com.calsavex.children.task.classwork.GetClassworkByStudentTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.widget.ReFreshGridView;

import java.util.ArrayList;

public class HomeWorkActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener{

	private ReFreshGridView gridView;
	/**
	 * Kept so onItemClick can look up the tapped item by position.
	 */
	HomeworkListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.children_activity_home_work);
		init();
	}

	private void init(){
		setTitle(Util.getString(R.string.more_work));

		gridView = (ReFreshGridView)findViewById(R.id.gridView);
		gridView.getGridView().setNumColumns(2);
		// The assignment inside the call stores the same adapter instance the grid uses.
		gridView.setAdapter(adapter = new HomeworkListAdapter(this));
		gridView.getGridView().setOnItemClickListener(this);
		startTask();
	}

	private void startTask(){
		// The task is handed the grid view itself, along with a fresh LoadMoreRequest that serves
		// as the first page request.
		new GetClassworkByStudentTask(gridView, new LoadMoreRequest(), new OnTaskCompleteListener<ArrayList<ClassicWorkModel.ClassicWork>>() {
			@Override
			public void onTaskComplete(ArrayList<ClassicWorkModel.ClassicWork> object) {

			}

			@Override
			public void onTaskLoadMoreComplete(ArrayList<ClassicWorkModel.ClassicWork> object) {

			}

			@Override
			public void onTaskFailed(String errorMsg, int apiStatus) {

			}

			@Override
			public void onTaskCancel() {

			}
		}).start();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
		// Taps are ignored while the grid reports itself not clickable.
		if(adapterView.isClickable()){
			ClassicWorkModel.ClassicWork classicWork = adapter.getItem(i);

			Intent intent = new Intent(this,HomeworkDynamicActivity.class);
			intent.putExtra("PARAM_HOMEWORK_ID",classicWork.uid);
			startActivity(intent);
		}
	}
}
