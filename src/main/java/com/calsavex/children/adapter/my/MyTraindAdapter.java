/*
 * Shows a person's trained works as PersonDynamicModel rows in the shared training layout. Each
 * row has a cover, a category title, a class label, upload time and bangbangda count. bindView
 * finds the row views on each bind and passes them with the entity to setData. setData assembles
 * the text, falling back to labels or empty strings whenever courseware or domain is missing.
 */
package com.calsavex.children.adapter.my;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.adapter.LazyBaseAdapter;
import com.calsavex.children.model.dynamic.PersonDynamicModel;

import java.util.List;

public class MyTraindAdapter extends LazyBaseAdapter<PersonDynamicModel, MyTraindAdapter.MyTrainViewHolder> {

    public MyTraindAdapter(Context context, List<PersonDynamicModel> list) {
        super(context, list);
    }

    @Override
    public MyTrainViewHolder createViewHolder(View converView) {
        // Empty holder; its fields are assigned in bindView on every bind.
        return new MyTrainViewHolder();
    }

    @Override
    public void bindView(MyTrainViewHolder holder, View convertView, int position) {

        PersonDynamicModel item = entities.get(position);
        holder.iv_video_cover = (ImageView) convertView.findViewById(R.id.iv_video_cover);
        holder.tv_cw_hw_name_type = (TextView) convertView.findViewById(R.id.tv_cw_hw_name_type);
        holder.tv_upload_time = (TextView) convertView.findViewById(R.id.tv_upload_time);
        holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
        holder.tv_bbd_count = (TextView) convertView.findViewById(R.id.tv_bbd_count);
        setData(holder, item, position);
    }

    /**
     * Takes Object and casts it to PersonDynamicModel, so any other type throws.
     */
    protected void setData(MyTrainViewHolder holder, Object item, int position) {

        PersonDynamicModel entity = (PersonDynamicModel) item;
        String frontCoverUrl = entity.domain != null ? entity.domain.front_cover : null;
        loadImage(holder.iv_video_cover, position, frontCoverUrl, R.drawable.children_default);

        // Built from the courseware category plus the domain category in parentheses. Categories
        // "A" and "B" give "A(B)". An empty courseware category with domain "B" gives "(B)". A
        // null courseware leaves it empty even when the domain has a category.
        String classww = "";
        PersonDynamicModel.Courseware cw = entity.courseware;
        if (cw != null) {

            if (!TextUtils.isEmpty(entity.courseware.categoryName)) {
                classww = entity.courseware.categoryName;
            }

            if (entity.domain != null && !TextUtils.isEmpty(entity.domain.categoryName)) {
                classww += "(" + entity.domain.categoryName + ")";
            }
        }
        holder.tv_cw_hw_name_type.setText(classww);

        // The label and colon always appear. The class name follows only when domain and
        // class_name are present, giving "<label>:" when either is missing.
        if (entity.domain != null && !TextUtils.isEmpty(entity.domain.class_name)) {
            holder.tv_class_name.setText(Util.getString(R.string.classes) + ":" + entity.domain.class_name);
        } else {
            holder.tv_class_name.setText(Util.getString(R.string.classes) + ":");
        }

        if (entity.domain != null) {
            holder.tv_upload_time.setText(Util.getString(R.string.upload_the_time) + Util.timeTranser(entity.domain.created_date, "yyyy.MM.dd HH:mm:ss"));
        } else {
            holder.tv_upload_time.setText(Util.getString(R.string.upload_the_time));
        }

        // An empty string when domain is null. Otherwise the domain's bangbangdaCount is formatted
        // into the resource string.
        String bbd_count_str = entity.domain != null ? formatToStr(R.string.str_item_video_bbd_count, Util.formatNumber(entity.domain.bangbangdaCount)) : "";
        holder.tv_bbd_count.setText(bbd_count_str);

    }

    public static class MyTrainViewHolder {
        ImageView iv_video_cover;
        TextView tv_cw_hw_name_type;
        TextView tv_upload_time;
        TextView tv_class_name;
        TextView tv_bbd_count;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.child_lay_train_item;
    }

    protected String formatToStr(int strResId, Object... args) {
        String str = context.getResources().getString(strResId);
        return String.format(str, args);
    }

}
