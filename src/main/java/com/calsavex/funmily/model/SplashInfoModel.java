/*
 * Splash-screen settings parsed from JSON: version, expiry time, longest display time, a skip flag
 * and a list of pages. The version is what SplashManager compares to decide whether to overwrite
 * the stored copy. Each page in the nested array becomes a SplashPageModel.
 */
package com.calsavex.funmily.model;

import com.calsavex.children.abs.BaseDbModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SplashInfoModel extends BaseDbModel {

    /**
     * The uid field below is set from this constant, so every instance carries the same uid
     * string.
     */
    private static final long serialVersionUID = 2412306024234761148L;
    /**
     * 唯一标识
     */
    private String uid = String.valueOf(serialVersionUID);
    /**
     * 版本号
     */
    public int version;
    /**
     * 有效时间
     */
    public long expirationTime;
    /**
     * 最长显示时间
     */
    public int showTime;
    /**
     * 是否可以跳过
     */
    public int skip;
    /**
     * 版本的图片信息
     */
    public ArrayList<SplashPageModel> pageInfo;

    public SplashInfoModel() {
    }

    /**
     * Calls no base constructor with the JSON object. A missing key gives 0 for each of these
     * numbers.
     */
    public SplashInfoModel(JSONObject obj) {
        version = obj.optInt("version");
        expirationTime = obj.optLong("expirationTime");
        showTime = obj.optInt("showTime");
        skip = obj.optInt("skip");

        JSONArray array = obj.optJSONArray("pageInfo");
        // pageInfo stays null when the array is missing or empty. Entries that are not objects are
        // skipped.
        if (array != null && array.length() > 0) {
            pageInfo = new ArrayList<SplashPageModel>();
            JSONObject jsonObject = null;
            for (int i = 0; i < array.length(); i++) {
                jsonObject = array.optJSONObject(i);
                if (jsonObject != null) {
                    pageInfo.add(new SplashPageModel(jsonObject));
                }
            }
        }
    }
}
