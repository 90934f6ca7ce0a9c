/*
 * Shows the user's class list, with an empty view that offers to create a class. Both the empty
 * view's create button and the title's select text open CreateClassActivity with request code 100.
 * When that returns with result code REFRESH, the list loads again. Loading runs through
 * GetClassRoomListTask, which is handed the list view and started after a 500 ms delay.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calsavex.children.R;
import com.calsavex.children.adapter.ClassListAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.GetClassRoomListTask;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshOverScrollListView;

@Deprecated
public class ClassesListActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = ClassesListActivity.class.getSimpleName();

    private ImageView btnTitleLeft;
    private TextView tvTitle;
    private TextView tvSelect;
    private View viewLine;
    private ReFreshOverScrollListView lv;
    private View mCreateClass = null;
    /**
     * Result code the creation screen must return for the list to reload; RESULT_OK does not
     * trigger it.
     */
    public static final int REFRESH = 110120119;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_classes);
        findViews();
        btnTitleLeft.setOnClickListener(this);
        View layout = View.inflate(this, R.layout.childern_class_empty_view, null);
        mCreateClass = layout.findViewById(R.id.bt_empty_view_create);
        mCreateClass.setOnClickListener(this);

        // The list shows the create-class layout whenever its adapter has no rows.
        lv.setEmptyView(layout);
        lv.setDividerHeight(DipUtil.getIntDip(10));
        ClassListAdapter classListAdapter = new ClassListAdapter();

        lv.setAdapter(classListAdapter);

        Log.e(TAG, "onCreate: player id --> " + Constants.getUser().playerId);
        refreshListView();
    }

    private void refreshListView() {

        //请求班级列表
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing() && lv != null) {
                    GetClassRoomListTask.GetClassRoomRequest getClassRoomRequest = new GetClassRoomListTask.GetClassRoomRequest(Constants.getUser().playerId);
                    GetClassRoomListTask getClassRoomListTask = new GetClassRoomListTask(lv, getClassRoomRequest);
                    getClassRoomListTask.start();
                }
            }
        }, 500);
    }

    private void findViews() {
        btnTitleLeft = (ImageView) findViewById(R.id.btn_title_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        tvSelect.setOnClickListener(this);
        viewLine = findViewById(R.id.view_line);
        lv = (ReFreshOverScrollListView) findViewById(R.id.lv);
    }

    @Override
    public void onClick(View v) {
        // Both ids open the same creation screen with request code 100, which onActivityResult
        // matches.
        int i = v.getId();
        if (i == R.id.bt_empty_view_create) {
            Intent it = new Intent(ClassesListActivity.this, CreateClassActivity.class);
            startActivityForResult(it, 100);
        } else if (i == R.id.tv_select) {
            Intent it = new Intent(ClassesListActivity.this, CreateClassActivity.class);
            startActivityForResult(it, 100);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Requires both request code 100 and the REFRESH result code; a cancelled creation leaves
        // the list as it is.
        if (requestCode == 100 && resultCode == REFRESH) {
            refreshListView();
        }
    }
}
