/*
 * Shows a refreshable list of curriculum dynamics and opens a detail screen for a tapped row. init
 * sets up the adapter and empty view, then schedules the first load 1500 ms later on the main
 * handler. A RESULT_OK return for request code 101 schedules another load with zero delay. The
 * fragment never passes results to mAdapter itself; each load builds a new CurriculumDynamicTask
 * that receives only the list view and a fresh request.
 */
package com.calsavex.children.Fragment.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.activity.curriculum.CurriculumDynamicDetailActivity;
import com.calsavex.children.adapter.curriculum.CurriculumDynamicAdapter;
import com.calsavex.children.model.curriculum.CurriculumDynamic;
import com.calsavex.children.task.curriculum.CurriculumDynamicTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class CurriculumDynamicFragment extends AbsFragment implements
        AdapterView.OnItemClickListener {

    private ReFreshListView reFreshListView;
    private CurriculumDynamicAdapter mAdapter;

    @Override
    protected int getViewId() {
        return R.layout.activity_curriculum_home_page_activity;
    }

    @Override
    protected void init() {
        reFreshListView = (ReFreshListView) findViewById(R.id.refresh_listview);
        // The inflated empty_view is shown by the list whenever the adapter has no rows.
        reFreshListView.setEmptyView(View.inflate(getActivity(), R.layout.empty_view, null));
        mAdapter = new CurriculumDynamicAdapter();
        reFreshListView.setAdapter(mAdapter);
        // Passing null removes the separators between rows.
        reFreshListView.setDivider(null);
        startDynmaicTask(1500);
    }

    @Override
    protected void initListeners() {
        reFreshListView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CurriculumDynamic dynamic = mAdapter.getItem(position);
        // Rows without a model open nothing.
        if (dynamic != null) {
            Intent intent = new Intent(getActivity(), CurriculumDynamicDetailActivity.class);
            intent.putExtra(CurriculumDynamicDetailActivity.DYNAMIC_ID, dynamic.uid);
            // Request code 101 must match the check in onActivityResult, or a return from the
            // detail screen will not trigger a reload.
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold, so a cancelled detail screen or any other request code leaves
        // the list as it is.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            startDynmaicTask(0);
        }
    }

    private void startDynmaicTask(int delay) {
        // Each call creates its own task and request, so two calls close together start two
        // separate loads.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                //在执行任务时 当前activity已经被销毁了
                if (isFinishing()) {
                    return;
                }
                // Guards a runnable that runs before init has assigned the list view.
                if (reFreshListView == null) {
                    return;
                }
                CurriculumDynamicTask.CurriculumDynamicRequest request = new CurriculumDynamicTask.CurriculumDynamicRequest();
                CurriculumDynamicTask curriculumDynamicTask = new CurriculumDynamicTask(reFreshListView, request);
                curriculumDynamicTask.start();
            }
        }, delay);
    }

}
