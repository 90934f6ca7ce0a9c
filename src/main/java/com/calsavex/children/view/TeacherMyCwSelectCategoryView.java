/*
 * Fills a courseware category picker with up to two groups of categories fetched by a background
 * task. When the base class asks for content, getContentView starts the task; on a non-null result
 * the inherited layout is cleared, a group is added for each non-empty list (index 0 and index 1,
 * each with its own icon and title), and the inherited bottom views are appended again. Cancel,
 * failure and load-more callbacks do nothing, so the layout keeps whatever it showed before.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.courseware.Category2Model;
import com.calsavex.children.model.courseware.CoursewareSelectCategory;
import com.calsavex.children.task.courseware.GetFirstAndSecondListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

/**
 * 我的课件栏======>类型选择
 */

public class TeacherMyCwSelectCategoryView extends AbsCoursewareSelectView<Category2Model>{

	public TeacherMyCwSelectCategoryView(Context context) {
		super(context);
	}
	
	public TeacherMyCwSelectCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void getContentView() {
		// Loading is asynchronous, so the layout stays as it was until the task reports back.
		startTask();
	}

	@Override
	public String getName(Category2Model model) {
		// Each item's label is the model's name field, shown as is.
		return model.name;
	}
	
	private void startTask(){
		new GetFirstAndSecondListTask(getContext(), new GetFirstAndSecondListTask.GetFirstAndSecondListRequest(), new OnTaskCompleteListener<CoursewareSelectCategory>() {

			@Override
			public void onTaskComplete(CoursewareSelectCategory result) {
				// A null result leaves the current content untouched.
				if(result != null){
					// Clearing first stops repeated loads from stacking duplicate groups, and it
					// is why both bottom views must be added again below.
					mLinearLayout.removeAllViews();
					if(result.categoryFirstList != null && result.categoryFirstList.size() > 0){
						addSubView(result.categoryFirstList, 0, R.drawable.sx_cy, Util.getString(R.string.talent));
					}
					if(result.categorySecondList != null && result.categorySecondList.size() > 0){
						addSubView(result.categorySecondList, 1, R.drawable.sx_bj, Util.getString(R.string.classes));
					}
					mLinearLayout.addView(mBottomView);
					// Added last with FILL_PARENT so it takes the space left under the groups.
					mLinearLayout.addView(mBottomDismiss,  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
				}
			}

			@Override
			public void onTaskCancel() {
			}

			@Override
			public void onTaskFailed(String failureMsg, int what) {
			}

			@Override
			public void onTaskLoadMoreComplete(CoursewareSelectCategory result) {
			}
		}).start();
	}

}
