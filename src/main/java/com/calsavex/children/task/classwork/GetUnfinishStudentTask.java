/*
 * Fetches a page of students who have not finished a given classwork and builds a
 * ClassRoomMemberModel for each entry of items.list. GetUnfinishStudentRequest carries only the
 * classwork id. The two constructors differ only in taking a LoadMoreRefreshable or a Context.
 */
package com.calsavex.children.task.classwork;

import android.content.Context;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classroom.ClassRoomMemberModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 未完成作业学生列表
 * 
 * @action GetUnfinishStudentTask
 */
public class GetUnfinishStudentTask extends LoadMoreRefreshTask<ClassRoomMemberModel> {

    public GetUnfinishStudentTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest request) {
        super(loadMoreRefreshable, request);
    }
    
    public GetUnfinishStudentTask(Context context,LoadMoreRequest request){
        super(context,request);
    }

    @Override
    protected ArrayList<ClassRoomMemberModel> praseJson(JSONObject json) throws Throwable {
        ArrayList<ClassRoomMemberModel> students = new ArrayList<ClassRoomMemberModel>();
        JSONObject items = json.optJSONObject("items");
        JSONArray list;
        if (items != null) {
            list = items.optJSONArray("list");
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    students.add(new ClassRoomMemberModel(list.optJSONObject(i)));
                }
            }
        }
        return students;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getUnfinishStudent";
    }

    /**
     * @action GetUnfinishStudentRequest
     */
    public static class GetUnfinishStudentRequest extends LoadMoreRequest {
        public String classworkId;

        public GetUnfinishStudentRequest(String classworkId) {
            this.classworkId = classworkId;
        }
    }

}
