/*
 * Lists the second-level categories for one uid, with the title and learning type read from the
 * launching Intent, and carries a video panel for playback on the same screen. init fills the list
 * through GetSecondCategoryListTask, then hides the panel and wraps its VideoView in a MyVideoView
 * that reports playback state back to this activity. onPrepared, onCompletion and onError adjust
 * the panel, its cover and the full-screen mode. The back key closes an open panel before it
 * leaves the screen.
 */
package com.calsavex.children.activity.courseware;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.adapter.CWTypeListAdapter;
import com.calsavex.children.task.courseware.GetSecondCategoryListTask;
import com.calsavex.children.view.MyVideoView;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;

public class CWTypeListActivity extends ChildrenBaseActivity implements MyVideoView.OnVideoStateChanageListener {

    public static final String NAME = "name";
    /**
     * The extra key for the id is the string "uid", not "ID".
     */
    public static final String ID = "uid";
    public static final String LEARNINGTYPE = "LEARNINGTYPE";

    public String title;
    public String uid;
    /**
     * Defaults to 1, and init also uses 1 when the launching Intent has no LEARNINGTYPE extra.
     */
    public int learningType = 1;
    private View rl_video_view;
    private ReFreshListView listView;
    private CWTypeListAdapter adapter;
    private VideoView videoView;
    private MyVideoView myVideoView;
    private View progress;
    private ImageView iv_video_cover;
    public static final String TAG = CWTypeListActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " );
        setContentView(R.layout.children_activity_cwtypelist);
        init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent: " );
        super.onNewIntent(intent);
    }

    private void init() {
        Log.e(TAG, "init: " );
        title = getIntent().getStringExtra(NAME);
        uid = getIntent().getStringExtra(ID);
        learningType = getIntent().getIntExtra(LEARNINGTYPE, 1);
        // An empty uid closes the screen, but finish only schedules that, and the steps below
        // still run.
        if (TextUtils.isEmpty(uid)) {
            setHasFinishAnimation(true);
            finish();
        }
        // The title is set only when given, so the layout's default title stays otherwise.
        if(!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        listView = (ReFreshListView) findViewById(R.id.listView);
        adapter = new CWTypeListAdapter(learningType) {
        };
        listView.setAdapter(adapter);
        startTask();

        rl_video_view = findViewById(R.id.rl_video_view);
        iv_video_cover = (ImageView) findViewById(R.id.iv_video_cover);
        progress = findViewById(R.id.progress);
        videoView = (VideoView) findViewById(R.id.video_view);
        // The panel starts hidden; the callbacks and onBackPressed below hide it again when
        // playback ends, fails or is left.
        rl_video_view.setVisibility(View.GONE);
        myVideoView = new MyVideoView(videoView);
        // This activity receives onPrepared, onCompletion and onError from the wrapper through the
        // listener interface it implements.
        myVideoView.setListener(this);
    }

    private void startTask() {
        GetSecondCategoryListTask.GetSecondCategoryListRequest request = new GetSecondCategoryListTask.GetSecondCategoryListRequest(uid);
        GetSecondCategoryListTask task = new GetSecondCategoryListTask(listView, request, null);
        // The learning type is set on the task before start so the request and the list use the
        // same value as the adapter.
        task.learnType = learningType;
        task.start();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    @Override
    public void onPrepared(VideoView view, MediaPlayer player) {
        // Each callback first checks isFinishing so views are not changed once the activity has
        // begun closing.
        if (!isFinishing()) {
            progress.setVisibility(View.GONE);
            // The progress indicator goes away at once, while the cover stays 200 ms longer before
            // it is hidden.
            iv_video_cover.postDelayed(new Runnable() {

                @Override
                public void run() {
                    iv_video_cover.setVisibility(View.GONE);
                }
            }, 200);
        }

    }

    @Override
    public void onCompletion(VideoView view, MediaPlayer player) {
        if (!isFinishing()) {
            rl_video_view.setVisibility(View.GONE);
            // Besides hiding the panel, completion stops playback and leaves full-screen mode.
            myVideoView.stop();
            setFullScreen(false);
        }

    }

    @Override
    public void onError(VideoView view, MediaPlayer player) {
        if (!isFinishing()) {
            // On error a string resource is shown as an error toast, the panel is hidden and
            // full-screen mode ends.
            ToastUtil.showErrorToast(Util.getString(R.string.play_fail_to_again));
            rl_video_view.setVisibility(View.GONE);
            setFullScreen(false);
        }

    }

    @Override
    public void onBackPressed() {
        // With the panel open, back only closes it, stops playback and leaves full screen; a
        // second press then leaves the screen.
        if (rl_video_view.getVisibility() == View.VISIBLE) {
            rl_video_view.setVisibility(View.GONE);
            setFullScreen(false);
            myVideoView.stop();
        } else {
            super.onBackPressed();

        }
    }
}
