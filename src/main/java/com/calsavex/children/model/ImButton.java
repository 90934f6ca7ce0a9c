package com.calsavex.children.model;

import android.graphics.drawable.Drawable;

import com.calsavex.children.R;
import com.calsavex.children.Util;
import com.calsavex.children.abs.BaseModel;
import com.calsavex.children.application.MApplication;

/**
 * 聊天输入框的菜单按钮
 */
public class ImButton extends BaseModel {

    public enum ImButtonType {
        album, photo, video
    }

    public ImButtonType type;

    public String name;

    public transient Drawable drawable;

    public ImButton(ImButtonType type) {
        this.type = type;
        int res;
        switch (type) {
            case photo:
                name = Util.getString(R.string.photo);
                res = android.R.drawable.ic_menu_camera;
                break;
            case video:
                name = Util.getString(R.string.video);
                res = android.R.drawable.ic_media_play;
                break;
            case album:
            default:
                name = Util.getString(R.string.picture);
                res = android.R.drawable.ic_menu_gallery;
                break;
        }
        drawable = MApplication.getInstance().getResources().getDrawable(res);
    }
}
