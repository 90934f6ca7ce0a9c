package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.ClassesListActivity;
import com.calsavex.children.activity.CreateClassActivity;
import com.calsavex.children.adapter.ClassListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.GetClassRoomListTask;
import com.calsavex.children.task.te.CheckCreateClassRoomTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshOverScrollListView;

import java.util.ArrayList;

/**
 * 我的班级
 */
public class TeacherFragment extends AbsFragment implements View.OnClickListener {

    private ImageView btnTitleLeft;
    private ReFreshOverScrollListView lv;
    private TextView tvSelect;
    private TextView tvTitle;
    private View   viewLine; // 分割线

    public static final String TAG = ClassesListActivity.class.getSimpleName();

    public static int      CLASS_DETAIL_REQUEST    = 100;
    public static final int REFRESH                = 110120119;
    public static String   Action_ClassRoomChange  = "ClassRoomChange";
    BroadcastReceiver      receiver;
    private View           mCreateClass            = null;
    private boolean        mCanCreateClass;

    @Override
    protected int getViewId() {
        return R.layout.activity_classes;
    }
    @Override
    protected void init() {
        findViews();
        btnTitleLeft.setOnClickListener(this);
        View view = View.inflate(getActivity(), R.layout.childern_class_empty_view, null);
        mCreateClass = view.findViewById(R.id.bt_empty_view_create);
        mCreateClass.setOnClickListener(this);
        lv.setEmptyView(view);
        lv.setAdapter(new ClassListAdapter(this));
        lv.setDividerHeight(0);
        startTask();
        register();

    }

    public void startTask() {
        checkCanCreateClass();
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.getUser() != null && !isFinishing()) {
                    GetClassRoomListTask.GetClassRoomRequest request = new GetClassRoomListTask.GetClassRoomRequest(Constants.getUser().playerId);
                    GetClassRoomListTask task = new GetClassRoomListTask(lv, request, new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {

                        @Override
                        public void onTaskLoadMoreComplete(ArrayList<ClassRoomModel> result) {

                        }

                        @Override
                        public void onTaskFailed(String error, int errorCode) {

                        }

                        @Override
                        public void onTaskComplete(ArrayList<ClassRoomModel> result) {
                            if (result.size() == 0) {
                                tvSelect.setVisibility(View.GONE);
                            } else {
                                tvSelect.setVisibility(View.VISIBLE);
                            }

                        }

                        @Override
                        public void onTaskCancel() {

                        }
                    });
                    task.start();
                }
            }
        }, 500);
    }

    private void findViews() {

        btnTitleLeft = (ImageView) findViewById(R.id.btn_title_left);
        btnTitleLeft.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvSelect.setOnClickListener(this);
        tvSelect.setVisibility(View.GONE);
        viewLine = findViewById(R.id.view_line);
        lv = (ReFreshOverScrollListView) findViewById(R.id.lv);

    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_title_left:
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            case R.id.tv_select:
            case R.id.bt_empty_view_create:
                if (!mCanCreateClass) {
                    ToastUtil.showToast(Util.getString(R.string.most_class_count), 1, 2);
                } else {
                    startActivityForResult(new Intent(getActivity(), CreateClassActivity.class), 100);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == REFRESH) {
            startTask();
        }

        if (resultCode == Activity.RESULT_OK && requestCode == CLASS_DETAIL_REQUEST) {
            startTask();
        }
    }

    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action_ClassRoomChange);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (intent.getBooleanExtra("hasChange", false)) {
                        startTask();
                    }
                }

            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

    }
    @Override
    public void onDestroy() {
        if (receiver != null && getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    private void checkCanCreateClass() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Constants.getUser() != null && !isFinishing()) {
                    CheckCreateClassRoomTask task = new CheckCreateClassRoomTask(getActivity(), null, new OnTaskCompleteListener<Boolean>() {
                        @Override
                        public void onTaskComplete(Boolean result) {
                            if (result) {
                                mCanCreateClass = true;
                                tvSelect.setTextColor(0xff38b4d6);
                            } else {
                                mCanCreateClass = false;
                                tvSelect.setTextColor(0xff808080);
                            }

                        }

                        @Override
                        public void onTaskLoadMoreComplete(Boolean result) {

                        }

                        @Override
                        public void onTaskFailed(String error, int errorCode) {

                        }

                        @Override
                        public void onTaskCancel() {

                        }
                    });
                    task.start();
                }
            }
        }, 500);
    }
}
