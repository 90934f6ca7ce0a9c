/*
 * Lists another child's videos, chosen by the target id passed in the intent, and opens
 * PersonDynamicActivity for a tapped item. onCreate binds the adapter to dynamicModels and hooks
 * up clicks, then requestData starts a task. A first load clears and refills that list, a
 * load-more appends to it, and the adapter is notified each time. The click handler indexes into
 * the same list, so it always reflects what the task last delivered.
 */
package com.calsavex.children.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.dynamic.OtherDynamicAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.calsavex.children.task.dynamic.GetOtherVideoListTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

public class OtherChildVideosActivity extends ChildrenBaseActivity {


    /**
     * Intent extra key carrying the target id whose videos are listed.
     */
    public static final String PARAM_TARGET_ID = "PARAM_TARGET_ID";

    ReFreshListView refreshListView;

    OtherDynamicAdapter personDynamicAdapter;

    /**
     * Replaced by the intent extra in onCreate; getStringExtra gives null if the extra is missing.
     */
    private String targetId = "";

    /**
     * Backing list for the adapter and the click handler; updated in place with clear and addAll.
     */
    private ArrayList<PersonDynamicModel> dynamicModels = new ArrayList();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.child_activity_other_video);
        setTitle(Util.getString(R.string.other_friend_video));


        if (getIntent() != null){
            targetId = getIntent().getStringExtra(PARAM_TARGET_ID);
        }

        refreshListView = (ReFreshListView)findViewById(R.id.listView);
        personDynamicAdapter = new OtherDynamicAdapter(OtherChildVideosActivity.this, dynamicModels);
        refreshListView.setAdapter(personDynamicAdapter);

        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_work_list_empty, null);
        refreshListView.setEmptyView(emptyView);
        clickListView();

        requestData();
    }


    /**
     * 单条视频点击
     */
    private void clickListView(){
        refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                PersonDynamicModel model = dynamicModels.get(position);
                Intent intent = new Intent(OtherChildVideosActivity.this, PersonDynamicActivity.class);
                // Passes the item's target id, target type and poster's player id to the detail
                // screen.
                intent.putExtra("INTRA_ID", model.domain.target_id);
                intent.putExtra("PARAM_TYPE", model.domain.target_type);

                intent.putExtra("PARAM_PLAYER_ID", model.playerPe.playerId);
                startActivity(intent);
            }
        });
    }

    private void requestData() {

        // Assumes a logged-in user: Constants.getUser() is dereferenced without a null check.
        GetOtherVideoListTask.GetOtherVideoListRequest request = new GetOtherVideoListTask.GetOtherVideoListRequest(Constants.getUser().playerId,targetId);

        GetOtherVideoListTask getHomeListDataTask = new GetOtherVideoListTask(refreshListView, request, new OnTaskCompleteListener<ArrayList<PersonDynamicModel>>() {
            @Override
            public void onTaskComplete(ArrayList<PersonDynamicModel> data) {
                // Skips the update if the screen is already closing. Failure and cancel leave the
                // current list as it was.
                if (!isFinishing()) {

                    dynamicModels.clear();
                    dynamicModels.addAll(data);
                    personDynamicAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onTaskCancel() {
            }

            @Override
            public void onTaskFailed(String message, int errcode) {
            }

            @Override
            public void onTaskLoadMoreComplete(ArrayList<PersonDynamicModel> data) {
                // Load-more pages are appended after the existing items instead of replacing them.
                if (!isFinishing()) {
                    dynamicModels.addAll(data);
                    personDynamicAdapter.notifyDataSetChanged();
                }
            }
        });
        getHomeListDataTask.start();
    }

}
