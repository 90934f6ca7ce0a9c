/*
 * Fetches the signed-in user's own profile and copies it onto the shared current user from
 * Constants. praseJson reads items.player_pe, fills the existing User, stores it back in
 * Constants, saves it through UserDbHelper and returns true. It returns false when there is no
 * current user or no peNickName. By default the request sends the current user's playerId.
 */
package com.calsavex.children.task.login;

import android.content.Context;
import android.text.TextUtils;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.dbhelper.UserDbHelper;
import com.calsavex.children.model.User;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 在从服务器获取指定用户的信息，都是直接更新本地的，因为个人信息只有自己能修改，所以不能用这种方法获取其他用户的信息
 */
public class GetByPlayerIdTask extends BaseTask<Boolean> {

	public GetByPlayerIdTask(Context context, GetPlayerByIdRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		boolean items = false;
		JSONObject jsonObject = json.optJSONObject("items");
		// Without a player_pe object, the result is items read as a boolean and inverted, with a
		// default of true. items:false gives true, while a missing or non-boolean items gives
		// false.
		if (jsonObject != null && jsonObject.has("player_pe")) {
			JSONObject player_pe = jsonObject.optJSONObject("player_pe");
			if (player_pe != null && player_pe.has("peNickName")) {
				User user = Constants.getUser();
				if (user != null) {
					user.peNickName = player_pe.optString("peNickName");
					user.peBornDate = player_pe.optLong("peBornDate");
					user.peGender = player_pe.optInt("peGender");
					user.peHeadImgPath = player_pe.optString("peHeadImgPath");
					user.peRemark = player_pe.optString("signature");
					user.peRole = player_pe.optInt("peRole");
					user.fromtype = player_pe.optInt("fromtype");

					// playerId and uid are taken from the response only when the local user has
					// none, so existing identifiers are kept.
					if (TextUtils.isEmpty(user.playerId)) {
						user.playerId = player_pe.optString("playerId");
					}
					if (TextUtils.isEmpty(user.uid)) {
						user.uid = player_pe.optString("uid");
					}

					Constants.setUser(user);
					UserDbHelper dbHelper = new UserDbHelper();
					dbHelper.saveOrUpdate(user, false);
					dbHelper.close();
					items = true;
				}
			}
		} else {
			items = !json.optBoolean("items", true);
		}
		return items;
	}

	@Override
	protected String getApiMethodName() {
		return "pe/preSchoolHandler/getByPlayerId";
	}

	public static class GetPlayerByIdRequest extends BaseRequest {
		/**
		 * 当前用户的playerId
		 */
		public String fromPlayerId = Constants.getUser() != null ? Constants.getUser().playerId : "";

		public GetPlayerByIdRequest() {
		}

		public GetPlayerByIdRequest(String fromPlayerId) {
			this.fromPlayerId = fromPlayerId;
		}
	}

}
