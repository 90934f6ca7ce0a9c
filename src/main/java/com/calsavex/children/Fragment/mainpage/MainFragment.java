/*
 * Builds the home page. A banner pager and two recommended-activity images sit above a TabLayout
 * tied to a ViewPager of child list fragments, all inside a ScrollableLayout whose helper scrolls
 * the current page's container view. A pull on MyRefreshView reloads the banners and activities
 * and forwards the refresh to the current page. That page then calls onRefreshComplete to end the
 * indicator. onScroll turns pulling off and shows the status bar only while the layout sits at its
 * maximum scroll, and it turns pulling back on everywhere else.
 */
package com.calsavex.children.Fragment.mainpage;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.adapter.ChildBaseBannerAdapter;
import com.calsavex.children.adapter.MainFragmentChildPagerAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.manager.StudentHomeBannerManager;
import com.calsavex.children.model.ChildBannerModel;
import com.calsavex.children.model.activity.ActivityModel;
import com.calsavex.children.task.GetActivityListTask;
import com.calsavex.children.utils.ScrollableHelper;
import com.calsavex.children.view.MyRefreshView;
import com.calsavex.children.view.ScrollableLayout;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnRefreshListener;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.PointAutoFlingViewPager;
import com.obtazo.library.widget.RoundImageView;

import java.util.ArrayList;

public class MainFragment extends AbsFragment implements View.OnClickListener, ViewPager.OnPageChangeListener, ScrollableLayout.OnScrollListener, OnRefreshListener {

    private MainFragmentChildPagerAdapter pagerAdapter;
    private TabLayout tabs;
    private View mScrollView;
    private ViewPager vp_scroll;
    private ScrollableLayout scrollableLayout;

    /**
     * Visible only while the scrollable layout is at its maximum scroll, as set in onScroll.
     */
    private View status_bar;

    private PointAutoFlingViewPager bannerViewPager;

    //首页banner
    StudentHomeBannerManager homeBannerManager;
    /**
     * Receives the banner list loaded by homeBannerManager.
     */
    ChildBaseBannerAdapter bannerAdapter;

    private TextView tv_more_activity;
    private RoundImageView iv_recommend_activity_one, iv_recommend_activity_two;

    private MyRefreshView refreshView;

    @Override
    protected int getViewId() {
        return R.layout.fragment_main_layout;
    }

    @Override
    protected void init() {

        status_bar = findViewById(R.id.status_bar);

        tv_more_activity = (TextView) findViewById(R.id.tv_more_activity);

        refreshView = (MyRefreshView) findViewById(R.id.refresh_scroll_view);

        iv_recommend_activity_one = (RoundImageView) findViewById(R.id.iv_recommend_activity_one);
        iv_recommend_activity_two = (RoundImageView) findViewById(R.id.iv_recommend_activity_two);
        LinearLayout.LayoutParams layoutOne = (LinearLayout.LayoutParams) iv_recommend_activity_one.getLayoutParams();
        LinearLayout.LayoutParams layoutTwo = (LinearLayout.LayoutParams) iv_recommend_activity_two.getLayoutParams();
        // Each image gets half of the screen width minus getIntDip(45), at a 16:9 ratio using
        // integer math; for example, a 1080 width with getIntDip(45) of 135 gives (945 / 2) = 472,
        // then 472 * 9 / 16 = 265.
        layoutOne.height = ((DipUtil.getScreenWidth() - DipUtil.getIntDip(45)) / 2) * 9 / 16;
        layoutTwo.height = layoutOne.height;
        // Changing LayoutParams has no visible effect until a new layout pass is requested.
        iv_recommend_activity_one.requestLayout();
        iv_recommend_activity_two.requestLayout();

        vp_scroll = (ViewPager) findViewById(R.id.vp_scroll);
        tabs = (TabLayout) findViewById(android.R.id.tabs);

        pagerAdapter = new MainFragmentChildPagerAdapter(getChildFragmentManager());
        vp_scroll.setAdapter(pagerAdapter);
        tabs.setupWithViewPager(vp_scroll);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.scroll_layout);
        // The first page is cast to ScrollableContainer, so it must implement that interface or a
        // ClassCastException is thrown.
        if (pagerAdapter.getItem(0) != null) {
            scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) pagerAdapter.getItem(0));
        }
        Util.adapterTabIndicator(tabs);

        //轮播图
        bannerViewPager = (PointAutoFlingViewPager) findViewById(R.id.bannerPager);

        LinearLayout.LayoutParams bannerParams = (LinearLayout.LayoutParams) bannerViewPager.getLayoutParams();
        // Sets the banner height to 36/75 of the screen width; for example, a width of 1080 gives
        // 38880 / 75 = 518.
        bannerParams.height = DipUtil.getScreenWidth() * 36 / 75;
        bannerViewPager.requestLayout();

        bannerAdapter = new ChildBaseBannerAdapter();
        bannerViewPager.setAdapter(bannerAdapter);
        // The selected dot is opaque and unselected dots use the 7F alpha, about half transparent.
        bannerViewPager.getPointLay().setSelectedColor(Color.parseColor("#fffffeff"));
        bannerViewPager.getPointLay().setUnselectedColor(Color.parseColor("#7Fffffff"));
        bannerViewPager.getPointLay().setPointWidth(DipUtil.getIntDip(8));

        // Loaded banners replace the adapter's list; load errors are ignored, so any banners
        // already shown stay.
        homeBannerManager = new StudentHomeBannerManager() {
            @Override
            public void onBannerLoaded(ArrayList<ChildBannerModel> result) {
                bannerAdapter.setList(result);
            }

            @Override
            public void onBannerLoadError(String msg) {
            }
        };

        // Starts the first banner and activity load once all views are bound.
        startTask();
    }

    @Override
    protected void initListeners() {
        tv_more_activity.setOnClickListener(this);
        vp_scroll.addOnPageChangeListener(this);
        scrollableLayout.setOnScrollListener(this);
        refreshView.setOnRefreshListener(this);

        iv_recommend_activity_one.setOnClickListener(this);
        iv_recommend_activity_two.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto paging runs only between onResume and onPause.
        bannerViewPager.getViewPager().startAutoFling();
    }

    @Override
    public void onPause() {
        super.onPause();
        bannerViewPager.getViewPager().stopAutoFling();
    }

    /**
     * Called from init and from every pull refresh; it starts the banner load with code 102 and
     * then the activity load.
     */
    public void startTask() {
        if (homeBannerManager != null) {
            homeBannerManager.loadBannerFromNet(getActivity(), 102);
        }
        startActivityTask();
    }


    public void setCurrentItem(final int currentItem) {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (vp_scroll == null) {
                    return;
                }
                // Only pages 0 and 1 can be selected; the check runs 500 ms later, against
                // whatever state the pager has then.
                if (currentItem > 1) {
                    return;
                }
                vp_scroll.setCurrentItem(currentItem, true);
            }
        }, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_more_activity:
                Intent moreIntent = new Intent(getActivity(), AbsWebActivity.class);
                // The "more" link opens the web screen at Constants.ACTIVITY_MORE.
                moreIntent.putExtra("url", Constants.ACTIVITY_MORE);
                startActivity(moreIntent);
                break;
            case R.id.iv_recommend_activity_one:
            case R.id.iv_recommend_activity_two:
                Intent intent = new Intent(getActivity(), AbsWebActivity.class);
                // The tag holds the url that startActivityTask stored for that image; if it was
                // never set, getTag returns null and a null url is passed.
                String url = (String) v.getTag();
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter != null) {
            // Read before the helper's container is replaced, so mScrollView keeps the view
            // obtained here for later use in onScroll.
            mScrollView = scrollableLayout.getHelper().getScrollableView();
            // Every page must implement ScrollableContainer for this cast to succeed.
            scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) pagerAdapter.getItem(position));
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onScroll(int currentY, int maxY) {
        // At maxY, pulling to refresh is turned off and the status bar is shown. Below maxY,
        // pulling is turned back on, the bar is hidden and a ListView held in mScrollView is
        // jumped to its first row.
        if (currentY == maxY) {
            refreshView.setRefreshable(false);
            status_bar.setVisibility(View.VISIBLE);
        } else {
            refreshView.setRefreshable(true);
            status_bar.setVisibility(View.GONE);
            if (mScrollView != null && mScrollView instanceof ListView) {
                ListView listView = (ListView) mScrollView;
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void onHeaderRefresh(Refreshable src) {
        startTask();
        if (pagerAdapter != null && vp_scroll != null) {
            // The current page is cast to OnRefreshListener and refreshed with a null source; that
            // page then calls onRefreshComplete here.
            OnRefreshListener onRefreshListener = (OnRefreshListener) pagerAdapter.getItem(vp_scroll.getCurrentItem());
            if (onRefreshListener != null) {
                onRefreshListener.onHeaderRefresh(null);
            }
        }
    }

    public void onRefreshComplete() {
        // Skips a completion that arrives before init or after the fragment is finishing.
        if (refreshView == null || isFinishing()) {
            return;
        }
        refreshView.refreshComplete();
    }

    private void startActivityTask() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                //判断当前activity是否已经销毁
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                // The request is built from the string "1".
                GetActivityListTask.GetActivityListRequest request = new GetActivityListTask.GetActivityListRequest(1 + "");
                GetActivityListTask task = new GetActivityListTask(getActivity(), request, new OnTaskCompleteListener<ArrayList<ActivityModel>>() {
                    @Override
                    public void onTaskComplete(ArrayList<ActivityModel> result) {
                        // With no activities, both image slots are removed from the layout.
                        if (result == null || result.isEmpty()) {
                            iv_recommend_activity_one.setVisibility(View.GONE);
                            iv_recommend_activity_two.setVisibility(View.GONE);
                            return;
                        }
                        int size = result.size();
                        if (size >= 1) {
                            ActivityModel activityModel = result.get(0);
                            if (activityModel != null) {
                                iv_recommend_activity_one.setVisibility(View.VISIBLE);
                                // With exactly one activity, the second image is INVISIBLE so it
                                // keeps its space in the row; a second entry makes it visible
                                // below. With three or more, only the first two are shown.
                                iv_recommend_activity_two.setVisibility(View.INVISIBLE);

                                // children_default is the placeholder image given to the download.
                                AsyncImageManager.downloadAsync(iv_recommend_activity_one, activityModel.frontCover, R.drawable.children_default);
                                iv_recommend_activity_one.setTag(activityModel.url);
                            }
                        }
                        if (size >= 2) {
                            ActivityModel activityModel = result.get(1);
                            if (activityModel != null) {
                                iv_recommend_activity_two.setVisibility(View.VISIBLE);
                                AsyncImageManager.downloadAsync(iv_recommend_activity_two, activityModel.frontCover, R.drawable.children_default);
                                iv_recommend_activity_two.setTag(activityModel.url);
                            }
                        }
                    }

                    @Override
                    public void onTaskFailed(String msg, int result) {

                    }

                    @Override
                    public void onTaskCancel() {

                    }

                    @Override
                    public void onTaskLoadMoreComplete(ArrayList<ActivityModel> list) {

                    }
                });

                task.start();
            }
        }, 500);
    }
}
