/*
 * A list adapter that shows classroom share posts, each row with the poster's avatar, name, date
 * and either a picture cover or a video player, depending on the type fixed at construction. Taps
 * on a row's share button or cover go to onClick, which stores that row's item in model. show(),
 * the SharePopupWindow callbacks and the delete dialog all read that stored model later, so they
 * need an onClick to run first. Deleting starts a background task and removes the item from the
 * list at once.
 */
package com.calsavex.children.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.ChildrenBaseActivity;
import com.calsavex.children.activity.chat.ChildImageActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.activity.my.ShareToClassroomActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dialog.ClassroomControllerDialog;
import com.calsavex.children.model.classroom.ClassroomShare;
import com.calsavex.children.task.classroom.DeleteClassroomShareFileByIdTask;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.JCHuhooVideoPlayer;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.dialog.ContextMenuDialog;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.RoundImageView;
import com.umeng.socialize.media.UMImage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class ClassroomShareAdapter extends AbsAdapter<ClassroomShare> implements View.OnClickListener, SharePopupWindow.ShareClickListener {

    /**
     * 课堂分享 1 图片 2 视频
     */
    private int type;

    /**
     * A new popup is built on each show(), so this field holds only the most recent one.
     */
    private SharePopupWindow mSharePopWindow;

    /**
     * The item whose share button or cover was last tapped. It is null until the first tap, which
     * is why clickSave checks it.
     */
    private ClassroomShare model;

    private ChildrenBaseActivity activity;

    /**
     * Static, so every adapter instance uses the same formatter. Only the date is shown and the
     * time of day is dropped.
     */
    private static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * type picks the layout for every row: 1 shows the picture cover and 2 shows the video player.
     * Any other value leaves both views as inflated or recycled.
     */
    public ClassroomShareAdapter(int type, ChildrenBaseActivity activity) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ClassroomShare item = getItem(position);
        ViewHolder holder;
        // Listeners are attached only when a view is first inflated. Recycled views reuse them,
        // and the holder is found again through the view's tag.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.layout_classroom_share_item, null);
            holder = new ViewHolder(convertView);
            holder.ivShare.setOnClickListener(this);
            holder.ivCover.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar loads from the reduced-size media URL. createdDate, read two lines below, is
        // treated as epoch milliseconds for the date text.
        loadImage(holder.ivHead, position, FileUtils.getLittleMediaUrl(item.peHeadImgPath));
        holder.tvUserName.setText(item.peNickName);
        // 时间
        holder.tvTime.setText(DATE_FORMAT.format(Long.valueOf(item.createdDate)));

        // Each branch sets both views' visibility so that a recycled row never keeps the other
        // mode's view.
        if (type == 1) { // 1 图片 2 视频
            holder.ivCover.setVisibility(View.VISIBLE);
            holder.videoPlayer.setVisibility(View.GONE);
            holder.tv_item_title.setText(Util.getString(R.string.share_to_picture));
            loadImage(holder.ivCover, position, item.frontCover);
        } else if (type == 2) { // 1 图片 2 视频
            holder.ivCover.setVisibility(View.GONE);
            holder.videoPlayer.setVisibility(View.VISIBLE);

            holder.tv_item_title.setText(Util.getString(R.string.share_to_video));
            holder.videoPlayer.setUp(item.filePath, 1);
            holder.videoPlayer.setPlay_times(item.playedTimes);
            // The video thumbnail falls back to children_default while loading or when the cover
            // is missing.
            loadImage(holder.videoPlayer.thumbImageView, position, item.frontCover, R.drawable.children_default);
        }

        // Tags are reset on every bind so that a recycled view points at its current item, which
        // onClick reads back.
        holder.ivShare.setTag(item);
        holder.ivCover.setTag(item);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        model = (ClassroomShare) v.getTag();
        switch (v.getId()) {
            case R.id.iv_share:
                // 课堂分享
                boolean isMine = Constants.getUser() != null && (TextUtils.equals(Constants.getUser().uid, model.playerId)
                        || Constants.getUser().peRole == 2);
                // Only the poster (uid equals playerId) or a user with peRole 2 gets the full
                // share popup. Everyone else, including a logged-out user, gets
                // ClassroomControllerDialog.
                if (isMine) {
                    show();
                } else {
                    new ClassroomControllerDialog(activity, model).show();
                }
                break;
            // The cover is hidden in video mode, so this path opens the full-size picture only for
            // picture shares.
            case R.id.iv_cover:
                Intent intent = new Intent(v.getContext(), ChildImageActivity.class);
                intent.putExtra("image_big", model.frontCover);
                v.getContext().startActivity(intent);
                break;
            default:
                break;
        }

    }


    /**
     * Only the share button gets a menu entry, a single item that saves to the phone.
     */
    @Override
    public void onCreateMenuDialog(ContextMenuDialog dialog, View view) {
        switch (view.getId()) {
            case R.id.iv_share: // 用分享的事件处理对话框的逻辑
                dialog.add(0, 0, Util.getString(R.string.save_to_phone));
                break;
        }
    }

    @Override
    public void onMemuDialogItemSelected(View view, CharSequence title, int groupId, int itemId, int index) {
        super.onMemuDialogItemSelected(view, title, groupId, itemId, index);

        // Saving goes through clickSave, so it acts on whichever model was last tapped.
        if (view.getId() == R.id.lay_share) {// 用分享的事件处理对话框的逻辑
            clickSave();
        }

    }

    public void show() {
        mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share_class, this);
        String image = model.frontCover;
        String title = model.peNickName;
        UMImage umImage;
        // The cover URL is percent-encoded and then the URL separators are restored. For example,
        // "a b/c" encodes to "a+b%2Fc" and ends as "a%20b/c".
        if (!TextUtils.isEmpty(image)) {
            try {
                image = URLEncoder.encode(image, "utf-8");
                image = image.replaceAll("\\+", "%20");
                image = image.replaceAll("%3A", ":");
                image = image.replaceAll("%2F", "/");
                image = image.replaceAll("%3F", "?");
                image = image.replaceAll("%3D", "=");
                image = image.replaceAll("%26", "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            umImage = new UMImage(activity, image);
        } else {
            // With no cover, the share card uses the bundled default icon.
            umImage = new UMImage(activity, R.drawable.icon_share_default);
        }
        String postedText = Util.getString(R.string.posted_a_new_update);
        String clickText = Util.getString(R.string.click_to_view);

        // The share link appends the item's uid and its type as targetType.
        String url = Constants.SHARE_URL_VIDEO + model.uid + "&targetType=" + model.type;

        mSharePopWindow.showShareView(url, postedText + " - " + clickText, umImage, postedText, clickText);
        mSharePopWindow.show();

    }


    /**
     * mediaType 2 passes the video path and playedTimes as the duration. Any other value is sent
     * as a picture with only the cover.
     */
    @Override
    public void clickShareClass() {

        Intent intent = new Intent(activity, ShareToClassroomActivity.class);
        intent.putExtra("PARAM_VIDEO_COVER", model.frontCover);
        if (model.mediaType == 2) {
            intent.putExtra("PARAM_TYPE", 2);
            intent.putExtra("PARAM_DURATION", model.playedTimes);
            intent.putExtra("PARAM_VIDEO_PATH", model.filePath);
        } else {
            intent.putExtra("PARAM_TYPE", 1);
        }
        activity.startActivity(intent);
    }

    @Override
    public void clickSave() {
        // The media type of the tapped item, not the adapter's type, decides whether a video or a
        // picture is saved.
        if (model != null) {
            if (model.mediaType == 2) {
                Util.SaveVideoToLocal(model.filePath);
            } else {
                Util.SavePictureToLocal(model.frontCover);
            }
        }
    }

    /**
     * This callback and the two after it have empty bodies, so choosing them in the popup does
     * nothing.
     */
    @Override
    public void clickCollection() {
        // 去掉收藏

    }

    @Override
    public void clickLock() {
        // 获取锁

    }

    @Override
    public void clickCancelHomeWork() {
        // 取消作业

    }

    /**
     * The confirmation wording uses the adapter's type, not the item's mediaType.
     */
    @Override
    public void clickDelete() {
        // 未登录时不处理
        if (Constants.getUser() == null) {
            return;
        }
        String type_str = Util.getString(R.string.photo);
        if (type == 2) {
            type_str = Util.getString(R.string.video);
        }
        BaseDialog dialog = BaseDialog.getDialog(activity, null,
                String.format(Util.getString(R.string.are_you_sure_delete_share), type_str),
                Util.getString(R.string.cancel), null, Util.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The delete request starts and the row is removed from the list right
                        // away, without waiting for the task's result.
                        DeleteClassroomShareFileByIdTask task = new DeleteClassroomShareFileByIdTask(activity,
                                new DeleteClassroomShareFileByIdTask.DeleteClassroomShareFileByIdRequest(model.uid, Constants.getUser().playerId));
                        task.start();
                        getList().remove(model);
                        notifyDataSetChanged();

                    }
                });
        dialog.show();
    }

    /**
     * Holds the row's child views so that recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        // 用户头像
        public final RoundImageView ivHead;
        // 用户名称
        public final TextView tvUserName;
        // 时间
        public final TextView tvTime;
        // 转发
        public final View ivShare;
        // 显示发送的是图片还是视频
        public final TextView tv_item_title;

        //封面
        public final ImageView ivCover;

        //视频
        public final JCHuhooVideoPlayer videoPlayer;

        public ViewHolder(View convertView) {
            ivHead = (RoundImageView) convertView.findViewById(R.id.iv_head);
            tvUserName = (TextView) convertView.findViewById(R.id.tv_user_name);
            tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            ivShare = convertView.findViewById(R.id.iv_share);
            tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);

            ivCover = (ImageView) convertView.findViewById(R.id.iv_cover);
            videoPlayer = (JCHuhooVideoPlayer) convertView.findViewById(R.id.video_player);
            //使图片封面高度相同
            LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) ivCover.getLayoutParams();
            // Both the cover and the player are given a 16:9 height from the screen width. For
            // example, a width of 1080 gives 1080*9/16 = 607 after integer division.
            imageParams.height = DipUtil.getScreenWidth() * 9 / 16;
            ivCover.requestLayout();

            //使视频封面高度相同
            LinearLayout.LayoutParams videoParams = (LinearLayout.LayoutParams) videoPlayer.getLayoutParams();
            videoParams.height = DipUtil.getScreenWidth() * 9 / 16;
            videoPlayer.requestLayout();
            //去掉分享按钮
            videoPlayer.setNeedShowShareButton(false);
        }

    }
}
