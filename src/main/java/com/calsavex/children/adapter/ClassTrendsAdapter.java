/*
 * Shows a flat list of PersonDynamicModel items two to a row. getCount halves the list size,
 * rounding up. getView reads items 2*position and 2*position+1 into the left and right halves of a
 * recycled row, using a Holder cached in the row's tag. Each cover image carries its model as a
 * tag, so the shared onClick can open PersonDynamicActivity with that model's target data. When
 * the item count is odd, the last row's right half is hidden but keeps its space.
 */
package com.calsavex.children.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.RoundImageView;

public class ClassTrendsAdapter extends
		AbsAdapter<PersonDynamicModel> implements View.OnClickListener {

	//iv 的高度
	int ivHeight = ((DipUtil.getScreenWidth()-39)*9)/32;

	/**
	 * Returns the number of rows, which is the item count divided by two and rounded up: 4 items
	 * give 2 rows, 5 items give 3 rows, and 0 items give 0 rows.
	 */
	@Override
	public int getCount() {
		int size = getSize();
		if(size%2 == 0){
			return size/2;
		}
		return size/2+1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its Holder stored in the tag only when there is no view to
		// recycle. Otherwise the stored Holder is reused.
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.children_item_bjdt, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The adapter is the one listener for both images. It is set again on every bind, recycled
		// rows included.
		holder.ivLeft.setOnClickListener(this);
		holder.ivRight.setOnClickListener(this);
		// Each row covers two items, so row 2 shows items 4 (left) and 5 (right).
		int index = position * 2;
		// 填充item 数据 左 -------------
		PersonDynamicModel model = getItem(index);
		// onClick reads this tag to find which item was tapped.
		holder.ivLeft.setTag(model);

		if (model.courseware != null) {
			holder.tvNameLeft.setText(model.courseware.coursewareName);
		}

		if (model.playerPe != null) {
			holder.tvLeft.setText(model.playerPe.nickName);
			// An empty or null class name hides the label with GONE, so the label takes no space.
			if (!TextUtils.isEmpty(model.playerPe.className)) {
				holder.tvBjLeft.setVisibility(View.VISIBLE);
				holder.tvBjLeft.setText(model.playerPe.className);
			} else {
				holder.tvBjLeft.setVisibility(View.GONE);
			}
			// The avatar goes through getLittleMediaUrl. The default drawable is the fallback
			// image.
			loadImage(holder.ivHeadLeft, position,
					FileUtils.getLittleMediaUrl(model.playerPe.headImgPath),
					R.drawable.children_default);
		}

		if (model.domain != null) {
			loadImage(holder.ivLeft, position, model.domain.front_cover,
					R.drawable.children_default);
		}
		// 填充 右
		index = index + 1;
		// The right half is filled only when a second item exists. With 5 items, row 2 gets index
		// 5, which is not below 5, so the right half is hidden.
		if (index < getSize()) {
			holder.viewBottomRight.setVisibility(View.VISIBLE);
			holder.viewLxRight.setVisibility(View.VISIBLE);
			model = getItem(index);
			holder.ivRight.setTag(model);

			if (model.courseware != null) {
				holder.tvNameRight.setText(model.courseware.coursewareName);
			}

			if (model.domain != null) {
				loadImage(holder.ivRight, position, model.domain.front_cover,
						R.drawable.children_default);
			}

			if (model.playerPe != null) {
				holder.tvRight.setText(model.playerPe.nickName);
				if (!TextUtils.isEmpty(model.playerPe.className)) {
					holder.tvBjRight.setVisibility(View.VISIBLE);
					holder.tvBjRight.setText(model.playerPe.className);
				} else {
					holder.tvBjRight.setVisibility(View.GONE);
				}
				loadImage(holder.ivHeadRight, position,
						FileUtils.getLittleMediaUrl(model.playerPe.headImgPath),
						R.drawable.children_default);
			}
		} else {
			// INVISIBLE rather than GONE keeps the right half's space, so the left half keeps the
			// same width as in full rows.
			holder.viewBottomRight.setVisibility(View.INVISIBLE);
			holder.viewLxRight.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/**
	 * Both cover images share this handler. A model without a domain does nothing. Otherwise the
	 * domain's target id and type, and the player id if a playerPe exists (else null), are passed
	 * to PersonDynamicActivity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
			case R.id.iv_right:
				//跳到个人动态
				PersonDynamicModel model = (PersonDynamicModel)v.getTag();
				if (model.domain == null) {
					break;
				}
				Intent intent=new Intent(v.getContext(), PersonDynamicActivity.class);
				intent.putExtra("INTRA_ID",model.domain.target_id);
				intent.putExtra("PARAM_TYPE",model.domain.target_type);
				intent.putExtra("PARAM_PLAYER_ID",model.playerPe != null ? model.playerPe.playerId : null);
				v.getContext().startActivity(intent);
				break;
			default:
				break;
		}
	}

	/**
	 * Caches the views of one two-item row, so binding a recycled row skips the findViewById
	 * lookups.
	 */
	private static class Holder {
		public RoundImageView ivLeft;
		public TextView tvLeft;
		public RoundImageView ivHeadLeft;
		public TextView tvNameLeft;
		public TextView tvBjLeft;
		RelativeLayout viewBottomRight;
		public RoundImageView ivRight;
		public TextView tvRight;
		public RoundImageView ivHeadRight;
		public TextView tvNameRight;
		public TextView tvBjRight;
		public RelativeLayout viewLxRight;

		public Holder(View view) {
			ivLeft = (RoundImageView) view.findViewById(R.id.iv_left);
			tvLeft = (TextView) view.findViewById(R.id.tv_left);
			ivHeadLeft = (RoundImageView) view.findViewById(R.id.iv_head_left);
			viewBottomRight = (RelativeLayout) view
					.findViewById(R.id.view_bottom_right);
			ivRight = (RoundImageView) view.findViewById(R.id.iv_right);
			tvRight = (TextView) view.findViewById(R.id.tv_right);
			ivHeadRight = (RoundImageView) view.findViewById(R.id.iv_head_right);
			tvNameLeft = (TextView) view.findViewById(R.id.tv_name_left);
			tvBjLeft = (TextView) view.findViewById(R.id.tv_bj_left);
			viewLxRight = (RelativeLayout) view
					.findViewById(R.id.view_lx_right);
			tvNameRight = (TextView) view.findViewById(R.id.tv_name_right);
			tvBjRight = (TextView) view.findViewById(R.id.tv_bj_right);
		}
	}

}
