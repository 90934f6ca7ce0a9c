/*
 * Shows a category screen for the entry type passed in the intent: a header with an auto-scrolling
 * banner, a paged category grid and a recommendations title sits above a two-column list of
 * recommended courseware with pull-to-refresh and load-more. Three loads feed it, the paged
 * courseware request, the category request and the banner manager, each started during setup and
 * again on header refresh. The courseware request is built once and reused, with its start offset
 * set to 0 for a refresh or to the adapter size for load-more. Category results become views that
 * run() applies to the pager half a second later through the main handler.
 */
package com.calsavex.children.activity.home;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.ChildBaseBannerAdapter;
import com.calsavex.children.adapter.HomeClassicPagerAdapter;
import com.calsavex.children.adapter.home.CWDetailAdapter;
import com.calsavex.children.manager.HomeCategoryManager;
import com.calsavex.children.manager.StudentHomeBannerManager;
import com.calsavex.children.model.ChildBannerModel;
import com.calsavex.children.model.ClassicModel;
import com.calsavex.children.model.courseware.CourseWareNew;
import com.calsavex.children.task.categorySource.GetFirstCategoryListTask;
import com.calsavex.children.task.courseware.GetRecommendCoursewareTask;
import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.PointAutoFlingViewPager;
import com.obtazo.library.widget.recycler.RefreshRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * description：视频图文
 */
public class CWHomeActivity extends ChildrenBaseActivity implements OnRefreshListener, OnLoadMoreListener, Runnable {

    /**
     * Entry type from the intent; the category callback passes it to Integer.parseInt, so it is
     * expected to be numeric.
     */
    private String type;
    private RefreshRecyclerView recyclerView;
    private View header;
    private PointAutoFlingViewPager bannerPager;
    private PointAutoFlingViewPager pager_cw;
    private View tv_rmtj;
    private ChildBaseBannerAdapter bannerAdapter;
    private HomeClassicPagerAdapter adapter_category;
    private CWDetailAdapter adapter;
    /**
     * Accumulates courseware pages: cleared on a refresh result, appended on a load-more result.
     */
    private final ArrayList<CourseWareNew> list_course = new ArrayList<>();
    private ArrayList<ClassicModel> list_category;

    /**
     * Built on the first startTask call and reused for every later page.
     */
    GetRecommendCoursewareTask.GetRecommendCoursewareRequest request_recommand;
    GetRecommendCoursewareTask task_recommand;

    GetFirstCategoryListTask.GetFirstCategoryListRequest request;
    GetFirstCategoryListTask task;
    /**
     * Category views built from the latest category result; run() hands them to the category
     * pager.
     */
    private List<View> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cw_detail);
        init();
    }


    /**
     * Banner type from the intent, defaulting to "11"; loadBanner falls back to 11 if it does not
     * parse.
     */
    private String bannertype;
    private void init() {
        // 获取入口类型
        type = getIntent().getStringExtra("type");
        bannertype = getIntent().getStringExtra("bannertype");
        if (TextUtils.isEmpty(bannertype)) {
            bannertype = "11";
        }
        // Without a type the screen finishes and returns before any view setup.
        if (TextUtils.isEmpty(type)) {
            setHasFinishAnimation(true);
            finish();
            return;
        }

        recyclerView = (RefreshRecyclerView) findViewById(R.id.listView);

        header = getLayoutInflater().inflate(R.layout.lay_cw_detail_header, null);

        adapter = new CWDetailAdapter(type);
        adapter.addHeaderView(header);
        // Position 0 is the header and spans both columns; every other item takes one column,
        // giving two items per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.getRecyclerView().setLayoutManager(layoutManager);
        recyclerView.getRecyclerView().addItemDecoration(new SpaceItemDecoration());
        recyclerView.getRecyclerView().setAdapter(adapter);


        bannerPager = (PointAutoFlingViewPager) header.findViewById(R.id.bannerPager);
        pager_cw = (PointAutoFlingViewPager) header.findViewById(R.id.pager_cw);
        tv_rmtj = header.findViewById(R.id.tv_rmtj);

        bannerPager.getPointLay().setSelectedColor(Color.parseColor("#fc8163"));
        bannerPager.getPointLay().setUnselectedColor(Color.parseColor("#e5e5e5"));
        bannerPager.getPointLay().setPointWidth(DipUtil.getIntDip(8));
        bannerPager.setAdapter(bannerAdapter = new ChildBaseBannerAdapter());


        pager_cw.getPointLay().setSelectedColor(Color.parseColor("#fc8163"));
        pager_cw.getPointLay().setUnselectedColor(Color.parseColor("#e5e5e5"));
        pager_cw.getPointLay().setPointWidth(DipUtil.getIntDip(8));
        pager_cw.setAdapter(adapter_category = new HomeClassicPagerAdapter());

        // The banner manager is created last, and its creation also starts the first banner load;
        // loadBanner does nothing while the manager is null.
        initListener();
        startTask(false);
        getCategoryTask();
        initMangers();
    }

    private void initListener() {
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The banner scrolls automatically only while the screen is in the foreground.
        bannerPager.getViewPager().startAutoFling();
    }

    @Override
    protected void onPause() {
        super.onPause();
        bannerPager.getViewPager().stopAutoFling();
    }

    /**
     * 获取分页数据
     */
    private void startTask(final boolean isloadmore) {
        if (request_recommand == null || task_recommand == null) {
            request_recommand = new GetRecommendCoursewareTask.GetRecommendCoursewareRequest(type);
            task_recommand = new GetRecommendCoursewareTask(this, request_recommand, new OnTaskCompleteListener<ArrayList<CourseWareNew>>() {
                @Override
                public void onTaskComplete(ArrayList<CourseWareNew> list) {
                    // Each callback returns early once the activity is finishing, before touching
                    // views.
                    if (isFinishing()) {
                        return;
                    }
                    // A refresh replaces the list, and the recommendations title is shown only
                    // when something came back.
                    list_course.clear();
                    if (list != null && list.size() > 0) {
                        list_course.addAll(list);
                        tv_rmtj.setVisibility(View.VISIBLE);
                    } else {
                        tv_rmtj.setVisibility(View.GONE);
                    }
                    adapter.setList(list_course);
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                    // After a refresh, more pages are assumed whenever the first page had items;
                    // load-more clears this at the first empty page.
                    recyclerView.setHasMore(list_course.size() > 0);

                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<CourseWareNew> list) {
                    if (isFinishing()) {
                        return;
                    }
                    if (list != null && list.size() > 0) {
                        list_course.addAll(list);
                        adapter.setList(list_course);
                        recyclerView.setHasMore(true);
                        recyclerView.loadMoreComplete();
                    } else {
                        recyclerView.setHasMore(false);
                        recyclerView.loadMoreComplete();
                    }

                }

                @Override
                public void onTaskFailed(String message, int desc) {
                    // Failures are treated like a cancel: both refresh and load-more indicators
                    // are stopped.
                    onTaskCancel();
                }

                @Override
                public void onTaskCancel() {
                    if (isFinishing()) {
                        return;
                    }
                    recyclerView.refreshComplete();
                    recyclerView.loadMoreComplete();
                }
            });
        }
        if (!isloadmore) {
            // Offset of the page to fetch: a refresh starts at 0, while load-more starts at the
            // adapter's size, so if the adapter reports 20 the next request starts at 20.
            request_recommand.start = 0;
        } else {
            request_recommand.start = adapter.getSize();
        }
        // 调用task
        task_recommand.start(isloadmore);
    }

    private void getCategoryTask() {
        if (request == null || task == null) {
            request = new GetFirstCategoryListTask.GetFirstCategoryListRequest(type);
            task = new GetFirstCategoryListTask(this, request,
                    new OnTaskCompleteListener<ArrayList<ClassicModel>>() {
                        @Override
                        public void onTaskComplete(ArrayList<ClassicModel> list) {
                            if (isFinishing()) {
                                return;
                            }
                            list_category = list;
                            CWHomeActivity.this.list = HomeCategoryManager.inflatGridView(Integer.parseInt(type), CWHomeActivity.this, list_category);
                            // Dropping any pending run before posting a new one means rapid
                            // refreshes lead to one pager update with the newest views, 500 ms
                            // after the last result.
                            MainHandlerUtil.removeCallbacks(CWHomeActivity.this);
                            MainHandlerUtil.postDelayed(CWHomeActivity.this, 500);
                        }

                        @Override
                        public void onTaskLoadMoreComplete(ArrayList<ClassicModel> list) {

                        }

                        @Override
                        public void onTaskFailed(String message, int desc) {

                        }

                        @Override
                        public void onTaskCancel() {
                        }
                    });
        }
        task.needToast = false;
        task.needRestart = true;

        task.start();
    }

    @Override
    public void onLoadMore(LoadMoreable loadMoreable) {
        // 加载更多
        startTask(true);
    }


    @Override
    public void onHeaderRefresh(Refreshable refreshable) {
        // A header refresh reloads all three sources: the first courseware page, the categories
        // and the banners.
        startTask(false);
        getCategoryTask();
        loadBanner();
    }

    StudentHomeBannerManager homeBannerManager;

    private void loadBanner() {
        // Fallback used when bannertype does not parse as an int, matching its default of "11".
        int type = 11;
        try {
            type = Integer.parseInt(bannertype);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (homeBannerManager != null) {
            homeBannerManager.loadBannerFromNet(getActivity(), type);
        }
    }

    @Override
    public void run() {
        // Skipped once the activity is finishing, since run() may fire up to 500 ms after the
        // category result.
        if (!isFinishing()) {
            adapter_category.setList(list);
        }
    }

    private void initMangers() {
        homeBannerManager = new StudentHomeBannerManager() {
            @Override
            public void onBannerLoaded(final ArrayList<ChildBannerModel> childBannerModels) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // The adapter is updated on the UI thread and only while the activity is
                    // alive.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerAdapter.setList(childBannerModels);
                        }
                    });
                }
            }

            @Override
            public void onBannerLoadError(String msg) {

            }
        };

        loadBanner();

    }

    /**
     * Adds 7dp of horizontal space on the outer edge of each grid cell. Because the header fills
     * row 0, position 1 sits in the left column and gets left space, and position 2 sits in the
     * right column and gets right space. The inner edges between the two columns get none, and the
     * header gets no horizontal inset.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace = DipUtil.getIntDip(7);

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (parent.getChildAdapterPosition(view) > 0) {
                if (parent.getChildAdapterPosition(view) % 2 == 1) {
                    outRect.left = mSpace;
                    outRect.right = 0;
                } else {
                    outRect.left = 0;
                    outRect.right = mSpace;
                }
            } else {
                outRect.left = 0;
                outRect.right = 0;
            }
        }
    }
}
