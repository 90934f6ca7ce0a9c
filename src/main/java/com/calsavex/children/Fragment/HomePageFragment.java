/*
 * Drives a home screen built as one refreshable list: its header view holds a banner pager, a
 * classic-content pager and a horizontal homework list, and class dynamics fill the rows below.
 * init wires the views, creates the two managers, then starts four loads: banners (local, then
 * network), classic content, dynamics and homework. Each load reports back through a callback that
 * first checks the activity is still alive and then updates its adapter on the UI thread.
 * Pull-to-refresh repeats the network loads, and load-more pages the dynamics. A local broadcast
 * about classroom changes reloads only dynamics and homework.
 */
package com.calsavex.children.Fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.activity.ClassicWorkModel;
import com.calsavex.children.activity.HomeWorkActivity;
import com.calsavex.children.adapter.ClassTrendsAdapter;
import com.calsavex.children.adapter.HomeBannerPagerAdapter;
import com.calsavex.children.adapter.HomeClassicPagerAdapter;
import com.calsavex.children.adapter.HomeworkAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.EmptyViewManager;
import com.calsavex.children.manager.HomeBannerManager;
import com.calsavex.children.manager.HomeClassicManager;
import com.calsavex.children.model.ChildrenHomeBannerModel;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.model.ClassicInfoModel;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.calsavex.children.task.GetClassHomeworkTask;
import com.calsavex.children.task.GetHomepageDynamicTask;
import com.calsavex.children.task.GetStudentJoinedClassTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.interfaces.LoadMoreable;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnLoadMoreListener;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.PointAutoFlingViewPager;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Header widgets live in headView rather than in the fragment layout, so they are looked up there.
 * Only the list and lay_homework come from the fragment root.
 */
public class HomePageFragment extends AbsFragment implements View.OnClickListener {

    private ReFreshListView classTrendsListView;
    ClassTrendsAdapter trendsAdapter;
    /**
     * Backing list shared by every dynamics callback. A fresh load clears and refills it, a
     * load-more appends to it, and it is handed to trendsAdapter each time.
     */
    ArrayList<PersonDynamicModel> personDynamicModels = new ArrayList<PersonDynamicModel>();
    private PointAutoFlingViewPager classicViewPager, bannerViewPager;
    /**
     * Latest classic data, set by onClassisLoaded and read by runnable when it builds the pager
     * pages.
     */
    private ClassicInfoModel classicInfo;
    HomeClassicPagerAdapter classicPagerAdapter;
    HomeBannerPagerAdapter bannerAdapter;
    HomeBannerManager homeBannerManager;
    private TextView tv_bjdt, tv_class_title, tvHomeClassicLabel;
    private Button btnSearchClasses;
    private TextView tvLabelSearchClass;

    HomeClassicManager homeClassicManager;
    /**
     * Rebuilds the classic pager from classicInfo. onClassisLoaded removes any pending copy before
     * posting it 500 ms ahead, so several results arriving within that window produce one rebuild,
     * using the last result. A new HomeClassicPagerAdapter is set on each run before its pages are
     * supplied.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            // Skips the rebuild when the fragment is detached or its activity is closing, because
            // getActivity() is needed to inflate the pages.
            if (getActivity() != null && !getActivity().isFinishing()) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        List<View> views = homeClassicManager
                                .inflatGridView(getActivity(), classicInfo);
                        classicPagerAdapter = new HomeClassicPagerAdapter();
                        classicViewPager.setAdapter(classicPagerAdapter);
                        classicPagerAdapter.setList(views);
                    }
                });

            }

        }
    };

    /*获取动态*/

    LoadMoreRequest getHomepageDynamicRequest = null;
    /**
     * The request and task are created together on the first requestClassDynamic call and reused
     * afterwards. The request's start field is the paging offset that both refresh and load-more
     * write to.
     */
    GetHomepageDynamicTask getHomepageDynamicTask = null;
    private View tv_find_more;
    RecyclerView homewokRecyclerView;
    ClassicWorkModel classicWorkModel;
    HomeworkAdapter homeworkAdapter;
    public static final int CODE_GOTO_CLASSROOM_LIST = 1000;
    public static final int CODE_GOTO_CLASSROOM_DETAIL = 1001;
    private ClassRoomModel onlyClassRoomModel;
    BroadcastReceiver receiver;
    RelativeLayout lay_homework;
    View headView;
    /**
     * Action this fragment listens for through LocalBroadcastManager. A sender must also put a
     * boolean hasChange extra set to true, or no reload happens.
     */
    public static String Action_ClassRoomChange = "ClassRoomChange";

    @Override
    protected int getViewId() {
        return R.layout.fragment_home_page;
    }

    @Override
    protected void init() {
        // The header is inflated separately and attached with addHeaderView below, so its widgets
        // scroll together with the dynamics rows.
        headView = View.inflate(getActivity(), R.layout.lay_home_page_header, null);
        tv_bjdt = (TextView) headView.findViewById(R.id.tv_bjdt);
        tv_find_more = headView.findViewById(R.id.tv_find_more);
        tv_class_title = (TextView) headView.findViewById(R.id.tv_class_title);
        Util.setTypeFace(tv_bjdt, tv_class_title);
        tvHomeClassicLabel = (TextView) headView.findViewById(R.id.tv_label_home_classic);
        Util.setTypeFace(tvHomeClassicLabel);

        classTrendsListView = (ReFreshListView) findViewById(R.id.refresh_listview);
        // Sets a placeholder empty view before any data arrives. The dynamics callbacks later swap
        // it for another one depending on the class status.
        EmptyViewManager.initStudentNoClassDynamicEmptyView(getActivity(), classTrendsListView);
        classTrendsListView.setBackgroundDrawable(null);
        classTrendsListView.setSelector(R.color.transparent);
        classTrendsListView.addHeaderView(headView);
        trendsAdapter = new ClassTrendsAdapter();
        classTrendsListView.setAdapter(trendsAdapter);
        classTrendsListView.setOnLoadMoreListener(new com.obtazo.library.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(LoadMoreable loadMoreable) {
                // Pages by offset: the next request starts at the number of rows already shown, so
                // 20 loaded rows give start 20. It relies on the request and task that
                // requestClassDynamic creates later in init.
                getHomepageDynamicRequest.start = trendsAdapter.getSize();
                getHomepageDynamicTask.start(true);
            }
        });

        classTrendsListView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onHeaderRefresh(Refreshable refreshable) {
                // Refresh reloads banners from the network only, with no local read, and also
                // reloads classic content, dynamics and homework.
                homeBannerManager.loadBannerFromNet(getActivity());
                loadClassic();
                requestClassDynamic();
                requestClassworkData();
                // Fallback that ends the pull indicator after 2000 ms, even if no task callback
                // has done so.
                classTrendsListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (classTrendsListView != null) {
                            classTrendsListView.refreshComplete();
                        }

                    }
                }, 2000);
            }
        });

        bannerViewPager = (PointAutoFlingViewPager) headView.findViewById(R.id.bannerPager);
        bannerViewPager.getPointLay().setSelectedColor(Color.parseColor("#fffffeff"));
        bannerViewPager.getPointLay().setUnselectedColor(Color.parseColor("#7Fffffff"));
        bannerViewPager.getPointLay().setPointWidth(DipUtil.getIntDip(8));
        ((FrameLayout.LayoutParams) bannerViewPager.getPointLay().getLayoutParams()).bottomMargin = DipUtil.getIntDip(210);
        // One-shot layout listener. It removes itself on the first layout pass, then fixes the
        // banner height at 382 dp and requests a new layout. Without the removal, it would reset
        // the height on every later layout.
        bannerViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bannerViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                bannerViewPager.getLayoutParams().height = DipUtil.getIntDip(382);
                bannerViewPager.requestLayout();
            }
        });

        // Unlike the other widgets here, the homework container comes from the fragment's own
        // layout, not from headView.
        lay_homework = (RelativeLayout) findViewById(R.id.lay_homework);
        // The banner adapter starts empty; onBannerLoaded fills it.
        bannerViewPager.setAdapter(bannerAdapter = new HomeBannerPagerAdapter());
        classicViewPager = (PointAutoFlingViewPager) headView.findViewById(R.id.classicPager);
        // Order matters. The homework and classic views are set up before any load starts, and
        // initMangers must run before loadBanner and loadClassic, which call into the managers.
        initClassworkLayout();
        initClassicPager();
        initMangers();
        loadBanner();
        loadClassic();
        requestClassDynamic();
        requestClassworkData();
        // The receiver registered here is unregistered in onDestroy.
        register();
    }

    @Override
    protected void initListeners() {
        tv_find_more.setOnClickListener(this);

    }

    /**
     * Asks for the locally stored banners before the network ones. Refresh later repeats only the
     * network load.
     */
    private void loadBanner() {
        homeBannerManager.loadBannerFromLocal();
        homeBannerManager.loadBannerFromNet(getActivity());
    }

    private void initClassicPager() {

        classicViewPager.getPointLay().setCustomPointDrawable(R.drawable.home_yd_selected, R.drawable.home_yd);
        classicViewPager.getPointLay().setPointWidth(DipUtil.getIntDip(5));
        ((FrameLayout.LayoutParams) classicViewPager.getPointLay().getLayoutParams()).bottomMargin = DipUtil.getIntDip(8);
        // Same one-shot pattern as the banner, fixing the classic pager height at 190 dp.
        classicViewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                classicViewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                classicViewPager.getLayoutParams().height = DipUtil.getIntDip(190);
                classicViewPager.requestLayout();
            }
        });
    }

    /**
     * Network only; unlike banners, classic content has no local load here.
     */
    private void loadClassic() {
        homeClassicManager.loadClassicFromNet(getActivity());
    }

    /**
     * Both managers are anonymous subclasses whose callbacks write into this fragment. Their load
     * errors are ignored, so the pagers keep whatever they already show.
     */
    private void initMangers() {
        homeClassicManager = new HomeClassicManager() {
            @Override
            public void onClassisLoaded(ClassicInfoModel classInfo) {
                // Stores the result and restarts the 500 ms timer for runnable, so only the last
                // result within that window is rendered.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    classicInfo = classInfo;
                    MainHandlerUtil.removeCallbacks(runnable);
                    MainHandlerUtil.postDelayed(runnable, 500);
                }


            }

            @Override
            public void onClassicLoadError(String error) {
            }
        };

        homeBannerManager = new HomeBannerManager() {
            @Override
            public void onBannerLoaded(final ArrayList<ChildrenHomeBannerModel> childrenHomeBannerModels) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // Hands the new list to the banner adapter on the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            bannerAdapter.setList(childrenHomeBannerModels);
                        }
                    });
                }

            }

            @Override
            public void onBannerLoadError(String error) {
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto-scrolling runs only while the fragment is resumed and the banner is visible.
        // onPause stops it unconditionally.
        if (bannerViewPager.getVisibility() == View.VISIBLE)
            bannerViewPager.getViewPager().startAutoFling();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerViewPager.getViewPager().stopAutoFling();
    }

    @Override
    public void onClick(View v) {
        // The find-more link is shown only when the homework totalCount is over 8, and it opens
        // the full homework screen.
        if (v.getId() == R.id.tv_find_more) {//查看更多的时候
            startActivity(new Intent(getActivity(), HomeWorkActivity.class));
        }
    }


    /*获取我的动态*/
    private void requestClassDynamic() {
        // The task and request are built only once. The OR also rebuilds both if either one is
        // missing.
        if (getHomepageDynamicTask == null || getHomepageDynamicRequest == null) {
            getHomepageDynamicRequest = new LoadMoreRequest();
            getHomepageDynamicTask = new GetHomepageDynamicTask(getActivity(), getHomepageDynamicRequest, new OnTaskCompleteListener<ArrayList<PersonDynamicModel>>() {
                @Override
                public void onTaskComplete(final ArrayList<PersonDynamicModel> models) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Ends the pull indicator as soon as any result arrives, ahead of the 2000
                        // ms fallback set in the refresh listener.
                        classTrendsListView.refreshComplete();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null result is treated as having no class. The homework row is
                                // hidden, the student no-class empty view is set, and the rows are
                                // emptied.
                                if (models == null) {//没有请求到数据
                                    lay_homework.setVisibility(View.GONE);
                                    EmptyViewManager.initStudentNoClassEmptyView(getActivity(), classTrendsListView);
                                    personDynamicModels.clear();
                                    trendsAdapter.setList(personDynamicModels, true);
                                    return;
                                }
                                // A non-empty page replaces the shown rows. An empty page just
                                // clears them and keeps the current empty view.
                                if (models != null && !models.isEmpty()) {
                                    personDynamicModels.clear();
                                    personDynamicModels.addAll(models);
                                    trendsAdapter.setList(personDynamicModels, true);
                                } else {//没有数据
                                    personDynamicModels.clear();
                                    trendsAdapter.setList(personDynamicModels, true);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(final ArrayList<PersonDynamicModel> models) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        classTrendsListView.refreshComplete();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Appends the next page to the existing rows. The offset for the
                                // page after it becomes the new adapter size.
                                personDynamicModels.addAll(models);
                                trendsAdapter.setList(personDynamicModels, true);
                            }
                        });
                    }
                }

                @Override
                public void onTaskCancel() {
                    if (getActivity() != null && !getActivity().isFinishing())
                        classTrendsListView.refreshComplete();
                }

                @Override
                public void onTaskFailed(String error, int errorCode) {
                    // A failure is handled exactly like a cancel: only the pull indicator is
                    // stopped, and the rows stay as they were.
                    onTaskCancel();

                }
            });
            // The status callback decides both which empty view the list uses and whether the
            // homework row is shown.
            getHomepageDynamicTask.setOnLoadOtherInfo(new GetHomepageDynamicTask.OnLoadOtherInfo() {
                @Override
                public void onLoadStatus(final int status) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {//是否有班级
                                // Status 1 selects the no-dynamics empty view. Otherwise, peRole 2
                                // selects the teacher no-class view, and any other role selects
                                // the student one.
                                if (status == 1) {
                                    EmptyViewManager.initStudentNoClassDynamicEmptyView(getActivity(), classTrendsListView);
                                } else if (Constants.getUser().peRole == 2) {
                                    EmptyViewManager.initTeacherNoClassEmptyView(getActivity(), classTrendsListView);
                                } else {
                                    EmptyViewManager.initStudentNoClassEmptyView(getActivity(), classTrendsListView);
                                }
                                // The homework row is visible only for status 1 combined with a
                                // role other than 2. For example, status 1 with peRole 2 hides it,
                                // and any status other than 1 hides it for every role.
                                if (status == 1) {
                                    if (Constants.getUser().peRole == 2) {
                                        lay_homework.setVisibility(View.GONE);
                                    } else {
                                        lay_homework.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    lay_homework.setVisibility(View.GONE);
                                }
                            }

                        });

                    }
                }
            });
        }
        // Each call restarts paging at offset 0, so refresh and broadcast reloads both fetch the
        // first page again.
        getHomepageDynamicRequest.start = 0;
        getHomepageDynamicTask.needToast = true;
        getHomepageDynamicTask.start();
    }

    //初始化作业布局
    private void initClassworkLayout() {
        homewokRecyclerView = (RecyclerView) headView.findViewById(R.id.recycler_homework);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        homewokRecyclerView.setLayoutManager(llm);
        // classicWorkModel has not been assigned yet when init calls this. The adapter therefore
        // starts without data and receives it through refreshData once homework loads.
        homeworkAdapter = new HomeworkAdapter(this, classicWorkModel);
        homewokRecyclerView.setAdapter(homeworkAdapter);
    }


    /*获取作业数据*/
    private void requestClassworkData() {
        // Unlike the dynamics task, a new task is built on each call. Only success is handled, so
        // a cancel or failure leaves the homework row as it was.
        new GetClassHomeworkTask(getActivity(), new GetClassHomeworkTask.GetClassHomeworkRequest(), new OnTaskCompleteListener<ClassicWorkModel>() {
            @Override
            public void onTaskComplete(final ClassicWorkModel classicWorkModel) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Keeps the model so that requestJoindClassRoomData can attach the
                            // single classroom to it.
                            HomePageFragment.this.classicWorkModel = classicWorkModel;
                            homeworkAdapter.refreshData(classicWorkModel);
                            // The recycler is 170 dp tall when there are homework items and 130 dp
                            // tall when there are none.
                            if (classicWorkModel.list != null && !classicWorkModel.list.isEmpty()) {
                                homewokRecyclerView.getLayoutParams().height = DipUtil.getIntDip(170);
                            } else {
                                homewokRecyclerView.getLayoutParams().height = DipUtil.getIntDip(130);
                            }
                            // When exactly one class is joined, that class is fetched so it can be
                            // recorded on the model.
                            if (classicWorkModel.joinedClasses != null && classicWorkModel.joinedClasses.count == 1) {
                                requestJoindClassRoomData();
                            }

                            // The homework list is hidden when there are no joined classes at all.
                            if (classicWorkModel.joinedClasses != null && classicWorkModel.joinedClasses.count > 0) {
                                homewokRecyclerView.setVisibility(View.VISIBLE);
                            } else {
                                homewokRecyclerView.setVisibility(View.GONE);
                            }

                            // The more link appears only above 8 items: totalCount 9 shows it, 8
                            // hides it. INVISIBLE keeps its space in the header.
                            if (classicWorkModel.totalCount > 8) {
                                tv_find_more.setVisibility(View.VISIBLE);
                            } else {
                                tv_find_more.setVisibility(View.INVISIBLE);
                            }
                        }
                    });
                }
            }

            @Override
            public void onTaskLoadMoreComplete(ClassicWorkModel classicWorkModels) {
            }

            @Override
            public void onTaskCancel() {
            }

            @Override
            public void onTaskFailed(String error, int errorCode) {
            }
        }).start();
    }


    /*获取班级列表,只有一个班级时记录该班级*/
    public void requestJoindClassRoomData() {
        // Asks for the current user's joined classes by playerId.
        new GetStudentJoinedClassTask(getActivity(), new GetStudentJoinedClassTask.GetStudentJoinedClassRequest(Constants.getUser().playerId), new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {
            @Override
            public void onTaskComplete(ArrayList<ClassRoomModel> classRoomModels) {
                // Takes the first returned classroom as the single joined one. An empty or null
                // list, or a closing activity, leaves the model unchanged.
                if (getActivity() != null && !getActivity().isFinishing() && classRoomModels != null && !classRoomModels.isEmpty()) {
                    onlyClassRoomModel = classRoomModels.get(0);
                    // Writes into the model stored by the latest homework load, whose
                    // joinedClasses was non-null when this request was issued, since the request
                    // is only made for a count of 1.
                    classicWorkModel.joinedClasses.singleClassRoomModel = onlyClassRoomModel;
                }
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<ClassRoomModel> classRoomModels) {
            }

            @Override
            public void onTaskCancel() {
            }

            @Override
            public void onTaskFailed(String error, int errorCode) {
            }
        }).start();
    }


    private void register() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action_ClassRoomChange);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reloads only when the intent carries hasChange set to true; a missing extra
                // defaults to false and is ignored. Banners and classic content are not reloaded
                // here.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    boolean hasChange = intent.getBooleanExtra("hasChange", false);
                    if (!hasChange) return;
                    requestClassDynamic();
                    requestClassworkData();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // Unregisters before calling super.onDestroy. The getActivity() check is there because
        // LocalBroadcastManager.getInstance needs a Context.
        if (receiver != null && getActivity() != null) LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        super.onDestroy();
    }
}
