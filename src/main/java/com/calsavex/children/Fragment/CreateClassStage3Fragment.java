package com.calsavex.children.Fragment;

import android.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.activity.CreateClassActivity;
import com.calsavex.children.dialog.GradeDialog;
import com.calsavex.children.dialog.OnWheelViewConfirmListener;
import com.calsavex.children.model.ClassRoomTypeModel;
import com.calsavex.children.task.GetClassroomTypeTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.PreferencesUtil;

import java.util.ArrayList;

/**
 * 创建班级第三步：班级名称和班级类型（之后由CreateClassActivity提交创建）
 */
public class CreateClassStage3Fragment extends AbsFragment implements
		View.OnClickListener, CreateClassInterface {

	private EditText etClassName;
	private TextView tvClassType;
	private String classType;

	@Override
	protected int getViewId() {
		return R.layout.fragment_create_class_stage3;
	}

	@Override
	protected void init() {
		etClassName = (EditText) findViewById(R.id.et_class_name);
		tvClassType = (TextView) findViewById(R.id.tv_class_type);
		etClassName.setText(PreferencesUtil.readString(CLASS_NAME, ""));
		classType = PreferencesUtil.readString(CLASS_TYPE, "");
		tvClassType.setText(PreferencesUtil.readString(GRADE, ""));
		updateNextButton();
	}

	@Override
	protected void initListeners() {
		tvClassType.setOnClickListener(this);
		etClassName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				PreferencesUtil.writeString(CLASS_NAME, s.toString().trim());
				updateNextButton();
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_class_type) {
			new GetClassroomTypeTask(getActivity(), new GetClassroomTypeTask.GetClassRoomTypeRequest(),
					new OnTaskCompleteListener<ArrayList<ClassRoomTypeModel>>() {
						@Override
						public void onTaskComplete(ArrayList<ClassRoomTypeModel> result) {
							if (getActivity() == null || getActivity().isFinishing() || result == null || result.isEmpty()) {
								return;
							}
							showTypeDialog(result);
						}

						@Override
						public void onTaskLoadMoreComplete(ArrayList<ClassRoomTypeModel> result) {
						}

						@Override
						public void onTaskFailed(String error, int state) {
						}

						@Override
						public void onTaskCancel() {
						}
					}).start();
		}
	}

	private void showTypeDialog(ArrayList<ClassRoomTypeModel> types) {
		GradeDialog dialog = new GradeDialog(getActivity(), R.style.context_munu_dialog, types);
		dialog.setOnWheelViewConfirmListener(new OnWheelViewConfirmListener<ClassRoomTypeModel>() {
			@Override
			public void onCancel() {
			}

			@Override
			public void onConfirm(ClassRoomTypeModel model) {
				classType = model.uid;
				tvClassType.setText(model.toString());
				PreferencesUtil.writeString(CLASS_TYPE, classType);
				PreferencesUtil.writeString(GRADE, model.toString());
				updateNextButton();
			}
		});
		dialog.show();
	}

	private void updateNextButton() {
		if (getActivity() instanceof CreateClassActivity) {
			((CreateClassActivity) getActivity()).setNextButtonClickable(
					etClassName.getText().toString().trim().length() > 0 && !TextUtils.isEmpty(classType));
		}
	}

	@Override
	public Fragment nextStage() {
		return null;
	}

	@Override
	public Fragment previousStage() {
		return new CreateClassStage2Fragment();
	}

	@Override
	public void onGetUploadImageUrl(String imageUrl, String requestId) {
	}
}
