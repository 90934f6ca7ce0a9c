/*
 * Loads pages of videos by other users, named by creator and source id, through the
 * load-more/refresh base task. It parses items.list into PersonDynamicModel entries with no
 * total-count reporting and no filtering.
 */
package com.calsavex.children.task.dynamic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetOtherVideoListTask
 * @描述 : 获取他人视频
 */

public class GetOtherVideoListTask extends LoadMoreRefreshTask<PersonDynamicModel> {


    public GetOtherVideoListTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest baseRequest,
            OnTaskCompleteListener<ArrayList<PersonDynamicModel>> listener) {
        super(loadMoreRefreshable, baseRequest, listener);
    }

    @Override
    protected ArrayList<PersonDynamicModel> praseJson(JSONObject json) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        // The element type comes from the TypeToken. getString throws when list is missing, so a
        // response without it fails parsing.
        return new Gson().fromJson(items.getString("list"),
                new TypeToken<ArrayList<PersonDynamicModel>>() {}
                        .getType());
    }

    @Override
    protected String getApiMethodName() {
        return  "classwork/classworkHandler/selectClassworkAndCourseware";
    }

    public static class GetOtherVideoListRequest extends LoadMoreRequest{

        /**
         * other and bangbangdaOrder always go out as "1"; the constructor sets only createdBy and
         * sourceId.
         */
        public String other = "1";
        public String bangbangdaOrder = "1";
        public String createdBy;
        public String sourceId;

        /**
         * Stores the two ids exactly as passed, with no null checks.
         */
        public GetOtherVideoListRequest( String createdBy,String sourceId) {
            this.createdBy = createdBy;
            this.sourceId = sourceId;
        }
    }
}
