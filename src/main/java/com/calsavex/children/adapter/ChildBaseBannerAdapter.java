/*
 * Feeds a paged banner carousel from a list of ChildBannerModel. With two or more banners,
 * getCount reports Integer.MAX_VALUE and getItem wraps the page position with a modulo, so large
 * page positions still map to a banner. Pages removed in destroyItem go into a set, and
 * instantiateItem takes one from that set before inflating a new layout. Tapping a banner image
 * reads its page position back from the tag and opens a screen chosen by the model's type.
 */
package com.calsavex.children.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calsavex.children.R;
import com.calsavex.children.abs.AbsWebActivity;
import com.calsavex.children.activity.ShareWebActivity;
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.activity.dynamic.PersonDynamicActivity;
import com.calsavex.children.activity.guide.GuideOneActivity;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ChildBannerModel;
import com.obtazo.library.abs.AbsPagerAdapter;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChildBaseBannerAdapter extends AbsPagerAdapter implements View.OnClickListener {

    private static final String TAG = "HomeBannerPagerAdapter";

    /**
     * Public, and also replaced through setList; only setList calls notifyDataSetChanged.
     */
    public List<ChildBannerModel> list;
    /**
     * Pool of detached page views, filled by destroyItem and drained by instantiateItem.
     */
    private final Set<View> views;

    private int bannerHeight;

    public ChildBaseBannerAdapter() {
        super();
        views = new HashSet<>();
        // Banner height is 36/75 of the screen width: 1080 gives 38880 / 75, truncated to 518.
        bannerHeight = DipUtil.getScreenWidth() * 36 / 75;
    }

    @Override
    public int getRealCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        }
        return list.size();
    }

    @Override
    public int getCount() {
        if (list == null || list.isEmpty()) {
            return 0;
        } else if (list.size() == 1) {
            return 1;
        }
        return Integer.MAX_VALUE;
    }

    public ChildBannerModel getItem(int position) {
        // Wraps the page position: with 3 banners, position 7 maps to 7 % 3 = 1.
        return list.get(position % list.size());
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        ChildBannerModel model = getItem(position);
        LinearLayout ll_item;
        // Reuses any pooled view before falling back to inflating item_home_banner_pager.
        if (views.isEmpty()) {
            ll_item = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_banner_pager, null);
        } else {
            ll_item = (LinearLayout) views.iterator().next();
            views.remove(ll_item);
        }

        // A null model returns the view without adding it to the container.
        if (model == null) {
            return ll_item;
        }

        ImageView iv_cover = (ImageView) ll_item.findViewById(R.id.iv_cover);
        iv_cover.getLayoutParams().height = bannerHeight;
        iv_cover.requestLayout();
        iv_cover.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_cover.setOnClickListener(this);
        // The page position, not the list index, goes in the tag; onClick passes it back through
        // getItem, which applies the modulo.
        iv_cover.setTag(position);
        // Negative types show the drawable resource in localPic; all other types download pic with
        // banner_default as the placeholder.
        if (model.type < 0) {
            iv_cover.setImageResource(model.localPic);
        } else {
            AsyncImageManager.downloadAsync(iv_cover, model.pic, R.drawable.banner_default);
        }

        // Color.parseColor throws IllegalArgumentException for a string it cannot parse; here the
        // exception is only logged and the page is still added.
        try {
            ll_item.setBackgroundColor(Color.parseColor(model.bg));
        } catch (Exception e) {
            Log.d(TAG, "instantiateItem: bg=>" + model.bg + "  ex=>" + e.toString());
        }

        container.addView(ll_item);
        return ll_item;
    }

    /**
     * Parses the hex digits after the first character: "#FF0000" yields 0xFF0000 = 16711680, with
     * no alpha byte added.
     */
    public int string2Color(String s) {
       return Integer.parseInt(s.substring(1, s.length()), 16);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View ll_item = (View) object;
        container.removeView(ll_item);
        // The detached page goes back into the pool for the next instantiateItem.
        views.add(ll_item);
    }

    @Override
    public void onClick(View v) {
        // Unboxes the Integer tag set in instantiateItem.
        int position = (int) v.getTag();
        ChildBannerModel model = getItem(position);
        if (model == null) {
            return;
        }
        //type 0.什么都不执行 1.跳转h5 2.跳转升级指引 10~12课程页面 20~22、100动态页面(type key1  key2) 101、102作业详情页面
        switch (model.type) {
            case 0: {
                break;
            }
            case 1: {
                Intent intent;
                if (model.isH5Share) {
                    intent = new Intent(v.getContext(), ShareWebActivity.class);
                    intent.putExtra("url", model.keyId);
                    intent.putExtra("SHARE_FROM", "SHARE_FROM_BANNER");
                    intent.putExtra("SHARE_INFO", model.shareInfo);
                } else {
                    intent = new Intent(v.getContext(), AbsWebActivity.class);
                    intent.putExtra("url", model.keyId);
                }
                v.getContext().startActivity(intent);
                break;
            }
            case 2: {
                // The guide opens only when a user is present and peRole is 1; otherwise the tap
                // does nothing.
                if (Constants.getUser() != null && Constants.getUser().peRole == 1) {
                    // 跳转升级指引
                    Intent intent = new Intent(v.getContext(), GuideOneActivity.class);
                    v.getContext().startActivity(intent);
                }
                break;
            }
            case 10:
            case 11:
            case 12: {
                Intent intent = new Intent(v.getContext(), CoursewareDynamicActivity.class);
                intent.putExtra("PARAM_CURRICULUM_SINGLE", model.keyId);
                v.getContext().startActivity(intent);
                break;
            }
            case 20:
            case 21:
            case 22:
            case 100: {
                Intent intent = new Intent(v.getContext(), PersonDynamicActivity.class);
                intent.putExtra("PARAM_TYPE", model.key1);
                intent.putExtra("PARAM_PLAYER_ID", model.key2);
                intent.putExtra("INTRA_ID", model.keyId);
                v.getContext().startActivity(intent);
                break;
            }
            case 101:
            case 102: {
                Intent intent = new Intent(v.getContext(), HomeworkDynamicActivity.class);
                intent.putExtra("PARAM_HOMEWORK_ID", model.keyId);
                v.getContext().startActivity(intent);
                break;
            }
        }
    }


    /**
     * Replaces the list and notifies the pager, so getCount switches among 0, 1 and
     * Integer.MAX_VALUE to match the new size.
     */
    public void setList(List<ChildBannerModel> list) {
        this.list = list;
        notifyDataSetChanged();
    }
}
