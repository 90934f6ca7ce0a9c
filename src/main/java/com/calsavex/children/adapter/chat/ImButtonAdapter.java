/*
 * Draws each ImButton as a centered black TextView with its drawable above its name, built in code
 * rather than from a layout. Every row shares one layout-params object, and setViewHeight changes
 * that object's height, so one call resizes all rows.
 */
package com.calsavex.children.adapter.chat;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.calsavex.children.model.ImButton;
import com.obtazo.library.abs.AbsAdapter;
import com.obtazo.library.util.DipUtil;

public final class ImButtonAdapter extends AbsAdapter<ImButton> {

    /**
     * The height starts at 0, so rows stay zero-height until setViewHeight gives them a size.
     */
    private final AbsListView.LayoutParams mParams =
            new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
    private final int mPadding = DipUtil.getIntDip(8);
    private final int mTextColor = Color.parseColor("#000000");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv;

        if (convertView == null) {
            tv = new TextView(parent.getContext());
            tv.setTextColor(mTextColor);
            tv.setLayoutParams(mParams);
            tv.setCompoundDrawablePadding(mPadding);
            tv.setGravity(Gravity.CENTER);
        } else {
            // A convertView passed in is taken to be a TextView built by this method, so the cast
            // holds only for views from this adapter.
            tv = (TextView) convertView;
        }

        ImButton item = getItem(position);
        tv.setText(item.name);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, item.drawable, null, null);
        return tv;
    }

    public void setViewHeight(int height) {
        // A call with the current height does nothing; otherwise notifyDataSetChanged makes the
        // list rebind, so the rows are laid out at the new height.
        if (mParams.height != height) {
            mParams.height = height;
            notifyDataSetChanged();
        }
    }
}
