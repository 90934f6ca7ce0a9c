/*
 * Holds one version record read from a JSON object, so the version-check tasks can turn the
 * response's "items" object into a typed value.
 */
package com.calsavex.checkupdate;

import java.io.Serializable;

import org.json.JSONObject;

public final class GetLastVersionMsgResult implements Serializable {

    public String version_name;
    public String file_name;
    public String md5;
    public String version_note;
    public int type;
    public int version_code;
    public int forceUpdate;


    /**
     * Each field is read with optString or optInt, so a missing key gives an empty string or zero
     * instead of an exception.
     */
    public GetLastVersionMsgResult(JSONObject jsonObject) {
        this.version_name = jsonObject.optString("version_name");
        this.file_name = jsonObject.optString("file_name");
        this.md5 = jsonObject.optString("md5");
        this.version_note = jsonObject.optString("version_note");
        this.type = jsonObject.optInt("type");
        this.version_code = jsonObject.optInt("version_code");
        this.forceUpdate = jsonObject.optInt("forceUpdate");
    }
}
