/*
 * Fills class cards in a list with a class's name, number, cover, work counts and a date. The
 * labels and the date depend on the user's role: role 2 shows the creation time and the
 * received-work count, and other roles, or no user, show the join time and the submitted-work
 * count. Four clickable regions share this adapter as their single listener. Each region carries
 * its item in a tag keyed by its own view id, and onClick reads the item back to share an invite,
 * open class detail or open student work. Class detail is started for a result with
 * CLASS_DETAIL_REQUEST, routed through the fragment when one was supplied. Sharing reuses one
 * lazily built popup.
 */
package com.calsavex.children.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calsavex.children.Fragment.TeacherFragment;
import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.activity.teacher.ClassStudentWorkActivity;
import com.calsavex.children.application.ActivityMgr;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.abs.AbsFragment;
import com.obtazo.library.manager.AsyncImageManager;
import com.umeng.socialize.media.UMImage;

public class ClassListAdapter extends AbsAdapter<ClassRoomModel> implements View.OnClickListener {
	private LayoutInflater mInflater;
	/**
	 * When non-null, class detail is launched through this fragment so that the request is tied to
	 * it.
	 */
	public AbsFragment fragment;
	/**
	 * When true, getView hides each card's bottom section.
	 */
	public boolean isFind;

	public ClassListAdapter(AbsFragment fragment) {
		this.fragment = fragment;
	}

	public ClassListAdapter() {
	}

	/**
	 * The Boolean is unboxed into a primitive field, so null would throw NullPointerException.
	 */
	public ClassListAdapter(Boolean is_Find) {
		this.isFind = is_Find;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A fresh row is inflated only when no recycled view is available, and the inflater is
		// fetched once from the parent's context and cached.
		if (convertView == null) {
			if (mInflater == null) {
				mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			convertView = mInflater.inflate(R.layout.item_class_card, parent, false);
			holder = ViewHolder.create(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isFind) {
			holder.rl_bottom.setVisibility(View.GONE);

		}
		ClassRoomModel item = getItem(position);
		// For example, a user with peRole 2 sees the create-time label and createdTime, while any
		// other role, or a null user, sees the join-time label and joinTime.
		if (Constants.getUser() != null && Constants.getUser().peRole == 2) {
			holder.tvTimePromote.setText(Util.getString(R.string.create_time));
			holder.tv_receiver_work.setText(Util.getString(R.string.get_work_count));
			// The date pattern interleaves the localized year, month and day strings between yyyy,
			// MM and dd.
			holder.tvTime.setText(Util.timeTranser(item.createdTime, "yyyy" + Util.getString(R.string.year) + "MM" + Util.getString(R.string.month) + "dd" + Util.getString(R.string.day)));
		} else {
			holder.tvTimePromote.setText(Util.getString(R.string.join_time));
			holder.tv_receiver_work.setText(Util.getString(R.string.commit_work_count));
			holder.tvTime.setText(Util.timeTranser(item.joinTime, "yyyy" + Util.getString(R.string.year) + "MM" + Util.getString(R.string.month) + "dd" + Util.getString(R.string.day)));
		}
		holder.tvClassName.setText(item.className);
		holder.tvClassId.setText(item.classNo);
		AsyncImageManager.downloadAsync(holder.ivClassIcon, item.frontCover, true);
		// Each count is followed by a localized unit suffix.
		holder.tvNumAssign.setText(item.publishWorkNum + Util.getString(R.string.count));
		holder.tvNumReceive.setText(item.receiveWorkNum + Util.getString(R.string.count));
		// Tags are rewritten on every bind so that a recycled row's regions always point at the
		// current item, and each tag key matches the view id that onClick switches on.
		holder.rlInvite.setOnClickListener(this);
		holder.rlInvite.setTag(R.id.rl_invite, item);
		holder.llClickMiddle.setOnClickListener(this);
		holder.llClickMiddle.setTag(R.id.ll_click_middle, item);
		holder.rlClickTop.setOnClickListener(this);
		holder.rlClickTop.setTag(R.id.rl_click_top, item);
		holder.rlAssign.setOnClickListener(this);
		holder.rlAssign.setTag(R.id.rl_assign, item);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_invite: {
				ClassRoomModel classRoomModel = (ClassRoomModel) v.getTag(R.id.rl_invite);
				// The popup is anchored to the top activity from ActivityMgr, not the view's
				// context, and share returns early if that activity is null.
				share((Activity)ActivityMgr.getInstance().getTopActivity(), classRoomModel.frontCover, classRoomModel.uid);
			}
			break;
			case R.id.ll_click_middle: {
				ClassRoomModel classRoomModel = (ClassRoomModel) v.getTag(R.id.ll_click_middle);
				// The middle and top regions both lead to class detail.
				goToDetail(v, classRoomModel);
			}
			break;
			case R.id.rl_click_top: {
				ClassRoomModel classRoomModel = (ClassRoomModel) v.getTag(R.id.rl_click_top);
				goToDetail(v, classRoomModel);
			}
			break;
			case R.id.rl_assign: {
				ClassRoomModel classRoomModel = (ClassRoomModel) v.getTag(R.id.rl_assign);
				goToStudentWork(v, classRoomModel);
			}
			break;
		}
	}

	/**
	 * The view's context must be an AbsActivity, or the casts below throw ClassCastException.
	 */
	private void goToDetail(View v, ClassRoomModel classRoomModel) {
		Intent intent = new Intent(v.getContext(), ClassDetailActivity.class);
		intent.putExtra("classRoomId", classRoomModel.uid);
		// With a fragment, the request is started through startActivityFromFragment; otherwise the
		// activity itself starts it for the result.
		if (fragment != null) {
			((AbsActivity) v.getContext()).startActivityFromFragment(fragment, intent, TeacherFragment.CLASS_DETAIL_REQUEST);
		} else {
			((AbsActivity) v.getContext()).startActivityForResult(intent, TeacherFragment.CLASS_DETAIL_REQUEST);
		}
	}

	/**
	 * Student work is opened without waiting for a result, and the whole model is passed as the
	 * extra.
	 */
	private void goToStudentWork(View view, ClassRoomModel item) {
		Intent intent = new Intent(view.getContext(), ClassStudentWorkActivity.class);
		intent.putExtra("class_room_info", item);
		view.getContext().startActivity(intent);
	}


	private static class ViewHolder {
		public final RelativeLayout rlClickTop;
		public final TextView tvTimePromote;
		public final TextView tvTime;
		public final LinearLayout llClickMiddle;
		public final ImageView ivClassIcon;
		public final TextView tvClassName;
		public final TextView tvClassId;
		public final LinearLayout llAssign;
		public final TextView tvNumAssign;
		public final LinearLayout llReceive;
		public final TextView tvNumReceive;
		public final RelativeLayout rlInvite;
		public final RelativeLayout rlAssign;
		public final View rl_bottom;
		public final TextView tv_receiver_work;

		/**
		 * The arguments are positional and tvReceiverWork comes eighth, so create must keep
		 * tv_receiver_work in that slot to match.
		 */
		private ViewHolder(RelativeLayout rlClickTop, TextView tvTimePromote, TextView tvTime, LinearLayout llClickMiddle, ImageView ivClassIcon, TextView tvClassName, TextView tvClassId, TextView tvReceiverWork, LinearLayout llAssign, TextView tvNumAssign, LinearLayout llReceive, TextView tvNumReceive, RelativeLayout rlInvite, RelativeLayout rlAssign, View rl_bottom) {
			this.rlClickTop = rlClickTop;
			this.tvTimePromote = tvTimePromote;
			this.tvTime = tvTime;
			this.llClickMiddle = llClickMiddle;
			this.ivClassIcon = ivClassIcon;
			this.tvClassName = tvClassName;
			this.tvClassId = tvClassId;
			this.llAssign = llAssign;
			this.tvNumAssign = tvNumAssign;
			this.llReceive = llReceive;
			this.tvNumReceive = tvNumReceive;
			this.rlInvite = rlInvite;
			this.rlAssign = rlAssign;
			this.rl_bottom = rl_bottom;
			this.tv_receiver_work = tvReceiverWork;
		}

		/**
		 * Looks up every card view once, so getView can reuse the holder without further
		 * findViewById calls.
		 */
		public static ViewHolder create(View view) {
			RelativeLayout rlClickTop = (RelativeLayout) view.findViewById(R.id.rl_click_top);
			TextView tvTimePromote = (TextView) view.findViewById(R.id.tv_time_promote);
			TextView tvTime = (TextView) view.findViewById(R.id.tv_time);
			LinearLayout llClickMiddle = (LinearLayout) view.findViewById(R.id.ll_click_middle);
			ImageView ivClassIcon = (ImageView) view.findViewById(R.id.iv_class_icon);
			TextView tvClassName = (TextView) view.findViewById(R.id.tv_class_name);
			TextView tvClassId = (TextView) view.findViewById(R.id.tv_class_id);
			LinearLayout llAssign = (LinearLayout) view.findViewById(R.id.ll_assign);
			TextView tvNumAssign = (TextView) view.findViewById(R.id.tv_num_assign);
			LinearLayout llReceive = (LinearLayout) view.findViewById(R.id.ll_receive);
			TextView tvNumReceive = (TextView) view.findViewById(R.id.tv_num_receive);
			RelativeLayout rlInvite = (RelativeLayout) view.findViewById(R.id.rl_invite);
			RelativeLayout rlAssign = (RelativeLayout) view.findViewById(R.id.rl_assign);
			View rl_bottom = view.findViewById(R.id.rl_bottom);
			TextView tv_receiver_work = (TextView) view.findViewById(R.id.tv_receiver_work);
			return new ViewHolder(rlClickTop, tvTimePromote, tvTime, llClickMiddle, ivClassIcon, tvClassName, tvClassId, tv_receiver_work, llAssign, tvNumAssign, llReceive, tvNumReceive, rlInvite, rlAssign, rl_bottom);
		}
	}
	/**
	 * Built on the first share and bound to that call's activity, then reused for later shares.
	 */
	SharePopupWindow mSharePopWindow;
	public void share(Activity activity, String imageUrl, String classId) {
		if (activity == null) {
			return;
		}
		if (mSharePopWindow == null) {
			mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);
		}
		// A null or empty cover URL falls back to the bundled default share icon.
		UMImage image = TextUtils.isEmpty(imageUrl) ? new UMImage(activity, R.drawable.icon_share_default) : new UMImage(activity, imageUrl);
		// This needs a logged-in user, because getUser() is dereferenced here with no null check.
		String title = "@" + Constants.getUser().peNickName +Util.getString(R.string.teacher_told_you_to_hurry_into_class);
		String content = Util.getString(R.string.click_web_jon_class);
		// The share link is SHARE_URL_CLASSROOM with classId appended, and the title and content
		// are joined with " - " for the combined text as well as passed separately.
		mSharePopWindow.showShareView(Constants.SHARE_URL_CLASSROOM + classId, title + " - " + content, image, title, content);
	}
}
