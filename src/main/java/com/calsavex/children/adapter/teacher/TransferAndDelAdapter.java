/*
 * Lists class members with a selectable mark on each row and keeps the chosen member ids in
 * checkedIds, which outlives row recycling. getView redraws each mark from checkedIds, and
 * onClick, registered on every mark, changes that set. In Transfer mode at most one id stays
 * selected. In Del mode each change rewrites the title view's text and color with the current
 * count. The signed-in user's own id is never added.
 */
package com.calsavex.children.adapter.teacher;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.teacher.TransferAndDelClassActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.RoundImageView;

import java.util.HashSet;

public class TransferAndDelAdapter extends AbsAdapter<ClassRoomMemberModel> implements View.OnClickListener {

	/**
	 * Ids of the selected members; each row's selected state is rebuilt from this set, not kept in
	 * the recycled views.
	 */
	public HashSet<String> checkedIds = new HashSet<String>();
	/**
	 * Title view updated only in Del mode; onClick checks it for null before touching it.
	 */
	public TextView tvTitleRight;
	public TransferAndDelClassActivity.Type type;

	public TransferAndDelAdapter(TransferAndDelClassActivity.Type type, TextView tvTitleRight) {
		this.tvTitleRight = tvTitleRight;
		this.type = type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransferAndDelHolder itemHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.child_trasfer_and_del_list_item, null);
			itemHolder = new TransferAndDelHolder();
			itemHolder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
			itemHolder.iv_round_head = (RoundImageView) convertView.findViewById(R.id.iv_round_head);
			itemHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemHolder.tv_role = (TextView) convertView.findViewById(R.id.tv_role);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (TransferAndDelHolder) convertView.getTag();
		}
		ClassRoomMemberModel model = getItem(position);
		if (model != null) {
			loadImage(itemHolder.iv_round_head, position, model.frontCover, R.drawable.btn_head);
			itemHolder.tv_name.setText(model.nickName);
			itemHolder.tv_role.setText(model.role.getDesc());
			// A recycled row still carries the selected state of its last member, so the state is
			// always reset here from checkedIds.
			if (checkedIds.contains(model.playerId)) {
				itemHolder.iv_selected.setSelected(true);
			} else {
				itemHolder.iv_selected.setSelected(false);
			}
			// The model is stored on the mark itself, so the one shared click listener can tell
			// which member was tapped.
			itemHolder.iv_selected.setTag(model);
			itemHolder.iv_selected.setOnClickListener(this);
		}
		return convertView;
	}

	public static class TransferAndDelHolder {
		public ImageView iv_selected;
		public RoundImageView iv_round_head;
		private TextView tv_name;
		private TextView tv_role;
	}

	@Override
	public void onClick(View v) {
		ClassRoomMemberModel model = (ClassRoomMemberModel) v.getTag();
		if (model != null) {
			if (v.isSelected()) {
				checkedIds.remove(model.playerId);
				v.setSelected(false);
			} else {
				// Only selecting checks for the current user; deselecting is allowed for any row,
				// while selecting yourself shows a toast and changes nothing.
				if (Constants.getUser().playerId.equals(model.playerId)) {
					ToastUtil.showErrorToast(Util.getString(R.string.not_choose_self));
					return;
				}
				if (type == TransferAndDelClassActivity.Type.Transfer) { //班长转让:转让只能选择一个用户
					// With one member already chosen, the set is replaced instead of grown, and
					// notifyDataSetChanged redraws the other rows so the previous mark clears;
					// with none chosen, the code falls through to a normal add.
					if (checkedIds.size() >= 1) {
						checkedIds.clear();
						checkedIds.add(model.playerId);
						v.setSelected(true);
						notifyDataSetChanged();
						return;
					}
				}
				checkedIds.add(model.playerId);
				v.setSelected(true);
			}
			//班长删除，重置title右侧信息
			if (type == TransferAndDelClassActivity.Type.Del && tvTitleRight != null) {
				// For example, two selected ids give the delete text followed by "( 2 )" in the
				// first color; an empty set restores the plain text and the second color.
				if (checkedIds.size() > 0) {
					tvTitleRight.setText(Util.getString(R.string.delete) + "( " + checkedIds.size() + " )");
					tvTitleRight.setTextColor(Color.parseColor("#fc8163"));
				} else {
					tvTitleRight.setText(Util.getString(R.string.delete));
					tvTitleRight.setTextColor(Color.parseColor("#b8b8b8"));
				}
			}
		}
	}
}
