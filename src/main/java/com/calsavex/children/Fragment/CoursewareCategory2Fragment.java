/*
 * Lists second-level courseware categories and broadcasts the one the user taps. init fills the
 * list through GetSecondCategoryListTask, which is given the list view itself and a null second
 * argument. A tap sends ACTION_CATEGORY2_SELECTED with the tapped CoursewareCategory2Model under
 * the "courseware_category2" extra.
 */
package com.calsavex.children.Fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.calsavex.children.R;
import com.calsavex.children.activity.teacher.CoursewareCategorySelectActivity;
import com.calsavex.children.adapter.CoursewareCategory2Adapter;
import com.calsavex.children.model.CoursewareCategory2Model;
import com.calsavex.children.task.GetSecondCategoryListTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.ReFreshOverScrollListView;

/**
 * 选择课件分类
 */
@Deprecated
public class CoursewareCategory2Fragment extends AbsFragment implements AdapterView.OnItemClickListener{

    public static final String TITLE = "选择课件分类";
    private ReFreshOverScrollListView lv;

    @Override
    protected int getViewId() {
        return R.layout.fragment_courseware_category2;
    }

    @Override
    protected void init() {
        lv = (ReFreshOverScrollListView) findViewById(R.id.lv);

        // The 1 dp divider is converted to pixels before it is applied.
        lv.setDividerHeight(DipUtil.getIntDip(1));

        lv.setAdapter(new CoursewareCategory2Adapter());

        //数据加载
        new GetSecondCategoryListTask(lv, null).start();
    }


    @Override
    protected void initListeners() {
        lv.setOnItemClickListener(this);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list view hands back its adapter wrapped in a HeaderViewListAdapter, so the real
        // adapter is unwrapped before getItem. The cast throws if the list's adapter is not
        // wrapped.
        CoursewareCategory2Adapter adapter = (CoursewareCategory2Adapter) ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
        CoursewareCategory2Model model = adapter.getItem(position);
        // The choice leaves this fragment only as a broadcast that other components can receive.
        Intent categorySelectedIntent = new Intent(CoursewareCategorySelectActivity.ACTION_CATEGORY2_SELECTED);
        categorySelectedIntent.putExtra("courseware_category2", model);
        getActivity().sendBroadcast(categorySelectedIntent);
    }
}
