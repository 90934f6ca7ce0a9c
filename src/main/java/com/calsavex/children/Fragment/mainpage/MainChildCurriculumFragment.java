/*
 * Loads the curriculum list into a grey ReFreshListView that serves as one of MainFragment's
 * scrollable pages and opens a detail screen for a tapped row. The first load runs 1500 ms after
 * init. Later loads run with zero delay, either on header refresh or when the detail screen
 * returns RESULT_OK for request code 101. One GetCurriculumListTask is created lazily and
 * restarted each time. After the first completed load, a "more curriculum" footer is added above
 * the list footer exactly once. Every outcome reports completion to a parent MainFragment.
 */
package com.calsavex.children.Fragment.mainpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.activity.curriculum.CurriculumDetailActivity;
import com.calsavex.children.adapter.curriculum.CurriculumListAdapter;
import com.calsavex.children.model.curriculum.Curriculum;
import com.calsavex.children.task.curriculum.GetCurriculumListTask;
import com.calsavex.children.utils.ScrollableHelper;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

public class MainChildCurriculumFragment extends AbsFragment implements
        AdapterView.OnItemClickListener,
        ScrollableHelper.ScrollableContainer,
        OnRefreshListener{

    private ReFreshListView reFreshListView;
    private CurriculumListAdapter mAdapter;
    private GetCurriculumListTask task;
    /**
     * Completion can fire on every refresh, so this flag ensures mFootView is added at most once.
     */
    private boolean hasAddFoot;
    private View mFootView;

    @Override
    protected View getRootView(Context context) {
        reFreshListView = new ReFreshListView(context);
        reFreshListView.setBackgroundColor(Color.parseColor("#f4f4f4"));
        reFreshListView.setDivider(null);
        return reFreshListView;
    }

    @Override
    protected void init() {
        // The footer is inflated here but attached only after the first successful load.
        mFootView = View.inflate(getActivity(), R.layout.layout_footer_more_curriculum, null);
        mAdapter = new CurriculumListAdapter(CurriculumListAdapter.CurriculumType.CURRICULUM_LIST);
        reFreshListView.setAdapter(mAdapter);
        // The 1500 ms delay applies only to this first load; onHeaderRefresh and onActivityResult
        // pass 0.
        startTask(1500);
    }

    @Override
    protected void initListeners() {
        reFreshListView.setOnItemClickListener(this);
    }

    private void startTask(int delay) {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                //在执行任务时 当前activity已经被销毁了
                if (isFinishing()) {
                    return;
                }
                if (reFreshListView == null) {
                    return;
                }
                // The task and its listener are built on the first run only; later runs restart
                // the same object.
                if (task == null) {
                    //加载最新课程列表
                    GetCurriculumListTask.GetCurriculumListRequest request = new GetCurriculumListTask.GetCurriculumListRequest();
                    task = new GetCurriculumListTask(reFreshListView, request, new OnTaskCompleteListener<ArrayList<Curriculum>>() {

                        @Override
                        public void onTaskComplete(ArrayList<Curriculum> result) {
                            // The result list is not read here; the footer is added on the first
                            // completion whatever it contains.
                            if (!hasAddFoot) {
                                reFreshListView.addViewAboveFooter(mFootView);
                                hasAddFoot = true;
                            }
                            if (reFreshListView != null) {
                                reFreshListView.smoothScrollToPosition(0);
                            }
                            // Sharing onTaskCancel makes success and failure both notify the
                            // parent.
                            onTaskCancel();
                        }

                        @Override
                        public void onTaskLoadMoreComplete(ArrayList<Curriculum> list) {
                        }

                        @Override
                        public void onTaskFailed(String msg, int result) {
                            onTaskCancel();
                        }

                        @Override
                        public void onTaskCancel() {
                            onHeaderRefreshComplete();
                        }
                    });
                }
                // Set before every start because the task object is reused between loads.
                task.needLast = true;
                task.start();
            }
        }, delay);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Curriculum curriculum = mAdapter.getItem(position);
        if (curriculum != null) {
            Intent intent = new Intent(getActivity(), CurriculumDetailActivity.class);
            // Passes the tapped row's curriculumId under the key "curriculumId".
            intent.putExtra("curriculumId", mAdapter.getItem(position).curriculumId);
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request code 101 reloads the list, immediately.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            startTask(0);
        }
    }

    @Override
    public View getScrollableView() {
        return reFreshListView;
    }

    @Override
    public void onHeaderRefresh(Refreshable src) {
        startTask(0);
    }

    public void onHeaderRefreshComplete() {
        // If hosted by anything other than MainFragment, completion is a no-op.
        if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) getParentFragment();
            mainFragment.onRefreshComplete();
        }
    }
}
