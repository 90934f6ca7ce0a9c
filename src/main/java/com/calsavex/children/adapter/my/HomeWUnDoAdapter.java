/*
 * Fills homework list rows in one of two modes chosen by isFinishDo. The unfinished mode shows
 * publish date, deadline and a coloured practice count. The finished mode shows creation date,
 * upload count, a parsed bangbangda count and a checked or unchecked status icon. getView reuses
 * recycled rows through a Holder stored in the view tag, then binds the ClassWorkModel at that
 * position.
 */
package com.calsavex.children.adapter.my;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.classwork.ClassWorkModel;
import com.obtazo.library.abs.AbsAdapter;

public class HomeWUnDoAdapter extends AbsAdapter<ClassWorkModel> {

    public Activity activity;
    /**
     * Picks both the row layout and the fields bound. Recycled rows are reused without checking
     * their layout, so changing this after rows exist would bind the wrong fields onto a row from
     * the other layout.
     */
    public boolean isFinishDo;


    public HomeWUnDoAdapter(Activity activity, boolean isFinishDo) {
        this.activity = activity;
        this.isFinishDo = isFinishDo;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // Only a fresh row is inflated and given a Holder. A recycled row already carries its
        // Holder in its tag, which skips the repeated findViewById lookups.
        if (convertView == null) {
            if (!isFinishDo) {
                convertView = View.inflate(parent.getContext(), R.layout.item_my_homework, null);
            } else {
                convertView = View.inflate(parent.getContext(), R.layout.item_homework_finished, null);
            }
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        ClassWorkModel model = getItem(position);
        holder.tvTitle.setText(model.classworkName);
        loadImage(holder.ivCover, position, model.cwCover, R.drawable.children_default);
        holder.tvTeacher.setText(model.teacherName);
        holder.tvClassName.setText(model.classroomName);
        if (!isFinishDo) {
            holder.tvTime.setText(Util.timeTranser(model.publishDate,
                    "yyyy" + Util.getString(R.string.year) + "MM" + Util.getString(R.string.month) + "dd"
                            + Util.getString(R.string.day)));
            holder.tvTimeEnd.setText(Util.timeTranser(model.endDate,
                    "MM" + Util.getString(R.string.month) + "dd" + Util.getString(R.string.day) + "  HH:mm"));

            // For example, 2 exercised out of 5 allowed gives "2/5".
            String trainCount = String.format("%s/%s", model.timesExercised, model.tryCount);
            Spannable msp = new SpannableString(Util.getString(R.string.trained) + " " + trainCount +
                    Util.getString(R.string.count));
            // Colours the characters from index 3 to 3 + trainCount.length(). For "2/5" that is 3
            // to 6, which lines up with the count only when the trained label plus its following
            // space is exactly three characters.
            msp.setSpan(new ForegroundColorSpan(0xfffc8163), 3, 3 + trainCount.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.tv_trained_times.setText(msp, TextView.BufferType.SPANNABLE);
        } else {
            holder.tvTime.setText(Util.timeTranser(model.createdDate,
                    "yyyy" + Util.getString(R.string.year) + "MM" + Util.getString(R.string.month) + "dd"
                            + Util.getString(R.string.day)));
            holder.tv_child_count.setText(model.uploadNum);
            // A missing or non-numeric bangbangdaCount makes parseLong throw. The catch leaves
            // count at 0, so the row shows a zero count rather than failing.
            long count = 0;
            try {
                count = Long.parseLong(model.bangbangdaCount);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tvBbdCount.setText(Util.formatNumber(count));
            // Only the status string "2" shows the checked icon. Any other value, including null,
            // shows the unchecked one.
            if ("2".equals(model.classworkExerciseStatus)) {
                holder.iv_work_status.setImageResource(R.drawable.homework_checked);
            } else {
                holder.iv_work_status.setImageResource(R.drawable.homework_unchecked);
            }
        }

        return convertView;
    }

    /**
     * Holds the views of either row layout. The same lookups run whichever layout was inflated.
     */
    private final class Holder {
        TextView tvTime;
        TextView tvTimeEnd;
        ImageView ivCover;
        TextView tvTitle;
        TextView tvTeacher;
        TextView tvClassName;
        TextView tvBbdCount;
        TextView tv_child_count;
        TextView tv_trained_times;
        ImageView iv_work_status;

        public Holder(View itemView) {
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_title);
            tvTeacher = (TextView) itemView.findViewById(R.id.tv_teacher);
            tvClassName = (TextView) itemView.findViewById(R.id.tv_class_name);
            tvTimeEnd = (TextView) itemView.findViewById(R.id.tv_time_end);
            tvBbdCount = (TextView) itemView.findViewById(R.id.tv_bbd_count);
            tv_child_count = (TextView) itemView.findViewById(R.id.tv_child_count);
            tv_trained_times = (TextView) itemView.findViewById(R.id.tv_trained_times);
            iv_work_status = (ImageView) itemView.findViewById(R.id.iv_work_status);
        }
    }
}
