/*
 * Lists courseware entries with their cover, name, description and a minutes-and-seconds duration,
 * and marks one entry as selected. The selected entry is found by comparing references with each
 * row's item, so a new selection shows only after the rows are bound again. Tapping a cover opens
 * CoursewareDynamicActivity for that item's uid, using the item stored in the cover's tag.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.CoursewareDetailModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.manager.AsyncImageManager;

public class CoursewareListAdapter extends AbsAdapter<CoursewareDetailModel> {
    /**
     * Compared by reference, not by equals. null leaves every row unselected.
     */
    private CoursewareDetailModel selectedCategory2Model;
    public void setSelectedCategory2Model(CoursewareDetailModel model){
        this.selectedCategory2Model = model;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoursewareListAdapter.ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_courseware_list_item, parent, false);
            holder = new CoursewareListAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CoursewareListAdapter.ViewHolder) convertView.getTag();
        }

        CoursewareDetailModel data = getItem(position);
        // The holder's click handler reads this tag, so it must be set on every bind, recycled
        // rows included.
        holder.ivIntroductionCover.setTag(data);
        // The cover loads asynchronously from the full media URL, not the small one.
        AsyncImageManager.downloadAsync(holder.ivIntroductionCover, FileUtils.getMediaUrl(data.cwCover));
        holder.tvCoursewareName.setText(data.name);
        holder.tvCoursewareIntroduction.setText(data.description);
        // 时长的分、秒，不受时区影响
        int minutes = (int) (data.duration / 60000 % 60);
        int seconds = (int) (data.duration / 1000 % 60);
        holder.tvCoursewareViewTime.setText(String.format(MApplication.getInstance().getString(R.string.time_length), minutes, seconds));
        // Only the row holding the very instance passed to setSelectedCategory2Model shows as
        // selected.
        holder.ivSelect.setSelected(selectedCategory2Model == data);
        return convertView;
    }

    /**
     * Each holder is the cover's click listener and keeps no item of its own. It takes the current
     * item from the view's tag at click time.
     */
    public static final class ViewHolder implements View.OnClickListener {
        private final ImageView ivIntroductionCover;
        private final TextView tvCoursewareName;
        private final TextView tvCoursewareIntroduction;
        private final TextView tvCoursewareViewTime;
        private final ImageView ivSelect;

        public ViewHolder(View convertView) {
            ivIntroductionCover = (ImageView) convertView.findViewById(R.id.iv_introduction_cover);
            tvCoursewareName = (TextView) convertView.findViewById(R.id.tv_courseware_name);
            tvCoursewareIntroduction = (TextView) convertView.findViewById(R.id.tv_courseware_introduction);
            tvCoursewareViewTime = (TextView) convertView.findViewById(R.id.tv_courseware_video_time);
            ivSelect = (ImageView) convertView.findViewById(R.id.iv_selected);
            ivIntroductionCover.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            CoursewareDetailModel detailModel = (CoursewareDetailModel) view.getTag();
            Intent intent = new Intent(view.getContext(), CoursewareDynamicActivity.class);
            intent.putExtra("PARAM_CURRICULUM_SINGLE",detailModel.uid);
            view.getContext().startActivity(intent);
        }
    }
}
