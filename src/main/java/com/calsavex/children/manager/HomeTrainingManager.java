/*
 * Fills the home training section with up to two training entries and sends taps to other screens.
 * initView must run first: it binds the views and registers this object as click listener for the
 * "more" label, the empty view and both item containers. requestData builds the task once, with a
 * result listener and a total-count listener, then starts it. Both listeners apply their changes
 * through runOnUiThread and only while the activity is not finishing. initContent stores leftModel
 * and rightModel, which onClick later reads to choose the course to open. Both callbacks change
 * the visibility of tv_training_more, so whichever callback runs last decides it.
 */
package com.calsavex.children.manager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.home.CWHomeActivity;
import com.calsavex.children.activity.my.TrainingActivity;
import com.calsavex.children.model.TrainingModel;
import com.calsavex.children.task.GetHomePageTrainingTask;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.manager.AsyncImageManager;

import java.util.ArrayList;

public class HomeTrainingManager implements View.OnClickListener {

    /**
     * Section title; the total-count callback rewrites it, with or without a count suffix.
     */
    private TextView tv_training_label;


    /* 空页面*/
    private View lay_training_empty;

    private View lay_training_content;
    private View lay_item_traing_left;
    private ImageView iv_cover_left;
    private TextView tv_name_left;
    private View lay_item_traing_right;
    private ImageView iv_cover_right;
    private TextView tv_name_right;
    private TextView tv_count_left;
    private TextView tv_count_right;

    private View rootView;
    private Activity activity;
    private TextView tv_training_more;

    public HomeTrainingManager(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
    }

    public void initView() {
        lay_training = rootView.findViewById(R.id.lay_training);
        tv_training_label = (TextView) rootView.findViewById(R.id.tv_training_label);
        tv_training_more = (TextView) rootView.findViewById(R.id.tv_training_more);
        tv_training_more.setOnClickListener(this);
        initEmptyView();
        initItemView();

    }

    private void initEmptyView() {
        lay_training_empty = rootView.findViewById(R.id.lay_training_empty);
        // Tapping the empty view opens the courseware home screen.
        lay_training_empty.setOnClickListener(this);
    }

    private void initItemView() {
        lay_training_content = rootView.findViewById(R.id.lay_training_content);
        lay_item_traing_left = rootView.findViewById(R.id.lay_item_traing_left);

        iv_cover_left = (ImageView) rootView.findViewById(R.id.iv_cover_left);
        tv_name_left = (TextView) rootView.findViewById(R.id.tv_name_left);
        tv_count_left = (TextView) rootView.findViewById(R.id.tv_count_left);
        lay_item_traing_right = rootView.findViewById(R.id.lay_item_traing_right);
        iv_cover_right = (ImageView) rootView.findViewById(R.id.iv_cover_right);
        tv_name_right = (TextView) rootView.findViewById(R.id.tv_name_right);
        tv_count_right = (TextView) rootView.findViewById(R.id.tv_count_right);

        // Only the item containers react to taps; onClick chooses the course through leftModel or
        // rightModel.
        lay_item_traing_left.setOnClickListener(this);
        lay_item_traing_right.setOnClickListener(this);
    }

    private View lay_training;

    GetHomePageTrainingTask getHomePageTrainingTask;

    public void requestData() {
        // The task and both listeners are created only on the first call; each call starts the
        // task again.
        if (getHomePageTrainingTask == null) {
            getHomePageTrainingTask = new GetHomePageTrainingTask(activity, new GetHomePageTrainingTask.GetHomePageTrainingRequest(), new OnTaskCompleteListener<ArrayList<TrainingModel>>() {
                @Override
                public void onTaskComplete(final ArrayList<TrainingModel> trainingModels) {
                    // Updates are skipped once the activity is finishing. Otherwise they are
                    // posted to the UI thread, whatever thread delivers the callback.
                    if (!activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null or empty result shows the empty view and hides both the
                                // content and the "more" label. leftModel and rightModel keep any
                                // earlier values.
                                if (trainingModels == null || trainingModels.isEmpty()) {
                                    lay_training_content.setVisibility(View.GONE);
                                    tv_training_more.setVisibility(View.GONE);
                                    lay_training_empty.setVisibility(View.VISIBLE);
                                } else {
                                    lay_training_content.setVisibility(View.VISIBLE);
                                    tv_training_more.setVisibility(View.VISIBLE);
                                    lay_training_empty.setVisibility(View.GONE);
                                    // Only reached with at least one entry, which initContent
                                    // needs because it always reads index 0.
                                    initContent(trainingModels);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(ArrayList<TrainingModel> trainingModels) {

                }

                // Failure and cancel leave the section exactly as it was.
                @Override
                public void onTaskFailed(String ex, int resultCode) {

                }

                @Override
                public void onTaskCancel() {

                }
            });
            // The count listener is attached only when the task is first created, so it stays in
            // place across restarts.
            getHomePageTrainingTask.setOnOtherInfoListener(new GetHomePageTrainingTask.OnOtherInfoListener() {
                @Override
                public void onTotalCount(int totalCount) {
                    if (!activity.isFinishing()) {
                        final int totalCount_fin = totalCount;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A positive count shows "more" and appends the count in brackets:
                                // a count of 5 gives the train_ing text followed by "(5)". Zero or
                                // a negative count shows the bare label and hides "more".
                                if (totalCount_fin > 0) {
                                    tv_training_more.setVisibility(View.VISIBLE);
                                    tv_training_label.setText(com.calsavex.children.Util.getString(R.string.train_ing) + "(" + totalCount_fin + ")");
                                } else {
                                    tv_training_label.setText(com.calsavex.children.Util.getString(R.string.train_ing));
                                    tv_training_more.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                }
            });
        }

        getHomePageTrainingTask.start();
    }

    TrainingModel leftModel;
    TrainingModel rightModel;

    private void initContent(ArrayList<TrainingModel> trainingModels) {
        // The first entry always fills the left slot. Its counter reads the trained text, then
        // timesExercised, "/", timesNeed and the count text; with 2 done of 5 needed that is
        // trained + "2/5" + count.
        leftModel = trainingModels.get(0);
        AsyncImageManager.downloadAsync(iv_cover_left, leftModel.cwCover);
        tv_name_left.setText(leftModel.name);
        tv_count_left.setText(com.calsavex.children.Util.getString(R.string.trained) + leftModel.timesExercised + "/" + leftModel.timesNeed + com.calsavex.children.Util.getString(R.string.count));
        // The second entry fills the right slot. Its counter uses the need_train text instead of
        // trained. Entries beyond the second are not shown.
        if (trainingModels.size() >= 2) {
            rightModel = trainingModels.get(1);
            lay_item_traing_right.setVisibility(View.VISIBLE);
            AsyncImageManager.downloadAsync(iv_cover_right, rightModel.cwCover);
            tv_name_right.setText(rightModel.name);
            tv_count_right.setText(com.calsavex.children.Util.getString(R.string.need_train) + rightModel.timesExercised + "/" + rightModel.timesNeed + com.calsavex.children.Util.getString(R.string.count));
        } else {
            // With a single entry rightModel is cleared, so a tap on the right slot does nothing.
            // INVISIBLE keeps the slot's space in the layout, so the left item does not move.
            rightModel = null;
            lay_item_traing_right.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // "More" opens the full training list.
            case R.id.tv_training_more://训练更多
            {
                Intent intent = new Intent(view.getContext(), TrainingActivity.class);
                view.getContext().startActivity(intent);
            }
            break;
            ///训练样本去选择按钮
            case R.id.lay_training_empty: {
                Intent intent = new Intent(view.getContext(), CWHomeActivity.class);
                // The courseware home screen is opened with fixed string extras "type" = "1" and
                // "bannertype" = "11".
                intent.putExtra("type", "1");
                intent.putExtra("bannertype", "11");
                view.getContext().startActivity(intent);
            }
            break;
            case R.id.lay_item_traing_left: {
                // leftModel stays null until the first non-empty result arrives, so taps before
                // then are ignored.
                if (leftModel != null) {
                    Intent intent = new Intent(view.getContext(), CoursewareDynamicActivity.class);
                    // The chosen course's uid is passed under the "PARAM_CURRICULUM_SINGLE" extra;
                    // the right slot does the same with rightModel.
                    intent.putExtra("PARAM_CURRICULUM_SINGLE", leftModel.uid);
                    view.getContext().startActivity(intent);
                }
            }
            break;
            case R.id.lay_item_traing_right: {
                if (rightModel != null) {
                    Intent intent = new Intent(view.getContext(), CoursewareDynamicActivity.class);
                    intent.putExtra("PARAM_CURRICULUM_SINGLE", rightModel.uid);
                    view.getContext().startActivity(intent);
                }
            }
            break;
        }
    }
}
