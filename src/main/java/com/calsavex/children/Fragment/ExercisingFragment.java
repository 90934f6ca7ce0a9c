package com.calsavex.children.Fragment;

import android.view.LayoutInflater;

import com.calsavex.children.R;
import com.calsavex.children.adapter.my.ExercisingAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.courseware.GetCoursewareExercisingListTask;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.widget.ReFreshListView;

/**
 * 正在训练的课件列表（继续训练 / 我要上传），列表同已上传的训练，取数与适配器不同
 */
public class ExercisingFragment extends ExercisingUploadFragment {

	private ExercisingAdapter adapter;

	@Override
	protected void init() {
		ReFreshListView listView = (ReFreshListView) getListView();
		listView.setEmptyView(LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_work_list_empty, null));
		listView.setAdapter(adapter = new ExercisingAdapter(getActivity()));
	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void startTask() {
		if (Constants.getUser() == null || getListView() == null)
			return;
		GetCoursewareExercisingListTask task = new GetCoursewareExercisingListTask((LoadMoreRefreshable) getListView(),
				new GetCoursewareExercisingListTask.GetCoursewareExercisingListRequest(Constants.getUser().playerId));
		task.needToast = true;
		task.start();
	}

	@Override
	public boolean onBackPressed() {
		// 离开时停止参考视频的下载
		if (adapter != null) {
			adapter.stopDownload();
		}
		return super.onBackPressed();
	}
}
