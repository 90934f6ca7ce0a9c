/*
 * Shows a titled screen holding a refreshable list view, set up in order: onCreate sets the
 * layout, then init sets the title, finds the list and calls startTask.
 */
package com.calsavex.children.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.obtazo.library.widget.ReFreshListView;

public class VideoListActivity extends ChildrenBaseActivity implements AdapterView.OnItemClickListener {
    private ReFreshListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.children_activity_video_list);
        init();
    }

    private void init() {
        setTitle(Util.getString(R.string.other_friend_video));
        // This lookup must come after setContentView, since the list lives in that layout.
        listView = (ReFreshListView) findViewById(R.id.listView);
        startTask();
    }

    private void startTask() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
