/*
 * Shows a refreshable list of class work for the current user. It is fetched half a second after
 * each onStart, and again when an opened item's screen returns RESULT_OK. The list view is built
 * in code as the fragment's root and is also handed to the task that loads it. Tapping a row opens
 * the person dynamics screen for that row's uid.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.adapter.my.HomeWUnDoAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classwork.ClassWorkModel;
import com.calsavex.children.task.GetCwTrainListTask;
import com.calsavex.children.task.classwork.GetUploadClassWorkTask;
import com.obtazo.library.abs.AbsRefreshableFragment;
import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class HomeWDoFragment extends AbsRefreshableFragment implements
		AdapterView.OnItemClickListener {

	private ReFreshListView listView;
	protected HomeWUnDoAdapter adapter;
	private Activity activity;

	/**
	 * Keeps the activity for the adapter, the item intent and the liveness check in the delayed
	 * load.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	protected View getRootView(Context context) {
		// The root is a bare list built in code, with 6 dp dividers and no dividers around the
		// header or footer.
		listView = new ReFreshListView(context);
		listView.setDividerHeight(DipUtil.getIntDip(6));
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		return listView;
	}

	@Override
	protected void init() {
		View emptyView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_work_list_empty, null);
		listView.setEmptyView(emptyView);
		adapter = new HomeWUnDoAdapter(activity, true);
		listView.setAdapter(adapter);
	}

	@Override
	protected void initListeners() {
		listView.setOnItemClickListener(this);
	}

	@Override
	protected ListSaveInstanceStateInterface getListView() {
		return listView;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Waits 500 ms, then skips the load if the activity has gone or is finishing by then.
		// Every onStart reloads, including a return from another screen.
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activity == null || activity.isFinishing())
					return;
				startTask();
			}
		}, 500);
	}

	/**
	 * Does nothing without a current user, or before getRootView has built the list.
	 */
	protected void startTask() {
		if (Constants.getUser() == null)
			return;
		if (listView == null)
			return;
		// A new task is built on each call, keyed by the user's playerId, with toasts enabled.
		GetUploadClassWorkTask task = new GetUploadClassWorkTask(listView,
				new GetCwTrainListTask.GetCwTrainListRequest(Constants.getUser().playerId));
		task.needToast = true;
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {

			ClassWorkModel model = adapter.getItem(position);
			Intent intent = new Intent(activity, PersonDynamicActivity.class);
			intent.putExtra("INTRA_ID", model.uid);
			// Request code 100 links this launch to the reload in onActivityResult.
			startActivityForResult(intent, 100);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			// Only an OK result from the screen opened with request code 100 triggers a reload.
			if (requestCode == 100) {
				startTask();
			}
		}
	}

}
