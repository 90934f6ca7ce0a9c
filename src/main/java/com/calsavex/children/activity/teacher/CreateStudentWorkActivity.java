/*
 * Lets a teacher publish a homework assignment by picking a class, a courseware item, a publish
 * time, an end time and a retry count per student. Each picker row starts a child activity with
 * startActivityForResult, and onActivityResult writes the returned choice into shared fields
 * (classRoom, mCourseWareModel, publishTime, endTime, tryCount) and refreshes the matching views.
 * The publish button runs publishClassWork, which checks those fields and sends them in one
 * CreateClassworkTask. On a true result it shows a full-screen toast, sets RESULT_OK and closes.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.DateTimeChoiceDialogActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.CreateClassworkTask;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 发布学生作业
 */
public class CreateStudentWorkActivity extends ChildrenBaseActivity {
	/**
	 * Intent extra key for a preselected CourseWareModel; when it is present, onCreate fills the
	 * courseware detail right away.
	 */
	public static final String COURSEWARE_MODE = "course_ware";
	
	public static final String TAG = CreateStudentWorkActivity.class
			.getSimpleName();

	// 请求码
	private static final int REQUEST_PUBLISH_DATE = 1001;
	/**
	 * Codes run 1001, 1002, 1003; the class picker (111) and retry-count dialog (112) use literal
	 * codes that do not clash with these.
	 */
	private static final int REQUEST_END_DATE = REQUEST_PUBLISH_DATE + 1;
	private static final int REQUEST_COURSEWARE_CATEGORY = REQUEST_END_DATE + 1;
	
	// 控件
	private Button btnPublish;
	private View rlCourseware;
	private View rlPublishTime;
	private View rlEndTime;
	
	private TextView tvCourseware;
	private TextView tvPublishTime;
	private TextView tvEndTime;
	
	/**
	 * Defaults to the moment the screen opens, so publishing without picking a time uses "now".
	 */
	private Calendar publishTime;
	/**
	 * Set to epoch 0 in onCreate as a "not chosen" marker. Because any real publish time is
	 * greater than 0, the ordering check in publishClassWork rejects publishing until an end time
	 * is picked.
	 */
	private Calendar endTime;

	private ClassRoomModel classRoom;
	private RelativeLayout rl_class;
	private ImageView iv_class_cover;
	private TextView tv_class_name;
	// 选择课件后展示的视图
	private View rlCoursewareDetail;
	private ImageView ivIntroductionCover;
	private TextView tvCoursewareVideoTime;
	private TextView tvCoursewareName;
	
	/**
	 * Static, so every instance shares the one formatter created by the first onCreate. The
	 * pattern gives month.day, weekday name, then 24-hour time.
	 */
	private static SimpleDateFormat dateFormat;
	private LinearLayout ll_class;
	private View view_class_divider;
	private View courseware_detail_divider;
	private RelativeLayout rl_class_detail;
	private RelativeLayout rl_exercise_count;
	private TextView tv_exercise_count;
	
	private CourseWareModel mCourseWareModel;
	/**
	 * Sent to the server as a string in the publish request; the count dialog result falls back to
	 * 5 when it carries no value.
	 */
	private int tryCount = 5; //每个人答案重试次数
	
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_student_work);

		if(dateFormat == null){
			dateFormat = new SimpleDateFormat("MM.dd E HH:mm");
		}
		iv_class_cover=(ImageView) findViewById(R.id.iv_class_cover);
		tv_class_name=(TextView) findViewById(R.id.tv_class_name);
		ll_class=(LinearLayout) findViewById(R.id.ll_class);
		rl_class=(RelativeLayout) findViewById(R.id.rl_class);
		rl_class_detail=(RelativeLayout) findViewById(R.id.rl_class_detail);
		rl_exercise_count=(RelativeLayout) findViewById(R.id.rl_exercise_count);
		tv_exercise_count=(TextView) findViewById(R.id.tv_exercise_count);
		courseware_detail_divider=findViewById(R.id.courseware_detail_divider);
		view_class_divider=findViewById(R.id.view_class_divider);
		rlCourseware =  findViewById(R.id.rl_courseware);
		tvCourseware = (TextView) findViewById(R.id.tv_courseware);
		rlPublishTime = findViewById(R.id.rl_publish_time);
		tvPublishTime = (TextView) findViewById(R.id.tv_publish_time);
		rlEndTime = findViewById(R.id.rl_end_time);
		tvEndTime = (TextView) findViewById(R.id.tv_end_time);
		btnPublish = (Button) findViewById(R.id.btn_publish);
		Util.setTypeFace(btnPublish);

		rlCoursewareDetail = findViewById(R.id.rl_courseware_detail);
		ivIntroductionCover = (ImageView) findViewById(R.id.iv_introduction_cover);
		tvCoursewareVideoTime = (TextView) findViewById(R.id.tv_courseware_video_time);
		tvCoursewareName = (TextView) findViewById(R.id.tv_courseware_name);
		
		rlCourseware.setOnClickListener(this);
		rlPublishTime.setOnClickListener(this);
		rlEndTime.setOnClickListener(this);
		btnPublish.setOnClickListener(this);
		rl_class.setOnClickListener(this);
		rl_exercise_count.setOnClickListener(this);
		
		// 已指定班级时隐藏班级选择
		if(getIntent().hasExtra("class_room_info")){
			classRoom = (ClassRoomModel) getIntent().getSerializableExtra("class_room_info");
			ll_class.setVisibility(View.GONE);
		}else{
			ll_class.setVisibility(View.VISIBLE);
			rl_class.setVisibility(View.VISIBLE);
		}
		
		// 已指定课件
		if (getIntent().hasExtra(COURSEWARE_MODE)) {
			mCourseWareModel = (CourseWareModel) getIntent().getSerializableExtra(COURSEWARE_MODE);
			setCategoryDetail();
		}
		
		setTitle(Util.getString(R.string.homework_to));
		
		if (publishTime == null) {
			publishTime = Calendar.getInstance();
		}
		
		if (endTime == null) {
			endTime = Calendar.getInstance();
			endTime.setTimeInMillis(0);
		}
		
		// An end time still at the epoch marker shows as blank instead of a 1970 date.
		tvEndTime.setText(endTime.getTimeInMillis() == 0 ? "" : dateFormat.format(endTime.getTime()));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		
		case R.id.rl_class:
			Intent intent = new Intent(this,TeacherMyClassRoomListActivity.class);
			startActivityForResult(intent, 111);
			break;
			
		case R.id.btn_publish:
			publishClassWork();
			break;

		case R.id.rl_courseware:
			Intent intent1 = new Intent(this, CoursewareSelectActivity.class);
			startActivityForResult(intent1, REQUEST_COURSEWARE_CATEGORY);
			break;

		// The publish picker is limited to the range from now to one month ahead. The month is
		// sent as +1 because Calendar.MONTH counts from 0.
		case R.id.rl_publish_time:
			Intent intent2 = new Intent(this,
					DateTimeChoiceDialogActivity.class);
			intent2.putExtra("year",
					publishTime.get(Calendar.YEAR));
			intent2.putExtra("month",
					publishTime.get(Calendar.MONTH) + 1);
			intent2.putExtra("day",
					publishTime.get(Calendar.DAY_OF_MONTH));
			intent2.putExtra(
					"intent_extra_min_date",
					System.currentTimeMillis());
			Calendar publishTimeMax = Calendar.getInstance();
			publishTimeMax.add(Calendar.MONTH, 1);
			intent2.putExtra(
					"intent_extra_max_date",
					publishTimeMax.getTimeInMillis());
			startActivityForResult(intent2, REQUEST_PUBLISH_DATE);
			break;

		// The end picker's minimum is the current publish time, so picking a publish time first
		// narrows the end range. The maximum is one month from now, not from the publish time.
		// While no end time is set, the starting date comes from the epoch marker.
		case R.id.rl_end_time:
			Intent intent3 = new Intent(this,
					DateTimeChoiceDialogActivity.class);
			intent3.putExtra("year",
					endTime.get(Calendar.YEAR));
			intent3.putExtra("month",
					endTime.get(Calendar.MONTH) + 1);
			intent3.putExtra("day",
					endTime.get(Calendar.DAY_OF_MONTH));
			intent3.putExtra(
					"intent_extra_min_date",
					publishTime.getTimeInMillis());
			Calendar endTimeMax = Calendar.getInstance();
			endTimeMax.add(Calendar.MONTH, 1);
			intent3.putExtra("intent_extra_max_date",
					endTimeMax.getTimeInMillis());
			startActivityForResult(intent3, REQUEST_END_DATE);
			break;
			
		case R.id.rl_exercise_count:
			Intent intent4 = new Intent(this,
					HomeWorkCountDialogActivity.class);
			// Passes the current count so the dialog can start from it; the choice returns under
			// request code 112.
			intent4.putExtra("current", tryCount);
			startActivityForResult(intent4, 112);
			
			
			break;
			
		default:
			break;
		}
	}

	/**
	 * 老师发布作业
	 */
	private void publishClassWork() {
		// Checks run in this order: class, then end after publish, then courseware. Each failure
		// shows one error toast and stops. For example, with no end time chosen, publish ≈ now in
		// millis >= 0, so the end-time error appears even if the courseware is also missing.
		if (classRoom==null) {
			ToastUtil.showErrorToast(Util.getString(R.string.please_choose_class));
			return;
		}

		if (publishTime.getTimeInMillis() >= endTime.getTimeInMillis()) {
			ToastUtil.showErrorToast(Util.getString(R.string.end_more_than_public_time));
			return;
		}

		if (mCourseWareModel == null)  {
			ToastUtil.showErrorToast( Util.getString(R.string.not_choose_classes));
			return;
		}
		
		// Times are sent as epoch milliseconds and the user id comes from the logged-in player.
		CreateClassworkTask.CreateClassworkRequest request = new CreateClassworkTask.CreateClassworkRequest(
				Constants.getUser().playerId, classRoom.uid,
				mCourseWareModel.uid, tryCount + "", publishTime.getTimeInMillis(),
				endTime.getTimeInMillis());
		// Only onTaskComplete reacts; failure and cancel leave the screen open with nothing
		// changed.
		OnTaskCompleteListener<Boolean> listener = new OnTaskCompleteListener<Boolean>() {
			@Override
			public void onTaskLoadMoreComplete(Boolean e) {

			}

			@Override
			public void onTaskFailed(String error, int code) {

			}

			@Override
			public void onTaskComplete(Boolean result) {
				// A false result does nothing, so the teacher stays on the screen and can retry.
				if (result) {
					View view = getLayoutInflater().inflate(
							com.calsavex.children.R.layout.layout_class_work_created, null);
					Toast toast = new Toast(CreateStudentWorkActivity.this);
					toast.setDuration(Toast.LENGTH_LONG);
					// Gravity.FILL makes the custom confirmation layout cover the whole screen
					// while the activity finishes behind it.
					toast.setGravity(Gravity.FILL, 0, 0);
					toast.setView(view);
					toast.show();
					
					setResult(RESULT_OK);
					finish();
				}
			}

			@Override
			public void onTaskCancel() {
			}
		};
		CreateClassworkTask task = new CreateClassworkTask(this, request,
				listener);
		task.needToast = true;
		task.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled pickers, and results with no extras, leave every field unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		Bundle mBundle = data.getExtras();
		if (mBundle == null) {
			return;
		}
		
		switch (requestCode) {
			// The picked class replaces any earlier choice, and its detail row and divider become
			// visible.
			case 111:
				rl_class_detail.setVisibility(View.VISIBLE);
				classRoom = (ClassRoomModel) mBundle.getSerializable("class");
                AsyncImageManager.downloadAsync(iv_class_cover,classRoom.frontCover);
                tv_class_name.setText(classRoom.className);
                view_class_divider.setVisibility(View.VISIBLE);
				break;
				
			case REQUEST_PUBLISH_DATE:
			case REQUEST_END_DATE:
				if (data != null && data.getExtras() != null) {
					long time = data.getExtras().getLong("time");

					// A returned time of 0 is ignored, so the previous publish or end time stays.
					if (time != 0) {
						// 布置日期
						if (requestCode == REQUEST_PUBLISH_DATE) {
							publishTime.setTimeInMillis(time);
							tvPublishTime.setText(dateFormat.format(publishTime.getTime()));
						} else if (requestCode == REQUEST_END_DATE) {// 收交日期
							endTime.setTimeInMillis(time);
							tvEndTime.setText(dateFormat.format(endTime.getTime()));
						}
					}
				}
				break;
	
			case REQUEST_COURSEWARE_CATEGORY:
				mCourseWareModel = (CourseWareModel) mBundle.getSerializable("courseware_item");
				setCategoryDetail();
				break;
			
			case 112:
				// The label shows the count followed by a localized unit string.
				tryCount = mBundle.getInt("count", 5); //选择的重试次数
				tv_exercise_count.setText(tryCount + Util.getString(R.string.count));
				break;
				
			default:
				break;
		}
	}
	/**
	 * Needs mCourseWareModel to be non-null. The label reads "parent(child)" when there is a
	 * second-level name, otherwise just the parent name.
	 */
	private void setCategoryDetail() {
		if(!TextUtils.isEmpty(mCourseWareModel.categoryName)){
			tvCourseware.setText(String.format("%s(%s)", mCourseWareModel.parentCategoryName,mCourseWareModel.categoryName));
		}else{
			tvCourseware.setText(mCourseWareModel.parentCategoryName);
		}
		rlCoursewareDetail.setVisibility(View.VISIBLE);
		AsyncImageManager.downloadAsync(ivIntroductionCover, FileUtils.getMediaUrl(mCourseWareModel.cwCover));
		
		// The duration is read as milliseconds through a Calendar, and its minute and second
		// fields are printed without zero padding. For example, 125000 ms gives 2 minutes 5
		// seconds, shown as "2:5".
		final Calendar c = Calendar.getInstance();
		c.setTimeInMillis(mCourseWareModel.duration);
		tvCoursewareVideoTime.setText(String.format("%d:%d", c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
		tvCoursewareName.setText(mCourseWareModel.name);
		courseware_detail_divider.setVisibility(View.VISIBLE);
	}
}
