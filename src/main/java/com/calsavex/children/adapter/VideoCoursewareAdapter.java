/*
 * Shows CoursewareExerciseModel items as video cards with cover, author avatar, creation date,
 * duration, file name and nickname, and opens PersonDynamicActivity for a result when a card is
 * tapped. onBindViewHolder stores the model object itself in the card's tag, so onClick needs no
 * lookup into the adapter's list. Each holder sets its top area's size once, when it is created,
 * from the screen width.
 */
package com.calsavex.children.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.courseware.CoursewareExerciseModel;
import com.calsavex.funmily.view.RoundCustomImageView;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsRecyclerAdapter;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.RoundImageView;

/**
 * The adapter is the single click listener for every card it creates.
 */
public class VideoCoursewareAdapter extends AbsRecyclerAdapter<CoursewareExerciseModel,
        VideoCoursewareAdapter.VideoCoursewareRecyclerHolder> implements View.OnClickListener {


    @Override
    public VideoCoursewareRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        VideoCoursewareRecyclerHolder videoCoursewareRecyclerHolder = new VideoCoursewareRecyclerHolder(View.inflate(parent.getContext(), R.layout.item_video_courseware_exercise_layout, null));
        // The listener is attached once per created holder, so recycled cards keep it.
        videoCoursewareRecyclerHolder.itemView.setOnClickListener(this);
        return videoCoursewareRecyclerHolder;
    }

    @Override
    public void onBindViewHolder(VideoCoursewareRecyclerHolder holder, int position) {
        CoursewareExerciseModel coursewareExerciseModel = getItem(position);
        // onClick casts this tag back to CoursewareExerciseModel, so the tag must hold only the
        // bound model.
        holder.itemView.setTag(coursewareExerciseModel);
        loadImage(holder.iv_video_cover, position, coursewareExerciseModel.frontCover, R.drawable.children_default);
        loadImage(holder.iv_author_head, position, coursewareExerciseModel.headImgPath, R.drawable.children_default);
        holder.tv_video_create.setText(Util.timeTranser(coursewareExerciseModel.createdTime, "yyyy.MM.dd"));
        // The count is scaled by 1000 before formatting; for example 75 reaches Util.timeParse as
        // 75000.
        holder.tv_video_duration.setText(Util.timeParse(coursewareExerciseModel.playedTimes * 1000));
        holder.tv_video_name.setText(coursewareExerciseModel.fileName);
        holder.tv_author_name.setText(coursewareExerciseModel.nickName);
    }


    @Override
    public void onClick(View v) {
        CoursewareExerciseModel coursewareExerciseModel = (CoursewareExerciseModel) v.getTag();
        // A view that was never bound has no tag, and the null check makes a tap on it do nothing.
        if (coursewareExerciseModel != null) {
            Intent intent = new Intent(v.getContext(), PersonDynamicActivity.class);
            intent.putExtra("INTRA_ID", coursewareExerciseModel.uid);
            intent.putExtra("PARAM_TYPE", coursewareExerciseModel.targetType);
            // The view's context must be an AbsActivity for this cast to succeed, and the result
            // returns to that activity with request code 100.
            intent.putExtra("PARAM_PLAYER_ID", coursewareExerciseModel.playerId);
            ((AbsActivity) v.getContext()).startActivityForResult(intent, 100);
        }
    }

    /**
     * Holds the card's views; the constructor also fixes the size of the top area.
     */
    public class VideoCoursewareRecyclerHolder extends RecyclerView.ViewHolder {
        private RoundCustomImageView iv_video_cover;
        private RoundImageView iv_author_head;
        private TextView tv_video_create;
        private TextView tv_video_duration;
        private TextView tv_video_name;
        private TextView tv_author_name;
        private RelativeLayout rl_top;

        public VideoCoursewareRecyclerHolder(View itemView) {
            super(itemView);
            iv_video_cover = (RoundCustomImageView) itemView.findViewById(R.id.iv_video_cover);
            iv_author_head = (RoundImageView) itemView.findViewById(R.id.iv_author_head);
            tv_video_create = (TextView) itemView.findViewById(R.id.tv_video_create);
            tv_video_duration = (TextView) itemView.findViewById(R.id.tv_video_duration);
            tv_video_name = (TextView) itemView.findViewById(R.id.tv_video_name);
            tv_author_name = (TextView) itemView.findViewById(R.id.tv_author_name);
            rl_top = (RelativeLayout) itemView.findViewById(R.id.rl_top);

            // two columns across the screen, cover kept at 16:9
            int width = (DipUtil.getScreenWidth() - DipUtil.getIntDip(30)) / 2;
            // Example: a 1080-pixel screen where getIntDip(30) returns 90 gives width (1080 - 90)
            // / 2 = 495 and height 495 * 9 / 16 = 278 after integer division.
            int height = width * 9 / 16;
            // The cast requires rl_top's parent to be a LinearLayout; the params object is changed
            // in place, and requestLayout applies the new size.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_top.getLayoutParams();
            layoutParams.width = width;
            layoutParams.height = height;
            rl_top.requestLayout();
        }

    }

}
