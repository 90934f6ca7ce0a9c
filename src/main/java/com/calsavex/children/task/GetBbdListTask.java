/*
 * Loads pages of BbdModel entries for one player through the LoadMoreRefreshTask base. Parsing
 * logs the raw response, passes items.totalCount to an optional callback, then uses Gson to turn
 * items.list into the page.
 */
package com.calsavex.children.task;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.my.BbdModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetBbdListTask extends LoadMoreRefreshTask<BbdModel> {
    private static final String TAG = "GetBbdListTask";

    public interface OnLoadTotalCountCallback {
        public void onLoadTotalCount(int totalCount);
    }

    public GetBbdListTask(LoadMoreRefreshable view, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<BbdModel>> listener) {
        super(view, request, listener);
    }

    @Override
    protected ArrayList<BbdModel> praseJson(JSONObject json) throws Throwable {
        Log.d(TAG, "praseJson: json=>"+json.toString());
        // getJSONObject and getString throw when items or list is missing, so parsing fails rather
        // than returning an empty page.
        JSONObject jsonObject = json.getJSONObject("items");
        if (callback != null) {
            // optInt gives 0 when totalCount is absent. The callback fires before the list is
            // parsed, so it runs even if list parsing later throws.
            callback.onLoadTotalCount(jsonObject.optInt("totalCount"));
        }
        String listJsonString = jsonObject.getString("list");
        return new Gson().fromJson(listJsonString, new TypeToken<List<BbdModel>>() {
        }.getType());
    }

    /**
     * Typed as GetCompletedHomeworkTask's callback interface, so setTotalCountCallback takes that
     * type, not the interface declared in this class.
     */
    private GetCompletedHomeworkTask.OnLoadTotalCountCallback callback;

    public void setTotalCountCallback(GetCompletedHomeworkTask.OnLoadTotalCountCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getCommodityInfo";
    }

    public static class GetBbdListRequest extends LoadMoreRequest {
        public GetBbdListRequest(String playerId) {
            this.playerId = playerId;
        }

        /**
         * Package-private. The player id is the only filter this request adds to the paging
         * fields.
         */
        String playerId;
    }
}
