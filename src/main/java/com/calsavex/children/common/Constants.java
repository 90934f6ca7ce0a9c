package com.calsavex.children.common;

import com.calsavex.children.R;
import com.calsavex.children.model.User;
import com.obtazo.library.abs.AbsApplication;

import java.io.File;

/**
 * 全局常量：当前登录用户、运行环境、服务器地址。
 * 服务器地址默认都取字符串资源 server_url，启动时由 GetServerUrlTask 从服务器获取后覆盖。
 */
public class Constants {

	/** 运行环境：0 正式，1 cn，2 dev */
	public static int v = 0;

	/** 接口地址（以"/"结尾） */
	public static String requesturl = getDefaultServerUrl();
	/** 多媒体地址 */
	public static String mediaurl = requesturl;
	public static String systemVersion;
	public static String familyCncAudioURL = requesturl;
	public static String familyCncImageURL = requesturl;
	public static String familyCommonsCncImageURL = requesturl;
	public static String familyCommonsCncVideoURL = requesturl;
	/** 上传地址 */
	public static String cncUploadUrl = requesturl;
	public static String familyMiniCncImageURL = requesturl;
	public static String familyMiniCncVideoURL = requesturl;
	/** 智慧树页面服务（htmlparser） */
	public static String zhsUrl = requesturl;
	/** chongedu 服务 */
	public static String zqUrl = requesturl;
	/** 电脑上传课件的网址 */
	public static String html5LoginQrcode = requesturl;

	/** 分享地址 */
	public static String SHARE_URL_CLASSROOM = requesturl;
	public static String SHARE_URL_VIDEO = requesturl;
	public static String SHARE_URL_COURSEWARE = requesturl;
	public static String SHARE_URL_USER = requesturl;
	public static String SHARE_URL_APP = requesturl;
	public static String SHARE_URL_APP_AD = requesturl;
	public static String SHARE_BOX = requesturl;
	public static String SHARE_BOX_AD = requesturl;
	public static String SHARE_BOX_BUY = requesturl;
	public static String SHARE_CURRICULUM = requesturl;
	public static String SHARE_CURRICULUM_DYNAMIC = requesturl;

	/** 用户协议 */
	public static String REGISTER_AGREEMENT = requesturl;
	public static String WISDOM_TREE_H5_ADDR = requesturl;
	public static String NewWisdomTreeH5Addr = requesturl;
	public static String ACTIVITY_CREATE_URL = requesturl;
	public static String ACTIVITY_MORE = requesturl;
	/** 发现页商店入口（json：redirect_url、img_url、title、content），服务器未配置时为空 */
	public static String FOUND_DOWNLOAD_URL;
	/** 排行榜 */
	public static String RANK_HTML = requesturl;
	public static String PHOTO_WALL_HTML = requesturl;
	/** 兑吧商城 */
	public static String DUIBA_HTML = requesturl;

	/** 投屏盒子地址（扫码后设置） */
	public static String BOX_PROJECTION_HOST;
	/** 投屏时告诉盒子的本机端口 */
	public static int SOCKET_PORT;

	/** 是否检查绑定手机号 */
	public static boolean checkHasBindPhone = true;

	/** 当前登录用户 */
	private static User user;

	public static User getUser() {
		return user;
	}

	/** 只保存在内存中，保存到数据库用 UserDbHelper */
	public static void setUser(User u) {
		user = u;
	}

	/** h5压缩包的下载解压目录 */
	public static String getHtml5Path() {
		File dir = new File(AbsApplication.getInstance().getFileDirPath(), "html5");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath();
	}

	/** 内置的服务器地址：字符串资源 server_url */
	private static String getDefaultServerUrl() {
		AbsApplication app = AbsApplication.getInstance();
		if (app == null) {
			return null;
		}
		String url = app.getString(R.string.server_url);
		return url.endsWith("/") ? url : url + "/";
	}
}
