package com.calsavex.children.adapter.find;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.obtazo.library.abs.AbsAdapter;

/**
 * 搜索页的热词
 */
public class HotWordAdapter extends AbsAdapter<String> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView txtName;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_children_search, null);
            txtName = (TextView) convertView.findViewById(R.id.txt_name);
            convertView.setTag(txtName);
        } else {
            txtName = (TextView) convertView.getTag();
        }
        txtName.setText(getItem(position));
        return convertView;
    }
}
