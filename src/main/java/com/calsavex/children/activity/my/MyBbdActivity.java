/*
 * Lists the current player's BbdModel entries fetched by GetBbdListTask. The callbacks write into
 * the bbdModels list held by MyBbdAdapter and refresh it. A full load replaces the list, while a
 * load-more appends to it. The title bar's left button closes the screen.
 */
package com.calsavex.children.activity.my;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.my.MyBbdAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.my.BbdModel;
import com.calsavex.children.task.GetBbdListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

/**
 * 我的榜榜搭
 */
public class MyBbdActivity extends ChildrenBaseActivity implements View.OnClickListener {

	private RelativeLayout titleLay;
	private ImageView btn_title_left;
	private TextView txtTitle;
	private ReFreshListView listView;
	private MyBbdAdapter myBbdAdapter;
	/**
	 * Passed to the adapter at construction; the callbacks change this same list in place and
	 * never reassign the field.
	 */
	private ArrayList<BbdModel> bbdModels = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_activity_my_bbd);
		setTitle(Util.getString(R.string.get_bang_bang_da));
		// initView must run first, because requestData passes listView to the task and its
		// callbacks use myBbdAdapter.
		initView();
		requestData();
	}

	private void requestData() {
		GetBbdListTask task = new GetBbdListTask(listView, new GetBbdListTask.GetBbdListRequest(Constants.getUser().playerId), new OnTaskCompleteListener<ArrayList<BbdModel>>() {
			@Override
			public void onTaskComplete(ArrayList<BbdModel> data) {
				// Skips updating the list once the activity is finishing, so a late result doesn't
				// touch a closing screen.
				if (!isFinishing()) {
					// Clearing before adding makes a full load replace earlier rows instead of
					// duplicating them.
					bbdModels.clear();
					bbdModels.addAll(data);
					myBbdAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskLoadMoreComplete(ArrayList<BbdModel> data) {
				if (!isFinishing()) {
					// Load-more results are appended after the rows already shown.
					bbdModels.addAll(data);
					myBbdAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onTaskCancel() {

			}

			@Override
			public void onTaskFailed(String errorMessage, int errorCode) {

			}
		});
		task.start();
	}

	private void initView() {
		btn_title_left = (ImageView) findViewById(R.id.btn_title_left);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		titleLay = (RelativeLayout) findViewById(R.id.titleLay);
		listView = (ReFreshListView) findViewById(R.id.listView);
		View empty = LayoutInflater.from(getActivity()).inflate(R.layout.lay_children_empty_my_bbd_activity, null);
		empty.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
		listView.setEmptyView(empty);
		myBbdAdapter = new MyBbdAdapter(this, bbdModels);
		listView.setAdapter(myBbdAdapter);
		btn_title_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's left button is handled here, and the base class onClick isn't
		// called.
		if (v.getId() == R.id.btn_title_left) {
			finish();
		}
	}
}
