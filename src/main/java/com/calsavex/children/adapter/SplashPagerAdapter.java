package com.calsavex.children.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calsavex.children.R;
import com.calsavex.children.activity.AdWebActivity;
import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.activity.login.LoginActivity;
import com.calsavex.children.application.MApplication;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.calsavex.funmily.model.SplashPageModel;
import com.calsavex.funmily.util.FileUtils;
import com.calsavex.funmily.util.Util;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsPagerAdapter;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.widget.ForegroundImageView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Pages through splash images, recycling page views through a set. destroyItem removes a view and
 * puts it in the set, and instantiateItem takes one back out or creates a new image view. A
 * numeric image string is used as a drawable resource id; any other string is downloaded as a
 * media URL with a default banner. A click reads the position from the view's tag and acts on
 * forwardType: 0 does nothing, 1000 enters the app through a login check, and any other value
 * opens the ad web page. setList replaces the data and refreshes the pager.
 */
public class SplashPagerAdapter extends AbsPagerAdapter implements View.OnClickListener {
    /**
     * Pool of page views removed by destroyItem and waiting to be reused.
     */
    private final Set<View> views = new HashSet<View>();
    public List<SplashPageModel> list;
    Activity activity;

    public SplashPagerAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the list size, or 0 when the list is null or empty.
     */
    @Override
    public int getRealCount() {
        if (list != null && !list.isEmpty())
            return list.size();
        return 0;
    }

    /**
     * Same rule as getRealCount, so the pager shows exactly one page per model.
     */
    @Override
    public int getCount() {
        if (list != null && !list.isEmpty())
            return list.size();
        return 0;
    }

    public SplashPageModel getItem(int position) {
        return list.get(position);
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        View view = null;
        // A new view is created only when no removed view is waiting. Every new view gets the
        // adapter as its click listener, so recycled views keep that listener too.
        if (views.isEmpty()) {
            view = new ForegroundImageView(container.getContext());
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_XY);
            view.setOnClickListener(this);
        } else {
            // HashSet has no order, so any pooled view may be reused; it is removed from the pool
            // while it is on screen.
            view = views.iterator().next();
            views.remove(view);
        }

        // onClick turns this tag back into the page's model.
        view.setTag(position);
        SplashPageModel model = getItem(position);
        // A numeric string is parsed as a drawable resource id; anything else goes through the
        // media URL helper.
        if (Util.isNumeric(model.imageUrl)) {
            ((ImageView) view).setImageResource(Integer.parseInt(model.imageUrl));
        } else {
            AsyncImageManager.downloadAsync(((ImageView) view), FileUtils.getMediaUrl(model.imageUrl), R.drawable.banner_default);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        views.add(view);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        SplashPageModel model = getItem(position);
        // Type 0 pages ignore clicks.
        if (model.forwardType == 0) {

        } else if (model.forwardType == 1000) {
            // 跳转到应用
            if (model.pageNeedSkipIcon) {
                return;
            } else if (model.pageNeedSkipIcon) {
                return;
            } else {
                // Leaves the guide state before navigating on.
                MApplication.isInGuideState = false;
                // 判断是否已经登陆，若未登陆，则跳转登陆界面
                User user = Constants.getUser();
                // With no stored user, the login screen opens and the splash activity finishes.
                if (user != null) {
                    // 昵称为空时需完善信息，否则跳转到首页
                    if (TextUtils.isEmpty(user.peNickName)) {
                        LoginActivity.getPlayerForChildren((AbsActivity) activity, true);
                    } else {
                        // A user with a nickname fetches player data, opens the main screen and
                        // finishes the splash activity.
                        LoginActivity.getPlayerForChildren();
                        activity.startActivity(new Intent(activity, MainActivity.class));
                        activity.finish();
                    }
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                    activity.finish();
                }
            }


        } else {
            // Every other forward type opens the web page with the URL, the title if one is
            // present, and the whole model, then finishes the splash activity.
            Intent intent = new Intent();
            intent.putExtra("url", model.forwardUrl);
            if (!TextUtils.isEmpty(model.title)) {
                intent.putExtra("title", model.title);
            }
            intent.putExtra("splashPage", model);
            intent.setClass(v.getContext(), AdWebActivity.class);
            v.getContext().startActivity(intent);
            activity.finish();
        }
    }

    /**
     * Replaces the list and notifies the pager so it recounts and redraws its pages.
     */
    public void setList(List<SplashPageModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
