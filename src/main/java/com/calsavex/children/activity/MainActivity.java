package com.calsavex.children.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calsavex.children.Fragment.mainpage.DynamicFragment;
import com.calsavex.children.Fragment.mainpage.MainFragment;
import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.MainFragmentAdapter;
import com.calsavex.children.dialog.HomeAdvDialog;
import com.calsavex.children.manager.CommonManager;
import com.calsavex.children.model.ChildBannerModel;
import com.calsavex.children.task.GetPopupTask;
import com.calsavex.children.widget.NoScrollViewPager;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;

/**
 * 登录后的主页：首页、动态、发现、我的四个标签，底部导航栏
 * extras: to 标签页, index 标签页内的子页
 */
public class MainActivity extends ChildrenBaseActivity implements ViewPager.OnPageChangeListener {

    private NoScrollViewPager vp_main;
    private View lay_buttom;
    private final View[] tabs = new View[4];
    private final ImageView[] tabIcons = new ImageView[4];
    private final TextView[] tabTexts = new TextView[4];
    private MainFragmentAdapter adapter;
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        vp_main = (NoScrollViewPager) findViewById(R.id.vp_main);
        lay_buttom = findViewById(R.id.lay_buttom);
        int[] tabIds = {R.id.lay_tab_home, R.id.lay_tab_dynamic, R.id.lay_tab_find, R.id.lay_tab_my};
        int[] iconIds = {R.id.iv_tab_home, R.id.iv_tab_dynamic, R.id.iv_tab_find, R.id.iv_tab_my};
        int[] textIds = {R.id.tv_tab_home, R.id.tv_tab_dynamic, R.id.tv_tab_find, R.id.tv_tab_my};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i] = findViewById(tabIds[i]);
            tabIcons[i] = (ImageView) findViewById(iconIds[i]);
            tabTexts[i] = (TextView) findViewById(textIds[i]);
            final int position = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vp_main.setCurrentItem(position, false);
                }
            });
        }

        adapter = new MainFragmentAdapter(getFragmentManager());
        vp_main.setEnableScroll(false);
        vp_main.setOffscreenPageLimit(adapter.getCount() - 1);
        vp_main.setAdapter(adapter);
        vp_main.addOnPageChangeListener(this);
        onPageSelected(0);

        // 底部导航栏的皮肤
        CommonManager.startGetTableBarTask(this, tabIcons, tabTexts);
        startGetPopupTask();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null || !intent.hasExtra("to")) {
            return;
        }
        int to = intent.getIntExtra("to", 0);
        int index = intent.getIntExtra("index", 0);
        if (to < 0 || to >= adapter.getCount()) {
            return;
        }
        vp_main.setCurrentItem(to, false);
        AbsFragment fragment = adapter.getItem(to);
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).setCurrentItem(index);
        } else if (fragment instanceof DynamicFragment) {
            ((DynamicFragment) fragment).setCurrentItem(index);
        }
    }

    /**
     * 首页弹窗广告
     */
    private void startGetPopupTask() {
        new GetPopupTask(this, null, new OnTaskCompleteListener<ChildBannerModel>() {
            @Override
            public void onTaskComplete(ChildBannerModel model) {
                if (isFinishing() || model == null || model.deletedFlag != 0 || TextUtils.isEmpty(model.pic)) {
                    return;
                }
                new HomeAdvDialog(MainActivity.this, R.style.transparent_dialog, model).show();
            }

            @Override
            public void onTaskLoadMoreComplete(ChildBannerModel model) {
            }

            @Override
            public void onTaskFailed(String error, int state) {
            }

            @Override
            public void onTaskCancel() {
            }
        }).start();
    }

    public void setButtomLayShow(boolean show) {
        lay_buttom.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (position == currentTab) {
            return;
        }
        if (currentTab >= 0) {
            adapter.getItem(currentTab).onUnselect();
        }
        currentTab = position;
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setSelected(i == position);
            tabIcons[i].setSelected(i == position);
            tabTexts[i].setSelected(i == position);
        }
        adapter.getItem(position).onSelect();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 列表里用activity打开的页面，结果交给当前标签页
        if (currentTab >= 0) {
            adapter.getItem(currentTab).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        if (currentTab >= 0 && adapter.getItem(currentTab).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
