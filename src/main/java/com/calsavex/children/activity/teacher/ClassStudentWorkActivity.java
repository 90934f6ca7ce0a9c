/*
 * Shows a class's homework split into tabs, with a title-bar button that opens
 * CreateStudentWorkActivity for a result. The class comes from the CLASS_ROOM_INFO extra and may
 * be absent; in that case a generic title is used and the pager adapter receives null. When
 * creation returns RESULT_OK, every page is told to reload.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.widget.OverScrollViewPager;

/**
 * 班级作业
 * */
public class ClassStudentWorkActivity extends ChildrenBaseActivity implements PopupWindow.OnDismissListener{
	private PopupWindow mPopWindow;
	private TabLayout tabLayout;
	private OverScrollViewPager workViewPager;
	private StudentWorkPagerAdapter adapter;
	private ClassRoomModel classRoom;
	/**
	 * Request code that onActivityResult matches, so pages are refreshed only after homework
	 * creation.
	 */
	private static final int REQUEST_CODE_CREATE_WORK = 1001;
	/**班级信息*/
	public static final String CLASS_ROOM_INFO = "class_room_info";

	/**
	 * Pairs of tab label and status value, with the "all" label paired with "-1". Because the
	 * array is static, the labels are resolved once when the class loads.
	 */
	public static final String[][] WORK_STATUS_TITLES_VALUES = {
			{Util.getString(R.string.all), "-1"}, {Util.getString(R.string.my_responses), "2"},
			{Util.getString(R.string.not_my_responses), "1"}, {Util.getString(R.string.not_published), "0"}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_student_work);

		if(getIntent().hasExtra(CLASS_ROOM_INFO)){
			classRoom = (ClassRoomModel) getIntent().getSerializableExtra(CLASS_ROOM_INFO);
		}
		if(classRoom != null){
			// Uses className when it is non-empty, otherwise typeName.
			setTitle(String.format("%s" + Util.getString(R.string.assignments), !TextUtils.isEmpty(classRoom.className) ? classRoom.className : classRoom.typeName) );
		}else {
			setTitle(Util.getString(R.string.my_homework));
		}
		setBtnTitleRightText(Util.getString(R.string.homework_to));
		workViewPager = findViewById(R.id.student_work_view_pager);
		tabLayout = findViewById(android.R.id.tabs);
		adapter = new StudentWorkPagerAdapter(getFragmentManager(), classRoom);
		workViewPager.setAdapter(adapter);
		tabLayout.setupWithViewPager(workViewPager);
    }

	public void showTab(boolean show) {
		tabLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK != resultCode){
			return;
		}
		if(requestCode == REQUEST_CODE_CREATE_WORK){
			adapter.refreshAllPageData();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		default:
			break;
		}
		// Any click closes the popup if one is showing.
		if(mPopWindow != null){
			mPopWindow.dismiss();
		}
	}

	@Override
	public void onBtnTitleRightClick(View v){
		super.onBtnTitleRightClick(v);
		Intent intent = new Intent(ClassStudentWorkActivity.this, CreateStudentWorkActivity.class);
		if(classRoom != null){
			intent.putExtra(ClassStudentWorkActivity.CLASS_ROOM_INFO, classRoom);
		}
		startActivityForResult(intent, REQUEST_CODE_CREATE_WORK);
	}

	@Override
	public void onDismiss() {
		// Restores full window opacity when the popup closes.
		backgroundAlpha(1f);
	}
	/**
	 * @function 背景透明度
	 * @param bgAlpha 相对活动空间的透明度
	 */
	public void backgroundAlpha(float bgAlpha) {
		// The alpha applies to the whole activity window; 1f is fully opaque, and lower values let
		// content behind show through.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}
}
