/*
 * One upload token read from JSON: type, token string, file name and upload address. The file
 * field is not set by the constructor and stays null until it is assigned.
 */
package com.calsavex.funmily.model;

import com.obtazo.library.abs.AbsModel;

import java.io.File;

import org.json.JSONObject;

public class Token extends AbsModel {

    public int type;
    public String token;
    public String fileName;
    public String uploadUrl;
    public File file;

    public Token(JSONObject jsonObject) {
        this.type = jsonObject.optInt("type");
        this.token = jsonObject.optString("token");
        this.fileName = jsonObject.optString("fileName");
        this.uploadUrl = jsonObject.optString("uploadUrl");
    }

}
