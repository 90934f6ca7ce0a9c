/*
 * Dialog-style activity with two wheels, one for first-level and one for second-level courseware
 * categories. One GetFirstAndSecondListTask loads both lists, and its callback fills each wheel's
 * adapter and selects the first entry. Submit returns the selected item of each wheel as the
 * "firstCategory" and "secondCategory" extras with RESULT_OK. Cancel just closes. The two wheels
 * are independent: onChanged does nothing, so moving the first wheel does not filter the second.
 */
package com.calsavex.children.activity.teacher;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.model.courseware.Category2Model;
import com.calsavex.children.model.courseware.CoursewareSelectCategory;
import com.calsavex.children.task.courseware.GetFirstAndSecondListTask;
import com.calsavex.children.utils.TypefaceUtil;
import com.calsavex.children.view.wheelview.ArrayListWheelAdapter;
import com.calsavex.children.view.wheelview.OnWheelChangedListener;
import com.calsavex.children.view.wheelview.WheelView;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.io.Serializable;
import java.util.ArrayList;

public class CwCategorySelecteDialogActivity extends ChildrenBaseActivity implements OnWheelChangedListener {
	private WheelView parent_category_id;
	private WheelView category_id;
	private TextView txt_cancel;
	private TextView txt_submit;
	private CwWheelAdapter<Category2Model> firstAdapter;
	private CwWheelAdapter<Category2Model> secondAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.child_cw_category_select_dialog);
		// The adapters must exist before startTask, because the task callback calls setList on
		// them.
		firstAdapter = new CwWheelAdapter<Category2Model>(CwCategorySelecteDialogActivity.this);
		secondAdapter = new CwWheelAdapter<Category2Model>(CwCategorySelecteDialogActivity.this);
		init();
		initListener();
		// Views are looked up before listeners are attached, and the task starts last because its
		// callback uses both wheels.
		startTask();
	}

	/**
	 * 请求数据
	 */
	private void startTask() {
		GetFirstAndSecondListTask.GetFirstAndSecondListRequest request = new GetFirstAndSecondListTask.GetFirstAndSecondListRequest();
		OnTaskCompleteListener<CoursewareSelectCategory> listener = new OnTaskCompleteListener<CoursewareSelectCategory>() {
			@Override
			public void onTaskLoadMoreComplete(CoursewareSelectCategory e) {

			}

			@Override
			public void onTaskFailed(String error, int code) {

			}

			@Override
			public void onTaskComplete(CoursewareSelectCategory result) {
				// A null result or an empty list leaves that wheel without an adapter.
				if (result != null) {
					if (result.categoryFirstList != null
							&& result.categoryFirstList.size() > 0) {
						firstAdapter.setList(result.categoryFirstList);
						parent_category_id.setViewAdapter(firstAdapter);
						parent_category_id.setCurrentItem(0);
					}
					if (result.categorySecondList != null
							&& result.categorySecondList.size() > 0) {
						secondAdapter.setList(result.categorySecondList);
						category_id.setViewAdapter(secondAdapter);
						category_id.setCurrentItem(0);
					}
				}
			}

			@Override
			public void onTaskCancel() {
			}
		};
		GetFirstAndSecondListTask task = new GetFirstAndSecondListTask(this,
				request, listener);
		task.start();
	}

	private void init() {
		parent_category_id = (WheelView) findViewById(com.calsavex.children.R.id.parent_category_id);
		category_id = (WheelView) findViewById(com.calsavex.children.R.id.category_id);
		txt_cancel = (TextView) findViewById(com.calsavex.children.R.id.txt_cancel);
		txt_submit = (TextView) findViewById(com.calsavex.children.R.id.txt_submit);
	}

	private void initListener() {
		txt_cancel.setOnClickListener(this);
		txt_submit.setOnClickListener(this);
		parent_category_id.addChangingListener(this);
		category_id.addChangingListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == txt_cancel) {
			finish();
		} else if (v == txt_submit) {
			setData();
			finish();
		}
	}

	private void setData() {
		// If either list is missing, no result is set and the caller sees the activity's default
		// result after onClick finishes it.
		if (firstAdapter.getList() == null || secondAdapter.getList() == null) {
			return;
		}
		Intent data = new Intent();
		// An exception while reading a selection is swallowed. RESULT_OK is still set, carrying
		// whichever extras were added before the failure.
		try {
			data.putExtra("firstCategory",
					(Serializable) firstAdapter.getList().get(
							parent_category_id.getCurrentItem()));
			data.putExtra("secondCategory",
					(Serializable) secondAdapter.getList().get(
							category_id.getCurrentItem()));
		} catch (Exception e) {
		}
		setResult(RESULT_OK, data);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(com.calsavex.children.R.anim.activity_show,
				com.calsavex.children.R.anim.activity_hide);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {

	}

	/**
	 * Adds a custom typeface and 18-unit text to each wheel row and exposes the backing list so
	 * setData can look up the selected item by index.
	 */
	public static class CwWheelAdapter<T> extends ArrayListWheelAdapter<T> {
		public CwWheelAdapter(Context context) {
			super(context);
		}

		public CwWheelAdapter(Context context, ArrayList<T> list) {
			super(context, list);
		}

		@Override
		protected void configureTextView(TextView view) {
			super.configureTextView(view);
			TypefaceUtil.setTypefaceWW(view);
			view.setTextSize(18);
		}

		public ArrayList<T> getList() {
			return items;
		}
	}
}
