/*
 * Loads a teacher's classwork a page at a time through LoadMoreRefreshTask from
 * classwork/classworkHandler/getClassworkByTeacher, parsing items.list into ClassStudentWorkModel
 * objects. Each constructor hands its LoadMoreRefreshable and request to the base, and the second
 * one also takes the listener that receives each parsed list. GetClassworkByTeacherRequest adds
 * player, classroom and status filters on top of the LoadMoreRequest fields.
 */
package com.calsavex.children.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.ClassStudentWorkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetClassworkByTeacherTask extends LoadMoreRefreshTask<ClassStudentWorkModel> {

    public GetClassworkByTeacherTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest loadMoreRequest){
        super(loadMoreRefreshable,loadMoreRequest);

    }

    public GetClassworkByTeacherTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest webServerApiRequest, OnTaskCompleteListener<ArrayList<ClassStudentWorkModel>> onTaskCompleteListener) {
        super(loadMoreRefreshable,webServerApiRequest, onTaskCompleteListener);
    }

    /**
     * Reads list as text and converts it with Gson. A missing items object or list key makes this
     * throw instead of returning an empty list.
     */
    @Override
    protected ArrayList<ClassStudentWorkModel> praseJson(JSONObject jsonobj) throws Throwable {
        JSONObject items = jsonobj.optJSONObject("items");
        String str = items.getString("list");
        ArrayList<ClassStudentWorkModel> list;
        Gson gson=new Gson();
        list = gson.fromJson(str, new TypeToken<ArrayList<ClassStudentWorkModel>>(){}.getType());
        return list;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getClassworkByTeacher";
    }

    public static class GetClassworkByTeacherRequest extends LoadMoreRequest{
        public String playerId;
        public String classroomId;
        public String status;

        /**
         * All three values are stored as given, null included, with no checks.
         */
        public GetClassworkByTeacherRequest(String _playerId, String _classroomId, String _status){
            playerId = _playerId;
            classroomId = _classroomId;
            status = _status;
        }
    }

}
