/*
 * Requests the te/classroom/getClassroomList endpoint through the ReFreshListTask base and turns
 * the reply's items.list array into a list of ClassRoomModel with Gson. The four constructors
 * differ only in two ways: whether a Refreshable or a Context drives the task, and whether an
 * OnTaskCompleteListener receives the result. init switches on needLast, and getLastTag supplies a
 * per-user tag in place of the base one. GetClassRoomRequest carries the playerId sent with the
 * call.
 */
package com.calsavex.children.task;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.ReFreshListTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassRoomModel;
import com.obtazo.library.interfaces.Refreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetClassRoomListTask extends ReFreshListTask<ClassRoomModel>{


    /**
     * 构造时需要知道外部的接口以便回调
     *
     * @param context
     * @param request OnTaskCompleteListener 是task和外部soc的接口
     */
    public GetClassRoomListTask(Context context, BaseRequest request, OnTaskCompleteListener<ArrayList<ClassRoomModel>> onTaskCompleteListener) {
        super(context, request,onTaskCompleteListener);
    }

    /**
     * @param context
     * @param request
     */
    public GetClassRoomListTask(Context context, BaseRequest request) {
        super(context,request);
    }

    /**
     * @param refreshable  假如支持下拉刷新上拉加载则传入这个对象,一些关于ui的操作将在这里进行
     * @param refreshTaskRequest
     */
    public GetClassRoomListTask(Refreshable refreshable, BaseRequest refreshTaskRequest) {
        super(refreshable, refreshTaskRequest);
    }

    /**
     * @param refreshable         假如支持下拉刷新上拉加载则传入这个对象.一些关于ui的操作将在这里进行。
     * @param listTaskRequest     请求基本结构
     * @param onTaskCompleteListener 和外部接口
     */
    public GetClassRoomListTask(Refreshable refreshable, BaseRequest listTaskRequest, OnTaskCompleteListener<ArrayList<ClassRoomModel>> onTaskCompleteListener) {
        super(refreshable, listTaskRequest, onTaskCompleteListener);
    }

    /**
     * Reads items.list as JSON text and lets Gson build the typed list. The anonymous TypeToken
     * subclass keeps the ArrayList<ClassRoomModel> element type at runtime. A reply without items
     * leaves items null and makes the next line throw. A missing list key makes getString throw.
     * Both leave through the throws clause.
     */
    @Override
    protected ArrayList<ClassRoomModel> praseJson(JSONObject json) throws Throwable {

        JSONObject items = json.optJSONObject("items");
        String list = items.getString("list");
        return  new Gson().fromJson(list, new TypeToken<ArrayList<ClassRoomModel>>(){}.getType());
    }

    /**
     * Runs the base init before setting needLast, so any value the base assigns there cannot
     * overwrite it.
     */
    @Override
    protected void init() {
        super.init();
        this.needLast=true;
    }

    /**
     * Gives the current user's uid when Constants.getUser() is non-null and falls back to the base
     * tag otherwise. For example, a user with uid "42" yields "42", while no user yields whatever
     * the base returns.
     */
    @Override
    protected String getLastTag() {
        return Constants.getUser()!=null?Constants.getUser().uid:super.getLastTag();
    }

    /**
     * Request body for this call; playerId is the only field added to what BaseRequest already
     * carries.
     */
    public static final class GetClassRoomRequest extends BaseRequest{
        public String playerId;

        public GetClassRoomRequest(String playerId) {
            this.playerId = playerId;
        }
    }

    @Override
    protected String getApiMethodName() {
        return "te/classroom/getClassroomList";
    }
}
