/*
 * Shows a pull-to-refresh list of courseware and hands the tapped item back to the hosting
 * selection activity as its result. init installs the adapter. After a 500 ms delay it reads the
 * "type" argument and loads, with no filter, either the general list (type 0) or the teacher list
 * (any other value). setCategoryFilter later reloads the same kind of list with filter values.
 * Both loaders pass the list view to their task, and their listeners react only to an empty
 * filtered result. Tapping an item that is not an MP3 ends the activity with RESULT_OK.
 */
package com.calsavex.children.Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.teacher.CoursewareSelectActivity;
import com.calsavex.children.adapter.my.CurrentTrainAdapter;
import com.calsavex.children.model.courseware.CourseWareModel;
import com.calsavex.children.task.courseware.GetCoursewareListByPlayerTask;
import com.calsavex.children.task.courseware.GetCoursewareListByTypeTask;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.ReFreshListView;

import java.util.ArrayList;

public class CoursewareSelectListFragment extends AbsFragment implements AdapterView.OnItemClickListener {
    private ReFreshListView mRefreshListView;
    private CurrentTrainAdapter mAdapter;
    private CoursewareSelectActivity mActivity;
    private ImageView mIvEmpty;
    /**
     * Set only by setCategoryFilter and never cleared here; the empty image changes only while
     * this is true.
     */
    private boolean isFilter;
    // 点播课件类型 0 普通用户点播 ， 1 老师点播
    private int mType;

    @Override
    protected View getRootView(Context context) {
        // The list view is the whole root view; it is also the view handed to both tasks and the
        // holder of the empty view.
        mRefreshListView = new ReFreshListView(context);
        mRefreshListView.setFooterDividersEnabled(false);
        return mRefreshListView;
    }

    @Override
    protected void init() {
        // The selectCourseware type of the shared adapter is used for this picker.
        mAdapter = new CurrentTrainAdapter(CurrentTrainAdapter.Type.selectCourseware);
        mRefreshListView.setAdapter(mAdapter);

        // mType is read only inside this delayed runnable, so it holds its default of 0 until the
        // delay has passed. If the arguments bundle has no "type" key, getInt returns 0 and the
        // general list is loaded.
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                mType = getArguments().getInt("type");
                if (mType == 0)// 获取用户管理的课件
                    startTask(null, null, null);
                else// 获取老师点播课件
                    startTeacherCourseTask(null, null, null);

            }
        }, 500);

        // Runs right away, before the delayed runnable, so it sees mType as it stands at this
        // point.
        initEmptyView();
    }

    private void initEmptyView() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.layout_work_list_empty, null);

        // A type of 0 shows the no-related-courseware text, and any other value shows the generic
        // empty hint.
        if (mType == 0)
            ((TextView)view.findViewById(R.id.tv_empty_message)).setText(Util.getString(R.string.no_related_courseware));
        else
            ((TextView)view.findViewById(R.id.tv_empty_message)).setText(Util.getString(R.string.empty_hint));

        mRefreshListView.setEmptyView(view);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The cast throws ClassCastException if the host is not a CoursewareSelectActivity;
        // onItemClick uses this reference to return the choice.
        mActivity = (CoursewareSelectActivity) activity;
    }

    @Override
    protected void initListeners() {
        mRefreshListView.setOnItemClickListener(this);
    }

    /**
     * Null arguments mean no filter, as in the initial load from init. The listener never touches
     * the adapter: it only swaps the empty image on an empty filtered result and ignores
     * load-more, cancel and failure.
     */
    public void startTask(String category, String grade, String subject) {
        GetCoursewareListByTypeTask.GetCoursewareListByTypeRequest request = new GetCoursewareListByTypeTask.GetCoursewareListByTypeRequest(
                category, grade, subject);

        GetCoursewareListByTypeTask task = new GetCoursewareListByTypeTask(mRefreshListView, request,
                new OnTaskCompleteListener<ArrayList<CourseWareModel>>() {
                    @Override
                    public void onTaskComplete(ArrayList<CourseWareModel> result) {
                        if (mIvEmpty != null && result != null && result.size() == 0 && isFilter)
                            mIvEmpty.setImageResource(R.drawable.pic_kong);
                    }

                    @Override
                    public void onTaskLoadMoreComplete(ArrayList<CourseWareModel> result) {

                    }

                    @Override
                    public void onTaskCancel() {

                    }

                    @Override
                    public void onTaskFailed(String message, int extra) {

                    }
                });

        task.start();
    }

    /**
     * category is not passed on, because this request is built from grade and subject only.
     */
    public void startTeacherCourseTask(String category, String grade, String subject) {
        GetCoursewareListByPlayerTask.GetCoursewareListByPlayerRequest request = new GetCoursewareListByPlayerTask.GetCoursewareListByPlayerRequest(
                grade, subject);

        GetCoursewareListByPlayerTask task = new GetCoursewareListByPlayerTask(mRefreshListView, request,
                new OnTaskCompleteListener<ArrayList<CourseWareModel>>() {
                    @Override
                    public void onTaskComplete(ArrayList<CourseWareModel> result) {
                        if (mIvEmpty != null && result != null && result.size() == 0 && isFilter)
                            mIvEmpty.setImageResource(R.drawable.pic_kong);
                    }

                    @Override
                    public void onTaskLoadMoreComplete(ArrayList<CourseWareModel> result) {

                    }

                    @Override
                    public void onTaskCancel() {

                    }

                    @Override
                    public void onTaskFailed(String message, int extra) {

                    }
                });

        task.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CourseWareModel courseWareModel = mAdapter.getItem(position);

        // Only a non-null model is acted on; otherwise the tap does nothing.
        if (courseWareModel != null) {
            // MP3 courseware is refused with an error toast, and the activity stays open.
            if (Util.isMp3File(courseWareModel.cwVideo))
                ToastUtil.showErrorToast(Util.getString(R.string.not_public_work_by_mp3));
            else {
                Intent intent = new Intent();
                // The caller reads the chosen model back from the "courseware_item" extra.
                intent.putExtra("courseware_item", courseWareModel);
                mActivity.setResult(Activity.RESULT_OK, intent);
                mActivity.finish();
            }
        }
    }

    /**
     * Marks the list as filtered and reloads the kind of list chosen by mType. If this runs before
     * the delayed load in init, mType is still 0 and the general list is loaded.
     */
    public void setCategoryFilter(String category, String grade, String subject) {
        isFilter = true;
        if (mType == 0)
            startTask(category, grade, subject);
        else
            startTeacherCourseTask(category, grade, subject);
    }
}
