// Stand-in for UMeng social SDK (com.umeng.socialize.UMShareAPI), which no registry serves.
// The real one takes back the result of a WeChat/QQ/Weibo screen; there is none here,
// so onActivityResult has nothing to pass on.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;

public class UMShareAPI {
    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Activity activity) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // no third-party screen was opened, nothing to hand back
    }
}
