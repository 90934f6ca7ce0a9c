/*
 * Builds the course home screen. It is a pull-to-refresh list of dynamic entries, topped by a
 * header that holds a three-column recommended-course grid and three shortcut images. onCreate
 * wires the views, then starts the recommendation fetch and a delayed first page of dynamics.
 * Pull-to-refresh, and a RESULT_OK return from the dynamic detail screen under request code 101,
 * both rerun the two fetches. Load-more fetches the next page from an offset equal to the
 * adapter's current row count. One dynamics task and its request object are created lazily and
 * reused for every later fetch, so the offset is written into the shared request right before each
 * start.
 */
package com.calsavex.children.activity.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.curriculum.CurriculumDynamicAdapter;
import com.calsavex.children.adapter.curriculum.CurriculumRecomandAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.model.curriculum.Curriculum;
import com.calsavex.children.model.curriculum.CurriculumDynamic;
import com.calsavex.children.task.curriculum.CurriculumDynamicTask;
import com.calsavex.children.task.curriculum.GetRecommendCurriculumListTask;
import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

/**
 * 课程主页界面
 */

public class CurriculumHomeActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener, OnRefreshListener
        , OnLoadMoreListener {

    /**
     * Holds the header, the dynamic rows and the refresh and load-more indicators; every dynamics
     * callback reports back to this view.
     */
    private ReFreshListView reFreshListView;

    private RecyclerView recycler_top_recommand;
    private CurriculumRecomandAdapter recomandAdapter;
    private CurriculumDynamicAdapter mAdapter;
    private CurriculumDynamicTask curriculumDynamicTask;
    /**
     * Shared by every dynamics fetch; its start field is the paging offset and is overwritten
     * before each run.
     */
    private CurriculumDynamicTask.CurriculumDynamicRequest dynamicRequest;
    private View headView;

    private ImageView iv_my_kcb;
    private ImageView iv_more_kc;
    private ImageView iv_go_box;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_home_page_activity);

        initView();

        // initView runs first, so the header is already attached when the list adapter is set.
        mAdapter = new CurriculumDynamicAdapter();
        reFreshListView.setAdapter(mAdapter);


        startRecommandTask();

        // false requests the first page from offset 0 instead of appending to what is shown.
        startDynmaicTask(false);

    }

    private void initView() {
        reFreshListView = (ReFreshListView) findViewById(R.id.refresh_listview);
        // The header is inflated without a parent and added as a list header, so its children must
        // be looked up through headView, not through the activity.
        headView = View.inflate(this, R.layout.layout_curriculum_home_page_header, null);
        reFreshListView.addHeaderView(headView);
        recycler_top_recommand = (RecyclerView) headView.findViewById(R.id.recycler_top_recommand);
        recomandAdapter = new CurriculumRecomandAdapter(this);
        recycler_top_recommand.setAdapter(recomandAdapter);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Three columns with 10 dp spacing converted to pixels; the column count here must match
        // the GridLayoutManager span of 3.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(3, DipUtil.getIntDip(10.0F), true, 0);
        recycler_top_recommand.addItemDecoration(itemDecoration);
        recycler_top_recommand.setLayoutManager(gridLayoutManager);
        iv_my_kcb = (ImageView) headView.findViewById(R.id.iv_my_kcb);
        iv_my_kcb.setOnClickListener(this);
        iv_more_kc = (ImageView) headView.findViewById(R.id.iv_more_kc);
        iv_more_kc.setOnClickListener(this);
        iv_go_box = (ImageView) headView.findViewById(R.id.iv_go_box);
        iv_go_box.setOnClickListener(this);
        reFreshListView.setOnItemClickListener(this);
        reFreshListView.setOnRefreshListener(this);
        reFreshListView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        // Base-class click handling runs first; ids other than the three header images fall
        // through and do nothing here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_my_kcb:
                startActivity(new Intent(this, MyCurriculumListActiviy.class));
                break;
            case R.id.iv_more_kc:
                startActivity(new Intent(this, CurriculumListActivity.class));
                break;
            case R.id.iv_go_box:
                Intent intent = new Intent(this, AbsWebActivity.class);
                // The web screen reads its target address from the "url" extra.
                intent.putExtra("url", Constants.SHARE_BOX_BUY);
                startActivity(intent);
                break;
        }
    }

    /**
     * Creates a new task on each call with no request object; only success updates the grid, while
     * failure or cancel leaves the current items in place.
     */
    private void startRecommandTask() {
        new GetRecommendCurriculumListTask(this, null, new OnTaskCompleteListener<ArrayList<Curriculum>>() {
            @Override
            public void onTaskComplete(ArrayList<Curriculum> result) {
                recomandAdapter.setList(result);
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<Curriculum> result) {

            }

            @Override
            public void onTaskFailed(String code, int task_id) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();



    }

    /**
     * Posts the dynamics fetch to the main thread 50 ms later and skips it if the activity is
     * finishing or the list is not set. load_more picks the offset: with 20 rows shown, true sends
     * start=20, while false resets start to 0.
     */
    private void startDynmaicTask(final boolean load_more) {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && reFreshListView != null) {
                    // Built once and reused, so later calls only change dynamicRequest.start and
                    // the load_more flag passed to start.
                    if (curriculumDynamicTask == null) {
                        dynamicRequest = new CurriculumDynamicTask.CurriculumDynamicRequest();
                        curriculumDynamicTask = new CurriculumDynamicTask(CurriculumHomeActivity.this, dynamicRequest
                                , new OnTaskCompleteListener<ArrayList<CurriculumDynamic>>() {
                            @Override
                            public void onTaskComplete(ArrayList<CurriculumDynamic> result) {
                                // A first page or refresh replaces the whole list and stops both
                                // indicators; an empty result switches load-more off.
                                mAdapter.setList(result);
                                reFreshListView.refreshComplete();
                                reFreshListView.loadMoreComplete();
                                boolean hasMore = result.size() > 0;
                                reFreshListView.setHasMore(hasMore);
                            }

                            @Override
                            public void onTaskLoadMoreComplete(ArrayList<CurriculumDynamic> result) {
                                // A null or empty page means there is nothing more to fetch; a
                                // non-empty page is appended to the list object the adapter
                                // already holds.
                                boolean hasMore = result != null && result.size() > 0;
                                if (hasMore) {
                                    mAdapter.getList().addAll(result);
                                    reFreshListView.loadMoreComplete();
                                    hasMore = result.size() > 0;
                                    reFreshListView.setHasMore(hasMore);
                                } else {
                                    reFreshListView.loadMoreComplete();
                                    reFreshListView.setHasMore(false);
                                }
                            }

                            @Override
                            public void onTaskFailed(String code, int task_id) {
                                // Failure is handled the same way as cancel: both indicators stop
                                // and the rows already shown stay.
                                onTaskCancel();
                            }

                            @Override
                            public void onTaskCancel() {
                                // Skips touching the list once the activity is finishing.
                                if (!isFinishing()) {
                                    reFreshListView.refreshComplete();
                                    reFreshListView.loadMoreComplete();
                                }
                            }
                        });
                    }
                    if (load_more) {
                        // The rows already shown become the next offset, e.g. 40 rows means the
                        // next page starts at 40.
                        dynamicRequest.start = mAdapter.getCount();
                    } else {
                        dynamicRequest.start = 0;
                    }
                    curriculumDynamicTask.needToast = true;
                    curriculumDynamicTask.start(load_more);
                }
            }
        }, 50);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item opens nothing.
        CurriculumDynamic curriculumDynamic = mAdapter.getItem(position);
        if (curriculumDynamic != null) {
            Intent intent = new Intent(this, CurriculumDynamicDetailActivity.class);
            intent.putExtra(CurriculumDynamicDetailActivity.DYNAMIC_ID, curriculumDynamic.uid);
            // Request code 101 is matched in onActivityResult to reload both sections.
            startActivityForResult(intent, 101);
        }
    }

    @Override
    public void onHeaderRefresh(Refreshable source) {
        // Reloads dynamics from offset 0 and refetches the grid.
        startDynmaicTask(false);
        startRecommandTask();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions must hold, so cancelling the detail screen or using another request code
        // leaves the screen as it is.
        if (resultCode == RESULT_OK && requestCode == 101) {
            startDynmaicTask(false);
            startRecommandTask();
        }
    }

    @Override
    public void onLoadMore(LoadMoreable source) {
        // Appends the next page from the current row count.
        startDynmaicTask(true);
    }
}
