/*
 * Shows homework items waiting to be checked, one recycled row per ClassWorkModel with a cover,
 * the uploader's head image, nickname, class name and upload time. The holder's constructor looks
 * up all child views once per inflated row, and getView then only copies model fields into them.
 */
package com.calsavex.children.adapter.teacher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class UnCheckHomeWorkAdapter extends AbsAdapter<ClassWorkModel> {
	class UnCheckHomeworkHolder {
		public ImageView iv_homework_cover;
		public TextView tv_upload_time;
		public TextView tv_nick_name;
		public RoundImageView iv_head;
		public TextView tv_class_name;

		public UnCheckHomeworkHolder(View view) {
			this.iv_homework_cover = (ImageView) view.findViewById(R.id.iv_homework_cover);
			this.iv_head = (RoundImageView) view.findViewById(R.id.iv_head);
			this.tv_nick_name = (TextView) view.findViewById(R.id.tv_nick_name);
			this.tv_upload_time = (TextView) view.findViewById(R.id.tv_upload_time);
			this.tv_class_name = (TextView) view.findViewById(R.id.tv_class_name);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UnCheckHomeworkHolder itemHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.item_uncheck_homework, null);
			itemHolder = new UnCheckHomeworkHolder(convertView);
			convertView.setTag(itemHolder);
		} else {
			itemHolder = (UnCheckHomeworkHolder) convertView.getTag();
		}
		ClassWorkModel model = getItem(position);
		// The class name is inserted into the str_item_video_class_name format string rather than
		// shown bare.
		itemHolder.tv_class_name.setText(String.format(MApplication.getInstance().getString(R.string.str_item_video_class_name), model.className));
		itemHolder.tv_nick_name.setText(model.nickName);
		// Upload time is the upload_the_time prefix followed by createdDate as formatted by
		// Util.getWorkDetailDate.
		itemHolder.tv_upload_time.setText(MApplication.getInstance().getString(R.string.upload_the_time) + Util.getWorkDetailDate(model.createdDate));
		loadImage(itemHolder.iv_homework_cover, position, model.cw_cover, R.drawable.children_default);
		// Only the head image path goes through FileUtils.getLittleMediaUrl; the cover URL is
		// passed unchanged, and both fall back to children_default.
		loadImage(itemHolder.iv_head, position, FileUtils.getLittleMediaUrl(model.headImgPath), R.drawable.children_default);
		return convertView;
	}
}
