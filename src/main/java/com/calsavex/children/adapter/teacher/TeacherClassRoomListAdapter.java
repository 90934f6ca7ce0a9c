/*
 * Binds each class room model to a recycled list row showing a cover image, a title and a creation
 * time label. When Android passes back a convertView, getView reuses the holder stored in its tag,
 * so findViewById runs only once per inflated row.
 */
package com.calsavex.children.adapter.teacher;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.abs.AbsAdapter;

/**
 * 班级列表
 */
public class TeacherClassRoomListAdapter extends AbsAdapter<ClassRoomModel> {
	class TeacherClassRoomListHolder {
		public ImageView iv_class_cover;
		public TextView tv_class_name;
		public TextView tv_class_create_time;

		public TeacherClassRoomListHolder(View view) {
			iv_class_cover = (ImageView) view.findViewById(R.id.iv_class_cover);
			tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
			tv_class_create_time = (TextView) view.findViewById(R.id.tv_class_create_time);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TeacherClassRoomListHolder itemHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_teacher_class_room_list, null);
			itemHolder = new TeacherClassRoomListHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (TeacherClassRoomListHolder) convertView.getTag();
		}
		ClassRoomModel model = getItem(position);
		loadImage(itemHolder.iv_class_cover, position, model.frontCover, R.drawable.children_default);
		// The label is the create_time string, a colon, then joinTime formatted with a pattern
		// that puts the localized year, month and day strings after the yyyy, MM and dd fields,
		// followed by the weekday and hour:minute.
		itemHolder.tv_class_create_time.setText(Util.getString(R.string.create_time) + ":"
				+ Util.timeTranser(model.joinTime, "yyyy" + Util.getString(R.string.year) + "MM" + Util.getString(R.string.month) + "dd" + Util.getString(R.string.day) + " E HH:mm"));
		// An empty or null className falls back to typeName, so a class without a name still gets
		// a title.
		itemHolder.tv_class_name.setText(!TextUtils.isEmpty(model.className) ? model.className : model.typeName);
		return convertView;
	}
}
