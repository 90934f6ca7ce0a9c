/*
 * Serves two modes of one class-member screen, chosen by the "type" extra: Transfer lists the
 * class's teachers so the current user can hand the class over to one of them, and Del lists
 * non-admin members so several can be removed at once. The right title button runs the action for
 * the current mode, using the ids that TransferAndDelAdapter collects in checkedIds. A successful
 * transfer finishes at once with RESULT_OK. A successful deletion reloads the members and sets
 * isDeleted, so any later finish also reports RESULT_OK to the caller.
 */
package com.calsavex.children.activity.teacher;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.teacher.TransferAndDelAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.calsavex.children.model.classroom.Role;
import com.calsavex.children.task.classroom.AppointClassRoomMasterTask;
import com.calsavex.children.task.classroom.DeleteClassRoomMemberTask;
import com.calsavex.children.task.classroom.GetClassRoomMembersTask;
import com.calsavex.children.task.classroom.GetClassRoomTEMembersTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

/**
 * 转让班级 / 删除班级成员
 */

public class TransferAndDelClassActivity extends ChildrenBaseActivity {

    /**
     * Screen mode read from the "type" intent extra; it decides which list is loaded, the title
     * and which action the right button runs.
     */
    public enum Type {
        Transfer, Del
    }

    private ReFreshListView refresh_listview;
    private TransferAndDelAdapter adapter;
    private Type type;
    private TextView mTitleRight;
    private String mClassRoomId;
    /**
     * Set after any successful deletion so that finish reports RESULT_OK even when the user leaves
     * with the back button.
     */
    private boolean isDeleted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_trasnfer_and_del_activity);

        refresh_listview = (ReFreshListView) findViewById(R.id.refresh_listview);
        mTitleRight = findViewById(R.id.btn_title_right);

        type = (Type) getIntent().getSerializableExtra("type");
        mClassRoomId = getIntent().getStringExtra("classRoomId");
        // The list is loaded before the adapter is created, on the assumption that the task result
        // arrives asynchronously, after setAdapter below.
        switch (type) {
            case Transfer:
                startGetTeachersTask();
                setTitle(Util.getString(R.string.move_delete_class));
                setBtnTitleRightText(Util.getString(R.string.sure));
                mTitleRight.setTextColor(Color.parseColor("#fc8163"));
                break;
            case Del:
                startGetClassRoomMemberTask();
                setTitle(Util.getString(R.string.delete_members));
                setBtnTitleRightText(Util.getString(R.string.delete));
                // Del mode starts with the grey "delete" label, the same state the deletion
                // success handler restores.
                mTitleRight.setTextColor(Color.parseColor("#b8b8b8"));
                break;
        }
        // The adapter gets the right title button as well as the mode, so selection in the list
        // can work with that button.
        adapter = new TransferAndDelAdapter(type, mTitleRight);
        refresh_listview.setAdapter(adapter);
    }

    @Override
    public void onBtnTitleRightClick(View view) {
        super.onBtnTitleRightClick(view);
        switch (type) {
            case Transfer:
                doTransferTask();
                break;
            case Del:
                doDeleteMemberTask();
                break;
        }
    }

    private void doTransferTask() {

        // With no selection a toast is shown; a null adapter or checkedIds just returns silently.
        if (adapter == null) return;
        if (adapter.checkedIds == null) return;
        if (adapter.checkedIds.size() == 0) {
            ToastUtil.showErrorToast(Util.getString(R.string.please_choose_move_object));
            return;
        }
        String checkId = null;
        // The loop keeps the last id the collection yields, so with several checked ids only one
        // member becomes the new master.
        for (String id : adapter.checkedIds) {
            checkId = id;
        }

        // The request carries the current user's playerId as the giver, the chosen member's id and
        // the class id.
        AppointClassRoomMasterTask.AppointClassRoomMasterRequest request = new AppointClassRoomMasterTask.AppointClassRoomMasterRequest(Constants.getUser().playerId, checkId, mClassRoomId);
        AppointClassRoomMasterTask task = new AppointClassRoomMasterTask(this, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                // Only a true result toasts and finishes with RESULT_OK; false, cancel and failure
                // leave the screen unchanged, with no message.
                if (result) {
                    ToastUtil.showErrorToast(Util.getString(R.string.move_success));
                    setFinishResult();
                }
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String message, int errorCode) {

            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }
        });
        task.start();
    }

    private void startGetTeachersTask() {
        GetClassRoomTEMembersTask.GetClassRoomTEMembersRequest request = new GetClassRoomTEMembersTask.GetClassRoomTEMembersRequest(mClassRoomId);
        // The teacher list task is bound to the list view, and its result replaces the adapter's
        // list.
        GetClassRoomTEMembersTask task = new GetClassRoomTEMembersTask(refresh_listview, request, new OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>>() {
            @Override
            public void onTaskComplete(ArrayList<ClassRoomMemberModel> result) {
                adapter.setList(result);
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String message, int errorCode) {

            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ClassRoomMemberModel> result) {

            }
        });
        task.start();
    }

    private void startGetClassRoomMemberTask() {
        GetClassRoomMembersTask.GetClassRoomMembersRequest request = new GetClassRoomMembersTask.GetClassRoomMembersRequest(mClassRoomId);
        GetClassRoomMembersTask task = new GetClassRoomMembersTask(this, request, new OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>>() {
            @Override
            public void onTaskComplete(ArrayList<ClassRoomMemberModel> result) {
                ArrayList<ClassRoomMemberModel> list = new ArrayList<>();

                for (int i=0;i<result.size();i++) {
                    ClassRoomMemberModel memberModel = result.get(i);
                    // Members with the admin role are dropped, so they can never be checked for
                    // deletion.
                    if(memberModel.role != Role.admin){
                        //不是管理员才能删除
                        list.add(memberModel);
                    }
                }
                adapter.setList(list);
            }

            @Override
            public void onTaskCancel() {

            }

            @Override
            public void onTaskFailed(String message, int errorCode) {

            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ClassRoomMemberModel> result) {

            }
        });
        task.start();
    }

    private void doDeleteMemberTask() {

        if (adapter == null) return;
        if (adapter.checkedIds == null) return;
        if (adapter.checkedIds.size() == 0) {
            ToastUtil.showErrorToast(Util.getString(R.string.not_empty_delete));
            return;
        }
        // Deletion only runs after the user confirms in the dialog; cancelling sends nothing.
        BaseDialog dialog = BaseDialog.getDialog(this, null, Util.getString(R.string.selected_member_is_deleted), Util.getString(R.string.cancel)
                , null, Util.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Joins the checked ids with commas and removes the trailing comma, for
                        // example {"a","b"} becomes "a,b".
                        StringBuffer jsUserId = new StringBuffer();
                        for (String id : adapter.checkedIds) {
                            jsUserId.append(id).append(",");
                        }
                        if (jsUserId.length() > 0) {
                            jsUserId.deleteCharAt(jsUserId.length() - 1);
                        }
                        //操作人的id必须是当前用户的id
                        DeleteClassRoomMemberTask.DeleteClassRoomMemberRequest request = new DeleteClassRoomMemberTask.DeleteClassRoomMemberRequest(Constants.getUser().playerId, jsUserId.toString(), mClassRoomId);
                        DeleteClassRoomMemberTask task = new DeleteClassRoomMemberTask(TransferAndDelClassActivity.this, request, new OnTaskCompleteListener<Boolean>() {
                            @Override
                            public void onTaskComplete(Boolean result) {
                                // On success the selection is cleared, the button is reset to the
                                // grey "delete" state and the member list is fetched again, so
                                // deleted members disappear from the list.
                                if (result) {
                                    ToastUtil.showErrorToast(Util.getString(R.string.delete_success));
                                    isDeleted = true;
                                    adapter.checkedIds.clear();
                                    mTitleRight.setText(Util.getString(R.string.delete));
                                    mTitleRight.setTextColor(Color.parseColor("#b8b8b8"));
                                    startGetClassRoomMemberTask();

                                }

                            }

                            @Override
                            public void onTaskCancel() {

                            }

                            @Override
                            public void onTaskFailed(String message, int code) {

                            }

                            @Override
                            public void onTaskLoadMoreComplete(Boolean result) {

                            }
                        });

                        task.start();

                    }
                });
        dialog.show();
    }

    /**
     * Sets the finish animation and RESULT_OK before finishing, so the caller sees success after a
     * transfer.
     */
    public void setFinishResult() {
        setHasFinishAnimation(true);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void finish() {
        // Adds RESULT_OK on any exit after a deletion, so the calling screen can refresh its
        // member data.
        if (isDeleted) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
