/*
 * Lists the classes the current user has joined and keeps that list current. onCreate sets up the
 * list with an empty view, loads the data once through requestClassData and registers a local
 * broadcast receiver. The receiver reloads whenever a ClassRoomChange broadcast carries hasChange
 * true, and onDestroy unregisters it. Both the title bar's right button and the empty view's
 * search button open SearchActivity.
 */
package com.calsavex.children.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.find.SearchActivity;
import com.calsavex.children.adapter.ClassListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.calsavex.children.task.GetStudentJoinedClassTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

public class StudentJoinedClassesActivity extends ChildrenBaseActivity {
    /**
     * Action that other screens broadcast locally to ask this list to refresh; only intents whose
     * hasChange extra is true cause a reload.
     */
    public static String Action_ClassRoomChange = "ClassRoomChange";
    BroadcastReceiver receiver;
    ReFreshListView reFreshListView;
    ClassListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.child_activity_student_joined_classes);
        setTitle(Util.getString(R.string.my_classes));
        reFreshListView = (ReFreshListView) findViewById(R.id.listView);
        adapter = new ClassListAdapter(true);
        View empty = View.inflate(this, R.layout.childern_joined_class_empty_view, null);
        empty.findViewById(R.id.bt_empty_view_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(StudentJoinedClassesActivity.this, SearchActivity.class));
            }
        });
        reFreshListView.setEmptyView(empty);
        reFreshListView.setAdapter(adapter);
        requestClassData();
        register();
    }

    public void requestClassData(){
        // The load starts 500 ms later on the main handler, so the check below covers the screen
        // having closed in between.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFinishing() || reFreshListView == null) {
                    return;
                }
                // The query uses the stored user's playerId, and the list view is handed to the
                // task together with the listener.
                new GetStudentJoinedClassTask(reFreshListView, new GetStudentJoinedClassTask.GetStudentJoinedClassRequest(Constants.getUser().playerId), new OnTaskCompleteListener<ArrayList<ClassRoomModel>>() {
                    @Override
                    public void onTaskComplete(ArrayList<ClassRoomModel> result) {
                        // The add button appears only when at least one class came back; with
                        // none, the empty view's search button is the way to SearchActivity.
                        if (result.size() != 0){
                            setBtnTitleRightIsShow(true);
                            setBtnTitleRightImage(R.drawable.btn_add);
                        }else{
                            setBtnTitleRightIsShow(false);
                        }
                    }

                    // Failure, load-more and cancel leave the title button as it was.
                    @Override
                    public void onTaskFailed(String msg, int direct) {

                    }

                    @Override
                    public void onTaskLoadMoreComplete(ArrayList<ClassRoomModel> result) {

                    }

                    @Override
                    public void onTaskCancel() {

                    }
                }).start();
            }
        }, 500);
    }

    @Override
    public void onBtnTitleRightClick(View v) {
        super.onBtnTitleRightClick(v);
        startActivity(new Intent(this, SearchActivity.class));
    }

    private void register() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Action_ClassRoomChange);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts that arrive while the screen is finishing are ignored.
                if (getActivity() == null || getActivity().isFinishing()){
                    return;
                }
                if (intent.getBooleanExtra("hasChange", false)){
                    requestClassData();
                }
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with register in onCreate, so the receiver
        // does not outlive the screen.
        if (receiver != null && getActivity() != null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }
}
