/*
 * Requests te/classroom/getClassroomType through the ListTask base and parses items.list into
 * ClassRoomTypeModel objects with Gson; the nested GetClassRoomTypeRequest adds no fields to
 * BaseRequest.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ListTask;
import com.calsavex.children.model.ClassRoomTypeModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GetClassroomTypeTask extends ListTask<ClassRoomTypeModel> {

    public GetClassroomTypeTask(Context context, BaseRequest webServerApiRequest){
        super(context, webServerApiRequest);
    }

    public GetClassroomTypeTask(Context context, BaseRequest webServerApiRequest, OnTaskCompleteListener<ArrayList<ClassRoomTypeModel>> onTaskCompleteListener) {
        super(context, webServerApiRequest, onTaskCompleteListener);
    }

    /**
     * optString returns an empty string when list is absent, and Gson returns null for empty
     * input, so such a reply yields a null result rather than an empty list. A reply without items
     * throws on the optString call instead. Gson builds an ArrayList for the List type token,
     * which matches the declared ArrayList.
     */
    @Override
    protected ArrayList<ClassRoomTypeModel> praseJson(JSONObject jsonobj) throws Throwable {
        JSONObject items = jsonobj.optJSONObject("items");
        String str = items.optString("list");
        ArrayList<ClassRoomTypeModel> list=null;
        Gson gson=new Gson();
            list = gson.fromJson(str, new TypeToken<List<ClassRoomTypeModel>>(){}.getType());
        return list;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroomType";
    }

    public static class GetClassRoomTypeRequest extends BaseRequest{

    }

}
