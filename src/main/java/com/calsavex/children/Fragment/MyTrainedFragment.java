/*
 * Shows one player's trained courseware or completed homework in a refreshable list, with a label
 * for the total count. init reads the type and player id from the arguments, builds the matching
 * adapter and empty view, then starts the matching task. The task callbacks refill the shared
 * modelList and refresh the adapter. Clicking an item casts the row to the model for the current
 * type and opens PersonDynamicActivity for that row's target.
 */
package com.calsavex.children.Fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.adapter.my.MyCoursewareAdapter;
import com.calsavex.children.adapter.my.MyHomeworkAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.my.MyCwModel;
import com.calsavex.children.model.my.MyHomeworkModel;
import com.calsavex.children.model.my.MyTrainedModel;
import com.calsavex.children.task.GetCompletedHomeworkTask;
import com.calsavex.children.task.GetCwTrainListTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyTrainedFragment extends AbsFragment {

	private ReFreshListView refreshListView;

	private TextView tvCompletedCount;

	/**
	 * Overwritten in init. Bundle.getInt returns 0 when the key is absent, and any value other
	 * than 1 takes the homework branch everywhere.
	 */
	private int type = 1;// 1作课 2作业

	private String playerId = "";

	/**
	 * Only the adapter for the current type is created; the other stays null, so callbacks must
	 * use the one matching type.
	 */
	private MyCoursewareAdapter cwAdapter;
	private MyHomeworkAdapter hwAdapter;

	/**
	 * Passed to whichever adapter is built. Callbacks only clear it or add to it and never
	 * reassign it, then notify the adapter.
	 */
	private List<MyTrainedModel> modelList = new ArrayList<MyTrainedModel>();

	public final static String PARAM_TYPE = "PARAM_TYPE";

	public final static String PARAM_PLAYERID = "PARAM_PLAYERID";

	@Override
	protected int getViewId() {
		return R.layout.child_fragment_my_train;
	}

	@Override
	public void onSelect() {
		super.onSelect();
	}

	@Override
	protected void init() {
		// getArguments() is dereferenced without a null check, so the fragment must be created
		// with a bundle holding these keys.
		type = getArguments().getInt(PARAM_TYPE);
		playerId = getArguments().getString(PARAM_PLAYERID);

		tvCompletedCount = (TextView) findViewById(R.id.tv_completed_count);
		tvCompletedCount.getPaint().setFakeBoldText(true);

		refreshListView = (ReFreshListView) findViewById(R.id.refresh_listview);
		// Must follow reading type and come before getListData, because the task callbacks call
		// notifyDataSetChanged on the adapter created here.
		initListView();

		getListData();
	}

	@Override
	protected void initListeners() {
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The casts rely on modelList holding only the model class for the current type.
				// Rows with no domain are ignored. PARAM_TYPE is reused as the extra key for the
				// row's target type.
				if (type == 1) {
					MyCwModel model = (MyCwModel) modelList.get(position);
					if (model.domain == null) return;
					Intent intent = new Intent(getActivity(), PersonDynamicActivity.class);
					intent.putExtra("INTRA_ID", model.domain.targetId);
					intent.putExtra("PARAM_PLAYER_ID", model.playerPe.playerId);
					intent.putExtra(PARAM_TYPE, model.domain.targetType);
					startActivity(intent);
				} else {
					MyHomeworkModel model = (MyHomeworkModel) modelList.get(position);
					if (model.domain == null) return;
					Intent intent = new Intent(getActivity(), PersonDynamicActivity.class);
					intent.putExtra("INTRA_ID", model.domain.targetId);
					intent.putExtra("PARAM_PLAYER_ID", model.playerPe.playerId);
					intent.putExtra(PARAM_TYPE, model.domain.targetType);
					startActivity(intent);
				}
			}
		});
	}

	private void initListView() {
		if (type == 1) {
			cwAdapter = new MyCoursewareAdapter(getActivity(), modelList);

			View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_children_my_courseware_no_data, null);
			// Makes the empty view fill the list area instead of taking wrap-content size.
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			refreshListView.setEmptyView(view);

			refreshListView.setAdapter(cwAdapter);
		} else {
			View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_children_my_classwork_no_data, null);
			view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
			refreshListView.setEmptyView(view);

			hwAdapter = new MyHomeworkAdapter(getActivity(), modelList);
			refreshListView.setAdapter(hwAdapter);
		}
	}

	private void getListData() {
		if (type == 1) {

			getTrainListData();

		} else {
			getCompleteHomeworkData();
		}
	}

	/**
	 * 获取已培训课程列表
	 */
	private void getTrainListData() {
		// The task gets the list view, a request carrying playerId and this listener. A failed or
		// cancelled request leaves the list and label unchanged.
		GetCwTrainListTask task = new GetCwTrainListTask(refreshListView, new GetCwTrainListTask.GetCwTrainListRequest(playerId), new OnTaskCompleteListener<ArrayList<MyCwModel>>() {
			@Override
			public void onTaskCancel() {
			}

			@Override
			public void onTaskFailed(String result, int errorCode) {
			}

			@Override
			public void onTaskComplete(ArrayList<MyCwModel> result) {
				// Skips the update once the fragment is detached or its activity is finishing.
				if (getActivity() != null && !getActivity().isFinishing()) {
					// A full load replaces the contents; load-more below appends instead. For
					// example, 10 rows loaded and then a load-more of 5 gives 15 rows.
					modelList.clear();
					modelList.addAll(result);
					cwAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskLoadMoreComplete(ArrayList<MyCwModel> result) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					modelList.addAll(result);
					cwAdapter.notifyDataSetChanged();
				}
			}
		});

		task.setTotalCountCallback(new GetCwTrainListTask.OnLoadTotalCountCallback() {
			@Override
			public void onLoadTotalCount(final int totalCount) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					// The label update is posted to the UI thread. A total of 7 is passed as the
					// string "7" into the format resource.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Both list types use the same format string for the count label.
							tvCompletedCount.setText(String.format(MApplication.getInstance().getString(R.string.finish_all_homework_count), totalCount + ""));
						}
					});
				}
			}
		});

		task.start();
	}

	/**
	 * 获取已完成作业列表
	 */
	private void getCompleteHomeworkData() {
		// Mirrors getTrainListData, but also handles the viewed flag, which can replace the empty
		// view.
		GetCompletedHomeworkTask task = new GetCompletedHomeworkTask(refreshListView, new GetCompletedHomeworkTask.GetCompleteHomeworkRequest(playerId), new OnTaskCompleteListener<ArrayList<MyHomeworkModel>>() {
			@Override
			public void onTaskCancel() {
			}

			@Override
			public void onTaskFailed(String result, int errorCode) {
			}

			@Override
			public void onTaskComplete(ArrayList<MyHomeworkModel> result) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					modelList.clear();
					modelList.addAll(result);
					hwAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskLoadMoreComplete(ArrayList<MyHomeworkModel> result) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					modelList.addAll(result);
					hwAdapter.notifyDataSetChanged();
				}
			}
		});

		task.setTotalCountCallback(new GetCompletedHomeworkTask.OnLoadTotalCountCallback() {
			@Override
			public void onLoadTotalCount(final int totalCount) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							tvCompletedCount.setText(String.format(MApplication.getInstance().getString(R.string.finish_all_homework_count), totalCount + ""));
						}
					});
				}
			}

			@Override
			public void onLoadViewd(final int isViewed) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isViewed == 1) {
								View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_children_my_classwork_no_data, null);
								view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
								refreshListView.setEmptyView(view);
							} else {
								View view = LayoutInflater.from(getActivity()).inflate(R.layout.lay_children_my_courseware_is_no_viewd, null);
								view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
								refreshListView.setEmptyView(view);
							}
						}
					});
				}
			}
		});

		// Nothing loads until start is called, after both callbacks are attached.
		task.start();
	}
}
