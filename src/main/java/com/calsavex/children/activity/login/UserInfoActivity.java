/*
 * Collects the profile a newly signed-in user must fill in: nickname, birth date, gender, role, an
 * optional invite code and a head image. It then submits them with CompleteInfoTask. Taps and
 * nickname edits update the gender and role fields and call checkCanEnter, which enables the enter
 * button. changePhoto keeps a preset head in step with role and gender until the user's own photo
 * is uploaded. The birth date comes back from DateChoiceDialogActivity under request code 14. A
 * picked photo goes from PhotoManager to WSUploadController, and onGetUploadUrl fixes headurl.
 * After a successful submit the cached user is updated and saved, and MainActivity opens.
 */
package com.calsavex.children.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.DateChoiceDialogActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.controller.WSUploadController;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.model.User;
import com.calsavex.children.task.login.CompleteInfoTask;
import com.calsavex.children.utils.LogUtil;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.manager.PhotoManager;
import com.obtazo.library.util.FileUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.RoundImageView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class UserInfoActivity extends ChildrenBaseActivity implements OnTaskCompleteListener<Boolean>, TextWatcher, PhotoManager.OnGetPhotoListener, WSUploadController.onGetUploadUrlListener {
	private RoundImageView iv_photo;//头像

	private View iv_male;
	private View iv_female;
	private View iv_student;
	private View iv_teacher;

	/**
	 * 0 means not chosen yet; the click handlers set 1 for male and 2 for female.
	 */
	private int gender;//性别
	/**
	 * 0 means not chosen yet; 1 is set by the student option and 2 by the teacher option.
	 */
	private int role;//角色
	/**
	 * Milliseconds parsed from the picked date string; onActivityResult sets it only after the
	 * parse succeeds.
	 */
	private long BornDate;//出生日期

	/**
	 * Date preselected in the picker; mMonth is zero-based like Calendar.MONTH and is converted to
	 * one-based only when sent.
	 */
	private int mYear = -1;
	private int mMonth = -1;
	private int mDay = -1;

	private TextView tv_nick;
	private TextView tv_date;
	private TextView tv_yqm;
	private TextView tv_enter;
	private View ll_role;
	private View ll_yqm;
	private View line_yqm;
	private View line_role;
	/**
	 * Kept after submit so onTaskComplete can copy the exact submitted values into the cached
	 * user.
	 */
	CompleteInfoTask.CompleteInfoRequest request;
	private WSUploadController wsUpload;
	private File file;
	private PhotoManager photoManager;
	private ImageView iv_default;
	/**
	 * Set once an uploaded photo URL arrives; after that changePhoto stops replacing headurl with
	 * a preset.
	 */
	private boolean hasSetHead;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.children_activity_user_info);
		Constants.getUser();
		init();
	}

	private void init() {
		// Starts at the first preset, so headurl holds a usable value before gender and role are
		// picked.
		headurl = urls[0];
		ll_role = findViewById(R.id.ll_role);
		line_role = findViewById(R.id.line_role);
		iv_photo = (RoundImageView) findViewById(R.id.iv_head);
		iv_default = (ImageView) findViewById(R.id.iv_default);

		ll_yqm = findViewById(R.id.ll_yqm);
		line_yqm = findViewById(R.id.line_yqm);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_yqm = (TextView) findViewById(R.id.tv_yqm);
		tv_enter = (TextView) findViewById(R.id.tv_enter);

		iv_male = findViewById(R.id.iv_male);
		iv_female = findViewById(R.id.iv_female);
		iv_student = findViewById(R.id.iv_student);
		iv_teacher = findViewById(R.id.iv_teacher);

		tv_nick.addTextChangedListener(this);

		photoManager = new PhotoManager(this);
		photoManager.setOnGetPhotoListener(this);
		photoManager.isNeedCut = true;

		Util.setTypeFace(tv_enter);
		setTitle(Util.getString(R.string.perfect_information));
		initData();
	}

	private void initData() {
		Calendar calendar = Calendar.getInstance();
		// The picker opens five years back from today; if the current year is Y, it opens at Y-5
		// with today's month and day.
		mYear = calendar.get(Calendar.YEAR) - 5;
		mMonth = calendar.get(Calendar.MONTH);
		mDay = calendar.get(Calendar.DAY_OF_MONTH);

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

			case R.id.view_photo:
				photoManager.selectPicture();
				break;

			case R.id.iv_female:
				// The isSelected guard turns a repeat tap on the already chosen option into a
				// no-op.
				if (!iv_female.isSelected()) {
					gender = 2;
					// gender is assigned before checkCanEnter so the new value is counted.
					checkCanEnter();
					iv_male.setSelected(false);
					iv_female.setSelected(true);
					changePhoto();
				}
				break;

			case R.id.iv_male:
				if (!iv_male.isSelected()) {
					gender = 1;
					checkCanEnter();
					iv_male.setSelected(true);
					iv_female.setSelected(false);
					changePhoto();
				}
				break;

			case R.id.iv_student:
				if (!iv_student.isSelected()) {
					role = 1;
					checkCanEnter();
					iv_student.setSelected(true);
					iv_teacher.setSelected(false);
					changePhoto();
					//把邀请码  不让输入
					ll_yqm.setVisibility(View.GONE);
					line_yqm.setVisibility(View.GONE);
				}
				break;

			case R.id.iv_teacher:
				if (!iv_teacher.isSelected()) {
					role = 2;
					checkCanEnter();
					iv_student.setSelected(false);
					iv_teacher.setSelected(true);
					changePhoto();
					//把邀请码显示出来
					ll_yqm.setVisibility(View.VISIBLE);
					line_yqm.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.tv_date:
				//日期选择
				Intent intent = new Intent(this, DateChoiceDialogActivity.class);
				intent.putExtra("year", mYear);
				// Converts the zero-based month to one-based for the picker; index 2 is sent as 3.
				intent.putExtra("month", mMonth + 1);
				intent.putExtra("day", mDay);

				//设置当前时间的前99年
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.YEAR, -99);

				// Code 14 is the value onActivityResult matches to read the picked date.
				startActivityForResult(intent, 14);
				break;

			case R.id.tv_enter:
				// The selected state doubles as the enabled flag, so a tap before all required
				// fields are filled does nothing.
				if (tv_enter.isSelected())
					completeInfo();
				break;
		}
	}

	private String[] urls = {
			"http://pic.cdn.example/20170407/children_login_head1.png",
			"http://pic.cdn.example/20170407/children_login_head2.png",
			"http://pic.cdn.example/20170407/children_login_head3.png",
			"http://pic.cdn.example/20170407/children_login_head4.png"};

	private String headurl;

	/**
	 * Maps role and gender to one of four presets, setting the shown drawable and headurl
	 * together. Student/male gives index 0, teacher/male 1, student/female 2 and teacher/female 3.
	 * If either value is 0 it falls back to index 0.
	 */
	private void changePhoto() {
		if (hasSetHead) {
			return;
		}
		if (gender == 0 || role == 0) {
			iv_default.setImageResource(R.drawable.children_login_head1);
			headurl = urls[0];
			return;
		}
		switch (role) {
			case 1:
				switch (gender) {
					case 1:
						iv_default.setImageResource(R.drawable.children_login_head1);
						headurl = urls[0];
						break;

					case 2:
						iv_default.setImageResource(R.drawable.children_login_head3);
						headurl = urls[2];
						break;

					default:
						break;
				}
				break;

			case 2:
				switch (gender) {
					case 1:
						iv_default.setImageResource(R.drawable.children_login_head2);
						headurl = urls[1];
						break;

					case 2:
						iv_default.setImageResource(R.drawable.children_login_head4);
						headurl = urls[3];

						break;

					default:
						break;
				}
				break;

			default:
				break;
		}

	}

	/**
	 * Checks run in order, and the first one that fails deselects the button and returns. Nickname
	 * and date text must be non-blank after trimming, and gender and role must be non-zero. The
	 * invite code is never required.
	 */
	private void checkCanEnter() {
		if (tv_nick.getText().toString().trim().equals("")) {
			tv_enter.setSelected(false);
			return;
		}
		if (tv_date.getText().toString().trim().equals("")) {
			tv_enter.setSelected(false);
			return;
		}
		if (gender == 0) {
			tv_enter.setSelected(false);
			return;
		}
		if (role == 0) {
			tv_enter.setSelected(false);
			return;
		}

		tv_enter.setSelected(true);
	}


	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs on every nickname edit, so clearing the field disables the button again.
		checkCanEnter();
	}

	@Override
	public void onGetUploadUrl(List<String> urls, String bucket) {
		// Only the first returned URL is used; a null or empty list leaves the current preset in
		// place.
		if (urls != null && urls.size() > 0) {
			headurl = urls.get(0);
			hasSetHead = true;

			// The picked file is renamed to the name FileUtil derives from the URL before the
			// image view loads that URL.
			String filename = FileUtil.urlToFilename(headurl);
			FileUtil.renameTo(file, new File(filename));
			AsyncImageManager.downloadAsync(iv_photo, headurl);
			// Hides the preset overlay so the uploaded head shows through.
			iv_default.setVisibility(View.GONE);
		}
	}

	@Override
	public void onGetTokenFail() {
		ToastUtil.showErrorToast(Util.getString(R.string.avator_upload_fail));
	}

	@Override
	public void onUploadFail() {
		ToastUtil.showErrorToast(Util.getString(R.string.avator_upload_fail));
	}

	@Override
	public void onGetPhoto(File file, int width, int height) {
		// A null or missing file is ignored. The upload controller is created once and reused for
		// later picks.
		if (file != null && file.exists()) {
			LogUtil.d("photoSize", "width:" + width + " height:" + height);
			this.file = file;
			if (wsUpload == null) {
				wsUpload = new WSUploadController(this);
				wsUpload.setUploadListener(this);
			}
			ArrayList<String> paths = new ArrayList<String>();
			paths.add(file.getPath());
			wsUpload.uploadFile(paths);
		}
	}

	private void completeInfo() {
		// headurl is either the preset URL chosen by changePhoto or the uploaded one; nickname and
		// invite code are trimmed.
		request = new CompleteInfoTask.CompleteInfoRequest(headurl, tv_nick.getText().toString().trim(), tv_yqm.getText().toString().trim(), gender, role, BornDate);
		new CompleteInfoTask(this, request, this).start();
	}

	@Override
	public void onTaskComplete(Boolean data) {
		// A false result leaves the user on this screen, and the failure callbacks do nothing
		// either.
		if (data) {
			User user = Constants.getUser();
			if (user != null) {
				user.peNickName = request.peNickName;
				user.peBornDate = request.peBornDate;
				user.peGender = request.peGender;
				user.peHeadImgPath = request.peHeadImgPath;
				user.peRole = request.peRole;

				UserDbHelper dbHelper = new UserDbHelper();
				dbHelper.saveOrUpdate(user, false);
				dbHelper.close();
			}
			// RESULT_OK is set for the caller before this screen finishes and hands over to
			// MainActivity.
			startActivity(new Intent(this, MainActivity.class));
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onTaskLoadMoreComplete(Boolean isHasMore) {

	}

	@Override
	public void onTaskCancel() {

	}

	@Override
	public void onTaskFailed(String errorMessage, int errorCode) {

	}

	//收到取消登录
	@Override
	public void onBackPressed() {
		// Backing out triggers relogin and still reports RESULT_OK to the caller.
		MApplication.getInstance().relogin();
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 14) {
			//日期选择
			if (data != null && data.getExtras() != null) {
				String result = data.getExtras().getString("result");
				// Skips results containing "null". The rest is split on '-' as year-month-day, so
				// a month part of 06 gives mMonth 5.
				if (result != null && !result.contains("null")) {
					String[] split = result.split("-");
					mYear = Integer.valueOf(split[0]);
					mMonth = Integer.valueOf(split[1]) - 1;
					mDay = Integer.valueOf(split[2]);

					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
					try {
						// If the parse fails, the picker fields above keep their new values but
						// the text, BornDate and button state stay unchanged.
						BornDate = format.parse(result).getTime();
						tv_date.setText(result);
						checkCanEnter();
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
