package com.calsavex.children.dbhelper;

import com.calsavex.funmily.model.SplashInfoModel;
import com.obtazo.library.abs.AbsDbHelper;

/**
 * 启动页信息（只有一条）
 */
public class SplashInfoDbHelper extends AbsDbHelper<SplashInfoModel> {

	public boolean saveOrUpdateSplashInfo(SplashInfoModel model, boolean inBackground) {
		return saveOrUpdate(model, inBackground);
	}
}
