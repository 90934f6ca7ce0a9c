/*
 * Shows a refreshable list of courseware items for one uid and an optional parent id, both passed
 * in through the launching Intent. onCreate inflates the layout and calls init. init reads the
 * extras and closes the screen when uid is empty. Otherwise it binds a CWListAdapter to the list
 * and starts GetCoursewareListTask, which gets the list view and the same type value as the
 * adapter.
 */
package com.calsavex.children.activity.courseware;

import android.os.Bundle;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.CWListAdapter;
import com.calsavex.children.task.courseware.GetCoursewareListTask;
import com.obtazo.library.util.StringUtil;
import com.obtazo.library.widget.ReFreshListView;

/**
 * 类描述：课件所有列表
 */
public class CWListActivity extends ChildrenBaseActivity {

    /**
     * Values a caller can put under INTENT_EXTRA_TYPE; the chosen value goes unchanged to both the
     * adapter and the task.
     */
    public static final int LIST_TYPE_TRAINING = 1;

    public static final int LIST_TYPE_COMMUNICATION = 2;

    public static final int LIST_TYPE_LEARINING = 3;

    /**
     * Extra keys read in init; only the uid extra is required.
     */
    public static final String INTENT_EXTRA_TITLE = "intent_extra_title";

    public static final String INTENT_EXTRA_UID = "intent_extra_uid";

    public static final String INTENT_EXTRA_PARENT_ID = "intent_extra_parent_id";

    public static final String INTENT_EXTRA_TYPE = "intent_extra_type";

    private ReFreshListView listView;

    private CWListAdapter adapter;

    private String title;

    private String uid;

    private String parentId;

    private int type;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.children_activity_cwlist);
        init();
    }


    private void init() {
        title = getIntent().getStringExtra(INTENT_EXTRA_TITLE);
        // A missing type extra yields 0, which matches none of the LIST_TYPE constants.
        type = getIntent().getIntExtra(INTENT_EXTRA_TYPE, 0);
        uid = getIntent().getStringExtra(INTENT_EXTRA_UID);
        parentId = getIntent().getStringExtra(INTENT_EXTRA_PARENT_ID);
        // Without a uid there is nothing to request, so the screen closes; the return is needed
        // because finish alone does not stop this method from going on to look up views and start
        // the task.
        if (StringUtil.isEmpty(uid)) {
            setHasFinishAnimation(true);
            finish();
            return;
        }
        setTitle(title);
        listView = (ReFreshListView) findViewById(R.id.listView);
        adapter = new CWListAdapter(title, type);
        listView.setAdapter(adapter);
        startTask();
    }

    private void startTask() {
        GetCoursewareListTask.GetCoursewareListRequest request = new GetCoursewareListTask.GetCoursewareListRequest(uid, parentId);
        // No completion listener is passed, and type is set on the task before start so the
        // request runs with it.
        GetCoursewareListTask task = new GetCoursewareListTask(listView, request, null);
        task.type = type;
        task.start();
    }

}
