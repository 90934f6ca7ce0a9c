/*
 * Shows a list of classwork exercises waiting to be checked, filled by
 * GetToCheckClassworkExerciseTask, with a HomeworkSelectView panel for filtering by class. The
 * right title button opens and closes the panel. Picking classes stores them in mClassId as one
 * comma-joined string and reloads the list. Every load goes through startTask, which reads
 * mClassId only when its delayed runnable fires. Tapping a row opens CheckHomeWorkNewActivity, and
 * any return from it reloads the list.
 */
package com.calsavex.children.activity.teacher;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.teacher.UnCheckHomeWorkAdapter;
import com.calsavex.children.task.classwork.GetToCheckClassworkExerciseTask;
import com.calsavex.children.view.AbsCoursewareSelectView;
import com.calsavex.children.view.HomeworkSelectView;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 待查看作业
 */
public class UnCheckedHomeWorkActivity extends ChildrenBaseActivity
            implements AdapterView.OnItemClickListener,AbsCoursewareSelectView.OnCategoryItemSelectedListener {

    /**
     * Request code for CheckHomeWorkNewActivity; onActivityResult does not check it and reloads on
     * every result.
     */
    private static final int REQUEST_CHECK = 100;
    /**
     * Extra keys put on the intent to CheckHomeWorkNewActivity, alongside the row item under
     * "classwork".
     */
    public static final String UNCHECK_CLASS_ID = "uncheck_class_id";
    public static final String UNCHECK_WORK = "uncheck_work";
    private ReFreshListView refresh_listview;
    private UnCheckHomeWorkAdapter mAdapter;
    private HomeworkSelectView homework_select_view;
    private TextView btnRight;
    /**
     * Comma-separated class ids from the filter panel; null until a non-empty selection is made,
     * and passed as-is into the request.
     */
    private String mClassId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uncheck_homework);
        init();
        mAdapter = new UnCheckHomeWorkAdapter();
        refresh_listview.setAdapter(mAdapter);
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty, null);
        refresh_listview.setEmptyView(emptyView);
        // The first load is queued before the click listeners are attached, but it runs 500 ms
        // later through the posted runnable.
        startTask();
        refresh_listview.setOnItemClickListener(this);
        homework_select_view.SetOnCategoryItemSelectedListener(this);
    }

    private void init() {
        homework_select_view = (HomeworkSelectView) findViewById(R.id.homework_select_view);
        refresh_listview = (ReFreshListView) findViewById(R.id.refresh_listview);
        btnRight = (TextView) findViewById(R.id.btn_title_right);
        btnRight.setTextColor(getResources().getColor(R.color.color_4bcaf0));
        setTitle(Util.getString(R.string.homework_to_be_marked));
        setBtnTitleRightText(Util.getString(R.string.screening));
    }


    private void startTask(){
        // The request is built inside the runnable, so it uses mClassId as it stands 500 ms after
        // the call, not at call time; each call queues its own task.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetToCheckClassworkExerciseTask.GetToCheckClassworkExerciseRequest request=new GetToCheckClassworkExerciseTask.GetToCheckClassworkExerciseRequest(mClassId);
                new GetToCheckClassworkExerciseTask(refresh_listview, request).start();
            }
        },500);
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);
        // When the panel is hidden, show it and relabel the button "cancel"; otherwise onDismiss
        // restores the screening label and hides it.
        if (homework_select_view.getVisibility()== View.GONE){
            homework_select_view.setVisibility(View.VISIBLE);
            btnRight.setText(Util.getString(R.string.cancel));
        }else {
            onDismiss();
        }
    }
    @Override
    public void onBackPressed() {
        // Back closes an open filter panel first; only a press with the panel hidden leaves the
        // screen.
        if (homework_select_view.getVisibility()== View.VISIBLE){
            homework_select_view.setVisibility(View.GONE);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent=new Intent(getActivity(),CheckHomeWorkNewActivity.class);
        // The check screen gets the tapped row's item, the current class filter and a flag marking
        // it as opened from the unchecked list.
        intent.putExtra("classwork",mAdapter.getItem(position));
        intent.putExtra(UNCHECK_CLASS_ID,mClassId);
        intent.putExtra(UNCHECK_WORK,true);
        startActivityForResult(intent, REQUEST_CHECK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after every return from the check screen, whatever the result code, so the list
        // reflects what was checked there.
        startTask();
    }

    @Override
    public void onCategoryItemSelected(HashMap<String, ArrayList<String>> map) {
        StringBuffer buffer=new StringBuffer();
        // Only the ids under key "0" are used; other keys in the map are ignored.
        ArrayList<String> classAry=map.get("0");
        if(classAry!=null&&classAry.size()>0){
            for(String id:classAry){
                buffer.append(id);
                buffer.append(",");
            }
            // Example: ids ["12","34"] build "12,34,"; dropping the final character gives "12,34".
            // This is safe because at least one id was appended.
            buffer.deleteCharAt(buffer.length()-1);
            mClassId=buffer.toString();
        }else {
            // A missing or empty selection clears the filter to null before reloading.
            mClassId=null;
        }
        startTask();
    }

    @Override
    public void onDismiss() {
        btnRight.setText(Util.getString(R.string.screening));
        homework_select_view.setVisibility(View.GONE);
    }
}
