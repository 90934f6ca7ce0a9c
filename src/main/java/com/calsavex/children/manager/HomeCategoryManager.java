/*
 * Splits a category list into pages of eight and builds one inflated GridView page per group. Each
 * page gets its own adapter holding a sublist view of the input list.
 */
package com.calsavex.children.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.calsavex.children.R;
import com.calsavex.children.adapter.HomeCategoryGridAdapter;
import com.calsavex.children.model.ClassicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理主页的分类
 */
public class HomeCategoryManager {

    /**
     * @param type     分类类型，传给适配器
     * @param mContext 上下文
     * @param models   分类信息
     * @return 每页8个分类的视图列表，没有数据时为null
     */
    public static List<View> inflatGridView(int type, final Context mContext, List<ClassicModel> models) {
        List<View> views = new ArrayList<View>();

        // Returns null rather than an empty list when there is nothing to show, so callers must
        // check for null.
        if (models == null || models.isEmpty()) {
            return null;
        }
        View view;
        // This is a ceiling division by 8. For example, 17 items give 17 % 8 = 1, so 17 / 8 + 1 =
        // 3 pages, and 16 items give exactly 2.
        int num = models.size() % 8 == 0 ? models.size() / 8 : models.size() / 8 + 1;
        for (int i = 0; i < num; i++) {
            // The cast requires item_gridview's root to be a LinearLayout; otherwise a
            // ClassCastException is thrown.
            view = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.item_gridview, null);
            initGridView(type, (GridView) view.findViewById(R.id.gv_classic), models, i);
            views.add(view);
        }
        return views;
    }

    /**
     * 设置gridview的数据
     *
     * @param type      分类类型，传给适配器
     * @param gridView  gridview的显示的view布局
     * @param allModels 分类的数据
     * @param i         标记当前取第index页
     */
    private static void initGridView(int type, GridView gridView, List<ClassicModel> allModels, int i) {

        //第一页  0-8  第二页 8-16 第三页 16-24
        int endIndex = ((i + 1) * 8) < allModels.size() ? ((i + 1) * 8) : allModels.size();
        // Page i covers indices i*8 up to, but not including, min((i+1)*8, size). For 17 items,
        // page 2 covers 16 to 17, which is one item. subList returns a view backed by allModels,
        // so a structural change to allModels invalidates it.
        List<ClassicModel> models = allModels.subList(i * 8, endIndex);
        HomeCategoryGridAdapter adapter = new HomeCategoryGridAdapter(type);
        adapter.setList(models);
        gridView.setAdapter(adapter);

    }

}
