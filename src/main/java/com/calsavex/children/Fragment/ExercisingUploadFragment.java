/*
 * Shows the current user's uploaded exercise works in a pull-to-refresh list built entirely in
 * code, with an empty-state layout when there are no rows. Each time the fragment starts, it waits
 * half a second and then runs GetCwTrainListTask for the logged-in player; the task is given the
 * list view itself rather than the adapter. Tapping a row opens PersonWorksPlayActivity in
 * exercise mode with that item's target and file path.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.activity.PersonWorksPlayActivity;
import com.calsavex.children.adapter.my.ExercisingUploadAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.my.MyCwModel;
import com.calsavex.children.task.GetCwTrainListTask;
import com.obtazo.library.abs.AbsRefreshableFragment;
import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class ExercisingUploadFragment extends AbsRefreshableFragment implements
		AdapterView.OnItemClickListener {

	private ReFreshListView listView;
	private ExercisingUploadAdapter adapter;
	/**
	 * Stored in onAttach and used for three things: as the adapter's context, for the liveness
	 * check in the delayed start, and as the Intent context in onItemClick.
	 */
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	protected View getRootView(Context context) {
		listView = new ReFreshListView(context);
		listView.setDividerHeight(DipUtil.getIntDip(6f));
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		return listView;
	}

	@Override
	protected void init() {
		View emptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_work_list_empty, null);
		listView.setEmptyView(emptyView);
		// The adapter must be kept in the field here because onItemClick reads the tapped item
		// back from it.
		listView.setAdapter(adapter = new ExercisingUploadAdapter(activity));
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(this);
	}

	public void onStart() {
		super.onStart();
		// This runs on every onStart, so coming back to the fragment reloads the list. Because the
		// task starts 500 ms later, the runnable first checks that the activity still exists and
		// is not finishing.
		MainHandlerUtil.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				startTask();
			}
		}, 500);
	}

	protected void startTask() {
		GetCwTrainListTask task = new GetCwTrainListTask(listView,
				new GetCwTrainListTask.GetCwTrainListRequest(Constants.getUser().playerId));
		task.needToast = true;
		task.start();
	}

	@Override
	protected ListSaveInstanceStateInterface getListView() {
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyCwModel model = adapter.getItem(position);
		Intent intent = new Intent(activity, PersonWorksPlayActivity.class);
		intent.putExtra("PARAM_TYPE", "TYPE_EXERCISE");
		intent.putExtra("PARAM_TARGET_TYPE", model.domain.targetType);
		intent.putExtra("PARAM_TARGET_ID", model.domain.targetId);
		intent.putExtra("PARAM_URL", model.domain.file_path);
		// Marks the work as the current user's own, matching the request in startTask, which is
		// built from Constants.getUser().playerId.
		intent.putExtra("PARAM_IS_SELF", true);
		startActivity(intent);
	}
}
