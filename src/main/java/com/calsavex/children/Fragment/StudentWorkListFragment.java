package com.calsavex.children.Fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.teacher.ClassStudentWorkActivity;
import com.calsavex.children.activity.teacher.HomeWorkDetailActivity;
import com.calsavex.children.adapter.ClassStudentWorkListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.ClassStudentWorkModel;
import com.calsavex.children.task.GetClassworkByTeacherTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.LoadMoreReFreshOverScrollListView;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class StudentWorkListFragment extends AbsFragment implements
        AdapterView.OnItemClickListener, OnTaskCompleteListener<ArrayList<ClassStudentWorkModel>> {

    private ClassRoomModel classRoom;
    private String status;
    public final static String WORK_STATUS = "work_status";
    private LoadMoreReFreshOverScrollListView lv;

    @Override
    protected int getViewId() {
        return R.layout.fragment_student_work_list;
    }
    @Override
    protected void init() {
        if (getArguments().containsKey("class_room_info")) {
            classRoom = (ClassRoomModel) getArguments()
                    .getSerializable("class_room_info");
            status = getArguments().getString(WORK_STATUS);
            lv = (LoadMoreReFreshOverScrollListView) findViewById(R.id.lv);
            lv.setHeaderDividersEnabled(false);
            lv.setDividerHeight(0);
            View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty, null);
            if (status.equals("-1")) {
                TextView tvMessage = (TextView) emptyView.findViewById(R.id.tv_empty_message);
                tvMessage.setText(Util.getString(R.string.you_not_public_work));
            }
            lv.setEmptyView(emptyView);
            lv.setAdapter(new ClassStudentWorkListAdapter());
            lv.setOnItemClickListener(this);

            refreshData();
        }
    }

    @Override
    protected void initListeners() {

    }

    public void refreshData() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.getUser() != null && !isFinishing() && lv != null) {
                    GetClassworkByTeacherTask.GetClassworkByTeacherRequest request = new GetClassworkByTeacherTask.GetClassworkByTeacherRequest(
                            Constants.getUser().playerId,
                            classRoom == null ? null : classRoom.uid,
                            status);
                    GetClassworkByTeacherTask task = new GetClassworkByTeacherTask(lv, request, StudentWorkListFragment.this);
                    task.start();
                }
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ClassStudentWorkModel model = ((ClassStudentWorkListAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter()).getItem(position);
        Intent intent = new Intent(getActivity(), HomeWorkDetailActivity.class);
        intent.putExtra("classworkid", model.uid);
        startActivity(intent);
    }

    @Override
    public void onTaskLoadMoreComplete(ArrayList<ClassStudentWorkModel> result) {

    }

    @Override
    public void onTaskComplete(ArrayList<ClassStudentWorkModel> result) {

        if (TextUtils.equals(status, ClassStudentWorkActivity.WORK_STATUS_TITLES_VALUES[0][1]))
        try {
            boolean hasList = result != null && result.size() != 0;
            ClassStudentWorkActivity.class.getMethod("showTab", boolean.class).invoke(getActivity(), hasList);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTaskFailed(String error, int errorCode) {

    }

    @Override
    public void onTaskCancel() {
    }

}
