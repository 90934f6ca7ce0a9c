package com.calsavex.children.dbhelper;

import com.calsavex.children.common.Constants;
import com.calsavex.children.model.User;
import com.obtazo.library.abs.AbsDbHelper;

/**
 * 登录用户的本地保存，表中只保留当前登录的用户
 */
public class UserDbHelper extends AbsDbHelper<User> {

	/** 保存为当前登录用户（同时设置Constants.getUser()） */
	public static void saveUser(User user) {
		if (user == null) {
			return;
		}
		Constants.setUser(user);
		UserDbHelper helper = new UserDbHelper();
		helper.delete(null, null);
		helper.save(user, false);
		helper.close();
	}

	/** 删除本地保存的用户数据 */
	public static void clearAllDB() {
		UserDbHelper helper = new UserDbHelper();
		helper.delete(null, null);
		helper.close();
	}

	/** 退出登录：删除保存的登录用户 */
	public void logout() {
		delete(null, null);
		close();
	}
}
