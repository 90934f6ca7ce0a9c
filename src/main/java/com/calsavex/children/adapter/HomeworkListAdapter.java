/*
 * Binds homework entries from the AbsAdapter base class to ListView rows, using the same card
 * layout as HomeworkAdapter. Rows are recycled through the convertView tag, and each bind fills in
 * the cover, course name, class, teacher and end date.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.ClassicWorkModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class HomeworkListAdapter extends AbsAdapter<ClassicWorkModel.ClassicWork> {

	private Context context;

	public HomeworkListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemViewHolder itemHolder = null;
		// A new row stores its holder as the tag, so a recycled convertView hands back its view
		// references without repeating the lookups.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.children_item_zy, null);
			itemHolder = new ItemViewHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (ItemViewHolder) convertView.getTag();
		}
		
		ClassicWorkModel.ClassicWork item = getItem(position);

		// The base class loads the cover with the row position and a fallback drawable.
		this.loadImage(itemHolder.ivTop, position, item.cw_cover, R.drawable.children_default);
		itemHolder.tvName.setText(item.coursewareName);
		itemHolder.tvBj.setText(item.className);
		itemHolder.tvTeacherName.setText( Util.getString( R.string.teacher)
				+ " " + item.createdByName);
		// The end date is rendered with the year.month.day hour:minute pattern, and the
		// R.string.abort text is put in front of it.
		String startTime = Util.timeTranser(item.endDate, "yyyy.MM.dd HH:mm");
		itemHolder.tvTime.setText(Util.getString( R.string.abort) + startTime);
		return convertView;
	}

    public class ItemViewHolder {
        public View ll_1;
        public TextView tvName;
        public TextView tvBj;
        public TextView tvTeacherName;
        public TextView tvTime;
        public RoundImageView ivTop;
        public ItemViewHolder(View view) {
            ivTop = (RoundImageView) view.findViewById(R.id.iv_top);
            tvName = (TextView) view.findViewById(R.id.tv_name);
            tvBj = (TextView) view.findViewById(R.id.tv_bj);
            tvTeacherName = (TextView) view.findViewById(R.id.tv_teacher_name);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
        }
    }
}
