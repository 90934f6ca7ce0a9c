/*
 * Renders one list row per classroom search result. A row is inflated once and its child views are
 * cached in a Holder stored as the row's tag. Each bind then fills the cover image, the class
 * name, an admin label followed by the master's name, and a people-count label followed by the
 * member count.
 */
package com.calsavex.children.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.model.search.SearchResultModel;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.widget.RoundImageView;

public class ClassRoomAdapter extends AbsAdapter<SearchResultModel.ClassroomBean> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its Holder in the tag, so the findViewById lookups run
        // only on the inflate branch.
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_search_class, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SearchResultModel.ClassroomBean item=getItem(position);
        loadImage(holder.ivHead,position,item.frontCover, R.drawable.children_default);
        holder.tvName.setText(item.className);
        // The label and the master's name are joined with one space. In the next line the
        // people-count label and memberNum are joined with no separator.
        holder.tvInfo.setText(Util.getString(R.string.admin)+" "+item.masterName);
        holder.tvClassNumberCount.setText(Util.getString(R.string.people_count)+item.memberNum);
        return convertView;
    }

    public class Holder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvInfo;
        TextView tvClassNumberCount;

        public Holder(View root) {
            ivHead = (RoundImageView) root.findViewById(R.id.iv_head);
            tvName = (TextView) root.findViewById(R.id.tv_name);
            tvInfo = (TextView) root.findViewById(R.id.tv_info);
            tvClassNumberCount= (TextView) root.findViewById(R.id.tv_class_number_count);
        }
    }
}
