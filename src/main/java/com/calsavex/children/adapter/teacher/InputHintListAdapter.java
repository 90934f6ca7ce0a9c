package com.calsavex.children.adapter.teacher;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.model.SchoolModel;
import com.obtazo.library.abs.AbsAdapter;

/**
 * 输入学校/分校时的提示列表
 */
public class InputHintListAdapter extends AbsAdapter<SchoolModel> {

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
        SchoolModel model = getItem(position);
        txtName.setText(model == null ? "" : model.schoolName);
        return convertView;
    }
}
