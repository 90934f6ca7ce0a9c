/*
 * Fetches courseware entries for a category and parent through ReFreshListTask from
 * courseWare/courseWareHandler/getCoursewareList, turning items.list into CoursewareDetailModel
 * objects with Gson. The only constructor takes a Refreshable and a request, and no completion
 * listener.
 */
package com.calsavex.children.task;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.model.CoursewareDetailModel;
import com.obtazo.library.interfaces.Refreshable;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetCoursewareListTask extends ReFreshListTask<CoursewareDetailModel> {

    /**
     * Throws when items or its list key is missing, so an absent list never becomes an empty
     * result here.
     */
    @Override
    protected ArrayList<CoursewareDetailModel> praseJson(JSONObject jsonobj) throws Throwable {
        JSONObject items = jsonobj.optJSONObject("items");
        String str = items.getString("list");
        ArrayList<CoursewareDetailModel> list;
        Gson gson=new Gson();
        list = gson.fromJson(str, new TypeToken<ArrayList<CoursewareDetailModel>>(){}.getType());
        return list;
    }

    public GetCoursewareListTask(Refreshable refreshable,BaseRequest webServerApiRequest){
        super(refreshable,webServerApiRequest);
    }

    @Override
    protected String getApiMethodName() {
        return "courseWare/courseWareHandler/getCoursewareList";
    }

    /**
     * Extends LoadMoreRequest, so it carries that base's fields alongside categoryId and parentId.
     */
    public static final class GetCoursewareListRequest extends LoadMoreRequest{
        public String categoryId;
        public String parentId;

        public GetCoursewareListRequest(String _categoryId,String _parentId){
            categoryId = _categoryId;
            parentId = _parentId;
        }

    }
}
