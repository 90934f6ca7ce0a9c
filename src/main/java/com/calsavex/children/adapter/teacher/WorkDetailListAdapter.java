/*
 * Lists submitted homework for a teacher, one row per ClassWorkModel, and lets the teacher
 * recommend or review a work from its row. On each bind, button state comes from model.status,
 * model.isRecommend and model.comment. Both server tasks write their result back into those fields
 * on success, so a rebound row shows the updated state. Listeners are replaced on every bind and
 * capture the current model and holder. Reviewing goes through an input dialog that calls
 * startCommentTask, while an existing review opens in a read-only full-screen dialog.
 */
package com.calsavex.children.adapter.teacher;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.ChildCommentContentDialog;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.calsavex.children.task.classwork.CheckClassWorkTask;
import com.calsavex.children.task.classwork.RecommendClassWorkTask;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.RoundImageView;

public class WorkDetailListAdapter extends AbsAdapter<ClassWorkModel> {

	/**
	 * Caches the row's child views; one instance lives in the tag of each inflated row.
	 */
	public class WorkDetailHolder {
		public TextView tv_recommand;
		public TextView tv_work_name;
		public RoundImageView iv_work_cover;
		public RoundImageView iv_user_head;
		public TextView tv_work_start_time;
		public ImageView iv_work_status;
		public TextView tv_comment;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WorkDetailHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(), R.layout.child_work_detail_list_item, null);
			viewHolder = new WorkDetailHolder();
			viewHolder.iv_work_cover = (RoundImageView) convertView.findViewById(R.id.iv_work_cover);
			viewHolder.iv_user_head = (RoundImageView) convertView.findViewById(R.id.iv_user_head);
			viewHolder.tv_work_name = (TextView) convertView.findViewById(R.id.tv_work_name);
			viewHolder.tv_work_start_time = (TextView) convertView.findViewById(R.id.tv_work_start_time);
			viewHolder.iv_work_status = (ImageView) convertView.findViewById(R.id.iv_work_status);
			viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.tv_recommand = (TextView) convertView.findViewById(R.id.tv_recommand);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (WorkDetailHolder) convertView.getTag();
		}

		// Final so the click listeners and task callbacks created below can reach this row's
		// model.
		final ClassWorkModel model = getItem(position);
		loadImage(viewHolder.iv_work_cover, position, model.cw_cover, R.drawable.children_default);
		loadImage(viewHolder.iv_user_head, position, FileUtils.getLittleMediaUrl(model.headImgPath), R.drawable.children_default);
		viewHolder.tv_work_name.setText(model.nickName);
		viewHolder.tv_work_start_time.setText(MApplication.getInstance().getString(R.string.upload_the_time) + Util.getWorkDetailDate(model.createdDate));
		// status 2: already checked
		if (model.status == 2) {
			viewHolder.iv_work_status.setImageResource(R.drawable.homework_checked);
			viewHolder.tv_recommand.setVisibility(View.VISIBLE);
			viewHolder.tv_comment.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_work_status.setImageResource(R.drawable.homework_unchecked);
			// Any other status hides both buttons, so a work can be recommended or reviewed only
			// after it is checked.
			viewHolder.tv_recommand.setVisibility(View.GONE);
			viewHolder.tv_comment.setVisibility(View.GONE);
		}

		if (model.isRecommend) {
			viewHolder.tv_recommand.setSelected(true);
			viewHolder.tv_recommand.setText(MApplication.getInstance().getString(R.string.recommanded));
		} else {
			viewHolder.tv_recommand.setSelected(false);
			viewHolder.tv_recommand.setText(MApplication.getInstance().getString(R.string.recommand));
		}

		// The holder is copied to a final local so the anonymous listeners can update this row's
		// views when a task finishes.
		final WorkDetailHolder holder = viewHolder;
		viewHolder.tv_recommand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A work that is already recommended ignores the tap, so no second request is
				// sent.
				if (model.isRecommend) {
					return;
				}
				// The request carries the current user's playerId and the work's uid.
				RecommendClassWorkTask.RecommandClassWorkRequest request = new RecommendClassWorkTask.RecommandClassWorkRequest(Constants.getUser().playerId, model.uid);
				new RecommendClassWorkTask(v.getContext(), request, new OnTaskCompleteListener<Boolean>() {
					@Override
					public void onTaskComplete(Boolean data) {
						holder.tv_recommand.setSelected(true);
						ToastUtil.showOkToast(MApplication.getInstance().getString(R.string.recommand_success));
						holder.tv_recommand.setText(MApplication.getInstance().getString(R.string.recommanded));
						// Setting the flag on the model keeps the recommended look when this row
						// is rebound later; the failure, cancel and load-more callbacks change
						// nothing.
						model.isRecommend = true;
					}

					@Override
					public void onTaskFailed(String message, int statusCode) {

					}

					@Override
					public void onTaskLoadMoreComplete(Boolean data) {

					}

					@Override
					public void onTaskCancel() {

					}
				}).start();
			}
		});

		// An empty or null comment means the work has not been reviewed yet.
		if (TextUtils.isEmpty(model.comment)) {
			viewHolder.tv_comment.setSelected(false);
			viewHolder.tv_comment.setText(MApplication.getInstance().getString(R.string.review));
		} else {
			viewHolder.tv_comment.setSelected(true);
			viewHolder.tv_comment.setText(MApplication.getInstance().getString(R.string.reviewed));
		}

		viewHolder.tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Without a comment, a tap opens an input dialog; with one, it shows the stored
				// comment instead.
				if (TextUtils.isEmpty(model.comment)) {
					View view = View.inflate(v.getContext(), R.layout.child_comment_layout, null);
					final EditText editText = (EditText) view.findViewById(R.id.et_input);
					BaseDialog dialog = BaseDialog.getDialog(
							v.getContext(),
							MApplication.getInstance().getString(R.string.please_input_review_content),
							null,
							MApplication.getInstance().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							},
							MApplication.getInstance().getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only which == 1 submits; empty text shows an error toast and
									// leaves the dialog open so the teacher can try again.
									if (which == 1) {
										String comment = editText.getText().toString();
										if (!TextUtils.isEmpty(comment)) {
											startCommentTask(v.getContext(), model, comment, holder);
											dialog.dismiss();
										} else {
											ToastUtil.showErrorToast(MApplication.getInstance().getString(R.string.commend_not_empty));
										}
									}
								}
							});
					// Touches outside the dialog don't close it, so a stray tap does not throw
					// away typed text.
					dialog.setCanceledOnTouchOutside(false);
					dialog.showContentView(view);
					dialog.show();
				} else {
					// The stored comment is passed in to be shown in a dialog with the full-screen
					// style.
					ChildCommentContentDialog chind = new ChildCommentContentDialog(v.getContext(), R.style.baseTheme_fullscreen, model.comment);
					chind.show();
				}
			}
		});
		return convertView;
	}

	/**
	 * Sends the review text for model.uid as the current user, with a trailing 0 argument. On
	 * success it marks the row reviewed and stores the text on the model, so later taps open the
	 * read-only dialog.
	 */
	private void startCommentTask(Context ctx, final ClassWorkModel model, final String comment, final WorkDetailHolder holder) {
		CheckClassWorkTask.CheckClassWorkRequest request = new CheckClassWorkTask.CheckClassWorkRequest(Constants.getUser().playerId, model.uid, comment, 0);
		new CheckClassWorkTask(ctx, request, new OnTaskCompleteListener<Boolean>() {
			@Override
			public void onTaskComplete(Boolean data) {
				holder.tv_comment.setSelected(true);
				holder.tv_comment.setText(MApplication.getInstance().getString(R.string.reviewed));
				ToastUtil.showOkToast(MApplication.getInstance().getString(R.string.review_success));
				model.comment = comment;
			}

			@Override
			public void onTaskFailed(String message, int statusCode) {

			}

			@Override
			public void onTaskLoadMoreComplete(Boolean data) {

			}

			@Override
			public void onTaskCancel() {

			}
		}).start();
	}
}
