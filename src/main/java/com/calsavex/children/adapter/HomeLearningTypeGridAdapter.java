package com.calsavex.children.adapter;

import android.content.Intent;
import android.view.View;

import com.calsavex.children.activity.curriculum.CurriculumHomeActivity;
import com.calsavex.children.activity.home.CWHomeActivity;
import com.calsavex.children.model.LearningTypeModel;

/**
 * 首页学习类型的格子，点击进入该类型的课件首页(课程表进入课程首页)
 */
public class HomeLearningTypeGridAdapter extends HomeCategoryGridAdapter<LearningTypeModel> {

    public HomeLearningTypeGridAdapter() {
        super(0);
    }

    @Override
    public void onClick(View v) {
        LearningTypeModel model = getItem(((GridHolder) v.getTag()).position);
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
