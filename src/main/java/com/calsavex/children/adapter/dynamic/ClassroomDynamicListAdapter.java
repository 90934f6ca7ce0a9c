/*
 * Deprecated list adapter for classroom feed items, each shown as a card with avatar, cover,
 * timestamped title and a like/share button bar. onCreateView inflates one Holder per row and
 * registers the adapter itself as the single click listener on five child views. onGetView stores
 * the Holder as the tag on those views and chooses visibility, icons and texts from the item's
 * actionType, targetType, fromType and peRole. onClick reads the Holder back from the tag, fetches
 * the item through the holder's position and dispatches to a handler per view id. Handlers open
 * other activities, show a share popup, or send a like request and update the item's like state
 * when the task completes.
 */
package com.calsavex.children.adapter.dynamic;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.ShareWebActivity;
import com.calsavex.children.activity.VideoPlayerActivity;
import com.calsavex.children.activity.chat.ChildImageActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassroomDynamic;
import com.calsavex.children.task.classwork.SendCommodityTask;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsHolderAdapter;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;

@Deprecated
public final class ClassroomDynamicListAdapter extends AbsHolderAdapter<ClassroomDynamic, ClassroomDynamicListAdapter.Holder> implements View.OnClickListener {
    /**
     * A trailing space is part of the pattern, so the formatted month.day hour:minute runs
     * straight into actionTitle in the content text.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm ");

    @Override
    protected View onCreateView(ViewGroup parent, int viewType) {
        // The Holder's first constructor argument receives viewType here.
        Holder holder = new Holder(viewType, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classroom_dynamic, parent, false));

        // Gives the cover a 16:9 shape from the parent's width, e.g. 1080 * 9 / 16 = 607 with
        // integer division. If the parent has not been laid out yet, getWidth() is 0 and so is the
        // height.
        holder.img_cover.getLayoutParams().height = parent.getWidth() * 9 / 16;

        // One listener serves all five views; onClick tells them apart by view id and relies on
        // the tag set in onGetView.
        holder.lay_cover.setOnClickListener(this);
        holder.btn_like.setOnClickListener(this);
        holder.btn_share.setOnClickListener(this);
        holder.txt_from.setOnClickListener(this);
        holder.img_avatar.setOnClickListener(this);

        return holder.rootView;
    }

    @Override
    protected void onGetView(ClassroomDynamic item, Holder holder, ViewGroup parent, View view, int position, int viewType, boolean hasLoadMore) {

        // Tags are reset on every bind because rows are reused; onClick reads the holder from the
        // tag to find which item was clicked.
        holder.lay_cover.setTag(holder);
        holder.btn_like.setTag(holder);
        holder.btn_share.setTag(holder);
        holder.txt_from.setTag(holder);
        holder.img_avatar.setTag(holder);
        loadImage(holder.img_avatar, position, FileUtils.getLittleMediaUrl(item.peHeadImgPath));
        loadImage(holder.img_cover, position, item.frontCover);

        holder.txt_title.setText(item.peNickName);
        // Content shows the formatted creation time followed by the action title.
        holder.txt_content.setText(sdf.format(item.createdDate) + item.actionTitle);

        // Action type 6 hides the whole button bar; every other type shows it.
        if (item.actionType == 6) {//系统通知
            holder.lay_button.setVisibility(View.GONE);
        } else {
            holder.lay_button.setVisibility(View.VISIBLE);
        }

        // The teacher badge is shown only when peRole is exactly 2.
        if (item.peRole != 2) {
            holder.img_teacher.setVisibility(View.GONE);
        } else {
            holder.img_teacher.setVisibility(View.VISIBLE);
        }

        // From types 1 and 2 share one label, 3 has its own, and any other value falls back to the
        // unknown label; handleBtnFromOnClick uses the same grouping.
        switch (item.fromType) {
            case 1:
            case 2:
                holder.txt_from.setText(Util.getString(R.string.moblie));
                break;
            case 3:
                holder.txt_from.setText(Util.getString(R.string.cai_yi_ji));
                break;
            default:
                holder.txt_from.setText(Util.getString(R.string.not_know));
                break;
        }

        // Action type 1 turns the share button into a look-at-work button; handleBtnShareOnClick
        // opens the homework screen for that type instead of sharing.
        if (item.actionType != 1) {//非作业
            holder.img_share.setImageResource(R.drawable.bjdt_fenxiang);
            holder.txt_share.setText(Util.getString(R.string.share));
        } else {
            holder.img_share.setImageResource(R.drawable.bjdt_ckzy);
            holder.txt_share.setText(Util.getString(R.string.look_work));
        }

        //是否显示视频播放按钮
        if (item.actionType == 8 || item.actionType == 9) {
            holder.img_video.setVisibility(View.GONE);
        } else {
            holder.img_video.setVisibility(View.VISIBLE);
        }

        // The class info block is filled only for action type 9; other rows just hide it and keep
        // whatever text was bound before.
        if (item.actionType != 9) {
            holder.lay_class.setVisibility(View.GONE);
        } else {
            holder.lay_class.setVisibility(View.VISIBLE);
            holder.txt_class_name.setText(item.className);
            holder.txt_school_name.setText(item.schoolName + " " + item.classNo);
            holder.txt_class_num.setText(item.classMemberNum + Util.getString(R.string.student_join));
        }

        // Target types 1000 and 1001 get the like controls; otherwise only action type 9 reuses
        // the button as a class-detail link, and every other row hides it with its divider.
        if (item.targetType != 1000 && item.targetType != 1001) {//非作品
            if (item.actionType == 9) {
                holder.txt_like.setText(Util.getString(R.string.class_detail));
                holder.img_like.setImageResource(R.drawable.banjixiangq);
                holder.btn_like.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.VISIBLE);
            } else {
                holder.btn_like.setVisibility(View.GONE);
                holder.line2.setVisibility(View.GONE);
            }
        } else {
            // This text is immediately replaced by setGood, which sets txt_like again from
            // goodNum.
            holder.txt_like.setText(Util.getString(R.string.share));
            setGood(holder, item);
            holder.btn_like.setVisibility(View.VISIBLE);
            holder.line2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the like count when goodNum is above 0, else a placeholder label; goodSelf == 1
     * selects the highlighted icon, any other value the plain one.
     */
    private void setGood(Holder holder, ClassroomDynamic item) {
        if (item.goodNum > 0) {
            holder.txt_like.setText(String.valueOf(item.goodNum));
        } else {
            holder.txt_like.setText(Util.getString(R.string.bang_bang_da));
        }
        if (item.goodSelf == 1) {
            holder.img_like.setImageResource(R.drawable.bjdt_selected);
        } else {
            holder.img_like.setImageResource(R.drawable.bjdt_bang);
        }
    }

    @Override
    public void onClick(View view) {
        // The tag is the Holder set in onGetView, so the cast holds only for the five views
        // registered in onCreateView.
        final Holder holder = (Holder) view.getTag();
        // The item is looked up by the position stored in the holder at click time, not captured
        // when the row was bound.
        final ClassroomDynamic item = getItem(holder.getAdapterPosition());
        switch (view.getId()) {
            case R.id.lay_cover:
                handleLayCoverOnClick(view, holder, item);
                break;
            case R.id.btn_like:
                handleBtnLikeOnClick(view, holder, item);
                break;
            case R.id.btn_share:
                handleBtnShareOnClick(view, holder, item);
                break;
            case R.id.txt_from:
                handleBtnFromOnClick(view, holder, item);
                break;
            // The avatar opens the poster's works screen, keyed by the item's playerId.
            case R.id.img_avatar:
                Intent intent2 = new Intent(view.getContext(), PersonWorksActivity.class);
                intent2.putExtra("PARAM_PALYER_ID", item.playerId);
                view.getContext().startActivity(intent2);
                break;
        }
    }

    private void handleBtnShareOnClick(View view, Holder holder, ClassroomDynamic item) {

        Log.i("nero", "handleBtnShareOnClick : " + item.actionType);

        // Action type 1 opens the homework screen for targetId; every other value, including
        // unlisted ones, builds share content and shows the share popup.
        switch (item.actionType) {
            case 1:
                Intent intent = new Intent(view.getContext(), HomeworkDynamicActivity.class);
                intent.putExtra("PARAM_HOMEWORK_ID", item.targetId);
                view.getContext().startActivity(intent);
                break;
            // 分享
            case 2:// 作品
            case 3:// 课件
            case 7:// 新品
            case 8:// 图片
            case 9:// 教室
            case 10:// 分享成功
            default:// 新增动态

                String shareUrl;
                String contentText;
                String desText;
                UMImage image;
                // The row's context is cast to Activity because UMImage, the popup and the
                // shared-element call all take an Activity; a non-Activity context would throw
                // ClassCastException here.
                Activity activity = (Activity) view.getContext();

                // The inner switch picks URL, texts and image per type: 8 shares the image URL
                // itself with a default icon, 9 and 10 share a classroom link, 3 a courseware
                // link, and all others a video link.
                switch (item.actionType) {
                    case 8://图片
                        shareUrl = item.frontCover;
                        contentText = item.peNickName;
                        desText = item.peNickName + item.actionTitle;
                        image = new UMImage(activity, R.drawable.icon_share_default);
                        break;
                    case 9://教室
                    case 10://分享成功
                        shareUrl = Constants.SHARE_URL_CLASSROOM + item.classroomId;
                        // The text addresses the current user by nickname, so Constants.getUser()
                        // must return a logged-in user here, as it must in the courseware case.
                        contentText = "@" + Constants.getUser().peNickName + Util.getString(R.string.teacher_told_you_to_hurry_into_class);
                        desText = Util.getString(R.string.click_web_jon_class);
                        image = new UMImage(activity, item.frontCover);
                        break;
                    case 3://课件
                        shareUrl = Constants.SHARE_URL_COURSEWARE + item.targetId + "&playerId=" + Constants.getUser().playerId;
                        contentText = Util.getString(R.string.good_teacher);
                        desText = Util.getString(R.string.click_to_view);
                        image = new UMImage(activity, item.frontCover);
                        break;
                    case 2://作品
                    case 7://新品
                    default://新增动态
                        // This write changes the stored item: types 2 and 7 become 1001 and all
                        // others 1000, so on the next bind onGetView takes the work branch and
                        // shows the like controls for this row.
                        if (item.actionType == 2 || item.actionType == 7) {//作品
                            item.targetType = 1001;
                        } else {
                            item.targetType = 1000;
                        }

                        shareUrl = Constants.SHARE_URL_VIDEO + item.targetId + "&targetType=" + item.targetType;
                        contentText = Util.getString(R.string.posted_a_new_update);
                        desText = Util.getString(R.string.click_to_view);
                        image = new UMImage(activity, item.frontCover);
                        break;
                }

                SharePopupWindow sharePopupWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);
                // desText is passed in two argument slots and contentText in a third.
                sharePopupWindow.showShareView(shareUrl, desText, image, contentText, desText);
                break;
        }
    }

    private void handleBtnFromOnClick(final View view, final Holder holder, final ClassroomDynamic item) {
        // Only from types 1, 2 and 3 react, and each opens the web page only when its ad URL
        // constant is non-empty; any other type, or an empty URL, does nothing.
        switch (item.fromType) {
            case 1:
            case 2://app推广
                if (!TextUtils.isEmpty(Constants.SHARE_URL_APP_AD)) {
                    Intent intent = new Intent(view.getContext(), ShareWebActivity.class);
                    intent.putExtra("url", Constants.SHARE_URL_APP_AD);
                    intent.putExtra("SHARE_OUT_URL", Constants.SHARE_URL_APP);
                    view.getContext().startActivity(intent);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(Constants.SHARE_BOX_AD)) {
                    Intent intent = new Intent(view.getContext(), ShareWebActivity.class);
                    intent.putExtra("url", Constants.SHARE_BOX_AD);
                    intent.putExtra("SHARE_OUT_URL", Constants.SHARE_BOX);
                    view.getContext().startActivity(intent);
                }
                break;
        }
    }

    private void handleLayCoverOnClick(View view, Holder holder, ClassroomDynamic item) {
        // Type 9 opens class detail, type 8 the full-size image viewer, and every other type plays
        // filePath in the video player.
        switch (item.actionType) {
            case 9://教室
                Intent intent1 = new Intent(view.getContext(), ClassDetailActivity.class);
                intent1.putExtra("classRoomId", item.classroomId);
                view.getContext().startActivity(intent1);
                break;
            case 8://图片
                Intent intent = new Intent(view.getContext(), ChildImageActivity.class);
                intent.putExtra("image_big", item.frontCover);
                // On API 21 and above the cover is given a transition name and passed as a shared
                // element, so the image viewer can animate from it; older versions start it
                // plainly.
                if (Build.VERSION.SDK_INT >= 21) {
                    holder.img_cover.setTransitionName("ImageActivity");
                    ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                            (Activity) view.getContext(), holder.img_cover, "ImageActivity");
                    view.getContext().startActivity(intent, compat.toBundle());
                } else {
                    view.getContext().startActivity(intent);
                }
                break;
            default:
                Intent intent2 = new Intent(view.getContext(), VideoPlayerActivity.class);
                intent2.putExtra("url", item.filePath);
                view.getContext().startActivity(intent2);
                break;
        }
    }

    private void handleBtnLikeOnClick(View view, final Holder holder, final ClassroomDynamic item) {
        // Rows that are not works (target type other than 1000 or 1001) use this button to open
        // class detail; onGetView only shows it in that case for action type 9.
        if (item.targetType != 1000 && item.targetType != 1001) {//非作品
            Intent intent = new Intent(view.getContext(), ClassDetailActivity.class);
            intent.putExtra("classRoomId", item.classroomId);
            view.getContext().startActivity(intent);
        } else {
            // Sends -1 to withdraw an existing like (goodSelf == 1) and +1 otherwise.
            int addCount = item.goodSelf == 1 ? -1 : 1;

            SendCommodityTask.SendCommodityRequest sendCommodityRequest = new SendCommodityTask.SendCommodityRequest(Constants.getUser().playerId, item.targetId, item.targetType, addCount);
            SendCommodityTask sendCommodityTask = new SendCommodityTask(view.getContext(), sendCommodityRequest, new OnTaskCompleteListener<Boolean>() {
                @Override
                public void onTaskComplete(Boolean result) {
                    // The item is fetched again and compared by uid because the row may have been
                    // rebound to another item while the request ran; a mismatch or null skips the
                    // update.
                    ClassroomDynamic newItem = getItem(holder.getAdapterPosition());
                    if (newItem != null && newItem.uid.equals(item.uid)) {
                        // The local toggle runs whenever onTaskComplete is called and does not
                        // read the Boolean result. Liking raises goodNum by one, or sets it to 1
                        // if it was negative; unliking lowers it by one.
                        if (newItem.goodSelf == 0) {
                            newItem.goodSelf = 1;
                            if (newItem.goodNum < 0) {
                                newItem.goodNum = 1;
                            } else {
                                newItem.goodNum++;
                            }
                        } else {
                            newItem.goodSelf = 0;
                            newItem.goodNum--;
                        }
                        setGood(holder, newItem);
                    }
                }

                @Override
                public void onTaskLoadMoreComplete(Boolean result) {

                }

                @Override
                public void onTaskCancel() {

                }

                // Failure and cancel leave the item and its views unchanged.
                @Override
                public void onTaskFailed(String msg, int code) {

                }
            });
            sendCommodityTask.start();
        }
    }

    /**
     * Caches the card's child views once when the row is created; the class-info texts are looked
     * up inside lay_class, not the whole row.
     */
    public static class Holder extends AbsHolderAdapter.AbsHolder {

        private ImageView img_avatar;
        private ImageView img_cover;
        private View btn_like;
        private View btn_share;
        private TextView txt_title;
        private TextView txt_content;
        private TextView txt_from;
        private TextView txt_like;
        private View img_video;
        private View lay_cover;
        private View img_teacher;

        private View lay_class;
        private TextView txt_class_name;
        private TextView txt_school_name;
        private TextView txt_class_num;
        private ImageView img_like;
        private ImageView img_share;
        private TextView txt_share;
        private View line2;
        private View lay_button;


        public Holder(int position, View rootView) {
            super(position, rootView);
            img_avatar = (ImageView) rootView.findViewById(R.id.img_avatar);
            img_cover = (ImageView) rootView.findViewById(R.id.img_cover);
            btn_like = rootView.findViewById(R.id.btn_like);
            btn_share = rootView.findViewById(R.id.btn_share);
            txt_title = (TextView) rootView.findViewById(R.id.txt_title);
            txt_content = (TextView) rootView.findViewById(R.id.txt_content);
            txt_from = (TextView) rootView.findViewById(R.id.txt_from);
            txt_like = (TextView) rootView.findViewById(R.id.txt_like);
            img_video = rootView.findViewById(R.id.img_video);
            lay_cover = rootView.findViewById(R.id.lay_cover);
            img_teacher = rootView.findViewById(R.id.img_teacher);

            lay_class = rootView.findViewById(R.id.lay_class);
            txt_class_name = (TextView) lay_class.findViewById(R.id.txt_class_name);
            txt_school_name = (TextView) lay_class.findViewById(R.id.txt_school_name);
            txt_class_num = (TextView) lay_class.findViewById(R.id.txt_class_num);
            img_like = (ImageView) rootView.findViewById(R.id.img_like);
            img_share = (ImageView) rootView.findViewById(R.id.img_share);
            txt_share = (TextView) rootView.findViewById(R.id.txt_share);
            line2 = rootView.findViewById(R.id.line2);
            lay_button = rootView.findViewById(R.id.lay_button);
        }

        /**
         * Returns the position field kept by the AbsHolder base, set from the constructor's first
         * argument.
         */
        public int getAdapterPosition() {
            return position;
        }

    }
}
