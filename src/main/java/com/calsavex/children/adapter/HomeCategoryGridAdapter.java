package com.calsavex.children.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.activity.courseware.CWListActivity;
import com.calsavex.children.activity.courseware.CWTypeListActivity;
import com.calsavex.children.model.ClassicModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;

/**
 * 课件分类的格子(每页8个)，点击进入分类的课件列表
 */
public class HomeCategoryGridAdapter<T extends ClassicModel> extends AbsAdapter<T> implements View.OnClickListener {

    /**
     * 学习类型(1、2按二级分类显示，其他直接显示课件列表)
     */
    private int type;

    public HomeCategoryGridAdapter(int type) {
        this.type = type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridHolder holder;
        if (convertView == null) {
            holder = new GridHolder(parent.getContext());
            convertView = holder.root;
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
        } else {
            holder = (GridHolder) convertView.getTag();
        }
        ClassicModel model = getItem(position);
        holder.position = position;
        holder.tvName.setText(model.name);
        if (TextUtils.isEmpty(model.icon) && model.localPic != 0) {
            holder.ivIcon.setImageResource(model.localPic);
        } else {
            loadImage(holder.ivIcon, position, model.icon, R.drawable.children_default);
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        GridHolder holder = (GridHolder) v.getTag();
        ClassicModel model = getItem(holder.position);
        if (model == null) {
            return;
        }
        Intent intent;
        if (type == 1 || type == 2) {
            intent = new Intent(v.getContext(), CWTypeListActivity.class);
            intent.putExtra(CWTypeListActivity.NAME, model.name);
            intent.putExtra(CWTypeListActivity.ID, model.uid);
            intent.putExtra(CWTypeListActivity.LEARNINGTYPE, type);
        } else {
            intent = new Intent(v.getContext(), CWListActivity.class);
            intent.putExtra(CWListActivity.INTENT_EXTRA_TITLE, model.name);
            intent.putExtra(CWListActivity.INTENT_EXTRA_TYPE, type);
            intent.putExtra(CWListActivity.INTENT_EXTRA_UID, model.uid);
        }
        v.getContext().startActivity(intent);
    }

    /**
     * 格子：上图标下名称
     */
    static class GridHolder {
        LinearLayout root;
        ImageView ivIcon;
        TextView tvName;
        int position;

        GridHolder(Context context) {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(0, DipUtil.getIntDip(8), 0, DipUtil.getIntDip(8));
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ivIcon = new ImageView(context);
            ivIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            root.addView(ivIcon, new LinearLayout.LayoutParams(DipUtil.getIntDip(48), DipUtil.getIntDip(48)));
            tvName = new TextView(context);
            tvName.setTextColor(Color.parseColor("#666666"));
            tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tvName.setGravity(Gravity.CENTER);
            tvName.setSingleLine(true);
            tvName.setEllipsize(TextUtils.TruncateAt.END);
            tvName.setPadding(0, DipUtil.getIntDip(5), 0, 0);
            root.addView(tvName, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
