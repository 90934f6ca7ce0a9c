/*
 * Adds nothing of its own; all callback handling is inherited from WXCallbackActivity.
 */
package com.calsavex.children.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {


}
