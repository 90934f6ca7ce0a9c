/*
 * Parses one comment on a curriculum from JSON, together with the player who wrote it and the
 * player being replied to, both read into the inner Player type.
 */
package com.calsavex.children.model.curriculum;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 课程评论
 */
public class CurriculumComment extends BaseModel {

    /**
     * 评论时间
     */
    public long createdDateMs;
    public String playerId;
    public String comment;
    public Player playerVo;
    public Player replyPlayerVo;

    public CurriculumComment(JSONObject jsonObj) {
        super(jsonObj);
        createdDateMs = jsonObj.optLong("createdDateMs");
        playerId = jsonObj.optString("playerId");
        comment = jsonObj.optString("comment");
        // The payload key is "playerVO" with an uppercase VO; playerVo stays null when that key is
        // absent or does not hold an object.
        JSONObject o = jsonObj.optJSONObject("playerVO");
        if (o != null) {
            playerVo = new Player(o);
        }
        // replyPlayerVo is likewise null unless "replyPlayerVO" holds an object, so callers must
        // check it before use.
        JSONObject o1 = jsonObj.optJSONObject("replyPlayerVO");
        if (o1 != null) {
            replyPlayerVo = new Player(o1);
        }

    }

    /**
     * 上传者信息
     */
    public class Player {
        public String playerId;
        /**
         * 上课者此处的昵称,如果不为空,直接显示,不要获取associate的标签等信息
         * 如果是空,就要进行获取
         */
        public String nickName;
        public String headImgPath;
        public int gender;

        /**
         * Player is a non-static inner class, so it can only be built through a CurriculumComment
         * instance, as the constructor above does.
         */
        public Player(JSONObject jsonObj) {
            playerId = jsonObj.optString("playerId");
            nickName = jsonObj.optString("nickName");
            headImgPath = jsonObj.optString("headImgPath");
            gender = jsonObj.optInt("gender");
        }
    }

}
