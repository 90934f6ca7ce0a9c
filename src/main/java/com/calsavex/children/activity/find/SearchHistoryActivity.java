/*
 * Shows the search-history layout; init and initListeners run only after setContentView, and
 * clicks go first to ChildrenBaseActivity's handler.
 */
package com.calsavex.children.activity.find;

import android.os.Bundle;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.abs.ChildrenBaseActivity;

public final class SearchHistoryActivity extends ChildrenBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before init and initListeners, because they act on the views it
        // inflates.
        setContentView(R.layout.children_activity_search_history);
        this.init();
        this.initListeners();
    }

    private void init() {
    }

    private void initListeners() {
    }

    @Override
    public void onClick(View v) {

        // Clicks go to ChildrenBaseActivity's handler before this class reads the view id.
        super.onClick(v);
        v.getId();
    }

    // 热门历史记录
    private final View.OnClickListener hotOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

    // 搜索历史记录
    private final View.OnClickListener historyOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
        }
    };

}
