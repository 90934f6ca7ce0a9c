/*
 * Fills one row of the AbsDynamicAdapter layout from a PersonDynamicModel. It shows the cover
 * image, an optional class name, a courseware label, a formatted count and an upload time. The
 * player-name view holds the courseware label here instead of a player's name. setData overrides
 * the base hook and casts each item to PersonDynamicModel.
 */
package com.calsavex.children.adapter.dynamic;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.dynamic.PersonDynamicModel;

import java.util.List;

public class PersonDynamicAdapter<T> extends AbsDynamicAdapter {


    public PersonDynamicAdapter(Context context, List data) {
        super(context, data);
    }

    @Override
    protected void setData(DynamicHolder holder, Object item, int position) {
        PersonDynamicModel entity = (PersonDynamicModel) item;
        loadImage(holder.iv_video_cover, position, entity.domain.front_cover);
        // Shows the class label only for a player with a non-empty class name. Otherwise the label
        // is made INVISIBLE and keeps its space.
        if(entity.playerPe!=null && !TextUtils.isEmpty(entity.playerPe.className)){
            String className = formatToStr(R.string.str_item_video_class_name, entity.playerPe.className);
            holder.tv_class_name.setText(className);
            holder.tv_class_name.setVisibility(View.VISIBLE);
        }else{
            holder.tv_class_name.setVisibility(View.INVISIBLE);
        }
        // Joins the courseware name and its category in parentheses. "Drawing" and "Art" give
        // "Drawing(Art)", a category alone gives "(Art)", and no courseware gives an empty label.
        StringBuilder courseName = new StringBuilder();
        if(entity.courseware!=null){
            if(!TextUtils.isEmpty(entity.courseware.coursewareName)){
                courseName.append(entity.courseware.coursewareName);
            }
            if(!TextUtils.isEmpty(entity.courseware.categoryName)){
                courseName.append("(");
                courseName.append(entity.courseware.categoryName);
                courseName.append(")");
            }
        }
        holder.tv_player_name.setText(courseName.toString());
        // Util.formatNumber formats the count first, and the result is then placed into the count
        // format string.
        String bbd_count = formatToStr(R.string.str_item_video_bbd_count, Util.formatNumber(entity.domain.bangbangdaCount));
        holder.tv_bbd_count.setText(bbd_count);
        holder.tv_upload_time.setText(Util.getString(R.string.upload_the_time) + Util.timeTransToWeekDay(entity.domain.created_date));
    }
}
