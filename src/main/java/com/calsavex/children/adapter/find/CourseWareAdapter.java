/*
 * Renders one list row per courseware search result, showing only the courseware cover image and
 * its name. Looked-up child views are kept in a Holder stored as the row's tag, so recycled rows
 * skip the lookups.
 */
package com.calsavex.children.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.model.search.SearchResultModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class CourseWareAdapter extends AbsAdapter<SearchResultModel.CoursewareBean> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_search_cousreware, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SearchResultModel.CoursewareBean item=getItem(position);

        // The cover URL comes from cwCover and is passed to loadImage unchanged, together with the
        // children_default drawable.
        loadImage(holder.ivHead,position,item.cwCover, R.drawable.children_default);
        holder.tvName.setText(item.name);

        return convertView;
    }

    public class Holder {
        RoundImageView ivHead;
        TextView tvName;

        public Holder(View root) {
            ivHead = (RoundImageView) root.findViewById(R.id.iv_head);
            tvName = (TextView) root.findViewById(R.id.tv_name);
        }
    }
}
