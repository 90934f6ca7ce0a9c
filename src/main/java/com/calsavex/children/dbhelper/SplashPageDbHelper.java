package com.calsavex.children.dbhelper;

import com.calsavex.funmily.model.SplashPageModel;
import com.obtazo.library.abs.AbsDbHelper;

/**
 * 启动页的页面
 */
public class SplashPageDbHelper extends AbsDbHelper<SplashPageModel> {
}
