package com.obtazo.library.abs;

import android.os.Bundle;
import android.os.Parcelable;

import com.obtazo.library.interfaces.ListSaveInstanceStateInterface;

/**
 * 带列表的Fragment：保存/恢复列表的滚动状态
 */
public abstract class AbsRefreshableFragment extends AbsFragment {

    private static final String KEY_LIST_STATE = "abs_list_state";

    protected abstract ListSaveInstanceStateInterface getListView();

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ListSaveInstanceStateInterface listView = getListView();
        if (listView != null) {
            outState.putParcelable(KEY_LIST_STATE, listView.onSaveInstanceState());
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ListSaveInstanceStateInterface listView = getListView();
        if (savedInstanceState != null && listView != null) {
            Parcelable state = savedInstanceState.getParcelable(KEY_LIST_STATE);
            if (state != null) {
                listView.onRestoreInstanceState(state);
            }
        }
    }
}
