/*
 * Shows a refreshable list of classroom updates for the current user, under a header of shortcuts
 * whose targets depend on the user's role. onCreate builds the header, hides the courseware and
 * group-message entries for students, and starts the first load. A local broadcast receiver
 * reloads the list whenever a classroom-change broadcast says something changed. The load task
 * reports a status that sets hasClassRoom and chooses the empty view, and hasClassRoom then gates
 * the group-message entry. The receiver is unregistered in onDestroy.
 */
package com.calsavex.children.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.my.MyHomeWorkActivity;
import com.calsavex.children.activity.teacher.ClassStudentWorkActivity;
import com.calsavex.children.activity.teacher.SendMsgGroupActivity;
import com.calsavex.children.activity.teacher.TeacherClassActivity;
import com.calsavex.children.activity.teacher.TeacherMyCoursewareActivity;
import com.calsavex.children.adapter.dynamic.ClassroomDynamicListAdapter2;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.EmptyViewManager;
import com.calsavex.children.model.User;
import com.calsavex.children.task.te.classroom.GetClassroomDynamicListTask;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;

public class ClassDynamicsActivity extends ChildrenBaseActivity implements View.OnClickListener {

    private LinearLayout lay_my_course;
    /**
     * Created once with the activity and attached as the list adapter; the load task is handed the
     * list view, not this field.
     */
    private final ClassroomDynamicListAdapter2 trendsAdapter = new ClassroomDynamicListAdapter2();
    private ReFreshListView classTrendsListView;
    private BroadcastReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place while the base class's
        // onCreate runs.
        needTitleBottomLine = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_dynamics);
        setTitle(Util.getString(R.string.my_school));

        findViewById(R.id.titleLay).setBackgroundResource(R.drawable.bg_children_home_fragment_status_bar2);
        ((TextView) findViewById(R.id.txtTitle)).setTextColor(Color.WHITE);
        ((ImageView) findViewById(R.id.btn_title_left)).setImageResource(R.drawable.btn_back);

        classTrendsListView = (ReFreshListView) findViewById(R.id.refresh_listview);
        classTrendsListView.setSelector(R.color.transparent);

        // Header shortcuts are routed to this activity's onClick by view id.
        View view = View.inflate(this, R.layout.lay_activity_class_dynamics_header, null);
        view.findViewById(R.id.ll_my_class).setOnClickListener(this);
        view.findViewById(R.id.lay_my_work).setOnClickListener(this);
        lay_my_course = (LinearLayout) view.findViewById(R.id.lay_my_courseware);
        lay_my_course.setOnClickListener(this);

        // peRole: 1 = student, 2 = teacher
        if (Constants.getUser() != null && Constants.getUser().peRole != 1) {
            lay_my_course.setVisibility(View.VISIBLE);
            TextView tv_qfxx = (TextView) view.findViewById(R.id.tv_qfxx);
            tv_qfxx.setVisibility(View.VISIBLE);
            tv_qfxx.setOnClickListener(this);
        }else {
            lay_my_course.setVisibility(View.GONE);
        }
        classTrendsListView.addHeaderView(view);
        classTrendsListView.setAdapter(trendsAdapter);
        classTrendsListView.setDividerHeight(0);

        requestClassDynamic();
        register();
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        // Listens only for the classroom-change action defined by StudentJoinedClassesActivity.
        filter.addAction(StudentJoinedClassesActivity.Action_ClassRoomChange);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // A broadcast without the hasChange flag, or with it false, is ignored; otherwise
                // a fresh load starts.
                if (intent.getBooleanExtra("hasChange", false)) {
                    requestClassDynamic();
                }
            }
        };
        // Registered with the local broadcast manager, so only in-app broadcasts arrive; paired
        // with the unregister in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Every branch below reads the user's role, so nothing happens without a logged-in user.
        if (Constants.getUser() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_my_class:
                if (Constants.getUser().peRole == 2) {
                    startActivity(new Intent(this, TeacherClassActivity.class));
                } else {
                    startActivity(new Intent(this, StudentJoinedClassesActivity.class));
                }
                break;
            case R.id.lay_my_work:
                // Role 2 opens the class work view and role 1 the personal homework; any other
                // role does nothing.
                if (Constants.getUser().peRole == 2) {
                    Intent it_stu = new Intent(ClassDynamicsActivity.this, ClassStudentWorkActivity.class);
                    startActivity(it_stu);
                } else  if(Constants.getUser().peRole == 1){
                    Intent it_stu = new Intent(ClassDynamicsActivity.this, MyHomeWorkActivity.class);
                    startActivity(it_stu);
                }

                break;
            case R.id.lay_my_courseware:
                startActivity(new Intent(this, TeacherMyCoursewareActivity.class));
                break;
            case R.id.tv_qfxx:
                // hasClassRoom starts false and becomes true only after a load reports status 1,
                // so a tap before the first load finishes shows the create-class message.
                if (!hasClassRoom) {
                    ToastUtil.showErrorToast(Util.getString(R.string.please_create_class));
                    return;
                }
                startActivity(new Intent(this, SendMsgGroupActivity.class));
                break;
        }
    }

    /**
     * Written on the UI thread by the load callback and read by onClick.
     */
    private boolean hasClassRoom;

    /**
     * 课堂动态列表
     */
    private void requestClassDynamic() {
        User user = Constants.getUser();
        if (user == null) {
            return;
        }
        // The request is keyed by playerId; each call builds a new task, so a broadcast during a
        // load starts a second one.
        GetClassroomDynamicListTask.GetClassroomDynamicListRequest request = new GetClassroomDynamicListTask.GetClassroomDynamicListRequest(user.playerId);
        GetClassroomDynamicListTask getClassroomDynamicListTask = new GetClassroomDynamicListTask(classTrendsListView, request);

        getClassroomDynamicListTask.setOnLoadOtherInfo(new GetClassroomDynamicListTask.OnLoadOtherInfo() {

            @Override
            public void onLoadStatus(final int status, boolean isLastPage) {

                // Checked here and again inside the runnable, because the activity can start
                // finishing between posting and running.
                if (!isFinishing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing()) {
                                return;
                            }
                            // Status 0 means no class, and students and teachers get different
                            // no-class empty views. Any other status uses the no-dynamics view for
                            // both roles, but only status 1 sets hasClassRoom; e.g. status 2 shows
                            // the no-dynamics view and still blocks group messages.
                            hasClassRoom = status == 1;
                            if (Constants.getUser().peRole == 1) {
                                if (status == 0) {
                                    EmptyViewManager.initStudentNoClassEmptyView(ClassDynamicsActivity.this, classTrendsListView);
                                } else {
                                    EmptyViewManager.initStudentNoClassDynamicEmptyView(ClassDynamicsActivity.this, classTrendsListView);
                                }
                            } else {
                                if (status == 0) {
                                    EmptyViewManager.initTeacherNoClassEmptyView(ClassDynamicsActivity.this, classTrendsListView);
                                } else {
                                    EmptyViewManager.initStudentNoClassDynamicEmptyView(ClassDynamicsActivity.this, classTrendsListView);
                                }
                            }
                        }
                    });
                }
            }
        });
        getClassroomDynamicListTask.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            // Removes the receiver registered in onCreate so broadcasts stop reaching this
            // destroyed activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
    }
}
