/*
 * Shows a bottom-anchored share dialog whose layout and wired buttons depend on ShareType, and
 * either starts a UMeng share or forwards action buttons to a ShareClickListener. Callers first
 * call a showShareView overload, which stores the URL, text, title and image and sets the mode to
 * 0 (web link) or 1 (image). Clicking a platform button dismisses the dialog and goes through
 * doShare to the static share method, which builds a ShareAction with a UMImage or a UMWeb. All
 * shares report to one static UMShareListener. doShare copies this dialog's completion listener
 * into a static field first, so the most recent share decides who gets told it succeeded.
 */
package com.calsavex.children.activity.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.common.Constants;
import com.obtazo.library.util.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Random;

@SuppressLint("InflateParams")
public class SharePopupWindow extends Dialog implements View.OnClickListener {

    /**
     * Resolved once, when the class loads, through Util.getString; it holds one entry, and
     * getCompositionShareRandomTitle returns index 0.
     */
    public static final String[] compositionRandomTitleList =
            new String[]{Util.getString(R.string.posted_a_new_update)};

    /**
     * onClick calls these only when a listener is set, and always after the dialog has been
     * dismissed.
     */
    public interface ShareClickListener {
        void clickShareClass();

        void clickSave();

        void clickCollection();

        void clickDelete();

        void clickLock();

        void clickCancelHomeWork();
    }

    private ShareClickListener listener;

    /**
     * Decides which layout the constructor inflates and which action buttons init wires up.
     */
    public enum ShareType {
        photoAlbum, shareWeb,//wap分享
        child_share,
        child_share_activity,//活动分享
        child_share_homework,//作业分享
        child_share_collection,//收藏分享
        child_share_exercise,//练习分享
        child_share_class,//课程分享
        child_share_curriculum_exercise,//课程练习分享
        child_share_spring_activity,//春游记录分享
        child_share_synthetic_video  //合成视频分享
    }

    public String title;
    public String content;
    public String contentUrl;
    public UMImage img_icon;
    private Activity mContext;
    private View contentView;
    /**
     * An int field, so it starts at 0 (web mode) until a showShareView overload sets it; share
     * receives it as shareImg.
     */
    private int shareType;//1 分享图片，0 分享网页

    /**
     * One static instance serves every dialog. Only onResult notifies completeListener; onResult,
     * onError and onCancel all clear it, so a later share can't fire a listener left over from an
     * earlier one. onStart does nothing.
     */
    private static UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUtil.showOkToast(Util.getString(R.string.share_finish));
            if (completeListener != null) {
                completeListener.shareComplete();
            }
            completeListener = null;
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            ToastUtil.showOkToast(Util.getString(R.string.share_fail));
            completeListener = null;
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            completeListener = null;
        }
    };
    public ShareType type;
    public String headUrl;

    /**
     * Layout and click wiring are done by the chained constructor; the listener is read only at
     * click time, so setting it afterwards, or later through setClickListener, still works.
     */
    public SharePopupWindow(Activity mContext, ShareType type, ShareClickListener listener) {
        this(mContext, type);
        this.listener = listener;

    }

    public SharePopupWindow(Activity mContext, ShareType type) {
        super(mContext, R.style.context_munu_dialog);
        this.type = type;
        this.mContext = mContext;
        setCanceledOnTouchOutside(true);
        // Each of the eleven ShareType values maps to a layout. A null type leaves contentView
        // null, and init then throws, so type must be non-null.
        if (type == ShareType.photoAlbum || type == ShareType.shareWeb) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.shareplat, null);
        } else if (type == ShareType.child_share || type == ShareType.child_share_activity) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.child_share_pop_layout, null);
        } else if (type == ShareType.child_share_collection || type == ShareType.child_share_spring_activity) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.child_share_collection, null);
        } else if (type == ShareType.child_share_exercise) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.child_share_exercise, null);
        } else if (type == ShareType.child_share_class) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.child_share_class, null);
        } else if (type == ShareType.child_share_homework) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.child_share_homework, null);
        } else if (type == ShareType.child_share_curriculum_exercise) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.child_share_curriculum_single_exercise, null);
        }else if (type == ShareType.child_share_synthetic_video) {
            contentView = mContext.getLayoutInflater().inflate(R.layout.child_share_synthetic_video, null);
        }
        // init needs contentView already inflated and runs before it becomes the dialog's content.
        init();
        setContentView(contentView);
        Window win = getWindow();
        win.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams params = win.getAttributes();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The four platform buttons and tv_cancel are optional in every layout and null-checked. The
     * type-specific ids below are not checked, so each must exist in that type's layout, or
     * setOnClickListener is called on null.
     */
    private void init() {
        View share_sina = contentView.findViewById(R.id.share_sina);
        View share_qq = contentView.findViewById(R.id.share_qq);
        View share_wxpy = contentView.findViewById(R.id.share_wxpy);
        View share_weixin = contentView.findViewById(R.id.share_weixin);

        if (share_sina != null) {
            // Looked up again by id; this is the same view as share_sina.
            contentView.findViewById(R.id.share_sina).setOnClickListener(this);
        }
        if (share_qq != null) {
            contentView.findViewById(R.id.share_qq).setOnClickListener(this);
        }
        if (share_wxpy != null) {
            contentView.findViewById(R.id.share_wxpy).setOnClickListener(this);
        }
        if (share_weixin != null) {
            contentView.findViewById(R.id.share_weixin).setOnClickListener(this);
        }


        View cancel = contentView.findViewById(R.id.tv_cancel);
        if (cancel != null) {
            contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);

            if (cancel instanceof TextView) {
                Util.setTypeFace((TextView) cancel);
            }
        }
        // Types sharing a layout wire different buttons: child_share_spring_activity wires only
        // delete, while child_share_collection wires class and delete.
        if (type == ShareType.child_share_spring_activity) {
            contentView.findViewById(R.id.share_delete).setOnClickListener(this);
        } else if(type == ShareType.child_share_synthetic_video) {
            contentView.findViewById(R.id.share_collection).setOnClickListener(this);
        }
        else if (type == ShareType.child_share_curriculum_exercise) {
            contentView.findViewById(R.id.share_class).setOnClickListener(this);
            contentView.findViewById(R.id.share_delete).setOnClickListener(this);
            contentView.findViewById(R.id.share_lock).setOnClickListener(this);
        } else if (type == ShareType.child_share_collection) {
            contentView.findViewById(R.id.share_class).setOnClickListener(this);
            contentView.findViewById(R.id.share_delete).setOnClickListener(this);
        } else if (type == ShareType.child_share_exercise) {
            contentView.findViewById(R.id.share_class).setOnClickListener(this);
            contentView.findViewById(R.id.share_save).setOnClickListener(this);
            contentView.findViewById(R.id.share_collection).setOnClickListener(this);
            contentView.findViewById(R.id.share_delete).setOnClickListener(this);
            contentView.findViewById(R.id.share_lock).setOnClickListener(this);
        } else if (type == ShareType.child_share_class) {
            contentView.findViewById(R.id.share_class).setOnClickListener(this);
            contentView.findViewById(R.id.share_save).setOnClickListener(this);
            contentView.findViewById(R.id.share_delete).setOnClickListener(this);
        } else if (type == ShareType.child_share_homework) {
            contentView.findViewById(R.id.share_class).setOnClickListener(this);
            contentView.findViewById(R.id.share_save).setOnClickListener(this);
            contentView.findViewById(R.id.share_collection).setOnClickListener(this);
            contentView.findViewById(R.id.share_lock).setOnClickListener(this);
            contentView.findViewById(R.id.share_cancel_homework).setOnClickListener(this);
            contentView.findViewById(R.id.share_delete).setOnClickListener(this);
        }  else if (type == ShareType.child_share_activity) {//隐藏qq和新浪
            if (share_qq != null) {
                share_qq.setVisibility(View.GONE);
            }
            if (share_sina != null) {
                share_sina.setVisibility(View.GONE);
            }
        }
    }

    public void setClickListener(ShareClickListener listener) {
        this.listener = listener;
    }

    /**
     * 设置收藏状态
     */
    public void setCollection(boolean isCollection) {
        // Other types ignore the call. true marks the button selected and shows added_selection;
        // false shows add_selection.
        if (type == ShareType.child_share_homework || type == ShareType.child_share_exercise || type == ShareType.child_share_synthetic_video) {
            TextView lockTv = (TextView) contentView.findViewById(R.id.share_collection);
            lockTv.setSelected(isCollection);
            lockTv.setText(isCollection ? Util.getString(R.string.added_selection)
                    : Util.getString(R.string.add_selection));
        }
    }

    /**
     * 设置不可删除
     */
    public void setIsDelete(boolean isDelete) {
        // true hides the delete button with INVISIBLE, which keeps its space in the layout; other
        // types ignore the call.
        if (type == ShareType.child_share_homework || type == ShareType.child_share_exercise) {
            contentView.findViewById(R.id.share_delete).setVisibility(isDelete ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * 设置lock
     */
    public void setLock(boolean isLock) {
        // true selects the button and shows set_public; false shows set_private. Only these two
        // types react.
        if (type == ShareType.child_share_curriculum_exercise || type == ShareType.child_share_exercise) {
            TextView lockTv = (TextView) contentView.findViewById(R.id.share_lock);
            lockTv.setSelected(isLock);
            lockTv.setText(isLock ? Util.getString(R.string.set_public)
                    : Util.getString(R.string.set_private));
        }
    }

    /**
     * 设置已经撤回作业
     */
    public void setHasCancelled(boolean isCancelled) {
        // The two buttons are swapped: cancelled hides cancel-homework and shows delete, and not
        // cancelled does the reverse. GONE removes the space they take.
        if (type == ShareType.child_share_homework) {
            contentView.findViewById(R.id.share_cancel_homework).setVisibility(isCancelled ? View.GONE : View.VISIBLE);
            contentView.findViewById(R.id.share_delete).setVisibility(isCancelled ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Cancel only closes the dialog. Every other button closes it first and then shares or
        // calls back.
        if (v.getId() == R.id.tv_cancel) {
            dismissPopup();
            return;
        }
        dismissPopup();
        switch (v.getId()) {
            case R.id.share_sina:
                doShare(SHARE_MEDIA.SINA);
                break;
            case R.id.share_qq:
                doShare(SHARE_MEDIA.QQ);
                break;
            case R.id.share_wxpy:
                doShare(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            case R.id.share_weixin:
                doShare(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.share_class:
                if (listener != null) {
                    listener.clickShareClass();
                }
                break;
            case R.id.share_save:
                if (listener != null) {
                    listener.clickSave();
                }
                break;
            case R.id.share_collection:
                if (listener != null) {
                    listener.clickCollection();
                }
                break;
            case R.id.share_delete:
                if (listener != null) {
                    listener.clickDelete();
                }
                break;
            case R.id.share_lock:
                if (listener != null) {
                    listener.clickLock();
                }
                break;
            case R.id.share_cancel_homework:
                if (listener != null) {
                    listener.clickCancelHomeWork();
                }
                break;
        }
    }

    public String shareContent;

    /**
     * Passes needAnim as true, so the dialog is shown.
     */
    public void showShareView(String url, String content, UMImage img_icon, String dialogTitle, String compositionName) {
        showShareView(url, content, img_icon, dialogTitle, compositionName, true);
    }

    /**
     * Stores what doShare later reads. With needAnim false the data is stored but the dialog is
     * not shown, and the caller must call show() itself.
     */
    public void showShareView(String url, String content, UMImage img_icon, String dialogTitle, String compositionName, boolean needAnim) {
        this.contentUrl = url;
        this.content = content;
        this.title = dialogTitle;
        this.shareContent = compositionName;
        this.img_icon = img_icon;
        shareType = 0;
        if (needAnim) {
            show();
        }
    }

    /**
     * Image mode; share ignores title, content and URL here, so values left over from earlier
     * calls don't matter.
     */
    public void showShareView(UMImage img_icon) {
        this.img_icon = img_icon;
        shareType = 1;
        show();
    }

    /**
     * The parameter hides the int field; this.shareType is the web/image mode. The static
     * completeListener is set before sharing so the static callback reaches this dialog's
     * listener.
     */
    private void doShare(SHARE_MEDIA shareType) {
        completeListener = shareCompleteListener; // 只回调发起这次分享的界面
        share(mContext, shareType, title, content, contentUrl, img_icon, shareContent, this.shareType);
    }


    /**
     * Calls dismiss only while showing, so a second call does nothing.
     */
    public void dismissPopup() {
        if (isShowing()) {
            this.dismiss();
        }
    }

    /**
     * shareImg 1 needs a non-null img_icon because its compressStyle is written directly; in web
     * mode img_icon may be null.
     */
    public static void share(final Activity mContext, SHARE_MEDIA shareType, String title,
                             String content, String contentUrl, UMImage img_icon, String shareContent, int shareImg) {
        if (shareImg == 1) {
            img_icon.compressStyle = UMImage.CompressStyle.QUALITY;

            ShareAction shareAction = new ShareAction(mContext).setPlatform(shareType).setCallback(shareListener)
                    .withMedia(img_icon);
            // Only Sina gets text here: the zhi_hui_tree_address string, then
            // Constants.SHARE_URL_APP, then the ai_te_app string.
            if (shareType == SHARE_MEDIA.SINA)
                shareAction.withText(Util.getString(R.string.zhi_hui_tree_address) + Constants.SHARE_URL_APP + Util.getString(R.string.ai_te_app));
            shareAction.share();
            return;
        }

        if (img_icon != null)
            img_icon.compressStyle = UMImage.CompressStyle.SCALE;

        // The empty branch leaves content alone for QQ, WeChat, Moments and QZone. Other platforms
        // get the address label and URL appended, and Sina also gets ai_te_app first, e.g. content
        // + ai_te_app + address + contentUrl.
        if (shareType == SHARE_MEDIA.QQ || shareType == SHARE_MEDIA.WEIXIN
                || shareType == SHARE_MEDIA.WEIXIN_CIRCLE || shareType == SHARE_MEDIA.QZONE) {
        } else {
            if (shareType == SHARE_MEDIA.SINA) {
                content = content + Util.getString(R.string.ai_te_app);
            }
            content = content + Util.getString(R.string.address) + contentUrl;
        }


        // Only content left unchanged above can still be null or empty; on appending platforms a
        // null content has already become the text "null" by string concatenation.
        if (TextUtils.isEmpty(content)) {
            content = Util.getString(R.string.app_name);
        }
        // Only QQ gets app_name as a default title.
        if (shareType == SHARE_MEDIA.QQ) {
            if (TextUtils.isEmpty(title)) {
                title = Util.getString(R.string.app_name);
            }
        }
        // Moments puts the title and the composition name on two lines of one title, e.g. "T" and
        // "Story" become "T\nStory".
        if (shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
            title += "\n" + shareContent;
        }

        UMWeb web = new UMWeb(contentUrl);
        web.setThumb(img_icon);  //缩略图
        // For these four platforms the description is shareContent, the composition name, so the
        // content edits above affect only the other platforms.
        if (shareType == SHARE_MEDIA.QQ || shareType == SHARE_MEDIA.QZONE
                || shareType == SHARE_MEDIA.WEIXIN || shareType == SHARE_MEDIA.WEIXIN_CIRCLE) {
            web.setDescription(shareContent);//描述
            web.setTitle(title);//标题
        } else {
            web.setTitle(title);//标题
            web.setDescription(content);//描述
        }

        new ShareAction(mContext).setPlatform(shareType).setCallback(shareListener)
                .withMedia(web)
                .share();
    }

    /**
     * Static so the static shareListener can reach it. It is overwritten by each doShare and
     * cleared after each result, error or cancel.
     */
    private static ShareCompleteListener completeListener;
    /**
     * Per-dialog listener; it reaches the static field only when doShare runs, so changing it
     * during a share has no effect on that share.
     */
    private ShareCompleteListener shareCompleteListener;

    @SuppressWarnings("SameParameterValue")
    public void setCompleteListener(ShareCompleteListener l) {
        shareCompleteListener = l;
    }

    public interface ShareCompleteListener {
        void shareComplete();
    }


    /**
     * 返回作文分享用的标题
     */
    public static String getCompositionShareRandomTitle() {
        Random random = new Random();
        return compositionRandomTitleList[0];//只设置了一个title
    }

}
