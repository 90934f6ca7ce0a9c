package com.calsavex.children.activity.teacher;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavex.children.Fragment.TeacherFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.ClassroomShareActivity;
import com.calsavex.children.adapter.teacher.ClassMemberAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.ClassroomControllerDialog;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.calsavex.children.model.classroom.Role;
import com.calsavex.children.task.classroom.DeleteClassRoomTask;
import com.calsavex.children.task.classroom.GetClassRoomMembersTask;
import com.calsavex.children.task.classroom.GetClassRoomTEMembersTask;
import com.calsavex.children.task.classroom.GetClassRoomTask;
import com.calsavex.children.task.classroom.JoinClassRoomTask;
import com.calsavex.children.task.classroom.QuitClassRoomTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.ToastUtil;

import java.util.ArrayList;

/**
 * 班级详情：班级信息、老师和成员；按自己在班级中的角色加入/退出/解散/转让班级
 */
public class ClassDetailActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener {

    /** 转让班级/删除成员 */
    private static final int REQUEST_TRANSFER_AND_DEL = 18;

    private ImageView ivCover;
    private TextView tvClassName;
    private TextView tvClassNo;
    private TextView tvClassType;
    private TextView tvMasterName;
    private TextView tvMemberNum;
    private TextView btnJoin;
    private GridView gvTeachers;
    private GridView gvMembers;
    private ClassMemberAdapter teacherAdapter;
    private ClassMemberAdapter memberAdapter;

    private String mClassRoomId;
    private ClassRoomModel mClassRoomModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_detail);
        setTitle(Util.getString(R.string.class_detail));
        mClassRoomId = getIntent().getStringExtra("classRoomId");

        ivCover = (ImageView) findViewById(R.id.iv_cover);
        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        tvClassNo = (TextView) findViewById(R.id.tv_class_no);
        tvClassType = (TextView) findViewById(R.id.tv_class_type);
        tvMasterName = (TextView) findViewById(R.id.tv_master_name);
        tvMemberNum = (TextView) findViewById(R.id.tv_member_num);
        btnJoin = (TextView) findViewById(R.id.btn_join);
        gvTeachers = (GridView) findViewById(R.id.gv_teachers);
        gvMembers = (GridView) findViewById(R.id.gv_members);

        teacherAdapter = new ClassMemberAdapter();
        teacherAdapter.needName = true;
        gvTeachers.setAdapter(teacherAdapter);
        memberAdapter = new ClassMemberAdapter();
        gvMembers.setAdapter(memberAdapter);

        btnJoin.setOnClickListener(this);
        findViewById(R.id.tv_class_photo).setOnClickListener(this);
        findViewById(R.id.tv_class_video).setOnClickListener(this);
        gvMembers.setOnItemClickListener(this);

        setBtnTitleRightImage(R.drawable.nav_btn_more);
        setBtnTitleRightIsShow(false);
        startGetClassRoomTask();
    }

    private void startGetClassRoomTask() {
        GetClassRoomTask.GetClassRoomRequest request = new GetClassRoomTask.GetClassRoomRequest(mClassRoomId, Constants.getUser().playerId);
        new GetClassRoomTask(this, request, new OnTaskCompleteListener<ClassRoomModel>() {
            @Override
            public void onTaskComplete(ClassRoomModel result) {
                if (isFinishing() || result == null) return;
                mClassRoomModel = result;
                showClassRoom();
                startGetMembersTask();
            }

            @Override
            public void onTaskLoadMoreComplete(ClassRoomModel result) {
            }

            @Override
            public void onTaskFailed(String error, int state) {
            }

            @Override
            public void onTaskCancel() {
            }
        }).start();
    }

    private void showClassRoom() {
        AsyncImageManager.downloadAsync(ivCover, mClassRoomModel.frontCover, R.drawable.children_default);
        tvClassName.setText(mClassRoomModel.className);
        tvClassNo.setText(mClassRoomModel.classNo);
        tvClassType.setText(mClassRoomModel.typeName);
        tvMasterName.setText(mClassRoomModel.masterName);
        tvMemberNum.setText(String.valueOf(mClassRoomModel.memberNum));
        // 非成员可以申请加入，成员通过右上角菜单退出/转让/解散
        boolean isMember = mClassRoomModel.role != null && mClassRoomModel.role != Role.other;
        btnJoin.setVisibility(isMember ? View.GONE : View.VISIBLE);
        setBtnTitleRightIsShow(mClassRoomModel.role != null);
        memberAdapter.setNeedDelete(mClassRoomModel.role == Role.admin);
    }

    private void startGetMembersTask() {
        new GetClassRoomTEMembersTask(this, new GetClassRoomTEMembersTask.GetClassRoomTEMembersRequest(mClassRoomId), fill(teacherAdapter)).start();
        new GetClassRoomMembersTask(this, new GetClassRoomMembersTask.GetClassRoomMembersRequest(mClassRoomId), fill(memberAdapter)).start();
    }

    /** 成员列表取回后填入对应的适配器 */
    private OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>> fill(final ClassMemberAdapter adapter) {
        return new OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>>() {
            @Override
            public void onTaskComplete(ArrayList<ClassRoomMemberModel> result) {
                if (!isFinishing()) adapter.setList(result);
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ClassRoomMemberModel> result) {
            }

            @Override
            public void onTaskFailed(String error, int state) {
            }

            @Override
            public void onTaskCancel() {
            }
        };
    }

    @Override
    public void onBtnTitleRightClick(View view) {
        super.onBtnTitleRightClick(view);
        if (mClassRoomModel != null) {
            new ClassroomControllerDialog(this, mClassRoomModel).show();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_join:
                doJoinClassTask();
                break;
            case R.id.tv_class_photo:
            case R.id.tv_class_video:
                if (mClassRoomModel == null) return;
                Intent intent = new Intent(this, ClassroomShareActivity.class);
                intent.putExtra(ClassroomShareActivity.INTENT_EXTRA_TYPE, v.getId() == R.id.tv_class_photo ? 1 : 2);
                intent.putExtra(ClassroomShareActivity.INTENT_EXTRA_CLASSROOM_ID, mClassRoomId);
                intent.putExtra(ClassroomShareActivity.INTENT_EXTRA_CLASSROOM_NAME, mClassRoomModel.className);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 管理员点最后的删除按钮：删除成员
        if (memberAdapter.getItemViewType(position) == 1) {
            Intent intent = new Intent(this, TransferAndDelClassActivity.class);
            intent.putExtra("type", TransferAndDelClassActivity.Type.Del);
            intent.putExtra("classRoomId", mClassRoomId);
            startActivityForResult(intent, REQUEST_TRANSFER_AND_DEL);
        }
    }

    public void doJoinClassTask() {
        JoinClassRoomTask.JoinClassRoomRequest request = new JoinClassRoomTask.JoinClassRoomRequest(Constants.getUser().playerId, mClassRoomId);
        new JoinClassRoomTask(this, request, classRoomChangeListener(R.string.join_class_success, false)).start();
    }

    public void quitClass() {
        BaseDialog.getDialog(this, null, Util.getString(R.string.are_you_sure_quit_class), Util.getString(R.string.cancel),
                null, Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        QuitClassRoomTask.QuiteClassRoomRequest request = new QuitClassRoomTask.QuiteClassRoomRequest(Constants.getUser().playerId, mClassRoomId);
                        new QuitClassRoomTask(ClassDetailActivity.this, request, classRoomChangeListener(R.string.quit_class_success, true)).start();
                    }
                }).show();
    }

    public void dismissClass() {
        BaseDialog.getDialog(this, null, Util.getString(R.string.are_you_sure_dismiss_class), Util.getString(R.string.cancel),
                null, Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        DeleteClassRoomTask.DeleteClassRoomRequest request = new DeleteClassRoomTask.DeleteClassRoomRequest(Constants.getUser().playerId, mClassRoomId);
                        new DeleteClassRoomTask(ClassDetailActivity.this, request, classRoomChangeListener(R.string.dismiss_class_success, true)).start();
                    }
                }).show();
    }

    /**
     * 加入/退出/解散班级的结果：成功时提示，并处理班级关系的变化
     */
    private OnTaskCompleteListener<Boolean> classRoomChangeListener(final int okText, final boolean close) {
        return new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                if (result != null && result) {
                    ToastUtil.showOkToast(Util.getString(okText));
                    onClassRoomChanged(close);
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {
            }

            @Override
            public void onTaskFailed(String error, int state) {
            }

            @Override
            public void onTaskCancel() {
            }
        };
    }

    /**
     * 班级关系有变化：通知班级列表刷新；退出或解散后关闭本页，否则重新加载
     */
    private void onClassRoomChanged(boolean close) {
        Intent intent = new Intent(TeacherFragment.Action_ClassRoomChange);
        intent.putExtra("hasChange", true);
        intent.putExtra("uid", mClassRoomId);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        setResult(RESULT_OK);
        if (close) {
            finish();
        } else {
            startGetClassRoomTask();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_TRANSFER_AND_DEL && resultCode == RESULT_OK) {
            onClassRoomChanged(false);
        }
    }
}
