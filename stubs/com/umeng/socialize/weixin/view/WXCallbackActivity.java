// Stand-in for UMeng social SDK (com.umeng.socialize.weixin.view.WXCallbackActivity), which no registry serves:
// the screen WeChat calls back into after a share/sign-in. WeChat is not here, so it has nothing
// to receive and closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
