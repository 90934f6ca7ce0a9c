/*
 * Shows a full-screen promotional banner image with a close control; tapping the image opens a
 * screen chosen by the banner's numeric type, starts a PopupIncrTask and dismisses. The banner
 * fields keyId, key1 and key2 carry different meanings per type, as the intent extras below show.
 */
package com.calsavex.children.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsavex.children.R;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.ShareWebActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.model.ChildBannerModel;
import com.calsavex.children.task.PopupIncrTask;
import com.obtazo.library.manager.AsyncImageManager;

public class HomeAdvDialog extends Dialog implements View.OnClickListener {
    private ChildBannerModel bannerModel;

    /**
     * The image is fetched asynchronously from model.pic, with a default drawable shown until it
     * loads; the model is kept for the click handler.
     */
    public HomeAdvDialog(Context context, int themeResId, ChildBannerModel model) {
        super(context, themeResId);
        setContentView(R.layout.dialog_home_adv);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        findViewById(R.id.iv).setOnClickListener(this);
        findViewById(R.id.vw_close).setOnClickListener(this);
        bannerModel = model;
        AsyncImageManager.downloadAsync((ImageView) findViewById(R.id.iv), model.pic, R.drawable.children_default);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv:
                // banner entry type decides the target screen
                switch (bannerModel.type) {
                    case 1: {
                    	Intent intent;
                        // Shareable H5 banners go to ShareWebActivity with the share info and a
                        // source tag; plain ones open AbsWebActivity with only the url.
                        if (bannerModel.isH5Share) {
                            intent = new Intent(v.getContext(), ShareWebActivity.class);
                            intent.putExtra("url", bannerModel.keyId);
                            intent.putExtra("SHARE_FROM", "SHARE_FROM_BANNER");
                            intent.putExtra("SHARE_INFO", bannerModel.shareInfo);
                        } else {
                            intent = new Intent(v.getContext(), AbsWebActivity.class);
                            intent.putExtra("url", bannerModel.keyId);
                        }
                        v.getContext().startActivity(intent);
                        break;
                    }
                    case 10:
                    case 11:
                    case 12: {
                        Intent intent = new Intent(v.getContext(), CoursewareDynamicActivity.class);
                        intent.putExtra("PARAM_CURRICULUM_SINGLE", bannerModel.keyId);
                        v.getContext().startActivity(intent);
                        break;
                    }
                    case 20:
                    case 21:
                    case 22:
                    case 100: {
                        Intent intent = new Intent(v.getContext(), PersonDynamicActivity.class);
                        // key1 and key2 supply the type and player id, while keyId becomes the
                        // intra id.
                        intent.putExtra("PARAM_TYPE", bannerModel.key1);
                        intent.putExtra("PARAM_PLAYER_ID", bannerModel.key2);
                        intent.putExtra("INTRA_ID", bannerModel.keyId);
                        v.getContext().startActivity(intent);
                        break;
                    }
                    case 101:
                    case 102: {
                        Intent intent = new Intent(v.getContext(), HomeworkDynamicActivity.class);
                        intent.putExtra("PARAM_HOMEWORK_ID", bannerModel.keyId);
                        v.getContext().startActivity(intent);
                        break;
                    }
                    // Unknown types open nothing but still fall through to the task and dismissal
                    // below.
                    default:
                        break;
                }
                // Runs for every image tap, whatever the type, before the dialog closes.
                new PopupIncrTask(v.getContext(), null).start();
                dismiss();
                break;
            // Closing skips the task, so only image taps trigger it.
            case R.id.vw_close:
                dismiss();
                break;
        }
    }
}
