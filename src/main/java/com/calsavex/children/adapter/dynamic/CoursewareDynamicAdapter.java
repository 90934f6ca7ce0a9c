/*
 * Fills an AbsDynamicAdapter row from a CoursewareDynamicModel: cover image, player name and age,
 * class name, formatted bbd count and upload weekday. The player and class lines depend on
 * playerPe, while the count and time come from coursewareExercise.
 */
package com.calsavex.children.adapter.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.dynamic.CoursewareDynamicModel;

import java.util.List;

public class CoursewareDynamicAdapter extends com.calsavex.children.adapter.dynamic.AbsDynamicAdapter {
    public CoursewareDynamicAdapter(Context context, List datas) {
        super(context, datas);
    }

    @Override
    protected void setData(DynamicHolder dynamicHolder, Object data, int position) {
        CoursewareDynamicModel model = (CoursewareDynamicModel) data;
        loadImage(dynamicHolder.iv_video_cover, position, model.coursewareExercise.frontCover);
        String txt;
        if (model.playerPe != null) {
            txt = formatToStr(R.string.str_person_dynamic_player_name_format, model.playerPe.nickName, model.playerPe.age);
            dynamicHolder.tv_player_name.setText(txt);
        }
        // Made visible first, so a row that hid the class line earlier shows it again. INVISIBLE
        // keeps the line's space in the layout when there is no class name.
        dynamicHolder.tv_class_name.setVisibility(View.VISIBLE);
        if (model.playerPe != null && !TextUtils.isEmpty(model.playerPe.className)) {
            txt = formatToStr(R.string.str_item_video_class_name, model.playerPe.className);
            dynamicHolder.tv_class_name.setText(txt);
        } else dynamicHolder.tv_class_name.setVisibility(View.INVISIBLE);

        long bbd;
        // The count is held as a string. A null or non-numeric value makes parseLong throw, and
        // the count falls back to 0.
        try {
            bbd = Long.parseLong(model.coursewareExercise.bangBangDaCount);
        } catch (Exception e) {
            bbd = 0;
            e.printStackTrace();
        }
        txt = formatToStr(R.string.str_item_video_bbd_count, Util.formatNumber(bbd));
        dynamicHolder.tv_bbd_count.setText(txt);
        dynamicHolder.tv_upload_time.setText(Util.getString(R.string.upload_the_time) + Util.timeTransToWeekDay(model.coursewareExercise.uploadedTime));

    }
}
