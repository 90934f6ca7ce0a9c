/*
 * Lists members who have not finished, showing each one's head image and nickname in a recycled
 * row whose holder is kept in the view tag.
 */
package com.calsavex.children.adapter.teacher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class UnFinishAdapter extends AbsAdapter<ClassRoomMemberModel> {

	public class UnFinishHolder {
		public RoundImageView iv_round_head;
		public TextView tv_student_name;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		UnFinishHolder itemHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.child_unfinsihed_list_item, null);
			itemHolder = new UnFinishHolder();
			itemHolder.iv_round_head = (RoundImageView) convertView.findViewById(R.id.iv_round_head);
			itemHolder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (UnFinishHolder) convertView.getTag();
		}
		ClassRoomMemberModel model = getItem(position);
		// A missing head falls back to btn_head rather than the children_default used by the
		// homework lists. The model is used without a null check, so every item in the list must
		// be non-null.
		loadImage(itemHolder.iv_round_head, position, model.frontCover, R.drawable.btn_head);
		itemHolder.tv_student_name.setText(model.nickName);
		return convertView;
	}
}
