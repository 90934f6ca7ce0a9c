/*
 * Fetches a paged list of ClassroomDynamic entries for one player from
 * "te/classroom/getClassroomDynamicList", building on LoadMoreRefreshTask for load-more and
 * refresh paging. The reply's items object holds the entries under "list" and a status code.
 * getJsonArray hands the list to the base class and passes the status to an optional
 * OnLoadOtherInfo callback. The request's playerId doubles as the tag that getLastTag returns, and
 * init sets needLast.
 */
package com.calsavex.children.task.te.classroom;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.ClassroomDynamic;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassroomDynamicListTask extends LoadMoreRefreshTask<ClassroomDynamic> {
    /**
     * Optional. Set it with setOnLoadOtherInfo before the reply is parsed; while it is null,
     * getJsonArray returns the list without reporting the status.
     */
    OnLoadOtherInfo onLoadOtherInfo;

    public GetClassroomDynamicListTask(Context mContext, GetClassroomDynamicListRequest request) {
        super(mContext, request);
    }

    public GetClassroomDynamicListTask(Context mContext, GetClassroomDynamicListRequest request, OnTaskCompleteListener<ArrayList<ClassroomDynamic>> listener) {
        super(mContext, request, listener);
    }

    public GetClassroomDynamicListTask(LoadMoreRefreshable ui, GetClassroomDynamicListRequest request, OnTaskCompleteListener<ArrayList<ClassroomDynamic>> listener) {
        super(ui, request, listener);
    }

    public GetClassroomDynamicListTask(LoadMoreRefreshable ui, GetClassroomDynamicListRequest request) {
        super(ui, request);
    }

    @Override
    protected JSONArray getJsonArray(JSONObject json) {
        // Reads items.list. When a callback is set, it also gets items.status plus noMore, which
        // is true only when the returned array is empty. For example, a page with 0 entries
        // reports noMore=true and a page with 10 reports false.
        JSONObject items = json.optJSONObject("items");
        JSONArray array = items.optJSONArray("list");
        if (onLoadOtherInfo != null) {
            int status = items.optInt("status");
            onLoadOtherInfo.onLoadStatus(status, array.length() == 0);
        }
        return array;
    }

    public static final class GetClassroomDynamicListRequest extends LoadMoreRequest {
        public String playerId;

        public GetClassroomDynamicListRequest(String playerId) {
            super();
            this.playerId = playerId;
        }

    }

    @Override
    protected void init() {
        needLast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroomDynamicList";
    }

    @Override
    protected String getLastTag() {
        // The cast holds for every request passed through these constructors, since each one takes
        // a GetClassroomDynamicListRequest. The tag is therefore the player's id.
        return ((GetClassroomDynamicListRequest)request).playerId;
    }

    public static interface OnLoadOtherInfo {
        void onLoadStatus(int status, boolean noMore);
    }

    public void setOnLoadOtherInfo(OnLoadOtherInfo onLoadOtherInfo) {
        this.onLoadOtherInfo = onLoadOtherInfo;
    }
}
