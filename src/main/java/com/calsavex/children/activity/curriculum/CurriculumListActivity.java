/*
 * Shows the full course list in a ReFreshListView. Loading is driven by GetCurriculumListTask,
 * which is handed the list view itself; this activity's listener only adds a "more curriculum"
 * footer after the first successful load. Each load runs 100 ms after being posted and is skipped
 * if the activity is finishing. Tapping a row opens the course detail screen with request code
 * 101, and a RESULT_OK return reloads the list.
 */
package com.calsavex.children.activity.curriculum;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.curriculum.CurriculumListAdapter;
import com.calsavex.children.model.curriculum.Curriculum;
import com.calsavex.children.task.curriculum.GetCurriculumListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

/**
 * 课程全部列表界面
 */

public class CurriculumListActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener{

    private CurriculumListAdapter mAdapter;
    private ReFreshListView refresh_listview;
    /**
     * Inflated once and reused; it is attached above the list footer at most once, tracked by
     * hasAddFoot.
     */
    private View mFootView;//more curriculum


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_curriculum_list_layout);
        setTitle(Util.getString(R.string.full_schedule));

        refresh_listview = (ReFreshListView) findViewById(R.id.refresh_listview);
        mFootView = View.inflate(this,R.layout.layout_footer_more_curriculum,null);
        mAdapter = new CurriculumListAdapter(CurriculumListAdapter.CurriculumType.CURRICULUM_LIST);
        refresh_listview.setAdapter(mAdapter);
        refresh_listview.setOnItemClickListener(this);

        startTask();
    }

    private void startTask(){
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && refresh_listview != null) {
                    // A fresh task and request are built on every load; the task is given the list
                    // view, not the adapter.
                    new GetCurriculumListTask(refresh_listview, new GetCurriculumListTask.GetCurriculumListRequest()
                            , new OnTaskCompleteListener<ArrayList<Curriculum>>() {
                        @Override
                        public void onTaskComplete(ArrayList<Curriculum> result) {
                            // Reloads after returning from the detail screen also land here, so
                            // the flag stops the footer from being added a second time.
                            if (!hasAddFoot){
                                refresh_listview.addViewAboveFooter(mFootView);
                                hasAddFoot = true;
                            }
                        }

                        @Override
                        public void onTaskLoadMoreComplete(ArrayList<Curriculum> result) {

                        }

                        @Override
                        public void onTaskFailed(String code, int task_id) {

                        }

                        @Override
                        public void onTaskCancel() {

                        }
                    }).start();

                }
            }
        },100);

    }
    /**
     * Stays false until the first successful load and is never reset, so the footer stays for the
     * activity's lifetime.
     */
    private boolean hasAddFoot;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Curriculum curriculum = mAdapter.getItem(position);
        // A null item opens nothing.
        if (curriculum!=null){
            Intent intent = new Intent(this,CurriculumDetailActivity.class);
            // The detail screen reads the id under the "curriculumId" key.
            intent.putExtra("curriculumId",mAdapter.getItem(position).curriculumId);
            startActivityForResult(intent,101);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return for request 101 reruns the delayed load.
        if (resultCode == RESULT_OK && requestCode == 101){
            startTask();
        }
    }
}
