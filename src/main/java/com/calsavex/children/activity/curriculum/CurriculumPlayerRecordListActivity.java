/*
 * Lists the children who practised one course, in a six-column grid inside a RefreshRecyclerView.
 * The course id comes from the CURRICULUM_ID intent extra. If that extra is missing or empty, the
 * activity finishes with its finish animation. A single GetCurriculumPlayerRecordListTask is then
 * started with that id and the refresh view, with no completion listener supplied here.
 */
package com.calsavex.children.activity.curriculum;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.curriculum.CurriculumPlayerRecordAdapter;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.task.curriculum.GetCurriculumPlayerRecordListTask;
import com.obtazo.library.widget.recycler.RefreshRecyclerView;

/**
 * 练过此课程的宝贝列表Activity
 */

public class CurriculumPlayerRecordListActivity extends ChildrenBaseActivity {
    /**
     * Intent extra key that callers must use to pass the course id.
     */
    public final static String CURRICULUM_ID = "curriculum_id";
    private RefreshRecyclerView refresh_recycler;
    private CurriculumPlayerRecordAdapter mAdapter;

    private String curriculumId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_player_list_layout);
        refresh_recycler = (RefreshRecyclerView) findViewById(R.id.refresh_recycler);

        curriculumId = getIntent().getStringExtra(CURRICULUM_ID);
        setTitle(Util.getString(R.string.baby_studies_course));
        if (TextUtils.isEmpty(curriculumId)){
            setHasFinishAnimation(true);
            finish();
        }
        mAdapter = new CurriculumPlayerRecordAdapter();
        refresh_recycler.getRecyclerView().setAdapter(mAdapter);
        // Six columns here, and the decoration below is also given 6 with zero spacing, so the two
        // numbers must change together.
        GridLayoutManager layoutManager = new GridLayoutManager(this,6);
        refresh_recycler.getRecyclerView().setLayoutManager(layoutManager);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(6,0,true,0);
        refresh_recycler.getRecyclerView().addItemDecoration(itemDecoration);
        startTask();
    }

    private void startTask(){
        GetCurriculumPlayerRecordListTask.GetCurriculumPlayerRecordListRequest request = new GetCurriculumPlayerRecordListTask
                .GetCurriculumPlayerRecordListRequest(curriculumId);
        // The task receives the refresh view rather than the adapter.
        GetCurriculumPlayerRecordListTask task = new GetCurriculumPlayerRecordListTask(refresh_recycler,request);
        task.start();
    }
}
