/*
 * Binds ClassroomDynamic records into rows of item_classroom_dynamic2, showing the poster's
 * avatar, cover image, nickname, time, action title, teacher badge, source label and video marker.
 * onCreateView builds a Holder and makes the adapter itself the click listener for the cover,
 * source label, avatar and row root. onGetView stores the Holder as the tag on three of those
 * views so that onClick can recover it and look up the item through getAdapterPosition. onClick
 * picks a handler by view id; the handlers open detail screens, build a share popup or send a like
 * request. The share handler writes item.targetType, and the like handler later branches on that
 * field.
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
import com.calsavex.children.activity.chat.ChildImageActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.curriculum.CurriculumDetailActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.teacher.ClassDetailActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassroomDynamic;
import com.calsavex.children.task.classwork.SendCommodityTask;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsHolderAdapter;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.umeng.socialize.media.UMImage;

import java.text.SimpleDateFormat;

public final class ClassroomDynamicListAdapter2
        extends AbsHolderAdapter<ClassroomDynamic, ClassroomDynamicListAdapter2.Holder>
        implements View.OnClickListener {

    /**
     * Formats as month.day hour:minute followed by a trailing space. One instance serves every row
     * bound by this adapter.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MM.dd HH:mm ");

    @Override
    protected View onCreateView(ViewGroup parent, int viewType) {
        Holder holder = new Holder(viewType, LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classroom_dynamic2, parent, false));
        // Listeners are attached once, when the view is created. Recycled views keep them, so each
        // click reaches onClick, which resolves the current item from the view's tag.
        holder.lay_cover.setOnClickListener(this);
        holder.txt_from.setOnClickListener(this);
        holder.img_avatar.setOnClickListener(this);
        holder.rootView.setOnClickListener(this);
        return holder.rootView;
    }

    @Override
    protected void onGetView(ClassroomDynamic item, final Holder holder, ViewGroup parent, View convertView, int position, int viewType, boolean reused) {
        // onClick casts the clicked view's tag to Holder, so these views must carry it before they
        // can be clicked.
        holder.lay_cover.setTag(holder);
        holder.txt_from.setTag(holder);
        holder.img_avatar.setTag(holder);
        // The avatar goes through FileUtils.getLittleMediaUrl, while the cover URL is loaded
        // exactly as stored.
        loadImage(holder.img_avatar, position, FileUtils.getLittleMediaUrl(item.peHeadImgPath));
        loadImage(holder.img_cover, position, item.frontCover);
        holder.txt_title.setText(item.peNickName);
        holder.tvTime.setText(sdf.format(item.createdDate));
        holder.txt_content.setText(item.actionTitle);

        // role 2 is a teacher
        if (item.peRole != 2) {
            holder.img_teacher.setVisibility(View.GONE);
        } else {
            holder.img_teacher.setVisibility(View.VISIBLE);
        }

        // fromType 1 and 2 share one label and 3 has its own. Any other value shows the not_know
        // string. handleBtnFromOnClick branches on the same values.
        switch (item.fromType){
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

        // Types 8, 9 and 11 never show the video marker. For every other type, the assignment
        // below decides its visibility.
        switch (item.actionType) {
            case 8:
            case 9:
            case 11:
                holder.img_video.setVisibility(View.GONE);
                break;
            default:
                holder.img_video.setVisibility(View.VISIBLE);
                // TextUtils.isEmpty treats null as empty, so a missing cover also hides the
                // marker.
                holder.img_video.setVisibility(TextUtils.isEmpty(item.frontCover)
                        ? View.GONE
                        : View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The tag is the Holder set in onGetView. Its position selects the item that the click
        // acts on.
        Holder holder = (Holder) v.getTag();
        ClassroomDynamic item = getItem(holder.getAdapterPosition());
        // Any id not listed here, including the cover layout, falls through to
        // handleLayCoverOnClick.
        switch (v.getId()) {
            case R.id.img_avatar:
                Intent intent = new Intent(v.getContext(), PersonWorksActivity.class);
                // The extra key string must match the key PersonWorksActivity reads.
                intent.putExtra("PARAM_PALYER_ID", item.playerId);
                v.getContext().startActivity(intent);
                break;
            case R.id.btn_like:
                handleBtnLikeOnClick(v, holder, item);
                break;
            case R.id.txt_from:
                handleBtnFromOnClick(v, holder, item);
                break;
            case R.id.btn_share:
                handleBtnShareOnClick(v, holder, item);
                break;
            default:
                handleLayCoverOnClick(v, holder, item);
                break;
        }
    }

    /**
     * Builds a URL, title, text and image from actionType and hands them to SharePopupWindow.
     * actionType 1 opens the homework screen instead and returns without sharing.
     */
    private void handleBtnShareOnClick(View v, Holder holder, ClassroomDynamic item) {
        Log.i("nero", "handleBtnShareOnClick : " + item.actionType);
        String targetUrl = "";
        String title = "";
        String text = "";
        UMImage image = null;
        // The cast requires the row to be hosted directly by an Activity; any other Context throws
        // ClassCastException.
        Activity activity = (Activity) v.getContext();
        switch (item.actionType) {
            case 3:
                // Appends the current user's playerId as a query parameter after the courseware
                // id.
                targetUrl = Constants.SHARE_URL_COURSEWARE + item.targetId + "&playerId=" + Constants.getUser().playerId;
                title = Util.getString(R.string.good_teacher);
                text = Util.getString(R.string.click_to_view);
                image = new UMImage(activity, item.frontCover);
                break;
            case 8:
                // For type 8, the cover URL itself is the share target, and a bundled default icon
                // stands in as the image.
                targetUrl = item.frontCover;
                title = item.peNickName;
                text = item.peNickName + item.actionTitle;
                image = new UMImage(activity, R.drawable.icon_share_default);
                break;
            case 9:
            case 10: {
                targetUrl = Constants.SHARE_URL_CLASSROOM + item.classroomId;
                // The title is "@", then the current user's nickname, then a localized suffix.
                title = "@" + Constants.getUser().peNickName
                        + Util.getString(R.string.teacher_told_you_to_hurry_into_class);
                text = Util.getString(R.string.click_web_jon_class);
                image = new UMImage(activity, item.frontCover);
            }
            break;
            case 1: {
                Intent intent = new Intent(v.getContext(), HomeworkDynamicActivity.class);
                intent.putExtra("PARAM_HOMEWORK_ID", item.targetId);
                v.getContext().startActivity(intent);
                return;
            }
            default:
                // This assignment changes the item itself. For example, actionType 7 sets
                // targetType 1001 and shares SHARE_URL_VIDEO + targetId + "&targetType=1001",
                // while actionType 4 gives 1000. handleBtnLikeOnClick later only sends likes for
                // 1000 or 1001.
                if (item.actionType == 2 ||
                        item.actionType == 7) {
                    item.targetType = 1001;
                } else {
                    item.targetType = 1000;
                }
                targetUrl = Constants.SHARE_URL_VIDEO + item.targetId + "&targetType=" + item.targetType;
                title = Util.getString(R.string.posted_a_new_update);
                text = Util.getString(R.string.click_to_view);
                image = new UMImage(activity, item.frontCover);
                break;
        }
        new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share)
                .showShareView(targetUrl, text, image, title, text);
    }

    /**
     * Opens ShareWebActivity on the ad page for the row's source, with the share-out URL as a
     * second extra. Nothing happens if the ad constant is empty or the fromType is unknown.
     */
    private void handleBtnFromOnClick(View v, Holder holder, ClassroomDynamic item) {
        switch (item.fromType) {
            case 1:
            case 2:
                if (!TextUtils.isEmpty(Constants.SHARE_URL_APP_AD)) {
                    Intent intent = new Intent(v.getContext(), ShareWebActivity.class);
                    intent.putExtra("url", Constants.SHARE_URL_APP_AD);
                    intent.putExtra("SHARE_OUT_URL", Constants.SHARE_URL_APP);
                    v.getContext().startActivity(intent);
                }
                break;
            case 3:
                if (!TextUtils.isEmpty(Constants.SHARE_BOX_AD)) {
                    Intent intent = new Intent(v.getContext(), ShareWebActivity.class);
                    intent.putExtra("url", Constants.SHARE_BOX_AD);
                    intent.putExtra("SHARE_OUT_URL", Constants.SHARE_BOX);
                    v.getContext().startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps actionType to a destination: 9 opens class detail, 1 opens homework, 8 opens a
     * full-size image, 11 opens the curriculum, and any other type opens PersonDynamicActivity
     * with targetId.
     */
    private void handleLayCoverOnClick(View v, Holder holder, ClassroomDynamic item) {
        switch (item.actionType) {
            case 9: {
                Intent intent = new Intent(v.getContext(), ClassDetailActivity.class);
                intent.putExtra("classRoomId", item.classroomId);
                v.getContext().startActivity(intent);
            }
            break;
            case 1: {
                Intent intent = new Intent(v.getContext(), HomeworkDynamicActivity.class);
                intent.putExtra("PARAM_HOMEWORK_ID", item.targetId);
                v.getContext().startActivity(intent);
            }
            break;
            case 8:
                Intent intent = new Intent(v.getContext(), ChildImageActivity.class);
                intent.putExtra("image_big", item.frontCover);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On API 21+ the cover becomes a shared element. The receiving screen must use
                    // the same transition name for the animation to pair the views.
                    holder.img_cover.setTransitionName("ImageActivity");
                    ActivityOptionsCompat optionsCompat = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(
                                    (Activity) v.getContext(),
                                    holder.img_cover, "ImageActivity");
                    v.getContext().startActivity(intent, optionsCompat.toBundle());
                } else {
                    v.getContext().startActivity(intent);
                }
                break;
            case 11:
                Intent curriculum = new Intent(v.getContext(), CurriculumDetailActivity.class);
                curriculum.putExtra("curriculumId", item.targetId);
                v.getContext().startActivity(curriculum);
                break;
            default:
                Intent person = new Intent(v.getContext(), PersonDynamicActivity.class);
                person.putExtra("INTRA_ID", item.targetId);
                v.getContext().startActivity(person);
                break;
        }
    }

    /**
     * Only targetType 1000 or 1001 sends a like toggle; any other targetType opens class detail
     * instead. likeType is -1 to withdraw an existing like (goodSelf 1) and 1 to add one.
     */
    private void handleBtnLikeOnClick(View v, final Holder holder, final ClassroomDynamic item) {
        switch (item.targetType) {
            case 1000:
            case 1001:
                int likeType = 0;
                if (item.goodSelf == 1) {
                    likeType = -1;
                } else {
                    likeType = 1;
                }
                SendCommodityTask.SendCommodityRequest request =
                        new SendCommodityTask.SendCommodityRequest
                                (Constants.getUser().playerId, item.targetId, item.targetType, likeType);
                new SendCommodityTask(
                        v.getContext(),
                        request,
                        new OnTaskCompleteListener<Boolean>() {
                            @Override
                            public void onTaskComplete(Boolean feed) {
                                // The row may have been rebound while the request ran. The item is
                                // therefore re-read at the holder's current position and updated
                                // only if its uid still matches the one clicked.
                                ClassroomDynamic item2 = getItem(holder.getAdapterPosition());
                                if (item2 != null && item2.uid.equals(item.uid)) {
                                    // The toggle runs whenever the task completes, whatever the
                                    // Boolean result. For example, goodSelf 0 with goodNum 5
                                    // becomes goodSelf 1 with goodNum 6, and a negative goodNum is
                                    // reset to 1 rather than incremented.
                                    if (item2.goodSelf == 0) {
                                        item2.goodSelf = 1;
                                        if (item2.goodNum < 0) {
                                            item2.goodNum = 1;
                                        } else {
                                            item2.goodNum++;
                                        }
                                    } else {
                                        item2.goodSelf = 0;
                                        item2.goodNum--;
                                    }
                                }
                            }

                            // Failure and cancellation leave goodSelf and goodNum unchanged.
                            @Override
                            public void onTaskFailed(String msg, int requestCode) {

                            }

                            @Override
                            public void onTaskCancel() {

                            }

                            @Override
                            public void onTaskLoadMoreComplete(Boolean feed) {

                            }
                        }).start();
                break;
            default://进入班级详情
                Intent intent = new Intent(v.getContext(), ClassDetailActivity.class);
                intent.putExtra("classRoomId", item.classroomId);
                v.getContext().startActivity(intent);
                break;
        }
    }

    /**
     * Caches the row's subviews so binding does not repeat findViewById.
     */
    public static class Holder extends AbsHolderAdapter.AbsHolder{

        private View img_teacher;
        private ImageView img_avatar;
        private ImageView img_cover;
        private TextView txt_title;
        private TextView txt_content;
        private TextView txt_from;
        private TextView tvTime;
        private View lay_cover;

        private View img_video;

        /**
         * The first argument goes to the AbsHolder constructor; onCreateView passes its viewType
         * here.
         */
        public Holder(int position, View itemView) {
            super(position, itemView);
            img_avatar = (ImageView) itemView.findViewById(R.id.img_avatar);
            img_cover = (ImageView) itemView.findViewById(R.id.img_cover);
            txt_title = (TextView) itemView.findViewById(R.id.txt_title);
            txt_content = (TextView) itemView.findViewById(R.id.txt_content);
            txt_from = (TextView) itemView.findViewById(R.id.txt_from);
            img_video = itemView.findViewById(R.id.img_video);
            lay_cover = itemView.findViewById(R.id.lay_cover);
            img_teacher = itemView.findViewById(R.id.img_teacher);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
        }

        /**
         * Returns the position field inherited from AbsHolder, which onClick and the like callback
         * use with getItem.
         */
        public int getAdapterPosition() {
            return position;
        }
    }
}
