/*
 * The teacher's detail page for one class work, identified by the CLASS_WORK_ID extra; without
 * that id it closes at once. A tab strip bound to a pager of fragments built from the same id
 * shows per-status lists. GetClassworkInfoByTeacherTask fills the header with the title, class
 * name, dates and cover, then rewrites the tab titles with counts. onRefresh repeats the info
 * request and asks each pager fragment to reload. A link on the page opens the list of students
 * who have not handed in.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calsavex.children.Fragment.WorkDetailFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.teacher.WorkDetailPagerAdapter;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.calsavex.children.task.classwork.GetClassworkInfoByTeacherTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.widget.OverScrollViewPager;
import com.obtazo.library.widget.RoundImageView;

import java.lang.reflect.Field;

/**
 * 老师端的作业详情页
 */
public class HomeWorkDetailActivity extends ChildrenBaseActivity implements ViewPager.OnPageChangeListener{

    public static final String CLASS_WORK_ID = "classworkid";
    private String mClassWorkId;

    private TextView tv_class_name;
    private TextView tv_work_start_time;
    private TextView tv_work_end_time;
    private TextView tv_unfinished_student;
    private RoundImageView iv_class_cover;

    private TabLayout mTabLayout;
    private OverScrollViewPager work_view_pager;
    private WorkDetailPagerAdapter mPagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_home_work_detail_layout);
        mClassWorkId = getIntent().getStringExtra(CLASS_WORK_ID);
        // Returns before any view lookup, so the rest of the class can assume mClassWorkId is
        // non-null.
        if (mClassWorkId == null) {
            setHasFinishAnimation(true);
            finish();
            return;
        }
        work_view_pager = (OverScrollViewPager) findViewById(R.id.work_view_pager);
        mTabLayout = (TabLayout) findViewById(android.R.id.tabs);
        mPagerAdapter = new WorkDetailPagerAdapter(getFragmentManager());
        // The id is given to the adapter before the adapter is attached to the pager.
        mPagerAdapter.setClassWorkId(mClassWorkId);
        work_view_pager.setAdapter(mPagerAdapter);
        // The tabs take their first titles from the adapter; showTabNum later overwrites their
        // text with counts.
        mTabLayout.setupWithViewPager(work_view_pager);

        work_view_pager.setOnPageChangeListener(this);

        // The header views must be looked up before the info request starts, because its callback
        // writes to them.
        init();
        initListener();

        startGetInfoTask();
    }

    /**
     * 请求详情信息
     */
    private void startGetInfoTask() {
        new GetClassworkInfoByTeacherTask(this, new GetClassworkInfoByTeacherTask.GetClassworkInfoByTeacherRequest(mClassWorkId), new OnTaskCompleteListener<ClassWorkModel>() {
            @Override
            public void onTaskComplete(ClassWorkModel data) {
                // A null result or one without a uid leaves the header as it is. The failure
                // callbacks are empty, so errors show nothing.
                if (data != null && data.uid != null) {
                    setTitle(data.coursewareName);

                    tv_class_name.setText(data.className);
                    tv_work_start_time.setText(MApplication.getInstance().getString(R.string.start_time)+ Util.getWorkDetailDate(data.publishDate));
                    tv_work_end_time.setText(MApplication.getInstance().getString(R.string.end_time)+ Util.getWorkDetailDate(data.endDate));
                    AsyncImageManager.downloadAsync(iv_class_cover, data.classFrontCover,  R.drawable.children_default);

                    showTabNum(data);
                }
            }

            @Override
            public void onTaskLoadMoreComplete(ClassWorkModel data) {

            }

            @Override
            public void onTaskFailed(String errMsg, int errCode) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }

    /**
     * 通过反射取到各个 Tab 的文字控件，显示对应的数量
     */
    private void showTabNum(final ClassWorkModel model) {
        // The update runs 500 ms later through the tab layout's message queue rather than straight
        // away.
        mTabLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // Reads TabLayout's private "slidingTabIndicator" field, the strip holding one
                    // child view per tab, and then each child's private "textView" field. If
                    // either field is missing, the exception is caught and printed and the tabs
                    // keep their adapter titles.
                    Field field = mTabLayout.getClass().getDeclaredField("slidingTabIndicator");
                    field.setAccessible(true);
                    LinearLayout linearLayout = (LinearLayout) field.get(mTabLayout);

                    for (int i = 0; i < linearLayout.getChildCount(); i++){
                        View child = linearLayout.getChildAt(i);
                        Field textViewField = child.getClass().getDeclaredField("textView");
                        textViewField.setAccessible(true);
                        TextView chidlDir = (TextView) textViewField.get(child);
                        // Tab 0 gets uploaded over total; for example, uploadNum 12 and studentNum
                        // 30 append "12/30)" to the label. Tabs 1 and 2 get the ungraded and
                        // graded counts. Any further tabs are left untouched.
                        switch (i) {
                            case 0:
                                chidlDir.setText(MApplication.getInstance().getString(R.string.hand_in_your_homework_already) + model.uploadNum +"/"+ model.studentNum+")");
                                break;
                            case 1:
                                // A zero count drops the number in brackets. With uncheckNum 4 the
                                // tab reads the label plus "(4)"; with 0 it shows the bare label.
                                if (model.uncheckNum != 0) {
                                    chidlDir.setText(MApplication.getInstance().getString(R.string.no_corrections) + "(" + model.uncheckNum +")");
                                } else {
                                    chidlDir.setText(MApplication.getInstance().getString(R.string.no_corrections));
                                }
                                break;
                            case 2:
                                if (model.checkNum != 0) {
                                    chidlDir.setText(MApplication.getInstance().getString(R.string.corrections) + "(" + model.checkNum +")");
                                } else {
                                    chidlDir.setText(MApplication.getInstance().getString(R.string.corrections));
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 500);
    }

    private void init() {
        tv_class_name = (TextView) findViewById(R.id.tv_class_name);
        tv_work_start_time = (TextView) findViewById(R.id.tv_work_start_time);
        tv_work_end_time = (TextView) findViewById(R.id.tv_work_end_time);
        tv_unfinished_student = (TextView) findViewById(R.id.tv_unfinished_student);
        iv_class_cover = (RoundImageView) findViewById(R.id.iv_class_cover);
    }

    private void initListener() {
        tv_unfinished_student.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Passes the same work id under the "classWorkId" key, which the unfinished-student list
        // reads.
        if (v.getId() == R.id.tv_unfinished_student) {//显示未提交作业的用户
            Intent intent = new Intent(this, HomeWorkUnFinishedActivity.class);
            intent.putExtra("classWorkId", mClassWorkId);
            startActivity(intent);
        }
    }

    /**
     * Reloads the header and every page. Each item the adapter returns must be a
     * WorkDetailFragment, or the cast fails.
     */
    public void onRefresh() {
        startGetInfoTask();

        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            WorkDetailFragment fragment = (WorkDetailFragment) mPagerAdapter.getItem(i);
            if (fragment != null) {
                fragment.startTask();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

}
