package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.adapter.my.ExercisingAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.courseware.GetCoursewareExercisingListTask;
import com.obtazo.library.abs.AbsRefreshableFragment;
import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

/**
 * 正在训练的课件列表（继续训练 / 我要上传）
 */
public class ExercisingFragment extends AbsRefreshableFragment {

	private ReFreshListView listView;
	private ExercisingAdapter adapter;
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
		listView.setAdapter(adapter = new ExercisingAdapter(activity));
	}

	@Override
	protected void initListeners() {
	}

	public void onStart() {
		super.onStart();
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

	private void startTask() {
		if (Constants.getUser() == null || listView == null)
			return;
		GetCoursewareExercisingListTask task = new GetCoursewareExercisingListTask(listView,
				new GetCoursewareExercisingListTask.GetCoursewareExercisingListRequest(Constants.getUser().playerId));
		task.needToast = true;
		task.start();
	}

	@Override
	protected ListSaveInstanceStateInterface getListView() {
		return listView;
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
