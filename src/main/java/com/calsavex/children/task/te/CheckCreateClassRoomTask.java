/*
 * Asks te/classroom/checkCreateClassroom whether a classroom may be created, and maps the reply to
 * a Boolean.
 */
package com.calsavex.children.task.te;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

public class CheckCreateClassRoomTask extends BaseTask<Boolean>{

	public CheckCreateClassRoomTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> listener) {
		super(context, request, listener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		// Only items.status == 1 gives true; a missing items object, a missing status (optInt
		// gives 0) or any other value gives false.
		JSONObject jsonObject = json.optJSONObject("items");
		if(jsonObject != null){
			int status = jsonObject.optInt("status");
			if(status == 1){
				return true;
			}
		}
		return false;
	}

	@Override
	protected String getApiMethodName() {
		return "te/classroom/checkCreateClassroom";
	}

}
