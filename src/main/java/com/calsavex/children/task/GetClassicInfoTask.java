/*
 * Fetches the home page button list from the endpoint under Constants.zqUrl and caches it in
 * preferences, keyed by the version number the server returns. praseJson compares the server's
 * items.version with the stored one. When the stored version is at least as new, the stored items
 * JSON replaces the fresh one; otherwise the fresh items and version are written. Either way, the
 * chosen items object becomes ClassicModel entries wrapped in a ClassicInfoModel with version and
 * totalCount. Both cache keys end with Constants.v, so a different value of it reads and writes a
 * separate cache.
 */
package com.calsavex.children.task;

import android.content.Context;
import android.util.Log;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.model.ClassicInfoModel;
import com.calsavex.children.model.ClassicModel;
import com.obtazo.library.listener.OnTaskCompleteListener;
import com.obtazo.library.util.PreferencesUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取首页按钮列表，按版本号缓存
 */
@Deprecated
public class GetClassicInfoTask extends BaseTask<ClassicInfoModel> {
	
	private static final String TAG = "GetClassicInfoTask";
	private static final String VERSION_KEY = TAG+"_VERSION"+Constants.v;;
	private static final String ITEMS_JSON_KEY = TAG+"_JSON"+Constants.v;

	public GetClassicInfoTask(Context context_,
			GetClassicInfoRequest webServerApiRequest_,
			OnTaskCompleteListener<ClassicInfoModel> onTaskCompleteListener_) {
		super(context_, webServerApiRequest_, onTaskCompleteListener_);
	}

	
	@Override
	protected String getRequesturl() {
		return super.getRequesturl();
	}


	@Override
	protected String getApiMethodName() {
		return Constants.zqUrl+"chongedu/homepage/buttons";
	}

	@Override
	protected ClassicInfoModel praseJson(JSONObject json_) throws Throwable {
		Log.d(TAG, "praseJson: "+"json=>"+json_.toString());
		ClassicInfoModel classicInfoModel = new ClassicInfoModel();
		JSONObject items = json_.optJSONObject("items");
		// optInt gives 0 when the reply has no version.
		int version = items.optInt("version");
		// 本地缓存版本不旧于服务端时使用缓存内容，否则更新缓存
		if(PreferencesUtil.readInt(VERSION_KEY, -1)>=version){
			// With -1 passed as the default when no version is stored, an empty cache takes the
			// else branch for any server version of 0 or more. With stored 5, a server version of
			// 5 or 4 uses the cache, while 6 refreshes it.
			String jsonstring = PreferencesUtil.readString(ITEMS_JSON_KEY);
			// Replaces items with the cached object, so list and totalCount below come from the
			// cache and not from this reply.
			items = new JSONObject(jsonstring);
		}else{
			PreferencesUtil.writeInt(VERSION_KEY, version);
			// Stores the items object as text so the branch above can rebuild it with new
			// JSONObject later.
			PreferencesUtil.writeString(ITEMS_JSON_KEY, json_.getString("items"));
		}
		JSONArray jsons = items.optJSONArray("list");
		ArrayList<ClassicModel> classicModels = new ArrayList<ClassicModel>();
		if (jsons != null && jsons.length() > 0) {
			for (int i = 0; i < jsons.length(); i++) {
				JSONObject jb = jsons.getJSONObject(i);
				ClassicModel classicModel = new ClassicModel(jb);
				classicModels.add(classicModel);
			}
		}
		// version is the server's number even when the cached items were used for the list.
		classicInfoModel.version = version;
		classicInfoModel.list = classicModels;
		classicInfoModel.totalCount = items.optInt("totalCount");
		return classicInfoModel;
	}

	@Override
	protected String getLastTag() {
		return Constants.v+"";
	}

	@Override
	protected void init() {
		super.init();
		needToast = true;
	}
	
	public static class GetClassicInfoRequest extends BaseRequest {
		public int appServerType = 1;
	}
	
}
