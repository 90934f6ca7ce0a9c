/*
 * Hosts a two-tab screen of the user's chosen photos and videos and keeps a live sync banner over
 * it. onCreate builds custom text tabs, binds them to a swipe-lockable pager, and wires tab
 * selection to the pager page, the type field and the title. The right title button toggles
 * multi-select mode. In that mode the tabs and back button are hidden, swiping is locked, and only
 * the current page's fragment is told to select. checkSyncStatus polls an upload count every ten
 * seconds to show, complete and hide the sync banner, then tells each page fragment to refresh.
 */
package com.calsavex.children.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.transition.TransitionManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.Fragment.ChosenContentFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.ChosenContentViewPagerAdapter;
import com.calsavex.children.task.chongedu.collect.GetStsBoxUploadTask;
import com.calsavex.children.widget.NoScrollViewPager;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;

/**
 * Registers itself as the click listener for both title buttons, so onClick must dispatch on view
 * id.
 */
public class ChosenContentActivity extends ChildrenBaseActivity implements ViewPager.OnPageChangeListener {

    private NoScrollViewPager video_view_pager;
    private ChosenContentViewPagerAdapter adapter;
    /**
     * 1 means the photo tab (pager position 0) and 2 the video tab (position 1). It picks which
     * title refreshTitle shows in select mode.
     */
    private int type = 1;
    FrameLayout lay_tab;
    ImageView tvLeftBtn;
    TextView tvRightBtn;
    /**
     * Flipped by the right title button and passed to changeSelectMode.
     */
    boolean isSelect = false;
    private ViewGroup lay_sync_status;
    private TextView txt_sync_status;
    private ViewGroup rootView;
    private View icon_sync_status;
    private View progress_sync_status;
    private GetStsBoxUploadTask getStsBoxUploadTask;
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_activity_chosen_content);

        tvRightBtn = (TextView) findViewById(R.id.btn_title_right);
        tvLeftBtn = (ImageView) findViewById(R.id.btn_title_left);
        tvRightBtn.setOnClickListener(this);
        tvLeftBtn.setOnClickListener(this);


        lay_tab = (FrameLayout) findViewById(R.id.lay_tab);
        lay_sync_status = (ViewGroup) findViewById(R.id.lay_sync_status);
        txt_sync_status = (TextView) findViewById(R.id.txt_sync_status);
        rootView = (ViewGroup) findViewById(R.id.rootView);
        icon_sync_status = findViewById(R.id.icon_sync_status);
        progress_sync_status = findViewById(R.id.progress_sync_status);
        // Animates the next layout change inside lay_tab, such as the tab strip being hidden or
        // shown.
        TransitionManager.beginDelayedTransition(lay_tab);

        // Must run after tvRightBtn is looked up, because refreshTitle writes its text.
        refreshTitle();

        tabLayout = (TabLayout) findViewById(android.R.id.tabs);
        TextView picTabView = new TextView(ChosenContentActivity.this);
        picTabView.setGravity(Gravity.CENTER);
        picTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.my_chosen_type_size));
        picTabView.getPaint().setFakeBoldText(true);
        picTabView.setText(Util.getString(R.string.photo));
        TextView videoTabView = new TextView(ChosenContentActivity.this);
        videoTabView.setGravity(Gravity.CENTER);
        videoTabView.getPaint().setFakeBoldText(true);
        videoTabView.setText(Util.getString(R.string.video));
        videoTabView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.my_chosen_type_size));
        Util.setTypeFace(videoTabView, picTabView);
        video_view_pager = (NoScrollViewPager) findViewById(R.id.video_view_pager);
        video_view_pager.setOnPageChangeListener(this);
        adapter = new ChosenContentViewPagerAdapter(getFragmentManager());
        video_view_pager.setAdapter(adapter);

        // type still holds its initial 1 here, so a new screen opens on the photo tab in the
        // selected colour. The other branch mirrors it for the video tab.
        if (type == 1) {
            picTabView.setTextColor(0xfffc8163);
            videoTabView.setTextColor(0xff818181);
            tabLayout.addTab(tabLayout.newTab().setCustomView(picTabView), true);
            tabLayout.addTab(tabLayout.newTab().setCustomView(videoTabView));
            video_view_pager.setCurrentItem(0);
        } else {
            picTabView.setTextColor(0xff818181);
            videoTabView.setTextColor(0xfffc8163);
            tabLayout.addTab(tabLayout.newTab().setCustomView(picTabView));
            tabLayout.addTab(tabLayout.newTab().setCustomView(videoTabView), true);
            video_view_pager.setCurrentItem(1);
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        video_view_pager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // A tab tap recolours the tabs, moves the pager with a smooth scroll, and maps the
        // position to type (0 to 1, anything else to 2) before retitling.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView view = (TextView) tab.getCustomView();
                view.setTextColor(0xfffc8163);
                video_view_pager.setCurrentItem(tab.getPosition(), true);
                if (tab.getPosition() == 0) {
                    type = 1;
                } else {
                    type = 2;
                }
                refreshTitle();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView view = (TextView) tab.getCustomView();
                view.setTextColor(0xff818181);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setIndicator(tabLayout, 60, 60);

        // Starts the polling loop, which then reschedules itself through recheckSyncStatus.
        checkSyncStatus();
    }

    /**
     * Skips the poll once the activity is finishing, so a pending delayed post cannot restart the
     * loop after the screen closes.
     */
    private final Runnable recheckSyncStatus = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                checkSyncStatus();
            }
        }
    };

    /**
     * The task and its listener are built once and reused on every poll. A count above zero shows
     * the banner with a spinner. A zero count while the banner is visible swaps in the done icon.
     * For example, totals of 3 and then 0 show "in sync" first. Ten seconds later the banner reads
     * "complete", and after three more seconds it hides and both fragments get syncCompleted.
     */
    public void checkSyncStatus() {
        if (getStsBoxUploadTask == null) {
            getStsBoxUploadTask = new GetStsBoxUploadTask(this, new GetStsBoxUploadTask.GetStsBoxUploadRequest(0), new OnTaskCompleteListener<Integer>() {
                @Override
                public void onTaskComplete(Integer total) {
                    // The GONE and VISIBLE checks make repeated polls with the same state leave
                    // the banner untouched, so the transition runs only on a change.
                    if (total > 0) {
                        // 同步中
                        if (lay_sync_status.getVisibility() == View.GONE) {
                            // 显示同步中
                            TransitionManager.beginDelayedTransition(rootView);
                            lay_sync_status.setVisibility(View.VISIBLE);
                            icon_sync_status.setVisibility(View.GONE);
                            progress_sync_status.setVisibility(View.VISIBLE);
                            txt_sync_status.setText(Util.getString(R.string.in_sync));
                        }
                    } else {
                        // 同步完毕
                        if (lay_sync_status.getVisibility() == View.VISIBLE) {
                            // 刚同步完
                            TransitionManager.beginDelayedTransition(lay_sync_status);
                            icon_sync_status.setVisibility(View.VISIBLE);
                            progress_sync_status.setVisibility(View.GONE);
                            txt_sync_status.setText(Util.getString(R.string.synchronization_is_complete));
                            // Keeps the completion message on screen for three seconds before
                            // hiding the banner and refreshing the pages.
                            MainHandlerUtil.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        TransitionManager.beginDelayedTransition(rootView);
                                        lay_sync_status.setVisibility(View.GONE);
                                        // 同步完成，全部刷新
                                        if (adapter != null) {
                                            for (int i = 0; i < adapter.getCount(); i++) {
                                                ChosenContentFragment fragment = (ChosenContentFragment) adapter.getItem(i);
                                                if (fragment != null) {
                                                    fragment.syncCompleted();
                                                }
                                            }

                                        }
                                    }
                                }
                            }, 3000);
                        }
                    }
                    // Reschedules after success or failure alike. onTaskCancel posts nothing, so a
                    // cancelled task ends the polling.
                    MainHandlerUtil.postDelayed(recheckSyncStatus, 10 * 1000);
                }

                @Override
                public void onTaskCancel() {

                }

                @Override
                public void onTaskFailed(String message, int reqType) {
                    MainHandlerUtil.postDelayed(recheckSyncStatus, 10 * 1000);
                }

                @Override
                public void onTaskLoadMoreComplete(Integer result) {

                }
            });
        }
        getStsBoxUploadTask.start();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_title_left:
                finish();
                break;
            case R.id.btn_title_right:
                isSelect = !isSelect;
                changeSelectMode(isSelect);
                break;
            default:
                break;
        }
    }

    /**
     * Outside select mode the title is generic. Inside it, type picks the picture or video prompt
     * and the right button offers cancel.
     */
    public void refreshTitle() {
        if (isSelect) {
            tvRightBtn.setText(Util.getString(R.string.cancel));
            if (type == 1) {
                setTitle(Util.getString(R.string.choose_picture));
            } else {
                setTitle(Util.getString(R.string.choose_video));
            }
        } else {
            setTitle(Util.getString(R.string.my_choice));
            tvRightBtn.setText(Util.getString(R.string.multi_select));
        }
    }


    /**
     * Locking the pager keeps the user on the single page whose fragment received setSelecting.
     * The other page is never told.
     */
    public void changeSelectMode(boolean isSelect) {
        refreshTitle();
        if (isSelect) {
            lay_tab.setVisibility(View.GONE);
            tvLeftBtn.setVisibility(View.INVISIBLE);
        } else {
            lay_tab.setVisibility(View.VISIBLE);
            tvLeftBtn.setVisibility(View.VISIBLE);
        }
        video_view_pager.setEnableScroll(!isSelect);
        ((ChosenContentFragment) adapter.getItem(video_view_pager.getCurrentItem())).setSelecting(isSelect);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    public static void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
    }
}
