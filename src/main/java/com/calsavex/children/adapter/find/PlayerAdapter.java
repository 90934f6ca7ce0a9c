/*
 * Renders one list row per player search result, reusing cached child views through a Holder kept
 * in the row's tag. Each bind loads the small head image and shows the nickname and age. It picks
 * a male or female background for the age badge and shows the teacher marker only for role 2. The
 * info line always gets a fixed school label.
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

public class PlayerAdapter extends AbsAdapter<SearchResultModel.PlayerBean> {
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.children_item_search_player, null);
            holder = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        SearchResultModel.PlayerBean item=getItem(position);
        // The head path goes through FileUtils.getLittleMediaUrl before loading.
        loadImage(holder.ivHead,position, FileUtils.getLittleMediaUrl(item.headImgPath), R.drawable.children_default);
        holder.tvName.setText(item.nickName);

        // Only gender 1 gets the male background; every other value gets the female one.
        if(item.gender==1){
            holder.tvAge.setBackgroundResource(R.drawable.pic_male);
        }else{
            holder.tvAge.setBackgroundResource(R.drawable.pic_famale);
        }
        // Role 2 shows the teacher marker. Any other role hides it, which also clears a marker
        // left on a recycled row.
        if(item.role==2){
            holder.tv_teacher_icon.setVisibility(View.VISIBLE);
        }else {
            holder.tv_teacher_icon.setVisibility(View.GONE);
        }
        // Appending an empty string turns age into a String before it is set as the badge text.
        holder.tvAge.setText(item.age+"");
        // The info line shows the same school label for every player; nothing from the item is
        // used here.
        holder.tvInfo.setText(Util.getString(R.string.school));
        return convertView;
    }

    public class Holder {
        RoundImageView ivHead;
        TextView tvName;
        TextView tvInfo;
        TextView tvAge;
        TextView tv_teacher_icon;

        public Holder(View root) {
            ivHead = (RoundImageView) root.findViewById(R.id.iv_head);
            tvName = (TextView) root.findViewById(R.id.tv_name);
            tvInfo = (TextView) root.findViewById(R.id.tv_info);
            tvAge= (TextView) root.findViewById(R.id.tv_age);
            tv_teacher_icon= (TextView) root.findViewById(R.id.tv_teacher_icon);
        }
    }
}
