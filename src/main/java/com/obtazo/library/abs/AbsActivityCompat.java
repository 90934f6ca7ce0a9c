package com.obtazo.library.abs;

import android.os.Bundle;

import com.obtazo.library.interfaces.ActivityInterface;

/**
 * Activity创建时的统一处理（状态栏等），由应用设置instance
 */
public class AbsActivityCompat {

    protected static AbsActivityCompat instance;

    static AbsActivityCompat getInstance() {
        if (instance == null) {
            instance = new AbsActivityCompat();
        }
        return instance;
    }

    /** AbsActivity.onCreate中调用 */
    public void onCreate(ActivityInterface activity, Bundle savedInstanceState) {
    }

    /** AbsActivity.setContentView之后调用 */
    public void onSetContentView(ActivityInterface activity) {
    }
}
