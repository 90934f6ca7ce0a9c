/*
 * Loads the fine courseware list into a ReFreshListView that MainFragment's ScrollableLayout
 * scrolls as one of its pages. Both the first load from init and every later header refresh go
 * through startTask, which posts a runnable that runs 500 ms later. That runnable lazily creates a
 * single GetAllFineCoursewareSummaryListTask and restarts it on each refresh. Success, failure and
 * cancel all end in onHeaderRefreshComplete, which tells a parent MainFragment to end its refresh
 * indicator.
 */
package com.calsavex.children.Fragment.mainpage;

import android.content.Context;
import android.view.View;

import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.adapter.MainChildCoursewareAdapter;
import com.calsavex.children.model.courseware.RecommandCourseware;
import com.calsavex.children.task.courseware.GetAllFineCoursewareSummaryListTask;
import com.calsavex.children.utils.ScrollableHelper;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

/**
 * 精品课件
 *
 */
public class MainChildCoursewareFragement extends AbsFragment implements ScrollableHelper.ScrollableContainer, OnRefreshListener {

    private ReFreshListView reFreshListView;

    private MainChildCoursewareAdapter mainChildCoursewareAdapter;

    /**
     * Created on the first run and reused afterwards, together with the listener it captured at
     * creation.
     */
    GetAllFineCoursewareSummaryListTask mTask;

    @Override
    protected View getRootView(Context context) {
        // The list view is the whole root and is built in code, so it already exists when init
        // calls setAdapter on it.
        reFreshListView = new ReFreshListView(context);
        reFreshListView.setDivider(null);
        return reFreshListView;
    }

    @Override
    protected void init() {
        mainChildCoursewareAdapter = new MainChildCoursewareAdapter();
        reFreshListView.setAdapter(mainChildCoursewareAdapter);
        // The first load reuses the refresh path instead of a separate start call.
        onHeaderRefresh(reFreshListView);
    }

    @Override
    protected void initListeners() {
    }

    private void startTask() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断当前activity是否已经销毁
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (mTask == null) {
                    // Created only once; later refreshes restart this same instance.
                    mTask = new GetAllFineCoursewareSummaryListTask(reFreshListView, new LoadMoreRequest(), new OnTaskCompleteListener<ArrayList<RecommandCourseware>>() {
                        @Override
                        public void onTaskComplete(ArrayList<RecommandCourseware> result) {

                            // A null result keeps the rows already shown, but the list still
                            // scrolls back to the top.
                            if (result != null) {
                                mainChildCoursewareAdapter.setList(result);
                            }
                            if (reFreshListView != null) {
                                reFreshListView.smoothScrollToPosition(0);
                            }
                            // Routing success through onTaskCancel gives every outcome a single
                            // completion path.
                            onTaskCancel();
                        }

                        @Override
                        public void onTaskLoadMoreComplete(ArrayList<RecommandCourseware> list) {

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
                // Set again before every start because the same task object is reused across
                // refreshes.
                mTask.needLast = true;      //从头开始
                mTask.start();
            }
        }, 500);
    }

    @Override
    public View getScrollableView() {
        // MainFragment's scroll helper scrolls this view when this page is the current container.
        return reFreshListView;
    }

    @Override
    public void onHeaderRefresh(Refreshable src) {
        startTask();
    }

    public void onHeaderRefreshComplete() {
        // If the parent is not a MainFragment, completing a refresh does nothing.
        if (getParentFragment() != null && getParentFragment() instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) getParentFragment();
            mainFragment.onRefreshComplete();
        }
    }
}
