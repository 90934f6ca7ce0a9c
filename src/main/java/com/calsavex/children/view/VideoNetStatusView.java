/*
 * A RelativeLayout with no behavior of its own, offering only the constructors needed to create it
 * in code or from XML.
 */
package com.calsavex.children.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 视频播放时候网络状态显示层
 */

public class VideoNetStatusView extends RelativeLayout {
    public VideoNetStatusView(Context context) {
        super(context);
    }

    public VideoNetStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
