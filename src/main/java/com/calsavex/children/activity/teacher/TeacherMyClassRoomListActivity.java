/*
 * Lists the user's classrooms in a ReFreshListView and returns the tapped one to the caller. An
 * empty view tells the user that no class has been created yet. Loading starts 500 ms after
 * creation through MainHandlerUtil, using GetClassRoomListTask with refresh_listview as its first
 * argument. A tap puts the adapter item at that position into the "class" extra, sets RESULT_OK
 * and finishes.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.teacher.TeacherClassRoomListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.GetClassRoomListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

public class TeacherMyClassRoomListActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener {

    private ReFreshListView refresh_listview;
    private TeacherClassRoomListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_my_classroom);
        setTitle(Util.getString(R.string.choose_class));
        refresh_listview = (ReFreshListView) findViewById(R.id.refresh_listview);
        mAdapter = new TeacherClassRoomListAdapter();
        refresh_listview.setAdapter(mAdapter);
        // The empty view is inflated with no parent and handed to the list, which shows it when
        // the adapter has no rows.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty, null);
        TextView tv_empty_message = (TextView) emptyView.findViewById(R.id.tv_empty_message);
        tv_empty_message.setText(Util.getString(R.string.you_not_create_class));
        refresh_listview.setEmptyView(emptyView);


        startTask();


        refresh_listview.setOnItemClickListener(this);


    }

    private void startTask() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The user check runs inside the delayed runnable, so when no user is logged in at
                // that moment, nothing is loaded.
                if (Constants.getUser() == null)
                    return;
                final GetClassRoomListTask.GetClassRoomRequest request = new GetClassRoomListTask.GetClassRoomRequest(Constants.getUser().playerId);
                new GetClassRoomListTask(refresh_listview, request, new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {

                    @Override
                    public void onTaskCancel() {

                    }

                    @Override
                    public void onTaskComplete(ArrayList<ClassRoomModel> result) {


                    }

                    @Override
                    public void onTaskLoadMoreComplete(ArrayList<ClassRoomModel> result) {
                    }

                    @Override
                    public void onTaskFailed(String reason, int errorCode) {

                    }
                }).start();
            }
        }, 500);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent intent = new Intent();
        // The item goes out as the "class" extra, and the caller reads it back from the result
        // Intent.
        intent.putExtra("class", mAdapter.getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }


}
