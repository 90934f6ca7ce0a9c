/*
 * Shows the user's homework items in the shared training row layout: cover, courseware name, class
 * name, upload time and bangbangda count. Entries are cast to MyHomeworkModel. bindView resolves
 * the row views on each bind, then setData fills them. Missing nested objects (domain, courseware,
 * playerPe) fall back to empty text or bare labels instead of failing.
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
import com.calsavex.children.model.my.MyHomeworkModel;
import com.calsavex.children.model.my.MyTrainedModel;

import java.util.List;

public class MyHomeworkAdapter extends LazyBaseAdapter<MyTrainedModel, MyHomeworkAdapter.ViewHolder> {


    public MyHomeworkAdapter(Context context, List<MyTrainedModel> list) {
        super(context, list);
    }

    @Override
    public ViewHolder createViewHolder(View converView) {
        // The holder starts empty. bindView assigns its views each time a row is bound.
        return new ViewHolder();
    }

    @Override
    public void bindView(ViewHolder holder, View convertView, int position) {

        // Every list entry must be a MyHomeworkModel, or this cast throws.
        MyHomeworkModel item = (MyHomeworkModel) entities.get(position);
        holder.iv_video_cover = (ImageView) convertView.findViewById(R.id.iv_video_cover);
        holder.tv_cw_hw_name_type = (TextView) convertView.findViewById(R.id.tv_cw_hw_name_type);
        holder.tv_upload_time = (TextView) convertView.findViewById(R.id.tv_upload_time);
        holder.tv_class_name = (TextView) convertView.findViewById(R.id.tv_class_name);
        holder.tv_bbd_count = (TextView) convertView.findViewById(R.id.tv_bbd_count);
        setData(holder, item, position);

    }

    @SuppressWarnings("rawtypes")
    protected void setData(ViewHolder holder, MyTrainedModel item, int position) {
        MyHomeworkModel myHomeworkModel = (MyHomeworkModel) item;
        String frontCoverUrl = myHomeworkModel.domain != null ? myHomeworkModel.domain.front_cover : null;
        loadImage(holder.iv_video_cover, position, frontCoverUrl, R.drawable.children_default);

        String courseware_name_str = "";

        if (myHomeworkModel.courseware != null && !TextUtils.isEmpty(myHomeworkModel.courseware.coursewareName)) {
            courseware_name_str = myHomeworkModel.courseware.coursewareName;
        }
        holder.tv_cw_hw_name_type.setText(courseware_name_str);

        // Starts empty, so a missing playerPe or blank class name leaves the class field blank
        // rather than showing "null".
        String className = "";

        if (myHomeworkModel.playerPe != null && !TextUtils.isEmpty(myHomeworkModel.playerPe.className)) {
            className += myHomeworkModel.playerPe.className;
        }

        holder.tv_class_name.setText(className);

        // Without a domain only the upload-time label is shown, with no date after it.
        if (myHomeworkModel.domain != null) {
            holder.tv_upload_time.setText(Util.getString(R.string.upload_the_time) + Util.timeTranser(myHomeworkModel.domain.created_date, "yyyy.MM.dd HH:mm:ss"));
        } else {
            holder.tv_upload_time.setText(Util.getString(R.string.upload_the_time));
        }


        // The raw domain value goes straight to Util.formatNumber with no parsing step here. A
        // missing domain yields an empty count field.
        String bbd_count_str = myHomeworkModel.domain != null ? formatToStr(R.string.str_item_video_bbd_count, Util.formatNumber(myHomeworkModel.domain.bangbangdaCount)) : "";
        holder.tv_bbd_count.setText(bbd_count_str);

    }

    public static class ViewHolder {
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

    /**
     * Formats through the base adapter's context. The formatted count becomes the argument for the
     * string resource's placeholder.
     */
    protected String formatToStr(int strResId, Object... args) {
        String str = context.getResources().getString(strResId);
        return String.format(str, args);
    }

}
