/*
 * Loads a page of classroom members for the load-more/refresh flow and builds a
 * ClassRoomMemberModel from each entry in the list. The task can be driven by a
 * LoadMoreRefreshable or by a plain Context. The request adds the classroom id to LoadMoreRequest
 * and sets the inherited count to 0 when it is built. needToast is enabled after the parent's
 * init.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassRoomMembersTask extends LoadMoreRefreshTask<ClassRoomMemberModel> {

    /**
     * This constructor ties the task to a LoadMoreRefreshable; the other constructor takes only a
     * Context.
     */
    public GetClassRoomMembersTask(LoadMoreRefreshable loadRefreshbale, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>> onCompleteListener) {
        super(loadRefreshbale, request, onCompleteListener);
    }

    public GetClassRoomMembersTask(Context context, LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>> onCompleteListener) {
        super(context, request, onCompleteListener);
    }

    /**
     * Entries are converted one by one in array order, so the result keeps the server's order: a
     * list of three objects gives three models in that order. A missing items object, a missing
     * list or an empty list yields an empty list, never null.
     */
    @Override
    protected ArrayList<ClassRoomMemberModel> praseJson(JSONObject json) throws Throwable {
        ArrayList<ClassRoomMemberModel> dataList = new ArrayList<>();
        JSONObject jsonObject = json.optJSONObject("items");
        if (null !=jsonObject){
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if (null != jsonArray && jsonArray.length() > 0) {
                for (int i = 0 ; i < jsonArray.length() ; i++){
                    ClassRoomMemberModel classRoomMemberModel = new ClassRoomMemberModel(jsonArray.optJSONObject(i));
                    dataList.add(classRoomMemberModel);
                }
            }
        }
        return dataList;
    }

    @Override
    protected void init() {
        // The parent's init runs before needToast is set, so the parent cannot reset it.
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroomMembers";
    }

    public static class GetClassRoomMembersRequest extends LoadMoreRequest {
        public String classroomId;

        /**
         * count is inherited from LoadMoreRequest and is reset to 0 every time a request is built.
         */
        public GetClassRoomMembersRequest(String classroomId) {
            this.classroomId = classroomId;
            count = 0;
        }
    }
}
