/*
 * Shows the screen that follows creating an exercise. onCreate reads the type, uid, code, share
 * URL and cover from the launching intent. It picks a header image for type "1" or "2" and shows
 * the code after a label string. Tapping the share view opens a share popup whose link is built
 * from the share URL and the uid. The popup is created on the first tap and reused after that.
 */
package com.calsavex.children.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.common.Constants;
import com.umeng.socialize.media.UMImage;

/**
 *  创建实反馈作业成功
 */
public class CreateSFGCourseWareExerciseActivity extends ChildrenBaseActivity {

	private TextView tvCode;
	private String type;
	private String uid;
	private String code;
	private String shareUrl;
	private String cover;
	private ImageView ivActivityType;
	private View ivShare;

	public static final String INTENT_EXTRA_TYPE = "intent_extra_type";
	public static final String INTENT_EXTRA_UID = "intent_extra_uid";
	public static final String INTENT_EXTRA_CODE = "intent_extra_code";
	public static final String INTENT_EXTRA_SHARE_URL = "intent_extra_share_url";
	public static final String INTENT_EXTRA_COVER = "intent_extra_cover";
	private View titleLay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so any read of it during the base class's onCreate
		// already sees false.
		needTitleBottomLine = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_spring_exercise);
		type = getIntent().getStringExtra(INTENT_EXTRA_TYPE);
		uid = getIntent().getStringExtra(INTENT_EXTRA_UID);
		code = getIntent().getStringExtra(INTENT_EXTRA_CODE);
		shareUrl = getIntent().getStringExtra(INTENT_EXTRA_SHARE_URL);
		cover = getIntent().getStringExtra(INTENT_EXTRA_COVER);

		ivActivityType = (ImageView)findViewById(R.id.iv_activity_type);
		tvCode = (TextView)findViewById(R.id.tv_code);
		ivShare =  findViewById(R.id.iv_share);
		titleLay = findViewById(R.id.titleLay);
		titleLay.setBackgroundColor(0xffffffff);
		// The type extra must be present, because switching on a null String throws
		// NullPointerException; any value other than "1" or "2" leaves the layout's own image in
		// place.
		switch(type){
			case "1":
				ivActivityType.setImageResource(R.drawable.ic_spring_create_exercise_gz);
				break;
			case "2":
				ivActivityType.setImageResource(R.drawable.ic_spring_create_exercise_gd);
				break;
		}
		tvCode.setText(Util.getString(R.string.work_number)+code);

		ivShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Created on the first tap only; later taps reuse the same popup instance.
				if(null == sharePopupWindow)
					sharePopupWindow = new SharePopupWindow(getActivity(), SharePopupWindow.ShareType.child_share);

				String content = String.format(Util.getString(R.string.voting),code);
				String title = "@"+ Constants.getUser().nickName;
				UMImage image;
				// A non-empty cover is loaded as a remote image; a null or empty cover falls back
				// to a bundled drawable.
				if(!TextUtils.isEmpty(cover)){
					String coverUrl= cover;
					image = new UMImage(CreateSFGCourseWareExerciseActivity.this, coverUrl);
				}else{
					image = new UMImage(CreateSFGCourseWareExerciseActivity.this, R.drawable.icon_share_default);
				}
				// The link appends the uid as a query parameter, so a share URL ending in "/play"
				// with uid "42" becomes ".../play?vid=42". The same "@nickname" title is passed in
				// both title positions.
				sharePopupWindow.showShareView(shareUrl+"?vid="+uid, title, image, content, title);
			}
		});
	}

	/**
	 * Null until the share view is first tapped; read and set only by the click listener above.
	 */
	SharePopupWindow sharePopupWindow;
}
