/*
 * Lists a user's uploaded training records in a ListView, showing date, cover, courseware title,
 * child count, try count and a formatted count, reusing each row's holder from the convertView
 * tag.
 */
package com.calsavex.children.adapter.my;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.my.MyCwModel;
import com.obtazo.library.abs.AbsAdapter;

public class ExercisingUploadAdapter extends AbsAdapter<MyCwModel> {

	public Activity activity;

	public ExercisingUploadAdapter(Activity activity){
		this.activity = activity;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_my_xl, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}


		MyCwModel model = getItem(position);
		// The date pattern interleaves the localized year, month and day words after the yyyy, MM
		// and dd fields.
		holder.tvTime.setText(Util.timeTranser(model.domain.created_date,"yyyy"+ Util.getString(R.string.year)+"MM"+Util.getString(R.string.month)+"dd"+Util.getString(R.string.day)));
		long bbdCount = 0;
		// The count arrives as a string; null or unparsable text leaves it at 0 before formatting.
		try {
			bbdCount = Long.parseLong(model.domain.bangbangdaCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.tvBbdCount.setText(Util.formatNumber(bbdCount));

		// The title and child count are set only when the record has courseware attached.
		if(model.courseware!=null) {
			holder.tvTitle.setText(model.courseware.coursewareName);
			holder.tvChildCount.setText(model.courseware.childNum + "");
		}
		// The number is turned into text because setText with an int would be treated as a string
		// resource id.
		holder.tvXlCount.setText(model.domain.try_count+"");

		loadImage(holder.ivCover, position, model.domain.front_cover, R.drawable.children_default);
		return convertView;
	}

	private final class Holder {
		TextView tvTime;
		ImageView ivCover;
		TextView tvTitle;
		TextView tvChildCount;
		TextView tvXlCount;
		TextView tvBbdCount;

		public Holder(View v) {
			this.tvTime = (TextView) v.findViewById(R.id.tv_time);
			this.ivCover = (ImageView) v.findViewById(R.id.iv_cover);
			this.tvTitle = (TextView) v.findViewById(R.id.tv_title);
			this.tvChildCount = (TextView) v.findViewById(R.id.tv_child_count);
			this.tvXlCount = (TextView) v.findViewById(R.id.tv_xl_count);
			this.tvBbdCount = (TextView) v.findViewById(R.id.tv_bbd_count);
		}
	}

}
