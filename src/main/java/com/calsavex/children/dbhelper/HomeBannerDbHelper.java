package com.calsavex.children.dbhelper;

import com.calsavex.children.model.ChildrenHomeBannerModel;
import com.obtazo.library.abs.AbsDbHelper;
import com.obtazo.library.manager.ThreadPoolManager;

import java.util.List;

/**
 * 首页轮播图的本地缓存
 */
public class HomeBannerDbHelper extends AbsDbHelper<ChildrenHomeBannerModel> {

	/** 新的轮播图替换原来保存的 */
	@Override
	public boolean saveOrUpdate(final List<ChildrenHomeBannerModel> list, boolean inBackground) {
		if (list == null) {
			return false;
		}
		if (inBackground) {
			ThreadPoolManager.cacheExecute(new Runnable() {
				@Override
				public void run() {
					delete(null, null);
					HomeBannerDbHelper.super.saveOrUpdate(list, false);
				}
			});
			return true;
		}
		delete(null, null);
		return super.saveOrUpdate(list, false);
	}
}
