/*
 * Lists the students who have not yet handed in one class work, named by the "classWorkId" extra,
 * and closes at once if that extra is empty. The request is built 500 ms after creation and is
 * handed the refresh list view itself rather than a callback. Tapping a row opens
 * PersonWorksActivity with that student's player id and nickname.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.adapter.teacher.UnFinishAdapter;
import com.calsavex.children.task.classwork.GetUnfinishStudentTask;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

/**
 * 老师端的未提交作业的列表
 */
public class HomeWorkUnFinishedActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener {

    private ReFreshListView mLv_refresh;
    private String mClassWorkId;
    private UnFinishAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_home_work_unfinished_layout);
        mClassWorkId = getIntent().getStringExtra("classWorkId");
        setTitle(Util.getString(R.string.homework_not_handed_in));

        // The title is set before this check, and a null or empty id ends the activity before any
        // list setup or request.
        if (TextUtils.isEmpty(mClassWorkId)) {
            setHasFinishAnimation(true);
            finish();
            return;
        }

        mLv_refresh = (ReFreshListView) findViewById(R.id.lv_refresh);
        mAdapter = new UnFinishAdapter();
        mLv_refresh.setAdapter(mAdapter);
        mLv_refresh.setOnItemClickListener(this);
        // The inflated layout is registered as the list's empty view, for when there are no rows.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_work_list_empty, null);
        mLv_refresh.setEmptyView(view);

        startGetUnFinishedStudent();
    }

    private void startGetUnFinishedStudent() {
        // The task is posted to the main handler with a 500 ms delay instead of starting directly
        // in onCreate.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetUnfinishStudentTask.GetUnfinishStudentRequest request = new GetUnfinishStudentTask.GetUnfinishStudentRequest(mClassWorkId);
                new GetUnfinishStudentTask(mLv_refresh, request).start();
            }
        }, 500);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The click position is passed straight to mAdapter.getItem, and that row's playerId and
        // nickName go out under the PARAM_PALYER_ID and PARAM_PLAYER_NAME keys.
        Intent intent = new Intent(this, PersonWorksActivity.class);
        intent.putExtra("PARAM_PALYER_ID", mAdapter.getItem(position).playerId);
        intent.putExtra("PARAM_PLAYER_NAME", mAdapter.getItem(position).nickName);
        startActivity(intent);
    }
}
