/*
 * Hosts a web page with a visible share button in the title bar and decides what to share when it
 * is tapped. onCreate reads the share URL, a source tag and optional banner share info from the
 * intent. The click handler then picks one of three paths: the base class popup fed by the base
 * share fields, fixed app text through share, or the banner's own data through shareBanner. Both
 * fixed paths build the share popup once and reuse it on later taps.
 */
package com.calsavex.children.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.controller.SharePopupWindow;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChildBannerModel;
import com.umeng.socialize.media.UMImage;

public class ShareWebActivity extends AbsWebActivity {

    public static final String SHARE_OUT_URL = "SHARE_OUT_URL";
    public static final String SHARE_FROM = "SHARE_FROM";
    public static final String SHARE_INFO = "SHARE_INFO";

    public static final String SHARE_FROM_BANNER = "SHARE_FROM_BANNER";
    /**
     * onCreate overwrites this with the intent extra, which may be null, and restores this default
     * afterwards when the result is empty.
     */
    private String shareOutUrl = Constants.SHARE_URL_APP;
    private String shareFrom = "";
    private ChildBannerModel.ShareInfo shareInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getIntent() != null) {
            shareOutUrl = getIntent().getStringExtra(SHARE_OUT_URL);
            shareFrom = getIntent().getStringExtra(SHARE_FROM);
            shareInfo = (ChildBannerModel.ShareInfo) getIntent().getSerializableExtra(SHARE_INFO);
            // Only share type 1 sends the click to the popup with mode 2; any other type, or no
            // info at all, leaves the flag as the base class set it.
            if (shareInfo != null && shareInfo.shareType == 1) {
                isChildActivityShare = true;
            }
        }
        if (TextUtils.isEmpty(shareOutUrl)) {
            shareOutUrl = Constants.SHARE_URL_APP;
        }
        btn_title_right.setVisibility(View.VISIBLE);
        btn_title_right.setText(Util.getString(R.string.share));
        btn_title_right.setTextColor(getResources().getColor(R.color.color_2eaac9));

        webView.getSettings().setSupportZoom(false);
        webView.addJavascriptInterface(new HuoDongJavaScriptInterface(), "fenteriaActivityLocal");
    }

    @Override
    protected boolean needHideBtnTitleRight() {
        return false;
    }

    @Override
    public void onBtnTitleRightClick(View view) {
        if (isChildActivityShare) {
            showSharePop(shareTitle, ShareContent, shareImageUrl, shareurl, 2);
        } else {
            if (shareTitle == null && ShareContent == null) {
                //分享得页面，jsonObject为空，用得自己的链接,写死内容
                if (SHARE_FROM_BANNER.equals(shareFrom)) {
                    shareBanner(this);
                } else {
                    share(this);
                }
            } else {
                showSharePop(shareTitle, ShareContent, shareImageUrl, shareurl, 1);
            }
        }
    }

    public void share(Activity activity) {
        // Created on first use and kept, so later taps reuse the same popup.
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);
        }
        String title = Util.getString(R.string.share_title);
        String content = Util.getString(R.string.share_content);
        mSharePopWindow.showShareView(shareOutUrl,
                title + " - " + content,
                new UMImage(activity, R.drawable.icon_share_default), title, content);
    }
    public void shareBanner(Activity activity) {
        // Without banner info there is nothing to share, so the share button is hidden instead of
        // opening an empty popup.
        if (shareInfo == null) {
            btn_title_right.setVisibility(View.GONE);
            return;
        }
        if (mSharePopWindow == null) {
            mSharePopWindow = new SharePopupWindow(activity, SharePopupWindow.ShareType.child_share);
        }
        // As in share, the second text argument joins title and content with " - ", e.g. "Title -
        // Content".
        mSharePopWindow.showShareView(shareInfo.shareUrl,
                shareInfo.title + " - " + shareInfo.content,
                new UMImage(activity, shareInfo.imgeUrl), shareInfo.title, shareInfo.content);
    }

    public class HuoDongJavaScriptInterface extends AbsJavascriptInterface {

        public HuoDongJavaScriptInterface() {
            super();
        }
    }
}
