/*
 * Shows courseware items for a chosen category and reports the tapped item. The list starts with
 * an empty CoursewareListAdapter, and refreshData fills it by running GetCoursewareListTask for an
 * age and category id. A tap marks the item as selected in the adapter, redraws the list, and
 * broadcasts ACTION_COURSEWARE_SELECTED with the model under the "courseware_item" extra.
 */
package com.calsavex.children.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.calsavex.children.R;
import com.calsavex.children.activity.teacher.CoursewareCategorySelectActivity;
import com.calsavex.children.adapter.CoursewareListAdapter;
import com.calsavex.children.model.CoursewareDetailModel;
import com.calsavex.children.task.GetCoursewareListTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.ReFreshOverScrollListView;

/**
 * 课件列表
 */
@Deprecated
public class CoursewareListFragment extends AbsFragment implements AdapterView.OnItemClickListener{
    private ReFreshOverScrollListView lv;

    @Override
    protected int getViewId() {
        return R.layout.fragment_courseware_list;
    }

    @Override
    protected void init() {
        lv = (ReFreshOverScrollListView) findViewById(R.id.lv);

        lv.setDividerHeight(DipUtil.getIntDip(1));

        lv.setAdapter(new CoursewareListAdapter());
    }

    @Override
    protected void initListeners() {
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Unwraps the adapter from the HeaderViewListAdapter that the list view returns, so that
        // items can be read and the selection marked.
        CoursewareListAdapter adapter = (CoursewareListAdapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        CoursewareDetailModel model = adapter.getItem(position);

        // The selection is stored in the adapter and redrawn at once, so the highlight appears
        // before the broadcast goes out.
        adapter.setSelectedCategory2Model(model);
        adapter.notifyDataSetChanged();

        Intent categorySelectedIntent = new Intent(CoursewareCategorySelectActivity.ACTION_COURSEWARE_SELECTED);
        categorySelectedIntent.putExtra("courseware_item", model);
        getActivity().sendBroadcast(categorySelectedIntent);
    }


    /**
     * Builds a new task and request on every call. It uses lv, so it must run after init has bound
     * the list.
     */
    public void refreshData(String targetAge, String category2Id){
        GetCoursewareListTask task = new GetCoursewareListTask(lv, new GetCoursewareListTask.GetCoursewareListRequest(targetAge, category2Id));
        task.start();
    }
}
