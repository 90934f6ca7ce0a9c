package com.calsavex.children.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.CreateClassActivity;
import com.calsavex.children.activity.teacher.TeacherInputTextActivity;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.util.PreferencesUtil;

/**
 * 创建班级第二步：选择学校和分校
 */
public class CreateClassStage2Fragment extends AbsFragment implements
		View.OnClickListener, CreateClassInterface {

	private static final int REQUEST_SCHOOL = 1;
	private static final int REQUEST_SCHOOL_BRANCH = 2;

	private TextView tvSchool;
	private TextView tvSchoolBranch;
	private String schoolName;
	private String schoolUid;
	private String schoolBranch;

	@Override
	protected int getViewId() {
		return R.layout.fragment_create_class_stage2;
	}

	@Override
	protected void init() {
		tvSchool = (TextView) findViewById(R.id.tv_school);
		tvSchoolBranch = (TextView) findViewById(R.id.tv_school_branch);
		schoolName = PreferencesUtil.readString(SCHOOL_NAME, "");
		schoolUid = PreferencesUtil.readString(SCHOOL_UID, "");
		schoolBranch = PreferencesUtil.readString(SCHOOL_BRANCH, "");
		tvSchool.setText(schoolName);
		tvSchoolBranch.setText(schoolBranch);
		updateNextButton();
	}

	@Override
	protected void initListeners() {
		tvSchool.setOnClickListener(this);
		tvSchoolBranch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_school: {
			Intent intent = new Intent(getActivity(), TeacherInputTextActivity.class);
			intent.putExtra("type", TeacherInputTextActivity.SearchType.School);
			intent.putExtra("title", Util.getString(R.string.school));
			intent.putExtra("text", schoolName);
			intent.putExtra("schoolId", schoolUid);
			intent.putExtra("maxLength", 30);
			startActivityForResult(intent, REQUEST_SCHOOL);
			break;
		}
		case R.id.tv_school_branch: {
			if (TextUtils.isEmpty(schoolName)) {
				return;
			}
			Intent intent = new Intent(getActivity(), TeacherInputTextActivity.class);
			intent.putExtra("type", TeacherInputTextActivity.SearchType.SchoolBranch);
			intent.putExtra("title", Util.getString(R.string.school_branch));
			intent.putExtra("text", schoolBranch);
			intent.putExtra("schoolId", schoolUid);
			intent.putExtra("maxLength", 30);
			intent.putExtra("needEmpty", true);
			startActivityForResult(intent, REQUEST_SCHOOL_BRANCH);
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String text = data.getStringExtra("text");
		if (requestCode == REQUEST_SCHOOL) {
			if (!TextUtils.equals(text, schoolName)) {
				// 换了学校，分校需重新选择
				schoolBranch = "";
				tvSchoolBranch.setText("");
			}
			schoolName = text;
			schoolUid = data.getStringExtra("schoolId");
			tvSchool.setText(schoolName);
		} else if (requestCode == REQUEST_SCHOOL_BRANCH) {
			schoolBranch = text;
			tvSchoolBranch.setText(schoolBranch);
		}
		save();
		updateNextButton();
	}

	private void save() {
		PreferencesUtil.writeString(SCHOOL_NAME, schoolName);
		PreferencesUtil.writeString(SCHOOL_UID, schoolUid);
		PreferencesUtil.writeString(SCHOOL_BRANCH, schoolBranch);
	}

	private void updateNextButton() {
		if (getActivity() instanceof CreateClassActivity) {
			((CreateClassActivity) getActivity()).setNextButtonClickable(!TextUtils.isEmpty(schoolName));
		}
	}

	@Override
	public Fragment nextStage() {
		save();
		return new CreateClassStage3Fragment();
	}

	@Override
	public Fragment previousStage() {
		save();
		return new CreateClassStage1Fragment();
	}

	@Override
	public void onGetUploadImageUrl(String imageUrl, String requestId) {
	}
}
