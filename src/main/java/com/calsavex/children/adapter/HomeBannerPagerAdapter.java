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
import com.calsavex.children.activity.dynamic.CoursewareDynamicActivity;
import com.calsavex.children.activity.dynamic.HomeworkDynamicActivity;
import com.calsavex.children.model.ChildrenHomeBannerModel;
import com.obtazo.library.abs.AbsPagerAdapter;
import com.obtazo.library.manager.AsyncImageManager;
import com.obtazo.library.util.DipUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 首页轮播图
 */
public class HomeBannerPagerAdapter extends AbsPagerAdapter implements View.OnClickListener {

    private static final String TAG = "HomeBannerPagerAdapter";

    private List<ChildrenHomeBannerModel> list = new ArrayList<ChildrenHomeBannerModel>();
    private final Set<View> views = new HashSet<View>();

    private int bannerHeight;

    public HomeBannerPagerAdapter() {
        super();
        bannerHeight = DipUtil.getScreenWidth() * 36 / 75;
    }

    @Override
    public int getRealCount() {
        return list == null ? 0 : list.size();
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

    public ChildrenHomeBannerModel getItem(int position) {
        return list.get(position % list.size());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ChildrenHomeBannerModel model = getItem(position);
        LinearLayout ll_item;
        if (views.isEmpty()) {
            ll_item = (LinearLayout) LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_banner_pager, null);
        } else {
            ll_item = (LinearLayout) views.iterator().next();
            views.remove(ll_item);
        }

        ImageView iv_cover = (ImageView) ll_item.findViewById(R.id.iv_cover);
        iv_cover.getLayoutParams().height = bannerHeight;
        iv_cover.requestLayout();
        iv_cover.setScaleType(ImageView.ScaleType.FIT_XY);
        iv_cover.setOnClickListener(this);
        iv_cover.setTag(position);
        if (model.type < 0) {
            iv_cover.setImageResource(model.localPic);
        } else {
            AsyncImageManager.downloadAsync(iv_cover, model.pic, R.drawable.banner_default);
        }

        if (!TextUtils.isEmpty(model.bg)) {
            try {
                ll_item.setBackgroundColor(Color.parseColor(model.bg));
            } catch (Exception e) {
                Log.d(TAG, "instantiateItem: bg=>" + model.bg + "  ex=>" + e.toString());
            }
        }

        container.addView(ll_item);
        return ll_item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View ll_item = (View) object;
        container.removeView(ll_item);
        views.add(ll_item);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        ChildrenHomeBannerModel model = getItem(position);
        if (model == null || TextUtils.isEmpty(model.keyId)) {
            return;
        }
        //type 1.跳转h5 10~12课程页面 101、102作业详情页面，其他不处理
        switch (model.type) {
            case 1: {
                Intent intent = new Intent(v.getContext(), AbsWebActivity.class);
                intent.putExtra("url", model.keyId);
                v.getContext().startActivity(intent);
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
            case 101:
            case 102: {
                Intent intent = new Intent(v.getContext(), HomeworkDynamicActivity.class);
                intent.putExtra("PARAM_HOMEWORK_ID", model.keyId);
                v.getContext().startActivity(intent);
                break;
            }
            default:
                break;
        }
    }

    public void setList(List<ChildrenHomeBannerModel> list) {
        this.list = list == null ? new ArrayList<ChildrenHomeBannerModel>() : list;
        notifyDataSetChanged();
    }
}
