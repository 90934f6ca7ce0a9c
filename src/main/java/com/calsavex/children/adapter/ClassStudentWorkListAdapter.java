/*
 * Renders one homework row per ClassStudentWorkModel for a teacher. Each row shows the courseware
 * name and cover, a publish status, the publish and end dates, a training count, a coloured
 * submitted/total figure and the teacher's response status. The status string drives three
 * outputs: the published label, a shade overlay, and the response text with its icon. An overDue
 * value of 1 overrides the label to "ended". Both date formatters are static, built by the first
 * constructor and shared by every instance.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.model.ClassStudentWorkModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.manager.AsyncImageManager;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassStudentWorkListAdapter extends AbsAdapter<ClassStudentWorkModel> implements View.OnClickListener {

	private static final String TAG = "ClassStudentWorkListAdapter";
	/**
	 * Each pattern puts a localized label in front of "MM.dd E HH:mm", and the formatters are
	 * created only once per process.
	 */
	private static SimpleDateFormat publishDate;
	private static SimpleDateFormat endDateFormat;

	public ClassStudentWorkListAdapter() {
		if (publishDate == null) {
			String pattern =  MApplication.getInstance().getString(R.string.start_time)+"MM.dd E HH:mm";
			publishDate = new SimpleDateFormat(pattern);
		}

		if (endDateFormat == null) {
			String pattern =  MApplication.getInstance().getString(R.string.by_the_time)+"MM.dd E HH:mm";
			endDateFormat = new SimpleDateFormat(pattern);
		}
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.layout_class_student_work_item, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClassStudentWorkModel item = getItem(position);
		holder.tvCourseware.setText(item.coursewareName);

		AsyncImageManager.downloadAsync(holder.ivCWCover, FileUtils.getMediaUrl(item.cw_cover));
		// TextUtils.equals accepts null, so only "0" reads as not published, and any other value,
		// including null, reads as published.
		holder.tvPublishStatus.setText(TextUtils.equals(item.status, "0") ?  MApplication.getInstance().getString(R.string.not_published) :  MApplication.getInstance().getString(R.string.published));

		holder.vwShade.setVisibility(TextUtils.equals(item.status, "0") ? View.VISIBLE : View.GONE);

		// This overrides the label set just above, so an overdue item shows ended whatever its
		// status.
		if(item.overDue == 1){
			holder.tvPublishStatus.setText( MApplication.getInstance().getString(R.string.ended));
		}
		// publishDate and endDate are treated as epoch milliseconds by the Date constructor.
		holder.tvPublishDate.setText(publishDate.format(new Date(item.publishDate)));
		holder.tvEndDate.setText(endDateFormat.format(new Date(item.endDate)));
		holder.tvTrainedTimes.setText(String.format( MApplication.getInstance().getString(R.string.train_count_2), String.valueOf(item.tryCount)));

		// For example, uploadNum 3 and studentNum 20 give "3/20". The span then colours characters
		// 0 to 4, and the suffix keeps the default colour.
		String count = String.format("%s/%s", item.uploadNum, item.studentNum);
		SpannableString spannableString = new SpannableString(count +  MApplication.getInstance().getString(R.string.not_jiao_work));
		// 0xFFFC8163 is an opaque ARGB colour applied to the ratio part only.
		spannableString.setSpan(new ForegroundColorSpan(0xFFFC8163), 0, count.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tvWorkSubmitStatus.setText(spannableString, TextView.BufferType.SPANNABLE);

		// Switching on a String calls hashCode, so a null status throws NullPointerException here.
		// Values other than "0", "1" and "2" change neither the text nor the icon.
		switch (item.status) {
			case "0":
			case "1":
				holder.tvTeacherCheckStatus.setText( MApplication.getInstance().getString(R.string.not_my_responses));
				holder.tvTeacherCheckStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.teacher_homework_not, 0, 0, 0);
				break;
			case "2":
				holder.tvTeacherCheckStatus.setText( MApplication.getInstance().getString(R.string.my_responses));
				holder.tvTeacherCheckStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.teacher_homework_already, 0, 0, 0);
				break;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Caches the row's views so a recycled row is rebound without new lookups.
	 */
	private static class ViewHolder {
		public TextView tvCourseware;
		public TextView tvPublishStatus;
		public ImageView ivCWCover;
		public TextView tvPublishDate;
		public TextView tvEndDate;
		private final TextView tvTrainedTimes;
		public TextView tvWorkSubmitStatus;
		public TextView tvTeacherCheckStatus;
		public View vwShade;

		public ViewHolder(View convertView) {
			tvCourseware = (TextView) convertView.findViewById(R.id.tv_courseware);
			tvPublishStatus = (TextView) convertView.findViewById(R.id.tv_publish_status);
			ivCWCover = (ImageView) convertView.findViewById(R.id.iv_cw_cover);
			tvPublishDate = (TextView) convertView.findViewById(R.id.tv_publish_date);
			tvEndDate = (TextView) convertView.findViewById(R.id.tv_end_date);
			tvTrainedTimes = (TextView) convertView.findViewById(R.id.tv_trained_times);
			tvWorkSubmitStatus = (TextView) convertView.findViewById(R.id.tv_work_submit_status);
			tvTeacherCheckStatus = (TextView) convertView.findViewById(R.id.tv_teacher_check_status);
			vwShade = convertView.findViewById(R.id.vw_shade);
		}
	}
}
