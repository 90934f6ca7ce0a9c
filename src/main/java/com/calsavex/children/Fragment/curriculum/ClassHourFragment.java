/*
 * Shows a curriculum's units in an expandable list and opens every group once the data arrives.
 * init reads the curriculum id from the arguments, binds an empty adapter and schedules the load
 * half a second later. Group taps are consumed so the groups stay as the load left them.
 * recoverToTop scrolls back to the first group after a delay.
 */
package com.calsavex.children.Fragment.curriculum;

import android.view.View;
import android.widget.ExpandableListView;

import com.calsavex.children.R;
import com.calsavex.children.adapter.curriculum.CurriculumUnitExpanbleAdapter;
import com.calsavex.children.model.curriculum.CurriculumUnit;
import com.calsavex.children.task.curriculum.GetCurriculumUnitListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;

import java.util.ArrayList;

public class ClassHourFragment extends BaseScrollFragment implements ExpandableListView.OnGroupClickListener {
    /**
     * Argument key for the curriculum id. init reads it through getArguments(), so arguments must
     * be set before the fragment is shown.
     */
    public static String CLASS_HOUR_ID = "class_hour_id";
    private CurriculumUnitExpanbleAdapter adapter;
    private ExpandableListView expandableListView;
    private String curriculumId;

    @Override
    protected void init() {
        expandableListView = (ExpandableListView) findViewById(R.id.expanded_unit);
        curriculumId = getArguments().getString(CLASS_HOUR_ID);
        adapter = new CurriculumUnitExpanbleAdapter();
        expandableListView.setAdapter(adapter);
        startTask();
    }

    @Override
    protected void initListeners() {
        expandableListView.setOnGroupClickListener(this);
    }

    /**
     * 开启获取课时单元任务
     */
    private void startTask() {
        // The load runs 500 ms later through MainHandlerUtil, using the curriculumId that init
        // stored.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetCurriculumUnitListTask.GetCurriculumUnitListRequest request = new GetCurriculumUnitListTask.GetCurriculumUnitListRequest(curriculumId);
                new GetCurriculumUnitListTask(getActivity(), request, new OnTaskCompleteListener<ArrayList<CurriculumUnit>>() {

                    @Override
                    public void onTaskComplete(ArrayList<CurriculumUnit> list) {
                        // The adapter's list is replaced and every group is expanded. With 3
                        // units, for example, the loop calls expandGroup(0), expandGroup(1) and
                        // expandGroup(2).
                        adapter.setList(list);
                        int count = adapter.getGroupCount();
                        for (int i = 0; i < count; i++) {
                            expandableListView.expandGroup(i);
                        }
                    }

                    @Override
                    public void onTaskLoadMoreComplete(ArrayList<CurriculumUnit> curriculumUnits) {

                    }

                    // Failure and cancellation leave the adapter as it was, which is empty on the
                    // first load.
                    @Override
                    public void onTaskFailed(String err, int code) {
                    }

                    @Override
                    public void onTaskCancel() {
                    }
                }).start();
            }
        }, 500);
    }

    /**
     * 返回顶部
     */
    @Override
    public void recoverToTop() {
        super.recoverToTop();
        // Scrolls only when the list has content. The delayed runnable checks isFinishing again
        // because the fragment may end within those 500 ms.
        if (expandableListView != null && adapter != null && !adapter.isEmpty()) {
            expandableListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    expandableListView.setSelectedGroup(0);
                }
            }, 500);
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_curriculum_unit;
    }

    /**
     * 点击事件是否响应
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                long id) {
        // Returning true consumes every group click, so taps never collapse or expand a group.
        // Expansion happens only in onTaskComplete.
        return true;
    }

}
