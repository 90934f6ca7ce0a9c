package com.obtazo.library.abs;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 所有数据模型的基类，uid作为唯一标识（数据库主键）
 */
public class AbsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public String uid;

    public AbsModel() {
    }

    public AbsModel(JSONObject json) {
        if (json != null) {
            uid = json.optString("uid", null);
        }
    }

    public String getUid() {
        return uid;
    }
}
