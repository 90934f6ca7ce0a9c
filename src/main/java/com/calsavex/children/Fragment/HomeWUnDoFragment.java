package com.calsavex.children.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classwork.ClassWorkModel;
import com.calsavex.children.task.GetCwTrainListTask;
import com.calsavex.children.task.classwork.GetUnfinishedClassworkTask;
import com.obtazo.library.interfaces.LoadMoreRefreshable;

/**
 * 未完成的作业（列表同已完成的作业，取数与点击不同）
 */
public class HomeWUnDoFragment extends HomeWDoFragment {

	@Override
	protected void init() {
		super.init();
		adapter.isFinishDo = false;
	}

	@Override
	protected void startTask() {
		if (Constants.getUser() == null || getListView() == null)
			return;
		GetUnfinishedClassworkTask task = new GetUnfinishedClassworkTask((LoadMoreRefreshable) getListView(),
				new GetCwTrainListTask.GetCwTrainListRequest(Constants.getUser().playerId));
		task.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (adapter != null) {
			ClassWorkModel model = adapter.getItem(position);
			Intent intent = new Intent(getActivity(), HomeworkDynamicActivity.class);
			intent.putExtra(HomeworkDynamicActivity.PARAM_HOMEWORK_ID, model.uid);
			startActivity(intent);
		}
	}

}
