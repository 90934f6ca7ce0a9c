/*
 * Binds ClassWorkModel items to list rows, each holding a video player, student details, and
 * review, recommend and thumb-up buttons, and auto-plays the one fully visible video as the list
 * scrolls. The constructor registers the adapter both as the ListView's scroll listener and,
 * through JCVideoPlayer.setJcUserAction, as the receiver of player events in onEvent.
 * currentPostion is the state they share: autoPlayVideo sets it, getView uses it to uncover the
 * playing row, and onEvent reads it to act on the playing item. Button clicks start background
 * tasks, and only their success callbacks update both the model and the row's holder.
 */
package com.calsavex.children.adapter.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.calsavex.children.task.classwork.CheckClassWorkTask;
import com.calsavex.children.task.classwork.RecommendClassWorkTask;
import com.calsavex.children.task.classwork.SendCommodityTask;
import com.calsavex.children.view.BaseDialog;
import com.calsavex.children.view.JCHuhooVideoPlayer;
import com.calsavex.funmily.util.FileUtils;
import com.calsavex.funmily.util.Util;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.util.ToastUtil;
import com.obtazo.library.widget.RoundImageView;
import com.umeng.socialize.media.UMImage;

import fm.jiecao.jcvideoplayer_lib.JCUserAction;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CheckWorkListAdapter extends AbsAdapter<ClassWorkModel> implements AbsListView.OnScrollListener, JCUserAction {
    private static final String TAG = "CheckWorkListAdapter";
    private LinearLayout.LayoutParams mLayoutParmas;
    private ListView mListView;
    SharePopupWindow mSharePopWindow;

    /**
     * Adapter position of the row whose video is playing, or -1 for none. autoPlayVideo sets it. A
     * fling, finding no fully visible player, or a release event for another URL resets it to -1.
     */
    private int currentPostion = -1;

    public CheckWorkListAdapter(ListView listView) {
        this.mListView = listView;
        this.mListView.setOnScrollListener(this);
        // Placeholder only; getView builds fresh params sized to each row's video.
        mLayoutParmas = new LinearLayout.LayoutParams(0, 0);
        mLayoutParmas.gravity = Gravity.CENTER;

        JCVideoPlayer.setJcUserAction(this);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckWorkHolder holder;
        // View-holder pattern: views are looked up once per inflated row and cached in the tag for
        // recycled rows.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.child_check_work_list_item, null);
            holder = new CheckWorkHolder();
            holder.videoView = (JCHuhooVideoPlayer) convertView.findViewById(R.id.video_view);
            holder.iv_round_head = (RoundImageView) convertView.findViewById(R.id.iv_round_head);
            holder.tv_student_name = (TextView) convertView.findViewById(R.id.tv_student_name);
            holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
            holder.viewCover = convertView.findViewById(R.id.view_cover);

            holder.tv_work_title = (TextView) convertView.findViewById(R.id.tv_work_title);
            holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            holder.tv_recommand_class = (TextView) convertView.findViewById(R.id.tv_recommand_class);
            holder.tv_parise_count = (TextView) convertView.findViewById(R.id.tv_parise_count);
            convertView.setTag(holder);
        } else {
            holder = (CheckWorkHolder) convertView.getTag();
        }

        // Recycled rows may carry a hidden cover from another position, so the cover is reset
        // first and removed only for the row that is playing.
        holder.viewCover.setVisibility(View.VISIBLE);

        if (currentPostion == position) {
            holder.viewCover.setVisibility(View.GONE);
            Log.e(TAG, "adapterView" + currentPostion);
        }
        final ClassWorkModel classWorkModel = getItem(position);
        int viewHeight = classWorkModel.videoHeight;
        int viewWidth = classWorkModel.videoWidth;

        // A portrait video with known size (both sides non-zero, width < height) is fitted into a
        // square of screen width using Util.calculateProperSize. Its width is forced to the screen
        // width and its height comes from the result's y. Landscape, square or unknown sizes get a
        // 16:9 box instead; for a 1080-px screen that is 1080 x 607, since 607.5 is truncated.
        if (viewHeight != 0 && viewWidth != 0 && viewWidth < viewHeight) {
            if (viewWidth < viewHeight) {
                Point afterPs = Util.calculateProperSize(new PointF(DipUtil.getScreenWidth(), DipUtil.getScreenWidth()), new PointF(viewWidth, viewHeight));
                viewWidth = DipUtil.getScreenWidth();
                viewHeight = afterPs.y;
            }
        } else {
            viewWidth = DipUtil.getScreenWidth();
            viewHeight = (int) (DipUtil.getScreenWidth() * 9f / 16f);
        }
        Log.e("adapterView", viewWidth + ":" + viewHeight);
        // A new params object per bind, so rows do not share one mutable size.
        mLayoutParmas = new LinearLayout.LayoutParams(viewWidth, viewHeight);
        mLayoutParmas.gravity = Gravity.CENTER;
        holder.videoView.setLayoutParams(mLayoutParmas);

        holder.videoView.setUp(classWorkModel.filePath,
                1, classWorkModel.coursewareName);
        holder.tv_work_title.setText(classWorkModel.coursewareName);
        loadImage(holder.videoView.thumbImageView, position, classWorkModel.cw_cover, R.drawable.children_default);
        loadImage(holder.iv_round_head, position, FileUtils.getLittleMediaUrl(classWorkModel.headImgPath), R.drawable.children_default);
        holder.tv_student_name.setText(classWorkModel.nickName);
        holder.tv_class_name.setText(classWorkModel.className);

        // The position is stored on the player so autoPlayVideo can read it back into
        // currentPostion.
        holder.videoView.setTag(position);

        // A non-empty comment means the work has been reviewed, which picks the reviewed icon and
        // label; otherwise the review prompt is shown.
        if (!TextUtils.isEmpty(classWorkModel.comment)) {
            holder.tv_comment.setCompoundDrawablesWithIntrinsicBounds(null, parent.getContext().getResources().getDrawable(R.drawable.teacher_homework_reviewed), null, null);
            holder.tv_comment.setText(MApplication.getInstance().getString(R.string.reviewed));
        } else {
            holder.tv_comment.setCompoundDrawablesWithIntrinsicBounds(null, parent.getContext().getResources().getDrawable(R.drawable.teacher_homework_review), null, null);
            holder.tv_comment.setText(MApplication.getInstance().getString(R.string.review));
        }

        // Recommended rows clear the click listener, so a recycled row does not keep a handler
        // bound to a different item.
        if (classWorkModel.isRecommend) {
            holder.tv_recommand_class.setCompoundDrawablesWithIntrinsicBounds(null, parent.getContext().getResources().getDrawable(R.drawable.teacher_homework_recommended), null, null);
            holder.tv_recommand_class.setText(MApplication.getInstance().getString(R.string.recommended_to_class));
            holder.tv_recommand_class.setOnClickListener(null);
        } else {
            holder.tv_recommand_class.setCompoundDrawablesWithIntrinsicBounds(null, parent.getContext().getResources().getDrawable(R.drawable.teacher_homework_recommend), null, null);
            holder.tv_recommand_class.setText(MApplication.getInstance().getString(R.string.recommend_to_class));

            final CheckWorkHolder finalHolder = holder;
            holder.tv_recommand_class.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The listener stays attached until the row is rebound, so this check stops a
                    // second request after a successful recommendation.
                    if (classWorkModel.isRecommend)
                        return;
                    RecommendClassWorkTask.RecommandClassWorkRequest recommandClassWorkRequest = new RecommendClassWorkTask.RecommandClassWorkRequest(Constants.getUser().playerId, classWorkModel.uid);
                    new RecommendClassWorkTask(v.getContext(), recommandClassWorkRequest, new OnTaskCompleteListener<Boolean>() {
                        @Override
                        public void onTaskComplete(Boolean result) {
                            finalHolder.tv_recommand_class.setCompoundDrawablesWithIntrinsicBounds(null, mListView.getContext().getResources().getDrawable(R.drawable.teacher_homework_recommended), null, null);
                            finalHolder.tv_recommand_class.setText(MApplication.getInstance().getString(R.string.recommended_to_class));
                            ToastUtil.showOkToast(MApplication.getInstance().getString(R.string.recommended_to_success));

                            // Marking the model makes the next bind show the recommended state and
                            // drop the listener.
                            classWorkModel.isRecommend = true;
                        }

                        @Override
                        public void onTaskLoadMoreComplete(Boolean result) {

                        }

                        @Override
                        public void onTaskFailed(String failedMessage, int failedCode) {
                        }

                        @Override
                        public void onTaskCancel() {
                        }
                    }).start();
                }
            });
        }

        // A count above zero means the current user already gave a thumb-up. Otherwise the label
        // is prefixed with bangbangdaCount when positive, with no space; for example, 3 gives "3"
        // directly followed by the string. The undo path in doPraiseTask inserts a space instead.
        if (classWorkModel.count > 0) {
            holder.tv_parise_count.setText(MApplication.getInstance().getString(R.string.have_thumb_up));
            holder.tv_parise_count.setCompoundDrawablesWithIntrinsicBounds(null, parent.getContext().getResources().getDrawable(R.drawable.teacher_homework_thumbuped), null, null);
        } else {
            if (classWorkModel.bangbangdaCount > 0)
                holder.tv_parise_count.setText(classWorkModel.bangbangdaCount + MApplication.getInstance().getString(R.string.bang_bang_da));
            else
                holder.tv_parise_count.setText(MApplication.getInstance().getString(R.string.bang_bang_da));
            holder.tv_parise_count.setCompoundDrawablesWithIntrinsicBounds(null, parent.getContext().getResources().getDrawable(R.drawable.teacher_homework_thumbup), null, null);
        }

        final CheckWorkHolder finalHolder1 = holder;
        holder.tv_parise_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the thumb-up: a previous thumb-up sends -1 to undo it, otherwise 1 is
                // sent.
                if (classWorkModel.count > 0) {
                    doPraiseTask(v.getContext(), classWorkModel, -1, finalHolder1);
                } else {
                    doPraiseTask(v.getContext(), classWorkModel, 1, finalHolder1);
                }
            }
        });

        final CheckWorkHolder finalHolder2 = holder;
        holder.tv_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The review dialog dismisses only when the text is non-empty. Empty input shows
                // an error toast and leaves the dialog open, and touching outside does not close
                // it.
                View contentView = View.inflate(v.getContext(), R.layout.child_comment_layout, null);
                final EditText editText = (EditText) contentView.findViewById(R.id.et_input);
                BaseDialog dialog = BaseDialog.getDialog(v.getContext(),
                        MApplication.getInstance().getString(R.string.please_input_review_content),
                        null, MApplication.getInstance().getString(R.string.cancel), null, MApplication.getInstance().getString(R.string.confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String content = editText.getText().toString();
                                if(!TextUtils.isEmpty(content)) {
                                    // isUp 0 marks a manual review with text; the auto-completion
                                    // path in onEvent passes 1 with no comment or holder.
                                    startCheckTask(content, classWorkModel.uid, finalHolder2, 0);
                                    dialog.dismiss();
                                }else{
                                    ToastUtil.showErrorToast(MApplication.getInstance().getString(R.string.commend_not_empty));
                                }
                            }
                        });
                dialog.setCanceledOnTouchOutside(false);
                dialog.showContentView(contentView);
                dialog.show();
            }
        });

        holder.iv_round_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's works page, keyed by the work's createdBy and labelled with
                // the nickname.
                Intent intent = new Intent(v.getContext(), PersonWorksActivity.class);
                intent.putExtra("PARAM_PALYER_ID", classWorkModel.createdBy);
                intent.putExtra("PARAM_PLAYER_NAME", classWorkModel.nickName);
                v.getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * 赞
     */
    public void doPraiseTask(final Context context, final ClassWorkModel classWorkModel, final int count, final CheckWorkHolder holder) {
        // Sends the user's playerId, the work uid, the fixed value 1001 and the count (1 or -1).
        // On success the row and model change to match: 1 shows the thumbed-up icon and sets model
        // count to 1, and -1 restores the prompt and sets it to 0. Failure and cancel callbacks
        // leave both unchanged.
        SendCommodityTask.SendCommodityRequest request = new SendCommodityTask.SendCommodityRequest(Constants.getUser().playerId, classWorkModel.uid, 1001, count);
        new SendCommodityTask(context, request, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                // After a thumb-up the label shows the plain string without bangbangdaCount.
                if(count ==1){
                    holder.tv_parise_count.setCompoundDrawablesWithIntrinsicBounds(null, mListView.getContext().getResources().getDrawable(R.drawable.teacher_homework_thumbuped), null, null);
                    holder.tv_parise_count.setText(MApplication.getInstance().getString(R.string.bang_bang_da));
                    ToastUtil.showOkToast(MApplication.getInstance().getString(R.string.thumb_up_success));
                    classWorkModel.count = 1;
                }else{
                    if (classWorkModel.bangbangdaCount > 0)
                        holder.tv_parise_count.setText(classWorkModel.bangbangdaCount + " " + MApplication.getInstance().getString(R.string.bang_bang_da));
                    else
                        holder.tv_parise_count.setText(MApplication.getInstance().getString(R.string.bang_bang_da));
                    holder.tv_parise_count.setCompoundDrawablesWithIntrinsicBounds(null, mListView.getContext().getResources().getDrawable(R.drawable.teacher_homework_thumbup), null, null);
                    classWorkModel.count = 0;
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String failedMessage, int failedCode) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Idle triggers auto-play of the first fully visible video. A fling stops all playback and
        // clears the playing position. A touch scroll only logs.
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                //自动播放
                autoPlayVideo(absListView);
                Log.e(TAG, "idle");
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                Log.e(TAG, "scroll");
                break;
            case SCROLL_STATE_FLING:
                Log.e(TAG, "fling");
                JCVideoPlayer.releaseAllVideos();
                currentPostion = -1;
                break;
        }
    }

    /**
     * The first pass covers every visible row, so at most one stays uncovered. The second pass
     * picks the first row whose player is entirely on screen: its visible rect must run from 0 to
     * the full player height and the row's top must not be above the list. That row is uncovered,
     * its player is started when in state 0 or 7, its position is recorded and the method returns.
     * If no row qualifies, all videos are released and the position is cleared.
     */
    public void autoPlayVideo(AbsListView view) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View adapterView = view.getChildAt(i);
            if (view != null && adapterView != null && adapterView.findViewById(R.id.view_cover) != null) {
                adapterView.findViewById(R.id.view_cover).setVisibility(View.VISIBLE);
            }
        }

        for (int i = 0; i < view.getChildCount(); i++) {
            View adapterView = view.getChildAt(i);

            if (view != null && adapterView != null && adapterView.findViewById(R.id.video_view) != null) {
                JCHuhooVideoPlayer player = (JCHuhooVideoPlayer) adapterView.findViewById(R.id.video_view);
                Rect rect = new Rect();
                player.getLocalVisibleRect(rect);
                int videoheight = player.getHeight();
                // A player clipped at either edge has rect.top above 0 or rect.bottom below its
                // height, so it is skipped. A row scrolled partly above the list has a negative
                // getTop and is skipped too.
                if (rect.top == 0 && rect.bottom == videoheight && adapterView.getTop() >= 0) {
                    adapterView.findViewById(R.id.view_cover).setVisibility(View.GONE);

                    if (player.currentState == 0
                            || player.currentState == 7) {
                        player.startButton.performClick();
                    }

                    // Reads the Integer position set on the player in getView.
                    currentPostion = (int) player.getTag();

                    Log.e(TAG, "autoPlayer:"+currentPostion);
                    return;
                }
            }
        }
        Log.e(TAG, "======================releaseAllVideos=====================");
        JCVideoPlayer.releaseAllVideos();
        currentPostion = -1;
    }

    @Override
    public void onEvent(int type, String url, int screen, Object... objects) {
        // Event types 0 and 2 re-run auto-play over the list. Type 6 sends a check task with isUp
        // 1 and no comment for the playing item. The share event shares the playing item. A
        // release for a URL other than the playing item's filePath clears the playing position.
        switch (type) {
            case 0:
            case 2:
                autoPlayVideo(mListView);
                break;
            case 6:
                if(currentPostion != -1) {
                    ClassWorkModel classWorkModel = getItem(currentPostion);
                    if (mListView != null && classWorkModel != null) {
                        startCheckTask(null, classWorkModel.uid, null, 1);
                    }
                }
                Log.e("USER_EVENT", "ON_AUTO_COMPLETE title is : "
                        + (objects.length == 0 ? "" : objects[0])
                        + " url is : " + url + " screen is : " + screen);
                break;
            case JCHuhooVideoPlayer.EVENT_CLICK_SHARE:
                if(currentPostion != -1){
                    ClassWorkModel classWorkModel = getItem(currentPostion);
                    // The cast requires the list to live in an Activity context.
                    shareVideo((Activity) mListView.getContext(), classWorkModel.cw_cover, classWorkModel.uid, "1001", classWorkModel.coursewareName);
                }
                break;
            case JCHuhooVideoPlayer.EVENT_RELEASE:
                if(currentPostion != -1){
                    ClassWorkModel classWorkModel = getItem(currentPostion);
                    if(!url.equals(classWorkModel.filePath)){
                        currentPostion = -1;
                    }
                }
                Log.e(TAG, "onComplete");
                break;
        }
    }


    /**
     * 分享视频
     */
    public void shareVideo(Activity activity, String imgUrl, String videoId, String targetType, String content) {
        // Returns quietly without an activity. The share popup is created on first use and reused
        // afterwards.
        if (activity == null)
            return;
        if (mSharePopWindow == null)
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);


        UMImage umImage = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                imgUrl = URLEncoder.encode(imgUrl, "utf-8");
                imgUrl = imgUrl.replaceAll("\\+", "%20");
                imgUrl = imgUrl.replaceAll("%3A", ":");
                imgUrl = imgUrl.replaceAll("%2F", "/");
                imgUrl = imgUrl.replaceAll("%3F", "?");
                imgUrl = imgUrl.replaceAll("%3D", "=");
                imgUrl = imgUrl.replaceAll("%26", "&");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            umImage = new UMImage(activity, imgUrl);
        } else {
            // Without an image URL a bundled default icon is shared instead.
            umImage = new UMImage(activity, R.drawable.icon_share_default);
        }
        String title = MApplication.getInstance().getString(R.string.posted_a_new_update);
        String info = MApplication.getInstance().getString(R.string.click_to_view);

        // The link is SHARE_URL_VIDEO followed by the video id and "&targetType=" plus the given
        // type, and the text joins title and info with " - ".
        mSharePopWindow.showShareView(Constants.SHARE_URL_VIDEO + videoId + "&targetType=" + targetType,
                title + " - " + info,
                umImage, title, info);
    }

    /**
     * Sends the user's playerId, the work uid, the comment and isUp. The UI changes only when a
     * comment and holder are given, as in the manual review. Then every model with the same uid
     * receives the comment, so later binds show the reviewed state, and the holder is switched to
     * reviewed at once. Auto-completion calls pass neither and get no visible change.
     */
    public void startCheckTask(final String comment, final String uid, final CheckWorkHolder holder, final int isUp) {
        CheckClassWorkTask.CheckClassWorkRequest checkWorkRequest = new CheckClassWorkTask.CheckClassWorkRequest(Constants.getUser().playerId, uid, comment, isUp);
        new CheckClassWorkTask(mListView.getContext(), checkWorkRequest, new OnTaskCompleteListener<Boolean>() {
            @Override
            public void onTaskComplete(Boolean result) {
                if(!TextUtils.isEmpty(comment) && holder != null) {
                    for (int i = 0; i < getCount(); i++) {
                        if (TextUtils.equals(uid, getItem(i).uid)) {
                            getItem(i).comment = comment;
                        }
                    }
                    holder.tv_comment.setText(MApplication.getInstance().getString(R.string.reviewed));
                    holder.tv_comment.setCompoundDrawablesWithIntrinsicBounds(null, mListView.getContext().getResources().getDrawable(R.drawable.teacher_homework_reviewed), null, null);
                    ToastUtil.showOkToast(MApplication.getInstance().getString(R.string.review_success));
                }
            }

            @Override
            public void onTaskLoadMoreComplete(Boolean result) {

            }

            @Override
            public void onTaskFailed(String failedMessage, int failedCode) {

            }

            @Override
            public void onTaskCancel() {

            }
        }).start();
    }

    /**
     * Cached child views of one row. viewCover overlays the player on every row except the one
     * currently playing.
     */
    public class CheckWorkHolder {
        public RoundImageView iv_round_head; //头像
        public TextView tv_class_name; //班级
        public TextView tv_student_name; //学生名字
        public JCHuhooVideoPlayer videoView; //video view
        public TextView tv_work_title; //作业标题
        public TextView tv_comment; //点评
        public TextView tv_recommand_class; //推荐到班级
        public TextView tv_parise_count; //赞
        public View viewCover;
    }
}
