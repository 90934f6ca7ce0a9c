/*
 * Creates a classroom from the nested request's fields and uses Gson to turn the response's
 * items.classroom text into a ClassRoomModel. It can run with or without a completion listener.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CreateClassRoomTask extends BaseTask<ClassRoomModel> {

    @Override
    protected String getApiMethodName() {
        return "te/classroom/createClassroom";
    }

    public CreateClassRoomTask(Context context, BaseRequest request, OnTaskCompleteListener<ClassRoomModel> listener) {
        super(context, request, listener);
    }

    public CreateClassRoomTask(Context context, BaseRequest request) {
        super(context, request);
    }


    @Override
    protected ClassRoomModel praseJson(JSONObject json) throws Throwable {
        // Assumes the response has an items object.
        JSONObject items = json.optJSONObject("items");
        // optString returns "" when classroom is missing, and Gson then returns null rather than a
        // model.
        String classroomJson = items.optString("classroom");
        ClassRoomModel classRoomModel = new Gson().fromJson(classroomJson, ClassRoomModel.class);
        return classRoomModel;
    }


    public static final class CreateClassRoomRequest extends BaseRequest {
        /**
         * Copies each of the ten arguments into the field of the same name. Nothing is checked or
         * defaulted, so null arguments stay null in the request.
         */
        public CreateClassRoomRequest(String playerId, String className, String frontCover, String schoolName,
                                      String schoolBranchName, String masterName, String type, String joinFlag,
                                      String description, String requestId) {
            this.playerId = playerId;
            this.className = className;
            this.frontCover = frontCover;
            this.schoolName = schoolName;
            this.schoolBranchName = schoolBranchName;
            this.masterName = masterName;
            this.type = type;
            this.joinFlag = joinFlag;
            this.description = description;
            this.requestId = requestId;
        }

        public String playerId;
        public String className;
        public String frontCover;
        public String schoolName;
        public String schoolBranchName;
        public String masterName;
        public String type;
        public String joinFlag;
        public String description;
        public String requestId;
    }
}
