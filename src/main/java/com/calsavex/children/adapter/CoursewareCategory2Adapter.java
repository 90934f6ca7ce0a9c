/*
 * Lists CoursewareCategory2Model entries, each shown in a single text view as "parentName(name)".
 * The row's holder is cached in its tag and reused when the row is recycled.
 */
package com.calsavex.children.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.calsavex.children.model.CoursewareCategory2Model;
import com.obtazo.library.abs.AbsAdapter;

public class CoursewareCategory2Adapter extends AbsAdapter<CoursewareCategory2Model> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoursewareCategory2Adapter.ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with the parent and false applies the parent's layout params without
            // attaching the view. The ListView attaches it itself.
            convertView = inflater.inflate(R.layout.layout_courseware_category2_item, parent, false);
            holder = new CoursewareCategory2Adapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CoursewareCategory2Adapter.ViewHolder) convertView.getTag();
        }
        CoursewareCategory2Model data = getItem(position);
        // For example, a parent "Math" and a name "Algebra" give "Math(Algebra)". A null field
        // prints as "null".
        holder.tvName.setText(String.format("%s(%s)", data.parentName, data.name));
        return convertView;
    }

    public static final class ViewHolder {
        public TextView tvName;

        public ViewHolder(View convertView) {
            tvName = (TextView) convertView.findViewById(R.id.tv_name);
        }
    }
}
