package com.calsavex.children.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.calsavex.children.R;
import com.calsavex.children.activity.curriculum.CurriculumHomeActivity;
import com.calsavex.children.activity.home.CWHomeActivity;
import com.calsavex.children.model.LearningTypeModel;
import com.obtazo.library.abs.AbsAdapter;

/**
 * 首页学习类型的格子，点击进入该类型的课件首页(课程表进入课程首页)
 */
public class HomeLearningTypeGridAdapter extends AbsAdapter<LearningTypeModel> implements View.OnClickListener {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeCategoryGridAdapter.GridHolder holder;
        if (convertView == null) {
            holder = new HomeCategoryGridAdapter.GridHolder(parent.getContext());
            convertView = holder.root;
            convertView.setTag(holder);
            convertView.setOnClickListener(this);
        } else {
            holder = (HomeCategoryGridAdapter.GridHolder) convertView.getTag();
        }
        LearningTypeModel model = getItem(position);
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
        HomeCategoryGridAdapter.GridHolder holder = (HomeCategoryGridAdapter.GridHolder) v.getTag();
        LearningTypeModel model = getItem(holder.position);
        if (model == null) {
            return;
        }
        Intent intent;
        if (model.type == LearningTypeModel.TypeCurriculum) {
            intent = new Intent(v.getContext(), CurriculumHomeActivity.class);
        } else {
            intent = new Intent(v.getContext(), CWHomeActivity.class);
            intent.putExtra("type", String.valueOf(model.type));
            intent.putExtra("bannertype", String.valueOf(model.bannerType));
        }
        v.getContext().startActivity(intent);
    }
}
