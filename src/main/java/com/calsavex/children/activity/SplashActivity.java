/*
 * Shows the splash pages passed in the intent, then routes the user onward through skip. With one
 * page, a per-second countdown updates the skip label and leaves at zero. With several pages, a
 * timer advances the pager and leaves after the last page, and a swipe attempted on the last page
 * also leaves. skip and finish both cancel any pending timer task, so no scheduled tick can call
 * skip again once the screen is leaving.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.adapter.SplashPagerAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.calsavex.funmily.model.SplashInfoModel;
import com.calsavex.funmily.model.SplashPageModel;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.PointAutoFlingViewPager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends ChildrenBaseActivity {
    private static final String TAG = "SplashActivity";
    private final Timer timer = new Timer();
    private TextView tvSkip;
    private TextView tvStart;
    private TimerTask timerTask;
    private PointAutoFlingViewPager flingViewPager;
    private TimerTask flingTimerTask;
    private SplashInfoModel splashInfoModel;
    private SplashPagerAdapter splashPagerAdapter;
    List<SplashPageModel> pageInfos;
    /**
     * True once the pager has settled since the latest drag; the idle handler uses it to tell a
     * swipe that moved from one that could not.
     */
    private boolean isScrolled=false;
    private Timer flingTimer = new Timer();
    private int flingIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNeedGestureDetector(false);
        super.onCreate(savedInstanceState);
        setNeedRestrictStarting(false);
        setContentView(R.layout.activity_splash);
        if (getIntent() != null) {
            splashInfoModel = (SplashInfoModel) getIntent().getSerializableExtra("splashInfo");
        }
        // Without splash data there is nothing to show, so it leaves at once and returns before
        // any view is looked up.
        if (splashInfoModel == null) {
            setHasFinishAnimation(true);
            skip();
            return;
        }
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvStart = (TextView) findViewById(R.id.tv_start);
        if (splashInfoModel != null && splashInfoModel.skip == 1) {
            tvSkip.setVisibility(View.VISIBLE);
        } else {
            tvSkip.setVisibility(View.GONE);
        }

        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skip();
            }
        });
        initPager();

        // One page uses the seconds countdown, and any other size uses the paging timer. With an
        // empty list the timer's first tick finds no next page and skips. A null list starts no
        // timer, so only the buttons and swipes move on.
        if(splashInfoModel.pageInfo!=null) {
            if (splashInfoModel.pageInfo.size() == 1) {
                schedule();
            } else {
                flingSchedule();
            }
        }
    }

    private void initPager() {
        pageInfos = splashInfoModel.pageInfo;
        flingViewPager = (PointAutoFlingViewPager) findViewById(R.id.viewPager);
        if (splashInfoModel.pageInfo != null && splashInfoModel.pageInfo.size() > 1) {
            flingViewPager.getViewPager().setAlwayFling(false);
            // showTime is in seconds and is converted to milliseconds here, e.g. 3 becomes 3000.
            flingViewPager.getViewPager().setDuration(splashInfoModel.showTime * 1000);
            tvSkip.setText(Util.getString(R.string.skip));
        } else {
            flingViewPager.getViewPager().setAlwayFling(false);
            // A single page shows the count under the label, e.g. showTime 5 gives the skip text,
            // a line break and "5s"; schedule keeps it updated.
            tvSkip.setText(Util.getString(R.string.skip) + "\n" + splashInfoModel.showTime + "s");

        }

        splashPagerAdapter = new SplashPagerAdapter(this);
        flingViewPager.setAdapter(splashPagerAdapter);
        flingViewPager.getPointLay().setSelectedColor(Color.parseColor("#ffffffff"));
        flingViewPager.getPointLay().setUnselectedColor(Color.parseColor("#99ffffff"));
        flingViewPager.getPointLay().setPointWidth(DipUtil.getIntDip(8f));
        // One-shot: the listener removes itself on the first layout pass and then requests one
        // more layout of the pager.
        flingViewPager.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        flingViewPager.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                        flingViewPager.requestLayout();
                    }
                });
        flingViewPager.getViewPager().setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        SplashPageModel pageModel = pageInfos.get(position);
                        if (pageModel != null) {
                            // Pages flagged pageNeedSkipIcon show skip and hide start; all other
                            // pages show start instead.
                            if(pageModel.pageNeedSkipIcon) {
                                tvSkip.setVisibility(View.VISIBLE);
                                tvStart.setVisibility(View.GONE);
                            }else {
                                tvSkip.setVisibility(View.GONE);
                                tvStart.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        switch (state) {
                            case ViewPager.SCROLL_STATE_DRAGGING:// 1
                                isScrolled = false;
                                break;
                            case ViewPager.SCROLL_STATE_SETTLING:// 2
                                isScrolled = true;
                                break;
                            case ViewPager.SCROLL_STATE_IDLE:// 0
                                // 当界面很快翻页时，会直接跳过SCROLL_STATE_DRAGGING，直接调到这里。但是也不能判定为没有滑动
                                if (flingViewPager != null && flingViewPager.getViewPager().getCurrentItem() == flingViewPager.getViewPager().getAdapter().getCount() - 1 && !isScrolled) {
                                    skip();
                                }
                                isScrolled = true;
                                break;
                        }
                    }
                });
        splashPagerAdapter.setList(pageInfos);
    }

    private void schedule() {
        // A showTime of 0 starts no countdown, so the user has to leave with a button or a swipe.
        if (splashInfoModel.showTime != 0) {
            timer.schedule(timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The timer runs on its own thread, so each tick switches to the UI thread
                    // before it touches the label. Ticks come every second after a one-second
                    // delay: showTime 3 shows 2, 1, then 0 and skips on the third tick.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            splashInfoModel.showTime = splashInfoModel.showTime - 1;
                            if (splashInfoModel.showTime < 0) {
                                splashInfoModel.showTime = 0;
                            }
                            tvSkip.setText(Util.getString(R.string.skip) + "\n" + splashInfoModel.showTime + "s");
                            if (splashInfoModel.showTime <= 0) {
                                skip();
                            }

                        }
                    });
                }
            }, 1000, 1000);
        }
    }

    private void flingSchedule() {
        if (splashInfoModel.showTime != 0) {
            // The first advance comes after showTime seconds, and later ones every showTime
            // seconds plus 400 ms. With three pages and showTime 2, the second page shows at 2 s,
            // the third at 4.4 s, and skip runs at 6.8 s.
            flingTimer.schedule(flingTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (flingViewPager != null) {
                        flingViewPager.post(new Runnable() {
                            @Override
                            public void run() {
                                // Reading the pager's current item on every tick means a manual
                                // swipe changes where the timer continues from.
                                flingIndex = flingViewPager.getViewPager().getCurrentItem();
                                flingIndex++;
                                if (pageInfos != null && flingIndex < pageInfos.size()) {
                                    flingViewPager.getViewPager().setCurrentItem(flingIndex, true);
                                } else {
                                    skip();
                                }
                            }
                        });

                    }
                }
            }, splashInfoModel.showTime * 1000, splashInfoModel.showTime * 1000 + 400);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Cancelling here covers finish calls that do not come through skip, so no pending task
        // fires on a finishing screen.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (flingTimerTask != null) {
            flingTimerTask.cancel();
            flingTimerTask = null;
        }
    }

    private void skip() {
        // Cancelling first stops the countdown or paging task from calling skip a second time.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (flingTimerTask != null) {
            flingTimerTask.cancel();
            flingTimerTask = null;
        }
        User user = Constants.getUser();
        if (user != null) {
            // In this branch the splash is not finished here; it closes in onActivityResult when
            // request code 1 returns RESULT_OK.
            if (TextUtils.isEmpty(user.peNickName)) {//没有全填写，到填写页面
                LoginActivity.getPlayerForChildren(this, true);
            } else {
                LoginActivity.getPlayerForChildren();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else {
            // With no user from Constants, the login screen opens and the splash closes.
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                case 1:
                    setHasFinishAnimation(true);
                    finish();
                    break;
            }

        }
    }

    @Override
    protected boolean needCheckUpdate() {
        return false;
    }
}
