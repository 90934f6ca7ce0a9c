/*
 * Lists course history records in a ListView, reusing each row through a holder kept in the view's
 * tag. Each row shows the record's cover, courseware name, curriculum name and creation time,
 * formatted by one static SimpleDateFormat shared by every instance of the adapter.
 */
package com.calsavex.children.adapter.curriculum;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.model.curriculum.CurriculumRecord;
import com.obtazo.library.abs.AbsAdapter;

import java.text.SimpleDateFormat;

public class CurriculumRecordListAdapter extends AbsAdapter<CurriculumRecord> {


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CurriculumHistoryHolder curriculumHistoryHolder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_item_curriculum_history, null);
            curriculumHistoryHolder = new CurriculumHistoryHolder(convertView);
            convertView.setTag(curriculumHistoryHolder);
        } else {
            curriculumHistoryHolder = (CurriculumHistoryHolder) convertView.getTag();
        }
        CurriculumRecord curriculumRecord = getItem(position);
        // The frontCover path goes to the base class's loadImage with the row position and a
        // default drawable used as the fallback image.
        loadImage(curriculumHistoryHolder.ivCover, position, curriculumRecord.frontCover, R.drawable.children_default);
        curriculumHistoryHolder.tvTitle.setText(curriculumRecord.coursewareName);
        curriculumHistoryHolder.tvSource.setText(curriculumRecord.curriculumName);
        // The time text is rewritten on every call, so recycled rows never show a previous
        // record's time.
        curriculumHistoryHolder.tvTime.setText(dateFormat.format(curriculumRecord.createdDate));
        return convertView;
    }

    public class CurriculumHistoryHolder {

        public final ImageView ivCover;
        public final TextView tvTitle;
        public final TextView tvSource;
        public final TextView tvTime;

        public CurriculumHistoryHolder(View itemView) {
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            tvTitle = (TextView) itemView.findViewById(R.id.title);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Pattern: four-digit year, month and day joined by dots, a run of spaces, then 24-hour
     * hour:minute; format accepts a Date or a Number of epoch milliseconds.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd       HH:mm");
}
