package com.calsavex.children.Fragment.mainpage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.adapter.VideoCoursewareAdapter;
import com.calsavex.children.model.CompositionModel;
import com.calsavex.children.model.courseware.CoursewareExerciseModel;
import com.calsavex.children.task.GetFamilyVideoTask;
import com.calsavex.children.task.GetSchoolVideoTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;

import java.util.ArrayList;

/**
 * 动态-视频：家庭热门视频和学校视频
 */
public class VideoFragment extends AbsFragment {

    private RecyclerView rv_family_video;
    private RecyclerView rv_school_video;
    private View tv_school_video;
    private VideoCoursewareAdapter familyAdapter;
    private VideoCoursewareAdapter schoolAdapter;

    @Override
    protected int getViewId() {
        return R.layout.fragment_video_layout;
    }

    @Override
    protected void init() {
        rv_family_video = (RecyclerView) findViewById(R.id.rv_family_video);
        rv_school_video = (RecyclerView) findViewById(R.id.rv_school_video);
        tv_school_video = findViewById(R.id.tv_school_video);

        rv_family_video.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv_family_video.setNestedScrollingEnabled(false);
        rv_family_video.setAdapter(familyAdapter = new VideoCoursewareAdapter());
        rv_school_video.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        rv_school_video.setNestedScrollingEnabled(false);
        rv_school_video.setAdapter(schoolAdapter = new VideoCoursewareAdapter());

        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                startTask();
            }
        }, 500);
    }

    @Override
    protected void initListeners() {
    }

    private void startTask() {
        new GetFamilyVideoTask(getActivity(), new GetFamilyVideoTask.GetFamilyVideoRequest(), new OnTaskCompleteListener<ArrayList<CompositionModel>>() {
            @Override
            public void onTaskComplete(ArrayList<CompositionModel> result) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                familyAdapter.setList(GetFamilyVideoTask.getList());
                familyAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<CompositionModel> result) {
            }

            @Override
            public void onTaskFailed(String error, int state) {
            }

            @Override
            public void onTaskCancel() {
            }
        }).start();

        new GetSchoolVideoTask(getActivity(), new GetSchoolVideoTask.GeSchoolVideoRequest(), new OnTaskCompleteListener<ArrayList<CompositionModel>>() {
            @Override
            public void onTaskComplete(ArrayList<CompositionModel> result) {
                if (getActivity() == null || getActivity().isFinishing()) return;
                ArrayList<CoursewareExerciseModel> list = GetSchoolVideoTask.getList();
                tv_school_video.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                schoolAdapter.setList(list);
                schoolAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<CompositionModel> result) {
            }

            @Override
            public void onTaskFailed(String error, int state) {
            }

            @Override
            public void onTaskCancel() {
            }
        }).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 作品详情返回（如删除/设为私密）后刷新
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            startTask();
        }
    }
}
