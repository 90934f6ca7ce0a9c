package com.calsavex.children.manager;

import com.umeng.socialize.bean.SHARE_MEDIA;

/*
 * 友盟分享/第三方登录
 */
public class UMengManager {

    /**
     * 第三方登录拿到用户信息后的回调(LoginActivity 实现)
     */
    public interface onGetLoginInfo {
        void getLoginInfoComplete(SHARE_MEDIA platform, String name, String uid);
    }

    /**
     * 初始化分享。
     * 本地的分享服务(stubs/com/umeng/socialize)不连任何平台, 没有平台 appKey 需要登记,
     * 这里无事可做; 第三方登录不提供, 所以 onGetLoginInfo 不会被回调。
     */
    public static void initShare() {
    }
}
