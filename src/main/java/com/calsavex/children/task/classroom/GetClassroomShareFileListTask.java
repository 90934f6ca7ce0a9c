/*
 * Fetches a page of files shared to a classroom and turns the response into ClassroomShare
 * objects. The paging base class is built from a LoadMoreRefreshable and a LoadMoreRequest, such
 * as the nested GetClassroomShareFileListRequest carrying player, classroom and an int type.
 * praseJson then reads items.list from each response.
 */
package com.calsavex.children.task.classroom;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classroom.ClassroomShare;
import com.obtazo.library.interfaces.LoadMoreRefreshable;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 获取班级分享文件列表
 * 
 * @action GetClassroomShareFileListTask
 */
public class GetClassroomShareFileListTask extends LoadMoreRefreshTask<ClassroomShare> {

    public static final int UN_KNOWN = 0;
    public static final int PICTURE = 1;
    public static final int VIDEO = 2;

    public GetClassroomShareFileListTask(LoadMoreRefreshable loadMoreRefreshable,
            LoadMoreRequest request) {
        super(loadMoreRefreshable, request);
    }

    @Override
    protected ArrayList<ClassroomShare> praseJson(JSONObject json) throws Throwable {
        JSONObject data = json.optJSONObject("items");
        String list = data.getString("list");
        return new Gson()
                .fromJson(list, new TypeToken<ArrayList<ClassroomShare>>() {
                }.getType());
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroomShareFileList";
    }

    /**
     * @action GetClassroomShareFileListRequest
     */
    public static class GetClassroomShareFileListRequest extends LoadMoreRequest {
        public String playerId;
        public String classroomId;
        public int type;

        public GetClassroomShareFileListRequest(String playerId, String classroomId, int type) {
            this.playerId = playerId;
            this.classroomId = classroomId;
            this.type = type;
        }
    }

}
