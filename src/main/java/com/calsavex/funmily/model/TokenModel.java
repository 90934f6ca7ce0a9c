/*
 * An upload-token response: a status code, a request id and a list of tokens. The list is read
 * from the "tokens" array, or from "items" when "tokens" is absent. status is meant to be compared
 * with the constants below.
 */
package com.calsavex.funmily.model;

import com.obtazo.library.abs.AbsModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TokenModel extends AbsModel {
    public static final int STATUS_SUCCESS = 1;// 成功
    public static final int STATUS_FAIL = -1;// 失败
    public static final int STATUS_FAIL_REPEAT = 2;// 重複繞過
    public int status;
    public String requestId;
    public ArrayList<Token> token_list;


    public TokenModel(JSONObject jsonObject) {
        // optInt gives 0 when the key is missing, and 0 matches none of the status constants.
        this.status = jsonObject.optInt("status");
        this.requestId = jsonObject.optString("requestId");
        // "tokens" takes priority when both keys are present. If "tokens" exists but is not an
        // array, "items" is not consulted and token_list stays null.
        if (jsonObject.has("tokens")) {
            JSONArray array = jsonObject.optJSONArray("tokens");
            if (array != null) {
                this.token_list = new ArrayList<Token>();
                JSONObject jsonObject2;
                for (int i = 0; i < array.length(); i++) {
                    jsonObject2 = array.optJSONObject(i);
                    this.token_list.add(new Token(jsonObject2));
                }
            }
        } else if (jsonObject.has("items")) {
            // token_list stays null when neither key holds an array. An empty array gives an empty
            // list.
            JSONArray array = jsonObject.optJSONArray("items");
            if (array != null) {
                this.token_list = new ArrayList<Token>();
                JSONObject jsonObject2;
                for (int i = 0; i < array.length(); i++) {
                    jsonObject2 = array.optJSONObject(i);
                    this.token_list.add(new Token(jsonObject2));
                }
            }
        }
    }

}
