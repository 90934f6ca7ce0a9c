package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.adapter.my.HomeWUnDoAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classwork.ClassWorkModel;
import com.calsavex.children.task.GetCwTrainListTask;
import com.calsavex.children.task.classwork.GetUnfinishedClassworkTask;
import com.obtazo.library.abs.AbsRefreshableFragment;
import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

/**
 * 未完成的作业
 */
public class HomeWUnDoFragment extends AbsRefreshableFragment implements
		AdapterView.OnItemClickListener {

	private ReFreshListView listView;
	private HomeWUnDoAdapter adapter;
	private Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	protected View getRootView(Context context) {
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
		adapter = new HomeWUnDoAdapter(activity, false);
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
		MainHandlerUtil.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (activity == null || activity.isFinishing())
					return;
				startTask();
			}
		}, 500);
	}

	private void startTask() {
		if (Constants.getUser() == null)
			return;
		if (listView == null)
			return;
		GetUnfinishedClassworkTask task = new GetUnfinishedClassworkTask(listView,
				new GetCwTrainListTask.GetCwTrainListRequest(Constants.getUser().playerId));
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			ClassWorkModel model = adapter.getItem(position);
			Intent intent = new Intent(activity, HomeworkDynamicActivity.class);
			intent.putExtra(HomeworkDynamicActivity.PARAM_HOMEWORK_ID, model.uid);
			startActivity(intent);
		}
	}

}
