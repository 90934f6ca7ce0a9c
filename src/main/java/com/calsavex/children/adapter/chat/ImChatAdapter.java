/*
 * Binds a list of chat messages into two kinds of rows, incoming on the left and outgoing on the
 * right, and turns taps on those rows into navigation to other screens. getItemViewType picks the
 * side, onCreateView inflates the matching row layout, Holder caches that row's fixed views, and
 * onGetView fills the row. onGetView swaps the inner content layout (image or location,
 * image-with-text, or plain text) only when the message kind differs from what the recycled holder
 * last showed. It also tags the content and avatar views with the row position, which onClick
 * reads back to find the message and pick the activity to start.
 */
package com.calsavex.children.adapter.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chong.message.BaseBody;
import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;
import com.chong.message.ImgMessage;
import com.chong.message.ImgTextMessage;
import com.chong.message.LBSMessage;
import com.chong.message.TxtMessage;
import com.calsavex.children.R;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.PersonWorksActivity;
import com.calsavex.children.activity.PersonWorksPlayActivity;
import com.calsavex.children.activity.chat.ChildImageActivity;
import com.calsavex.children.activity.curriculum.CurriculumDetailActivity;
import com.calsavex.children.activity.curriculum.CurriculumDynamicDetailActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.teacher.HomeWorkDetailActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsHolderAdapter;
import com.obtazo.library.listener.AsyncImageListener;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DateUtil;
import com.obtazo.library.util.DipUtil;
import com.obtazo.library.widget.TopLoadMoreOverScrollListView;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/**
 * List adapter built on the holder pattern, with view type 0 for incoming messages and 1 for
 * outgoing ones; it is also the click and long-click listener for every content and avatar view it
 * binds.
 */
public class ImChatAdapter extends AbsHolderAdapter<ChongChatMessage, ImChatAdapter.Holder> implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Size bounds for image bubbles used by setViewSize; for example, on a 1080-pixel-wide screen
     * MAX_WIDTH is 720 px, and text bubbles are capped to the same width.
     */
    private final int MAX_WIDTH = DipUtil.getScreenWidth() * 2 / 3;
    private final int MAX_HEIGHT = DipUtil.getIntDip(150);
    /**
     * Right-shifting by one halves the maximum, so a 720 px MAX_WIDTH gives a 360 px MIN_WIDTH,
     * with any odd remainder dropped.
     */
    private final int MIN_WIDTH = MAX_WIDTH >> 1;
    private final int MIN_HEIGHT = MAX_HEIGHT >> 1;
    /**
     * Current user captured once at construction and used only by getItemViewType; onGetView and
     * onClick call Constants.getUser() again instead.
     */
    private final User userInfo;

    public ImChatAdapter(ArrayList<ChongChatMessage> list) {
        super(list);
        userInfo = Constants.getUser();
    }

    @Override
    protected View onCreateView(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case 0:
                view = View.inflate(parent.getContext(), R.layout.child_item_chat_left, null);
                break;
            case 1:
                view = View.inflate(parent.getContext(), R.layout.child_item_chat_right, null);
                break;
            default:
                return null;
        }
        return view;
    }

    @Override
    protected void onHolderCreated(Holder holder, View view, int viewType) {
            // Registered once per holder, since the avatar view is reused across bindings; onClick
            // later finds the message through the position tag that onGetView puts on the avatar.
            holder.avatar.setOnClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, so long presses on content views are not consumed here.
        return false;
    }

    @Override
    protected void onGetView(ChongChatMessage entity, Holder holder, ViewGroup parent, View view, final int position, final int type, boolean hasData) {

        Context context = parent.getContext();
        // Holds the message below this row, which decides whether this row shows a timestamp; the
        // condition below allows it to be null.
        ChongChatMessage nextMessage = getItem(position + 1);
        // Because && binds tighter than ||, the timestamp shows when this is the first row and the
        // list has nothing more to load, or when the next message came more than two minutes
        // (120000 ms) later. For example, messages at 10:00:00 and 10:02:30 differ by 150000 ms,
        // so the first row shows its time. The cast of parent is only evaluated when position is
        // 0.
        if (position == 0 && ((TopLoadMoreOverScrollListView) parent).isHasMore() == false || nextMessage != null && nextMessage.getSentTime() - entity.getSentTime() > TimeUnit.MINUTES.toMillis(2)) {
            holder.txtDate.setText(DateUtil.getChatTimeDetail(entity.getSentTime()));
            holder.txtDate.setVisibility(View.VISIBLE);
        } else {
            holder.txtDate.setVisibility(View.GONE);
        }

        // Parses the raw body into its typed form; each branch below casts it to the body class
        // that matches the message content.
        BaseBody messageBody = entity.getMessageContent().formatBody(entity.getMessageContent().getBody());

        // Image and location messages share the image content layout and the sizing and loading
        // path.
        if (entity.getMessageContent() instanceof ImgMessage || entity.getMessageContent() instanceof LBSMessage) {
            // holder.objectName records which content layout is currently inside contentLay. The
            // inflation, view lookup and listener setup run only when the kind changes, which
            // avoids re-inflating on every scroll. A fresh holder has no objectName, so it always
            // goes through this block once.
            if (!entity.getObjectName().equals(holder.objectName)) {
                // Removes the previous content view and any image progress layer before the new
                // layout is inflated into the same container.
                clearContent(holder);
                View.inflate(context, R.layout.child_item_im_chat_content_image, holder.contentLay);
                // These lookups run on the whole row view, so they find the views just inflated
                // into contentLay.
                holder.imgProgressLay = view.findViewById(R.id.imgProgressLay);
                holder.imgProgress = view.findViewById(R.id.imgProgress);
                holder.content = view.findViewById(R.id.content);
                holder.content.setOnClickListener(this);
                holder.content.setOnLongClickListener(this);
                // The content and progress-layer views must be found before this call, because
                // image content puts its background on imgProgressLay.
                setContentBg(type, holder);
                setContentLayoutParams(type, holder);
            }
            String imgUri = null;
            int imgWidth = 0, imgHeight = 0;
            // Location messages skip this block, so the image URI stays null and both sizes stay
            // 0; setViewSize then returns without resizing.
            if (!entity.getObjectName().equals(BaseBody.OBJECT_LBS_NAME)) {
                ImgMessage.ImgBody content = (ImgMessage.ImgBody) messageBody;
                imgWidth = content.getWidth();
                imgHeight = content.getHeight();
                imgUri = content.getImageUri();
            }
            // Adds 10 dp to the width and 6 dp to the height of the source image before
            // setViewSize clamps and scales the result.
            setViewSize(holder.content, imgWidth + DipUtil.getIntDip(10),
                    imgHeight + DipUtil.getIntDip(6));
            loadImage((ImageView) holder.content, position, imgUri, R.drawable.children_default, new AsyncImageListener() {

                @Override
                public boolean onLoadFinish(ImageView view, Bitmap bitmap) {
                    // Hides the row's progress indicator once the image has finished loading.
                    holder.imgProgress.setVisibility(View.GONE);
                    return false;
                }

                @Override
                public void onLoadBegin() {
                }
            });

        } else if (entity.getMessageContent() instanceof ImgTextMessage) {
            // Same swap-on-kind-change rule as above, here for the image-with-text layout with its
            // thumbnail, title and body text.
            if (!entity.getObjectName().equals(holder.objectName)) {
                clearContent(holder);
                View.inflate(context, R.layout.child_item_chat_content_img_txt, holder.contentLay);
                holder.img_head = (ImageView) view.findViewById(R.id.img_head);
                holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
                holder.icon = view.findViewById(R.id.play_small);
                // Looked up through contentLay rather than the row; both hold the inflated layout.
                holder.tv_content = (TextView) holder.contentLay.findViewById(R.id.tv_content);
                holder.content = view.findViewById(R.id.content);
                holder.content.setOnClickListener(this);
                holder.content.setOnLongClickListener(this);
                setContentBg(type, holder);
                setContentLayoutParams(type, holder);
            }

            ImgTextMessage.ImgTextBody imgTextBody = (ImgTextMessage.ImgTextBody) messageBody;

            loadImage(holder.img_head, position, imgTextBody.getImageUri(),
                    R.drawable.children_default);

            // The small play icon is hidden for every image-with-text message.
            holder.icon.setVisibility(View.GONE);
            holder.tv_title.setText(imgTextBody.getTitle());
            holder.tv_content.setText(imgTextBody.getContent());
        } else {
            // Every other message kind falls back to the plain text layout.
            if (!entity.getObjectName().equals(holder.objectName)) {
                clearContent(holder);
                View.inflate(context, R.layout.child_item_im_chat_content_text, holder.contentLay);
                holder.content = (TextView) holder.contentLay.findViewById(R.id.content);
                holder.content.setOnLongClickListener(this);
                holder.content.setOnClickListener(this);
                ((TextView) holder.content).setMaxWidth(MAX_WIDTH);
                setContentBg(type, holder);
                setContentLayoutParams(type, holder);
            }
            ((TextView) holder.content).setText(ImChatListAdapter.getSubject(entity)); // 文字；语音、视频显示其摘要
        }
        // The position tags let onClick map a tapped view back to its message with getItem, so
        // they must be reset on every bind of a recycled row.
        holder.content.setTag(position);
        holder.avatar.setTag(position);
        // Incoming rows (type 0) choose the avatar source by conversation type; outgoing rows
        // (type 1) show the current user's head image and a send-status indicator.
        switch (type) {
            case 0:
                switch (entity.getConversationType()){
                    // System messages use the sender's portrait when it is present, and otherwise
                    // pass an empty URI with the launcher icon as the placeholder.
                    case SYSTEM:
                        ChongBaseMessage.SendUserInfo info = entity.getMessageContent().formatUserInfo(entity.getMessageContent().getSendUserInfo());
                        if(info != null && !TextUtils.isEmpty(info.getPortraitUri())){
                            loadImage(holder.avatar,position,info.getPortraitUri(), R.mipmap.ic_launcher);
                        }else{
                            loadImage(holder.avatar,position,"",R.mipmap.ic_launcher);
                        }
                        break;
                    case PRIVATE:
                        ChongBaseMessage.SendUserInfo infoPrivate = entity.getMessageContent().formatUserInfo(entity.getMessageContent().getSendUserInfo());
                        if(infoPrivate != null && !TextUtils.isEmpty(infoPrivate.getPortraitUri())){
                            loadImage(holder.avatar,position,infoPrivate.getPortraitUri(), R.drawable.children_default);
                        }else{
                            AsyncImageManager.downloadAsync(holder.avatar,null,R.drawable.children_default);
                        }
                        break;
                    // Group and chat-room messages also show the sender's name, which is only set
                    // when it is not empty. Here the portrait is checked for null only, unlike the
                    // empty check in the other cases.
                    case GROUP:
                    case CHATROOM:

                        ChongBaseMessage.SendUserInfo infoGroup = entity.getMessageContent().formatUserInfo(entity.getMessageContent().getSendUserInfo());
                        if(infoGroup != null){
                            if( !TextUtils.isEmpty(infoGroup.getName())){
                                holder.txtName.setText(infoGroup.getName());
                            }
                            if(infoGroup.getPortraitUri() != null){
                                loadImage(holder.avatar,position,infoGroup.getPortraitUri(), R.drawable.children_default);
                            }else{
                                AsyncImageManager.downloadAsync(holder.avatar,null,R.drawable.children_default);
                            }

                        }

                        break;
                }

                break;
            // The avatar path is the current user's stored head image run through
            // FileUtils.getLittleMediaUrl.
            case 1:
                loadImage(holder.avatar, position, FileUtils.getLittleMediaUrl(Constants.getUser().peHeadImgPath),
                        R.drawable.btn_head);
                // Shows the spinner while sending and the failure mark on failure, and hides both
                // once sent; any other status leaves both views as they were.
                switch (entity.getMessageStatus()) {
                    case SENDING:
                        holder.progress.setVisibility(View.VISIBLE);
                        holder.fail.setVisibility(View.GONE);
                        break;
                    case FAILED:
                        holder.progress.setVisibility(View.GONE);
                        holder.fail.setVisibility(View.VISIBLE);
                        break;
                    case SENT:
                        holder.progress.setVisibility(View.GONE);
                        holder.fail.setVisibility(View.GONE);
                        break;
                }
                break;
        }
        // Recorded last so that the next bind of this holder can compare message kinds and decide
        // whether to rebuild the content layout.
        holder.objectName = entity.getObjectName();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        ChongChatMessage entity = getItem(position);
        // A message counts as outgoing (type 1) when its direction is SEND, or when its sender id
        // equals the current user's playerId. Everything else, including a missing current user,
        // is incoming (type 0).
        if (entity != null && entity.getDirection() == Message.MessageDirection.SEND) {
            return 1;
        } else if (userInfo != null && userInfo.playerId.equals(entity.getFromUserId())) {
            return 1;
        }
        return 0;
    }

    /**
     * Detaches the current content view and, for image layouts, its progress layer, leaving
     * contentLay ready for a fresh inflate.
     */
    public void clearContent(Holder holder) {
        holder.contentLay.removeView(holder.content);
        if (holder.imgProgressLay != null) {
            holder.contentLay.removeView(holder.imgProgressLay);
        }
    }

    /**
     * Anchors the content beside the avatar: right of it for incoming rows, left of it for
     * outgoing rows. The params must be RelativeLayout.LayoutParams for the cast to hold.
     */
    private void setContentLayoutParams(int viewType, final Holder holder) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
        // Right after inflation the view may not have layout params yet, so the call is retried on
        // the next pre-draw pass. The listener removes itself first so it runs only once, and
        // returning false skips that frame so the next pass draws with the rules in place.
        if (params == null) {
            holder.content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.content.getViewTreeObserver().removeOnPreDrawListener(this);
                    setContentLayoutParams(viewType, holder);
                    return false;
                }
            });
        } else {
            switch (viewType) {
                case 0:
                    params.addRule(RelativeLayout.RIGHT_OF, R.id.avatar);
                    break;
                case 1:
                    params.addRule(RelativeLayout.LEFT_OF, R.id.avatar);
                    break;
            }
            holder.content.requestLayout();
        }
    }

    /**
     * Scales an image bubble so its height stays within MIN_HEIGHT..MAX_HEIGHT and its width
     * within MIN_WIDTH..MAX_WIDTH, keeping the aspect ratio. Non-positive sizes, as with location
     * messages, leave the view untouched.
     */
    protected void setViewSize(final View v, final int imgWidth, final int imgHeight) {
        if (imgWidth <= 0 || imgHeight <= 0) {
            return;
        }
        if (v.getLayoutParams() == null) {
            // Same deferral as setContentLayoutParams, but returning true lets the current frame
            // draw while the new size is requested.
            v.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    v.getViewTreeObserver().removeOnPreDrawListener(this);
                    setViewSize(v, imgWidth, imgHeight);
                    return true;
                }
            });
        } else {
            int adjustWidth = imgWidth, adjustHeight = imgHeight;
            // With a 1080 px screen and 150 dp equal to 450 px, the bounds are 720/360 wide and
            // 450/225 high. A 1000x500 image gets height 450, then width 450*1000/500 = 900, which
            // is clamped to 720.
            adjustHeight = Math.max(MIN_HEIGHT, Math.min(imgHeight, MAX_HEIGHT));
            adjustWidth = adjustHeight * imgWidth / imgHeight;
            adjustWidth = Math.max(MIN_WIDTH, Math.min(adjustWidth, MAX_WIDTH));
            // When the width hit a bound, the height is derived again from that width to keep the
            // ratio: 720*500/1000 = 360, giving 720x360. This new height is not clamped again, so
            // a 2000x200 image ends at 720x72.
            if (adjustWidth == MAX_WIDTH || adjustWidth == MIN_WIDTH) {
                adjustHeight = adjustWidth * imgHeight / imgWidth;
            }
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = adjustWidth;
            params.height = adjustHeight;
            v.requestLayout();
        }
    }

    /**
     * Chooses the left or right bubble background by row type. For image content the background
     * goes on the progress layer that frames the image instead of on the ImageView itself.
     */
    private void setContentBg(int type, Holder holder) {
        switch (type) {
            case 0:
                if (holder.content instanceof ImageView) {
                    holder.imgProgressLay.setBackgroundResource(R.drawable.chat_image_left);
                } else {
                    holder.content.setBackgroundResource(R.drawable.chat_left);
                }
                break;
            case 1:
                if (holder.content instanceof ImageView) {
                    holder.imgProgressLay.setBackgroundResource(R.drawable.chat_image_right);
                } else {
                    holder.content.setBackgroundResource(R.drawable.chat_right);
                }
                break;
        }
    }

	@Override
	public void onClick(View v) {
        // The Integer tag was set by onGetView; this cast requires every view using this listener
        // to carry a position tag.
        ChongChatMessage message = getItem((Integer)v.getTag());
        if(v.getId() == R.id.content){
            // Tapping an image opens it full size, passing its URI as "image_big"; the flag makes
            // the viewer drop out of the task when the task is reset.
            if (message.getMessageContent() instanceof ImgMessage) {
                BaseBody body = message.getMessageContent().formatBody(message.getMessageContent().getBody());
                if(body != null){
                    Intent intent = new Intent(v.getContext(),ChildImageActivity.class);
                    intent.putExtra("image_big", ((ImgMessage.ImgBody)body).getImageUri());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                    v.getContext().startActivity(intent);
                }
            } else if(message.getMessageContent() instanceof ImgTextMessage){
                BaseBody body = message.getMessageContent().formatBody(message.getMessageContent().getBody());
                if(body == null){
                    return;
                }
                ImgTextMessage.ImgTextBody imgTextBody = (ImgTextMessage.ImgTextBody) body;
                // The target id comes from the redirectId query parameter of the message URL, and
                // displayType and displaySubType choose which screen opens with it.
                Uri uri = Uri.parse(imgTextBody.getUrl());
                String id = uri.getQueryParameter("redirectId");
                // Under display type 0, subtypes 2 and 3, 4, 5 and 9 each open a different
                // activity, and only when an id is present.
                if (message.getMessageContent().getDisplayType() == 0) {
                    if (message.getMessageContent().getDisplaySubType() == 2 || message.getMessageContent().getDisplaySubType() == 3) {
                        if(!TextUtils.isEmpty(id)) {
                            Intent index = new Intent(v.getContext(), PersonDynamicActivity.class);
                            index.putExtra("INTRA_ID", id);
                            index.putExtra("PARAM_TYPE", "1001");
                            index.putExtra("PARAM_PLAYER_ID", message.getTargetId());
                            v.getContext().startActivity(index);
                        }
                    } else if (message.getMessageContent().getDisplaySubType() == 4) {
                        if(!TextUtils.isEmpty(id)) {
                            Intent index = new Intent(v.getContext(), HomeworkDynamicActivity.class);
                            index.putExtra("PARAM_HOMEWORK_ID", id);
                            v.getContext().startActivity(index);
                        }
                    } else if (message.getMessageContent().getDisplaySubType() == 5) {
                        if(!TextUtils.isEmpty(id)) {
                            Intent index = new Intent(v.getContext(), HomeWorkDetailActivity.class);
                            index.putExtra("classworkid", id);
                            v.getContext().startActivity(index);
                        }
                    } else if (message.getMessageContent().getDisplaySubType() == 9) {
                        if(!TextUtils.isEmpty(id)) {
                            Intent playerIntent = new Intent(v.getContext(), PersonWorksActivity.class);
                            playerIntent.putExtra("PARAM_PALYER_ID", id);
                            v.getContext().startActivity(playerIntent);
                        }
                    }
                } else if (message.getMessageContent().getDisplayType() == 200) {
                    if (message.getMessageContent().getDisplaySubType() == 6) {
                        if(!TextUtils.isEmpty(id)) {
                            Intent it = new Intent(v.getContext(), CurriculumDetailActivity.class);
                            it.putExtra("curriculumId", id);
                            v.getContext().startActivity(it);
                        }
                    } else if (message.getMessageContent().getDisplaySubType() == 11 || message.getMessageContent().getDisplaySubType() == 12
                            || message.getMessageContent().getDisplaySubType() == 13) {
                        if(!TextUtils.isEmpty(id)) {
                            Intent it = new Intent(v.getContext(), CurriculumDynamicDetailActivity.class);
                            it.putExtra(CurriculumDynamicDetailActivity.DYNAMIC_ID, id);
                            v.getContext().startActivity(it);
                        }
                    }  else if (message.getMessageContent().getDisplaySubType() == 14) {
                        Intent intent = new Intent(v.getContext(), PersonWorksPlayActivity.class);
                        intent.putExtra("PARAM_TYPE",
                                "TYPE_SYNTHETIC_VIDEO");
                        //设置target_type
                        intent.putExtra("PARAM_TARGET_TYPE", "2001");
                        intent.putExtra("PARAM_TARGET_ID", id);
                        intent.putExtra("PARAM_COVER", imgTextBody.getImageUri());
                        intent.putExtra("PARAM_URL", imgTextBody.getUrl());
                        intent.putExtra("PARAM_IS_SELF", true);
                        v.getContext().startActivity(intent);
                    } else if (message.getMessageContent().getDisplaySubType() == 15) {
                        Intent intentLink = new Intent(v.getContext(), AbsWebActivity.class);
                        intentLink.putExtra("url", imgTextBody.getUrl());
                        v.getContext().startActivity(intentLink);
                    } else if (message.getMessageContent().getDisplaySubType() == 16 || message.getMessageContent().getDisplaySubType() == 17) {
                        Intent intentNewComment = new Intent(v.getContext(), PersonDynamicActivity.class);
                        intentNewComment.putExtra("INTRA_ID", id);
                        v.getContext().startActivity(intentNewComment);
                    }else if (message.getMessageContent().getDisplaySubType() == 19) {
                        if(!TextUtils.isEmpty(id)) {
                            Intent it = new Intent(v.getContext(), CurriculumDetailActivity.class);
                            it.putExtra("curriculumId", id);
                            it.putExtra("current_index", 1);
                            v.getContext().startActivity(it);
                        }
                    }
                }
            } else if(message.getMessageContent() instanceof TxtMessage) {
                BaseBody body = message.getMessageContent().formatBody(message.getMessageContent().getBody());
                if(body == null){
                    return;
                }
                TxtMessage.TextBody textBody = (TxtMessage.TextBody) body;
                if (message.getMessageContent().getDisplayType() == 200) {
                    if (message.getMessageContent().getDisplaySubType() == 7) { //跳链接
                        if (!TextUtils.isEmpty(textBody.getRedirectUrl())) {
                            Intent intent = new Intent(v.getContext(), AbsWebActivity.class);
                            intent.putExtra("url", textBody.getRedirectUrl());
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            }
        }else if (v.getId() == R.id.avatar) {
            Intent intent = new Intent(v.getContext(), PersonWorksActivity.class);
            switch (message.getConversationType()){

                case PRIVATE:
                    switch (message.getDirection()){

                        case SEND:
                            intent.putExtra("PARAM_PALYER_ID",Constants.getUser().playerId);
                            intent.putExtra("PARAM_PLAYER_NAME",Constants.getUser().nickName);

                            break;
                        case RECEIVE:
                            if(message.getFromUserId() == null){
                                return;
                            }
                            intent.putExtra("PARAM_PALYER_ID",message.getFromUserId());
                            intent.putExtra("PARAM_PLAYER_NAME", com.calsavex.children.model.User.getUserFromChatMessage(message).nickName);
                            break;
                    }
                    break;
                case SYSTEM:
                    return;
                default:
                    break;

            }
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Caches the fixed views of one row. Incoming rows find the sender name and outgoing rows find
     * the progress and failure views; the content views are filled in later by onGetView.
     */
    public static final class Holder extends AbsHolder {

        ImageView avatar, img_head;
        TextView txtName, txtDate, tv_title, tv_content;
        View progress, fail, imgProgressLay, imgProgress, content, icon;
        ViewGroup contentLay;
        /**
         * Kind of the message whose content layout is currently inflated in contentLay; onGetView
         * compares it against each new message.
         */
        String objectName;

        public Holder(int type, View view) {
            super(type, view);

            switch (type) {
                case 0:
                    avatar = (ImageView) view.findViewById(R.id.avatar);
                    contentLay = (ViewGroup) view.findViewById(R.id.contentLay);
                    txtName = (TextView) view.findViewById(R.id.txtName);
                    break;
                case 1:
                    progress = view.findViewById(android.R.id.progress);
                    fail = view.findViewById(R.id.fail);
                    avatar = (ImageView) view.findViewById(R.id.avatar);
                    contentLay = (ViewGroup) view.findViewById(R.id.contentLay);
                    break;
            }
            txtDate = (TextView) view.findViewById(R.id.txtDate);
        }
    }

}
