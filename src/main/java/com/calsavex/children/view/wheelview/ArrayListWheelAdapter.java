/*
 * Feeds a wheel from an ArrayList, turning each element into text and styling every item as 14sp
 * black normal-weight text on a transparent background.
 */
package com.calsavex.children.view.wheelview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.ArrayList;

public class ArrayListWheelAdapter<T> extends AbstractWheelTextAdapter {
    protected ArrayList<T> items;

    public ArrayListWheelAdapter(Context context, ArrayList<T> items) {
        super(context);
        this.items = items;
    }


    /**
     * Leaves the list null, so the wheel reports zero items until setList supplies one.
     */
    public ArrayListWheelAdapter(Context context){
        super(context);
    }

    public void setList(ArrayList<T> items){
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Any index outside 0 to size minus one, or a missing list, yields null instead of
        // throwing.
        if (index >= 0 && items != null && index < items.size()) {
            T item = items.get(index);
            // CharSequence elements are returned as they are so any styled text is kept; other
            // elements go through toString.
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    protected void configureTextView(TextView view) {
        // Runs the base styling first so these settings override it.
        super.configureTextView(view);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        view.setTextSize(14);
        view.setTextColor(Color.BLACK);
    }
}
