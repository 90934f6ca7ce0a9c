/*
 * Lists the photos or videos shared in one classroom. The type, classroom id and name come from
 * intent extras. The type picks the title suffix and is passed to both the adapter and the load
 * request. The load task is handed the list view and started after a 500 ms delay. The video
 * player is released on pause and gets first claim on the back button, and activity results go to
 * UMShareAPI.
 */
package com.calsavex.children.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.ClassroomShareAdapter;
import com.calsavex.children.common.Constants;
import com.calsavex.children.task.classroom.GetClassroomShareFileListTask;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;
import com.umeng.socialize.UMShareAPI;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

/**
 * 共享活动
 */
public class ClassroomShareActivity extends ChildrenBaseActivity {

    /**
     * Read with a default of 1, so a launch without this extra shows photos.
     */
    public static final String INTENT_EXTRA_TYPE = "intent_extra_type";
    public static final String INTENT_EXTRA_CLASSROOM_ID = "intent_extra_classroom_id";
    public static final String INTENT_EXTRA_CLASSROOM_NAME = "intent_extra_classroom_name";

    private int type;
    private String classroomId;
    private String classroomName;

    private ReFreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classroom_share);
        // type: 1 = photos, 2 = videos
        type = getIntent().getIntExtra(INTENT_EXTRA_TYPE, 1);
        classroomId = getIntent().getStringExtra(INTENT_EXTRA_CLASSROOM_ID);
        classroomName = getIntent().getStringExtra(INTENT_EXTRA_CLASSROOM_NAME);
        // Any type other than 1 or 2 leaves the title unset, though the value still reaches the
        // adapter and the request.
        switch (type) {
            case 1:
                setTitle(classroomName + Util.getString(R.string.de_photo));
                break;
            case 2:
                setTitle(classroomName + Util.getString(R.string.de_video));
                break;
        }
        listView = (ReFreshListView) findViewById(R.id.list_view);
        // A transparent divider, so only the 10 dp gap separates items.
        listView.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
        listView.setDividerHeight(DipUtil.getIntDip(10));

        View view = View.inflate(this, R.layout.childern_class_no_video_photo_empty_view, null);
        listView.setEmptyView(view);

        listView.setAdapter(new ClassroomShareAdapter(type, this));
        startTask();

    }

    private void startTask() {
        // Without a user no request is scheduled, and the list stays unloaded.
        if (Constants.getUser() == null) {
            return;
        }
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                GetClassroomShareFileListTask.GetClassroomShareFileListRequest request = new GetClassroomShareFileListTask.GetClassroomShareFileListRequest(Constants.getUser().playerId, classroomId, type);
                GetClassroomShareFileListTask task = new GetClassroomShareFileListTask(listView, request);
                task.start();
            }
        }, 500);
    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the back press, the activity stays open.
        if (JCVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops every video when the screen leaves the foreground.
        JCVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results to the share SDK so its share flow can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
