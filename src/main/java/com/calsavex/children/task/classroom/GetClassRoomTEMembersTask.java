/*
 * Fetches the TE member list of a classroom through the refresh-list flow and builds a
 * ClassRoomMemberModel from each entry. The constructors accept either a Refreshable or a Context,
 * together with any BaseRequest. The nested request class extends LoadMoreRequest and adds the
 * classroom id. needToast is enabled after the parent's init.
 */
package com.calsavex.children.task.classroom;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetClassRoomTEMembersTask extends ReFreshListTask<ClassRoomMemberModel> {

    /**
     * This constructor links the task to a Refreshable; the other constructor needs only a
     * Context.
     */
    public GetClassRoomTEMembersTask(Refreshable refreshable, BaseRequest request, OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>> onCompleteListener) {
        super(refreshable, request, onCompleteListener);
    }

    public GetClassRoomTEMembersTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<ClassRoomMemberModel>> onCompleteListener) {
        super(context, request, onCompleteListener);
    }

    /**
     * Each element of items.list becomes one model, in the same order: two entries give a
     * two-element list. A missing items object or list, or zero entries, returns an empty list,
     * never null.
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
        // Parent setup comes first, then needToast is switched on.
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroomTEMembers";
    }

    public static class GetClassRoomTEMembersRequest extends LoadMoreRequest {
        public String classroomId;

        /**
         * count, inherited from LoadMoreRequest, is set to 0 in every new request.
         */
        public GetClassRoomTEMembersRequest(String classroomId) {
            this.classroomId = classroomId;
            count = 0;
        }
    }
}
