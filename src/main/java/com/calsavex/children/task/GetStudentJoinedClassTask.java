package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetStudentJoinedClassTask extends ReFreshListTask<ClassRoomModel> {

    public GetStudentJoinedClassTask(Refreshable item, BaseRequest request) {
        super(item, request);
    }

    public GetStudentJoinedClassTask(Refreshable item, BaseRequest request,
            OnTaskCompleteListener<ArrayList<ClassRoomModel>> listener) {
        super(item, request, listener);
    }

    public GetStudentJoinedClassTask(Context context, BaseRequest request,
            OnTaskCompleteListener<ArrayList<ClassRoomModel>> listener) {
        super(context, request, listener);
    }

    @Override
    protected ArrayList<ClassRoomModel> praseJson(JSONObject json) throws Throwable {
        JSONObject itemJson = json.optJSONObject("items");
        String list = itemJson.getString("list");
        ArrayList<ClassRoomModel> ret = new Gson().fromJson(list,
                new TypeToken<ArrayList<ClassRoomModel>>() {
                }.getType());
        return ret;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroomList";
    }

    public static class GetStudentJoinedClassRequest extends BaseRequest {
        public String playerId;

        public GetStudentJoinedClassRequest(String playerId) {
            this.playerId = playerId;
        }
    }
}
