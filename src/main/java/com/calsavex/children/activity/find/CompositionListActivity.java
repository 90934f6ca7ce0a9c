/*
 * Shows a refreshable list titled from the name extra and, half a second after creation, starts
 * one of two loading tasks chosen by the uid extra. The type extra, 0 when missing, is shared by
 * the adapter and by whichever request is built, and the list view is handed to that task.
 */
package com.calsavex.children.activity.find;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.find.CompositionListAdapter;
import com.calsavex.children.model.CompositionModel;
import com.calsavex.children.task.classwork.SelectClassworkAndCoursewareTask;
import com.calsavex.children.task.classwork.SelectClassworkAndCoursewareTask.SelectClassworkAndCoursewareRequest;
import com.calsavex.children.task.te.GetExercisesByCategoryTask;
import com.calsavex.children.task.te.GetExercisesByCategoryTask.GetExercisesByCategoryRequest;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class CompositionListActivity extends ChildrenBaseActivity {
	public static final String SOURCE_TYPE = "source_type";
	private ReFreshListView listView;
	private CompositionListAdapter adapter;
	private String name;
	private String uid;
	private int type;
	private View view_empty;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.children_activity_composition);
		init();
		
	}
	
	private void init() {
		this.name = getIntent().getStringExtra("name");
		this.uid = getIntent().getStringExtra("uid");
		this.type = getIntent().getIntExtra("type", 0);
		setTitle(name);
		view_empty = View.inflate(this, R.layout.empty_view, null);
		listView = (ReFreshListView) findViewById(R.id.listView);
		listView.setEmptyView(view_empty);
		this.adapter = new CompositionListAdapter(type);
		listView.setAdapter(adapter);
		startTask();
	}
	
	private void startTask() {
		// The load runs on the main handler after 500 ms rather than immediately inside onCreate.
		MainHandlerUtil.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// An empty or missing uid selects the classwork-and-courseware request, which
				// takes type as a string (2 becomes "2"). Otherwise exercises are fetched for uid
				// with type as an int.
				if (TextUtils.isEmpty(uid)) {
					SelectClassworkAndCoursewareRequest request = new SelectClassworkAndCoursewareRequest(type+"");
					new SelectClassworkAndCoursewareTask(listView, request).start();
				}else {
					//uid存在时按分类获取练习列表
					GetExercisesByCategoryRequest request = new GetExercisesByCategoryRequest(uid, type);
					GetExercisesByCategoryTask task = new GetExercisesByCategoryTask(listView, request, new OnTaskCompleteListener<ArrayList<CompositionModel>>() {

						@Override
						public void onTaskComplete(ArrayList<CompositionModel> result) {
							
						}

						@Override
						public void onTaskFailed(String msg, int errorCode) {
							
						}

						@Override
						public void onTaskLoadMoreComplete(
								ArrayList<CompositionModel> result) {
							
						}

						@Override
						public void onTaskCancel() {
							
						}
					});
					// Only this branch sets needToast before starting its task.
					task.needToast= true;
					task.start();
				}
				
			}
		}, 500);
	}
	
	
}
