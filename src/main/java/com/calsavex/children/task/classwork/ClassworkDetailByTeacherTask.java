/*
 * Fetches a page of students' classwork records for one classwork, filtered by completion status,
 * and builds a ClassWorkModel for each. The class is marked @Deprecated. Both constructors hand
 * the paging view and request to the base class, and the second also passes a completion listener.
 * praseJson walks items.list entry by entry.
 */
package com.calsavex.children.task.classwork;

import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.classroom.ClassWorkModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班主任获取学生作业完成情况 ((teacher)Get students homework completed)
 * 
 * @action ClassworkDetailByTeacherTask
 */
@Deprecated
public class ClassworkDetailByTeacherTask extends LoadMoreRefreshTask<ClassWorkModel> {

    public ClassworkDetailByTeacherTask(LoadMoreRefreshable loadMoreRefreshable,
            LoadMoreRequest request) {
        super(loadMoreRefreshable, request);
    }

    public ClassworkDetailByTeacherTask(LoadMoreRefreshable loadMoreRefreshable,
            LoadMoreRequest request, OnTaskCompleteListener<ArrayList<ClassWorkModel>> listener) {
        super(loadMoreRefreshable, request, listener);
    }

    @Override
    protected ArrayList<ClassWorkModel> praseJson(JSONObject json) throws Throwable {
        ArrayList<ClassWorkModel> students = new ArrayList<ClassWorkModel>();
        JSONObject items = json.optJSONObject("items");
        JSONArray list;
        if (items != null) {
            list = items.optJSONArray("list");
            if (list != null && list.length() > 0) {
                for (int i = 0; i < list.length(); i++) {
                    students.add(new ClassWorkModel(list.optJSONObject(i)));
                }
            }
        }
        return students;
    }

    @Override
    protected void init() {
        super.init();
        needToast = true;
    }

    @Override
    protected String getApiMethodName() {
        return "classwork/classworkHandler/getClassworkDetailByTeacher";
    }

    /**
     * @action ClassWorkDetailByTeacherRequest
     */
    public static class ClassWorkDetailByTeacherRequest extends LoadMoreRequest {
        public String playerId;
        public String classworkId;
        public String status; // 1：未完成 2：已完成已批阅 3：已完成未批阅
                              // （$status="1" 未完成学生 $status="2" 已完成已批学生
                              // $status="3" 已完成未批学生）

        public ClassWorkDetailByTeacherRequest(String classworkId, String playerId, String status) {
            this.playerId = playerId;
            this.classworkId = classworkId;
            this.status = status;
        }

    }
}
