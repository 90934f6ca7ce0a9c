/*
 * Adapter over Serializable items whose rows inflate the search item layout. Its holder looks up
 * the name text view, but the holder-created and get-view hooks are empty, so rows show the layout
 * exactly as inflated.
 */
package com.calsavex.children.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calsavex.children.R;
import com.obtazo.library.abs.AbsHolderAdapter;

import java.io.Serializable;

public final class SearchAdapter extends AbsHolderAdapter<Serializable, SearchAdapter.SearchAdapterHolder> {

    @Override
    protected View onCreateView(ViewGroup parent, int viewType) {
        // Inflating with a null root means the layout's own root layout parameters are not applied
        // against the parent.
        return View.inflate(parent.getContext(), R.layout.item_children_search, null);
    }

    @Override
    protected void onHolderCreated(SearchAdapterHolder holder, View view, int viewType) {

    }

    @Override
    protected void onGetView(Serializable item, SearchAdapterHolder holder, ViewGroup parent, View convertView, int position, int type, boolean isScrolling) {

    }

    protected static final class SearchAdapterHolder extends AbsHolder {

        /**
         * Found in the constructor but not written by any code here.
         */
        private TextView txt_name;

        public SearchAdapterHolder(int type, View convertView) {
            super(type, convertView);
            txt_name = (TextView) convertView.findViewById(R.id.txt_name);
        }
    }
}
