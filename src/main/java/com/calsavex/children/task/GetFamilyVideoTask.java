/*
 * Loads the family recommended works from
 * composition/compositionHandler/getCompositionRecommendsOfFamily through ListTask, with each
 * request setting count to 8. praseJson turns each items.list entry into a CompositionModel. It
 * also copies the value each entry's get() returns into a static list shared by all instances, so
 * the latest reply's entries are reachable through getList. init enables needLast and needRestart
 * after the base setup.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.ListTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.CompositionModel;
import com.calsavex.children.model.courseware.CoursewareExerciseModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家庭热门视频列表
 */
public class GetFamilyVideoTask extends ListTask<CompositionModel> {
    private static GetFamilyVideoTask getFamilyVideoTask;
    /**
     * Shared by every instance and emptied at the start of each parse, so it holds only the
     * entries of the most recent reply. For example, a reply with three entries leaves it with
     * three items in reply order.
     */
    private static final ArrayList<CoursewareExerciseModel> list = new ArrayList<CoursewareExerciseModel>();

    public static ArrayList<CoursewareExerciseModel> getList() {
        if (list.isEmpty()) {
            startTask();
        }
        return list;
    }

    public static void startTask() {
    }

    public GetFamilyVideoTask(Context context_,
                              GetFamilyVideoRequest webServerApiRequest_,
                              OnTaskCompleteListener<ArrayList<CompositionModel>> onTaskCompleteListener_) {
        super(context_, webServerApiRequest_, onTaskCompleteListener_);
    }

    @Override
    protected String getApiMethodName() {
        return "composition/compositionHandler/getCompositionRecommendsOfFamily";
    }

    @Override
    protected ArrayList<CompositionModel> praseJson(JSONObject json_) throws Throwable {
        JSONObject items = json_.optJSONObject("items");
        JSONArray jsons = items.optJSONArray("list");
        //解析列表
        ArrayList<CompositionModel> videoModels = new ArrayList<CompositionModel>();
        // Cleared before the loop even when the new reply has no list, which leaves the shared
        // list empty in that case.
        list.clear();
        if (jsons != null && jsons.length() > 0)
            for (int i = 0; i < jsons.length(); i++) {
                JSONObject jb = jsons.optJSONObject(i);
                // Each entry is rebuilt from its JSON text, so the returned list and the shared
                // list are filled in the same order.
                CompositionModel videoModel = new CompositionModel(jb.toString());
                videoModels.add(videoModel);
                list.add(videoModel.get());
            }
        return videoModels;
    }

    @Override
    protected void init() {
        super.init();
        needLast = true;
        this.needRestart = true;
    }

    public static class GetFamilyVideoRequest extends LoadMoreRequest {
        public String playerId;

        public GetFamilyVideoRequest() {
            // Uses the current user's playerId, or a fixed id when there is no user; count is set
            // to 8 on every request built here.
            playerId = Constants.getUser() == null ? "852773417160548360" : Constants.getUser().playerId;
            this.count = 8;
        }
    }

}
