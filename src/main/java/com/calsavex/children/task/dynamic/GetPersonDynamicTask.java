/*
 * Loads pages of one player's own dynamics through the load-more/refresh base task and parses
 * items.list into PersonDynamicModel entries. If setTargetId was called with a non-empty id before
 * parsing, the first entry whose domain.target_id matches it is dropped from the page. A screen
 * showing one dynamic can use this to list the player's others without repeating it.
 */
package com.calsavex.children.task.dynamic;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calsavex.children.abs.LoadMoreRefreshTask;
import com.calsavex.children.abs.LoadMoreRequest;
import com.calsavex.children.model.dynamic.BaseDynamicModel;
import com.calsavex.children.model.dynamic.PersonDynamicModel;
import com.obtazo.library.interfaces.LoadMoreRefreshable;
import com.obtazo.library.listener.OnTaskCompleteListener;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @全路径名 : com.calsavex.children.task.dynamic.GetPersonDynamicTask
 * @描述 : 获取用户相关动态列表
 */

public class GetPersonDynamicTask extends LoadMoreRefreshTask<BaseDynamicModel> {
    /**
     * The empty default turns filtering off; setTargetId must be called before the response is
     * parsed to take effect.
     */
    private String targetId = "";

    public GetPersonDynamicTask(LoadMoreRefreshable loadMoreRefreshable, LoadMoreRequest baseRequest,
                                OnTaskCompleteListener<ArrayList<BaseDynamicModel>> listener) {
        super(loadMoreRefreshable, baseRequest, listener);
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    @Override
    protected ArrayList<BaseDynamicModel> praseJson(JSONObject json) throws Throwable {
        JSONObject items = json.optJSONObject("items");
        // Gson builds PersonDynamicModel entries, which makes the cast in the loop below hold.
        ArrayList<BaseDynamicModel> lists = new Gson().fromJson(items.getString("list"),
                new TypeToken<ArrayList<PersonDynamicModel>>() {}
                        .getType());
        // 去掉与 targetId 相同的那条动态
        if (lists != null && !lists.isEmpty() && !TextUtils.isEmpty(targetId)) {
            // position counts the entries before the first match. For example, with target ids A,
            // B, C and targetId B, the loop stops at position 1 and B is removed. Only the first
            // match is removed, so a second entry with B stays.
            int position = 0;
            boolean found = false;

            for (BaseDynamicModel recommend : lists) {
                PersonDynamicModel dynamicModel = (PersonDynamicModel) recommend;
                // Calling equals on targetId means a null target_id simply fails to match, but
                // domain itself must be non-null.
                if (targetId.equals(dynamicModel.domain.target_id)) {
                    found = true;
                    break;
                } else {
                    position++;
                }
            }
            // found is needed because when nothing matches, position ends equal to the list size;
            // the size check is a second guard.
            if (found && position < lists.size()) {
                lists.remove(position);
            }
        }

        return lists;
    }

    @Override
    protected String getApiMethodName() {
        return  "classwork/classworkHandler/selectClassworkAndCoursewareByOwn";
    }

    public static class GetPersonDynamicRequest extends LoadMoreRequest{

        public String playerId;

        public GetPersonDynamicRequest(String playerId) {
            this.playerId = playerId;
        }
    }
}
