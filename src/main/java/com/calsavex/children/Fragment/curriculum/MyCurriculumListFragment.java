/*
 * Shows the curriculums listed by the mine-curriculum task, with an add header and an empty view
 * that both open CurriculumListActivity. init loads the list 100 ms later and registers a receiver
 * on the host activity, so an UPDATE_CURRICULUM_ACTION broadcast reloads it; onDestroyView
 * unregisters it. Tapping a row opens its detail screen. A long press asks for confirmation,
 * deletes the curriculum through a task, and removes it from the adapter only when the task
 * succeeds.
 */
package com.calsavex.children.Fragment.curriculum;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.curriculum.CurriculumDetailActivity;
import com.calsavex.children.activity.curriculum.CurriculumListActivity;
import com.calsavex.children.adapter.curriculum.CurriculumListAdapter;
import com.calsavex.children.model.curriculum.Curriculum;
import com.calsavex.children.task.curriculum.DeleteMineCurriculumTask;
import com.calsavex.children.task.curriculum.GetMineCurriculumListTask;
import com.calsavex.children.view.BaseDialog;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.MainHandlerUtil;
import com.obtazo.library.widget.ReFreshListView;

public class MyCurriculumListFragment extends AbsFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Action string a sender broadcasts to make a live instance reload its list.
     */
    public static String UPDATE_CURRICULUM_ACTION = "update_curriculum_action";
    private ReFreshListView reFreshListView;
    private CurriculumListAdapter mAdapter;
    /**
     * Created and registered in init, unregistered in onDestroyView. It is set to null after a
     * successful unregister so it is not unregistered twice.
     */
    private MyCurriculumBroadcast mMyCurriculumBroadcast;

    @Override
    protected void init() {
        reFreshListView = (ReFreshListView) findViewById(R.id.refresh_listview);
        mAdapter = new CurriculumListAdapter(CurriculumListAdapter.CurriculumType.MY_CURRICULUM);
        reFreshListView.setAdapter(mAdapter);
        View view = View.inflate(getActivity(), R.layout.childern_class_empty_view, null);
        ImageView iv_empty = (ImageView) view.findViewById(R.id.iv_empty);
        iv_empty.setImageResource(R.drawable.ic_empty_view);
        ((TextView) view.findViewById(R.id.tv_empty_message)).setText(Util.getString(R.string.you_are_not_couresee));
        TextView bt_empty_view_text = ((TextView) view.findViewById(R.id.bt_empty_view_text));
        bt_empty_view_text.setText(Util.getString(R.string.click_me));
        final TextView bt_empty_view_create = ((TextView) view.findViewById(R.id.bt_empty_view_create));
        bt_empty_view_create.setText(Util.getString(R.string.add_course));
        // The empty-view button and the header icon share the click handler in onClick.
        bt_empty_view_create.setOnClickListener(this);
        //添加头部
        View headerView = View.inflate(getActivity(), R.layout.include_add_curriculum_head_layout, null);
        headerView.findViewById(R.id.iv_add_curriculum).setOnClickListener(this);
        reFreshListView.addHeaderView(headerView);
        reFreshListView.setEmptyView(view);
        reFreshListView.setOnItemClickListener(this);
        reFreshListView.setOnItemLongClickListener(this);
        getMyCurriculumTask();
        mMyCurriculumBroadcast = new MyCurriculumBroadcast();
        IntentFilter intentFilter = new IntentFilter(UPDATE_CURRICULUM_ACTION);
        // Registered on the activity rather than the fragment, so onDestroyView must unregister it
        // or it keeps receiving broadcasts after the view is gone.
        getActivity().registerReceiver(mMyCurriculumBroadcast, intentFilter);
    }

    /***查看我的课程列表 */
    private void getMyCurriculumTask() {
        MainHandlerUtil.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The delayed load is skipped if the fragment finished in the meantime or the list
                // is gone.
                if (!isFinishing() && reFreshListView != null) {
                    GetMineCurriculumListTask.GetMineCurriculumListRequest request = new GetMineCurriculumListTask.GetMineCurriculumListRequest();
                    GetMineCurriculumListTask curriculumTask = new GetMineCurriculumListTask(reFreshListView, request);
                    curriculumTask.start();
                }
            }
        }, 100);
    }

    @Override
    protected int getViewId() {
        return R.layout.fragment_my_curriculum_list_layout;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_empty_view_create:
            // Both the empty-view button and the header icon open the full curriculum list.
            case R.id.iv_add_curriculum:
                startActivity(new Intent(getActivity(), CurriculumListActivity.class));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Curriculum curriculum = mAdapter.getItem(position);
        // A null item opens nothing.
        if (curriculum != null) {
            Intent toCurriculumDetailActivity = new Intent(getActivity(), CurriculumDetailActivity.class);
            // The curriculum id is passed under the extra key "curriculumId".
            toCurriculumDetailActivity.putExtra("curriculumId", curriculum.curriculumId);
            startActivity(toCurriculumDetailActivity);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mMyCurriculumBroadcast != null) {
            // Any exception here, such as unregistering a receiver that is not registered, is only
            // printed, and the field then stays set.
            try {
                getActivity().unregisterReceiver(mMyCurriculumBroadcast);
                mMyCurriculumBroadcast = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final Curriculum curriculum = mAdapter.getItem(position);
        if (curriculum != null) {
            BaseDialog.getDialog(getActivity(), null, Util.getString(R.string.after_delete_to_reset), Util.getString(R.string.cancel),
                    null, Util.getString(R.string.sure_delete), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            // Deletion runs only from the sure_delete button; the cancel button
                            // has a null listener.
                            delete(curriculum);
                        }
                    }).show();
        }
        // Always returns true, which consumes the long press so onItemClick does not also fire for
        // it.
        return true;
    }

    public void delete(final Curriculum curriculum) {
        new DeleteMineCurriculumTask(getActivity(), new DeleteMineCurriculumTask.DeleteMineCurriculumTaskRequest(curriculum.curriculumId), new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean aBoolean) {
                // Removes the same Curriculum object taken from the adapter at the long press,
                // then redraws the list. This happens only after the server task succeeds.
                mAdapter.getList().remove(curriculum);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean aBoolean) {

            }

            // On failure or cancellation the row stays in the list.
            @Override
            public void onTaskFailed(String err, int code) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }

    /**
     * Inner, non-static receiver, so it can call this fragment's getMyCurriculumTask.
     */
    class MyCurriculumBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads only for UPDATE_CURRICULUM_ACTION, which is also the only action in the
            // registered filter.
            if (intent.getAction().equals(UPDATE_CURRICULUM_ACTION)) {
                getMyCurriculumTask();
            }
        }
    }
}
