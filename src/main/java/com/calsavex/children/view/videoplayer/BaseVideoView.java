/*
 * A VideoView with no added behavior; the shorter constructors pass null attributes and a zero
 * style attribute to the three-argument one, and HitVideoPlayer finds it by id in its layout.
 */
package com.calsavex.children.view.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class BaseVideoView extends VideoView {

    public BaseVideoView(Context context) {
        this(context, null);
    }

    public BaseVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
