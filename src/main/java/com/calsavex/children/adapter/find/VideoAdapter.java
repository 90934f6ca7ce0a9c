/*
 * Renders one list row per exercise search result, caching child views in a Holder kept as the
 * row's tag. Each bind loads the exercise cover and the uploader's small head image. It then shows
 * the exercise name, the uploader's nickname and a count formatted by Util.formatNumber.
 */
package com.calsavex.children.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.search.SearchResultModel;
import com.calsavex.funmily.util.FileUtils;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class VideoAdapter extends AbsAdapter<SearchResultModel.ExerciseBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_search_video, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SearchResultModel.ExerciseBean item=getItem(position);
        // Both images pass the row position to loadImage, with children_default as the drawable
        // argument.
        loadImage(holder.ivHead,position,item.frontCover, R.drawable.children_default);
        // The head path goes through FileUtils.getLittleMediaUrl before loading, while the cover
        // URL is used unchanged.
        loadImage(holder.ivUserHead,position, FileUtils.getLittleMediaUrl(item.headImgPath), R.drawable.children_default);
        holder.tvName.setText(item.name);

        holder.tvInfo.setText(item.nickName);
        // stsCount is shown through Util.formatNumber, not as a raw number.
        holder.tvBbdCount.setText(Util.formatNumber(item.stsCount));
        return convertView;
    }

    public class Holder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvInfo;
        RoundImageView ivUserHead;
        TextView tvBbdCount;

        public Holder(View root) {
            ivHead = (RoundImageView) root.findViewById(R.id.iv_head);
            tvName = (TextView) root.findViewById(R.id.tv_name);
            tvInfo = (TextView) root.findViewById(R.id.tv_info);
            ivUserHead = (RoundImageView) root.findViewById(R.id.iv_user_head);
            tvBbdCount = (TextView) root.findViewById(R.id.tv_bbd_count);
        }
    }
}
