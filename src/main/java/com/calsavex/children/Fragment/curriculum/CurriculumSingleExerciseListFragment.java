/*
 * Shows a list of single exercise records, loaded 100 ms after setup and loaded again when a
 * record's detail screen returns RESULT_OK. The load task is handed the list view and reports a
 * total through CurriculumRecordListener. That total goes to the host only when the host is
 * MyCurriculumListActiviy. A static helper starts deleting a record by uid, and the caller
 * supplies the completion listener.
 */
package com.calsavex.children.Fragment.curriculum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.activity.curriculum.MyCurriculumListActiviy;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.adapter.curriculum.CurriculumRecordListAdapter;
import com.calsavex.children.model.curriculum.CurriculumRecord;
import com.calsavex.children.task.curriculum.DeleteCurriculumSingleExerciseTask;
import com.calsavex.children.task.curriculum.GetCurriculumSingleExerciseListTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class CurriculumSingleExerciseListFragment extends AbsFragment implements AdapterView.OnItemClickListener {
    private ReFreshListView reFreshListView;
    private CurriculumRecordListAdapter mAdapter;
    /**
     * Request code for opening a record's detail screen. A RESULT_OK reply carrying it reloads the
     * list.
     */
    public static final int REQUEST_REFRESH=300;

    @Override
    protected void init() {
        reFreshListView = (ReFreshListView) findViewById(R.id.refresh_listview);
        mAdapter = new CurriculumRecordListAdapter();
        reFreshListView.setAdapter(mAdapter);
        View view =View.inflate(getActivity(), R.layout.empty_view,null);
        reFreshListView.setEmptyView(view);
        reFreshListView.setOnItemClickListener(this);
        getGetCurriculumSingleExerciseListTask();
    }

    /*** 开启获取数据列表 */
    private void getGetCurriculumSingleExerciseListTask() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed load is skipped if the fragment finished in the meantime or the list
                // is gone.
                if (!isFinishing() && reFreshListView != null) {
                    GetCurriculumSingleExerciseListTask.GetCurriculumSingleExerciseListRequest request = new GetCurriculumSingleExerciseListTask.GetCurriculumSingleExerciseListRequest();
                    GetCurriculumSingleExerciseListTask curriculumTask = new GetCurriculumSingleExerciseListTask(reFreshListView, request, null);
                    curriculumTask.setCurriculumRecordListener(new GetCurriculumSingleExerciseListTask.CurriculumRecordListener() {
                        @Override
                        public void onGetCount(final int count) {
                            // The activity is captured when the count callback runs, and that
                            // activity receives the count in the posted runnable.
                            final Activity activity=getActivity();
                            // The count is dropped when the host is another activity or there is
                            // no host.
                            if(activity instanceof MyCurriculumListActiviy){
                                MainHandlerUtil.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(isFinishing()){
                                            return;
                                        }
                                        ((MyCurriculumListActiviy)activity).setRecordSize(count);
                                    }
                                });
                            }
                        }
                    });
                    curriculumTask.start();
                }
            }
        }, 100);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_my_curriculum_history_list_layout;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CurriculumRecord record = mAdapter.getItem(position);
        if (record != null) {
            Intent intent = new Intent(getActivity(), PersonDynamicActivity.class);
            // The record's uid is passed under INTRA_ID, and the result comes back to
            // onActivityResult with REQUEST_REFRESH.
            intent.putExtra("INTRA_ID", record.uid);
            startActivityForResult(intent,REQUEST_REFRESH);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled and other non-OK results skip the reload.
        if(resultCode!=Activity.RESULT_OK){
            return;
        }
        switch (requestCode){
            case REQUEST_REFRESH:
                // Reloading runs the whole delayed load again, with a new task and request.
                getGetCurriculumSingleExerciseListTask();
                break;
        }

    }

    /**
     * 删除运动记录
     */
    public static void deleteExercisRecord(Context context, String uid, OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
        // Needs no fragment instance; the outcome reaches only the listener the caller passes in.
        DeleteCurriculumSingleExerciseTask.GetCurriculumSingleExerciseRequest getCurriculumSingleExerciseRequest = new DeleteCurriculumSingleExerciseTask.GetCurriculumSingleExerciseRequest(uid);
        new DeleteCurriculumSingleExerciseTask(context, getCurriculumSingleExerciseRequest, onTaskCompleteListener).start();
    }
}
