/*
 * First stage of class creation: the user picks a cover image and types a teacher name. The
 * hosting CreateClassActivity's next button is enabled only while that name is not blank. init
 * restores any cover URL and teacher name saved in preferences, onGetUploadImageUrl takes in a
 * newly uploaded cover, and nextStage saves both values before returning the second stage.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.CreateClassActivity;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.PreferencesUtil;
import com.obtazo.library.util.ToastUtil;

public class CreateClassStage1Fragment extends AbsFragment implements
		View.OnClickListener, CreateClassInterface {

	public static final String TAG = CreateClassStage1Fragment.class
			.getSimpleName();
	private RelativeLayout rlCover;
	private ImageView ivCover;
	private EditText etTeacher;
	private CreateClassActivity mActivity;
	/**
	 * URL of the current cover; it starts from the stored COVER value and is replaced on each
	 * successful upload.
	 */
	private String url;

	private void findViews() {
		rlCover = (RelativeLayout) findViewById(R.id.rl_cover);
		rlCover.setOnClickListener(this);
		ivCover = (ImageView) findViewById(R.id.iv_cover);
		etTeacher = (EditText) findViewById(R.id.et_teacher);
		etTeacher.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				CreateClassActivity activity = (CreateClassActivity) getActivity();
				Log.e(TAG, "afterTextChanged: s.length:" + s.length());
				// The trimmed text decides the button state: "   " disables it, while " Li "
				// enables it.
				if (s.toString().trim().length() > 0) {
					activity.setNextButtonClickable(true);
				} else {
					activity.setNextButtonClickable(false);
				}
			}
		});
	}

	@Override
	protected void initListeners() {

	}

	@Override
	protected int getViewId() {
		return R.layout.fragment_create_class_stage1;
	}

	@Override
	protected void init() {
		findViews();
		url = PreferencesUtil.readString(COVER, "");
		String teacher = PreferencesUtil.readString(TEACHER,"");
		// loadImage runs before the teacher text is restored, so it may disable the button first.
		// Setting the text afterwards fires the watcher, which enables the button again when the
		// name is not blank.
		if (!TextUtils.isEmpty(url)) {
			loadImage(url);
		}
		if (!TextUtils.isEmpty(teacher)) {
			etTeacher.setText(teacher);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The field is set only for a CreateClassActivity host, while other methods cast
		// getActivity() directly.
		if (activity instanceof CreateClassActivity) {
			mActivity = (CreateClassActivity) activity;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_cover:
			Log.e(TAG, "onClick: ---> onclick");
			((CreateClassActivity) getActivity()).showSelectImage(v);
			break;
		}
	}

	@Override
	public Fragment nextStage() {
		// Saved on leaving so that init restores these values when this stage is built again.
		PreferencesUtil.writeString(
				CreateClassInterface.TEACHER, etTeacher
						.getText().toString().trim());
		PreferencesUtil.writeString(
				CreateClassInterface.COVER, url);
		return new CreateClassStage2Fragment();
	}

	@Override
	public Fragment previousStage() {
		// Null because no stage comes before this one.
		return null;
	}

	@Override
	public void onGetUploadImageUrl(String imageUrl, String requestId) {
		// An empty URL counts as a failed upload, so the old cover and url are kept.
		if (TextUtils.isEmpty(imageUrl)) {
			ToastUtil.showErrorToast(Util.getString(R.string.upload_picture_fail));
		} else {
			url = imageUrl;
			loadImage(imageUrl);
			PreferencesUtil.writeString(REQUEST_ID,
					requestId);
		}
	}
	

	public void loadImage(String url) {
		// An empty URL is ignored entirely, which leaves the button state untouched.
		if(!TextUtils.isEmpty(url)){
			CreateClassActivity activity = (CreateClassActivity) getActivity();
			AsyncImageManager.downloadAsync(ivCover,url);
			if (!TextUtils.isEmpty(etTeacher.getText().toString().trim())) {
				activity.setNextButtonClickable(true);
			} else {
				activity.setNextButtonClickable(false);
			}
		}
	}
}
