/*
 * Shows the exercises of one class work in a ReFreshListView created in code, and opens the
 * checking screen for a tapped row. init reads the "status" argument, attaches the adapter and an
 * empty view, and starts the load. startTask reads "classWorkId" and, after a delay, runs
 * GetExerciseByClassworkTask with the list view, which receives the results. When the checking
 * screen returns, the host HomeWorkDetailActivity is asked to refresh.
 */
package com.calsavex.children.Fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.activity.teacher.CheckHomeWorkNewActivity;
import com.calsavex.children.activity.teacher.HomeWorkDetailActivity;
import com.calsavex.children.adapter.teacher.WorkDetailListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.classwork.GetExerciseByClassworkTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class WorkDetailFragment extends AbsFragment implements AdapterView.OnItemClickListener {
	private WorkDetailListAdapter workDetailListAdapter;
	private ReFreshListView mRefrshListView;
	private String mClassWorkId;
	private String mStatus;
	/**
	 * Request code that onActivityResult matches to recognise the checking screen's return.
	 */
	private static int REQUEST_CHECK = 100;
	
	@Override
	protected View getRootView(Context context) {
		mRefrshListView = new ReFreshListView(context);
		mRefrshListView.setFooterDividersEnabled(false);
		return mRefrshListView;
	}

	@Override
	protected void init() {
		// Requires arguments holding "status"; it is read once and reused by every later startTask
		// call.
		mStatus = getArguments().getString("status");
		workDetailListAdapter =new WorkDetailListAdapter();
		mRefrshListView.setAdapter(workDetailListAdapter);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty, null);
		// Shown by the list whenever the adapter has no rows.
		mRefrshListView.setEmptyView(view);
		startTask();
	}

	public void startTask(){
		// Before getRootView has run there is no list to fill, so the call does nothing.
		if(mRefrshListView==null) {
			return;
		}
		mClassWorkId = getArguments().getString("classWorkId");
		// After 500 ms, the request is built from the class work id, the current user's playerId
		// and the status. No user means no request is sent.
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(Constants.getUser() == null){
					return;
				}
				GetExerciseByClassworkTask.GetExerciseByClassworkRequest request = new GetExerciseByClassworkTask.GetExerciseByClassworkRequest(mClassWorkId,Constants.getUser().playerId,mStatus);
				new GetExerciseByClassworkTask(mRefrshListView, request).start();
			}
		}, 500);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void initListeners() {
		mRefrshListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(getActivity(), CheckHomeWorkNewActivity.class);
		// The row's item is passed to the checking screen under "classwork".
		intent.putExtra("classwork",workDetailListAdapter.getItem(position));
		startActivityForResult(intent, REQUEST_CHECK);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes on any result code for this request, and assumes the host is
		// HomeWorkDetailActivity.
		if (requestCode == REQUEST_CHECK && getActivity()!=null) {
			((HomeWorkDetailActivity)getActivity()).onRefresh();
		}
	}
}
