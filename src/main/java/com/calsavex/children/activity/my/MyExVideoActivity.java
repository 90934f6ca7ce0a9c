/*
 * Shows a two-column grid of completed exercise works from one of two sources, chosen by the
 * PARAM_TYPE intent extra. A single GetCompletedExerciseListTask and its request are built on
 * first use and reused afterwards. Each call sets the request's start offset, 0 for a fresh load
 * or the adapter's size for more. Every onStart reloads from offset 0. The listener only toggles
 * the empty image.
 */
package com.calsavex.children.activity.my;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.UploadWorksAdapter;
import com.calsavex.children.decoration.GridSpacingItemDecoration;
import com.calsavex.children.model.courseware.CompletedCWModel;
import com.calsavex.children.task.courseware.GetCompletedExerciseListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.recycler.RefreshRecyclerView;

import java.util.ArrayList;

/**
 * 我的习作
 * 包括：同学习习作
 * 家园互动作品
 */
public class MyExVideoActivity extends ChildrenBaseActivity {

    private UploadWorksAdapter<CompletedCWModel> uploadWorksAdapter;

    /**
     * Intent extra key; a missing value falls back to SOURCE_TYPE_EXERCISE_STUDY.
     */
    public final static String PARAM_TYPE = "PARAM_TYPE";
    public final static int SOURCE_TYPE_EXERCISE_STUDY = 1002;//同学习习作
    public final static int SOURCE_TYPE_EXERCISE_PARENTING = 1003;//家园互动作品

    private int sourceType;
    RefreshRecyclerView recyclerView;
    View emptyView;

    GetCompletedExerciseListTask task;
    GetCompletedExerciseListTask.GetCompletedRequest request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_exvideo);
        init();
    }

    private void init() {
        // Any value other than 1002 or 1003 leaves the title unset but is still sent in the
        // request.
        sourceType = getIntent().getIntExtra(PARAM_TYPE, SOURCE_TYPE_EXERCISE_STUDY);
        if (sourceType == SOURCE_TYPE_EXERCISE_STUDY) {
            setTitle(Util.getString(R.string.my_class_study));
        } else if (sourceType == SOURCE_TYPE_EXERCISE_PARENTING) {
            setTitle(Util.getString(R.string.my_child_interaction));
        }

        recyclerView = (RefreshRecyclerView) findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.iv_empty);
        initRecycler();
    }

    /**
     * Runs each time the screen becomes visible, so returning to it reloads the first page.
     */
    protected void onStart() {
        super.onStart();
        startTask(false);
    }

    private void initRecycler() {
        uploadWorksAdapter = new UploadWorksAdapter<>(true);
        recyclerView.getRecyclerView().setAdapter(uploadWorksAdapter);
        int space = DipUtil.getIntDip(4f);
        // Two columns with 4 dp gaps converted to pixels; the 2 must match the GridLayoutManager
        // span count below.
        recyclerView.getRecyclerView().addItemDecoration(new GridSpacingItemDecoration(2, space, false, 0));
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        recyclerView.getRecyclerView().setLayoutManager(manager);
    }

    /**
     * b true asks for the next page; false restarts from the beginning.
     */
    private void startTask(boolean b) {
        if (task == null) {
            // sourceType is fixed into the request once; later calls only change its start offset.
            request = new GetCompletedExerciseListTask.GetCompletedRequest(sourceType);
            task = new GetCompletedExerciseListTask(recyclerView, request,
                    new OnTaskCompleteListener<ArrayList<CompletedCWModel>>() {
                        @Override
                        public void onTaskComplete(ArrayList<CompletedCWModel> data) {
                            if (!isFinishing()) {
                                // A null or empty result shows the empty image; any non-empty
                                // result hides it.
                                if (data == null || data.isEmpty()) {
                                    emptyView.setVisibility(View.VISIBLE);
                                }else {
                                    emptyView.setVisibility(View.GONE);
                                }
                            }
                        }

                        @Override
                        public void onTaskCancel() {

                        }

                        @Override
                        public void onTaskFailed(String errorMessage, int errorCode) {

                        }

                        @Override
                        public void onTaskLoadMoreComplete(ArrayList<CompletedCWModel> data) {

                        }
                    });
        }
        if (b) {
            // The offset is the number of items already shown; with 20 items the next page starts
            // at 20.
            request.start = uploadWorksAdapter.getSize();
        } else {
            request.start = 0;
        }
        // The same flag is passed on, so the task can tell a fresh load from a load-more.
        task.start(b);
    }
}
