/*
 * Loads one player's exercises a page at a time through LoadMoreRefreshTask from
 * courseWare/courseWareHandler/getExerciseListByPlayer, converting items.list into PersonWorkModel
 * objects with Gson. The only constructor requires a completion listener, and the request adds
 * playerId to the LoadMoreRequest fields.
 */
package com.calsavex.children.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.PersonWorkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Description: 联盟园地
 */
public class GetExerciseListByPlayerTask extends LoadMoreRefreshTask<PersonWorkModel> {

    public GetExerciseListByPlayerTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest loadMoreRequest, OnTaskCompleteListener<ArrayList<PersonWorkModel>> onTaskCompleteListener){
        super(loadMoreRefreshable,loadMoreRequest,onTaskCompleteListener);
    }

    /**
     * Missing items or list makes this throw. Otherwise the list text goes straight to Gson, and
     * the anonymous TypeToken subclass keeps the element type so that PersonWorkModel objects are
     * built.
     */
    @Override
    protected ArrayList<PersonWorkModel> praseJson(JSONObject jsonobj) throws Throwable {
        JSONObject items = jsonobj.optJSONObject("items");
        String list = items.getString("list");
        return new Gson().fromJson(list, new TypeToken<ArrayList<PersonWorkModel>>(){}.getType());
    }

    @Override
    protected String getApiMethodName() {

        return "courseWare/courseWareHandler/getExerciseListByPlayer";
    }

    public static class GetExerciseListByPlayerRequest extends LoadMoreRequest{
        public String playerId;

        public GetExerciseListByPlayerRequest(String _playerId){
            playerId = _playerId;
        }
    }

}
