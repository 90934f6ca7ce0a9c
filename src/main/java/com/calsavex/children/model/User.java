/*
 * User profile built either from a server JSON object or from a chat message. Besides the main
 * profile fields it keeps a parallel set of pe-prefixed fields, with helpers for gender text,
 * phone binding and the teacher check. getUserFromChatMessage takes the user info from a different
 * place depending on the message direction. getToUserJson writes out only the id, avatar and
 * nickname.
 */
package com.calsavex.children.model;

import com.chong.message.ChongBaseMessage;
import com.chong.message.ChongChatMessage;
import com.calsavex.children.R;
import com.calsavex.children.abs.BaseDbModel;
import com.obtazo.library.abs.AbsApplication;

import io.rong.imlib.model.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class User extends BaseDbModel {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible field changes.
     */
    private static final long serialVersionUID = -1945304043563472085L;

    public String remark;
    public String nickName;
    public String headImgPath;
    public int    gender;
    public String token;
    public String rongMsgToken;
    public String playerId;
    public int    isFirstLogin;
    public String accountName;
    public int    isPhoneNumberBinded;
    public long   bornDate;
    public String magicId;
    public int    magicIdFixCount;
    public String province;
    public String city;

    /**
     * The JSON constructor sets neither msgUserId, msgToken nor rongMsgToken, so they stay null
     * unless assigned directly.
     */
    public String msgUserId;// 消息用的 id

    public String msgToken;// 聊天服务返回的 token

    public String peNickName;// 老师 伴亲宝昵称

    public String peHeadImgPath;// 老师 伴亲宝头像

    public long   peBornDate;// 老师 伴亲宝出生日期

    public String peRemark;// 老师 伴亲宝个人自我描述

    public int    peGender;// 老师 伴亲宝性别

    public int    peRole;// 老师 伴亲宝 角色 1-学生 2-老师 3-管理员 PeRoleEnum

    public int fromtype;// 是否是遇到班级登录:0普通1爱游登录  默认0


    public User() {
    }

    /**
     * super(json) fills the inherited fields first. Each opt* getter returns "" or 0 for a missing
     * key instead of throwing.
     */
    public User(JSONObject json) {
        super(json);
        this.nickName = json.optString("nickName");
        this.headImgPath = json.optString("headImgPath");
        this.gender = json.optInt("gender");
        this.token = json.optString("token");
        this.playerId = json.optString("playerId");
        this.isFirstLogin = json.optInt("isFirstLogin");
        this.accountName = json.optString("accountName");
        this.isPhoneNumberBinded = json.optInt("isPhoneNumberBinded");
        this.bornDate = json.optLong("bornDate");
        this.remark = json.optString("remark");
        this.magicId = json.optString("magicId");
        this.magicIdFixCount = json.optInt("magicIdFixCount");
        this.province = json.optString("province");
        this.city = json.optString("city");

        this.peHeadImgPath = json.optString("peHeadImgPath");
        this.peNickName = json.optString("peNickName");
        this.peBornDate = json.optLong("peBornDate");
        this.peGender = json.optInt("peGender");
        this.peRole = json.optInt("peRole");
        // peRemark is read from the "signature" key, not from a "peRemark" key.
        this.peRemark = json.optString("signature");
        this.fromtype = json.optInt("fromtype");
    }

    /**
     * Returns playerId, not any inherited uid field, so getUid on a User yields the player id.
     */
    public String getUid() {
        return this.playerId;
    }

    /**
     * Only the value 1 counts as bound; 0, which is also the value for a missing key, or any other
     * number gives false.
     */
    public boolean getIsPhoneNumberBinded() {
        return this.isPhoneNumberBinded == 1;
    }

    /**
     * 1 maps to the boy string resource, 2 to girl, and anything else, including the default 0, to
     * "". The application instance must already exist.
     */
    public String getGenderStr() {
        if (this.gender == 1) {
            return AbsApplication.getInstance().getString(R.string.boy);
        }
        if (this.gender == 2) {
            return AbsApplication.getInstance().getString(R.string.girl);
        }
        return "";
    }

    /**
     * Same mapping as getGenderStr, applied to peGender.
     */
    public String getPeGenderStr() {
        if (this.peGender == 1) {
            return AbsApplication.getInstance().getString(R.string.boy);
        }
        if (this.peGender == 2) {
            return AbsApplication.getInstance().getString(R.string.girl);
        }
        return "";
    }

    /**
     * True only when peRole is 2; the roles 1 and 3 listed in the field comment both give false.
     */
    public boolean isTeacher() {
        return this.peRole == 2;
    }

    /**
     * A null field is left out, because JSONObject.put with a null value removes the key. On a
     * JSONException the stack trace is printed and whatever was put so far is returned.
     */
    public String getToUserJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("playerId", this.playerId);
            json.put("headImgPath", this.headImgPath);
            json.put("nickName", this.nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }


    //转换用户信息
    public static User getUserFromChatMessage(ChongChatMessage msg) {
        // Starting from an empty User means every path returns a non-null result, even when no
        // user info can be read.
        User user = new User();
        // For SEND-direction messages the profile is parsed from getUserInfo(), and playerId is
        // then replaced by the message's target id.
        if (msg.getDirection() == Message.MessageDirection.SEND) {
            try {
                JSONObject json = new JSONObject(msg.getUserInfo());
                user = new User(json);
                user.playerId=msg.getTargetId();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // For other directions, avatar and nickname come from the content's sender info. They
            // become "" if that info is null, and stay null if the content itself is null.
            // playerId is always taken from the sender id.
            if (msg.getMessageContent() != null) {
                ChongBaseMessage.SendUserInfo userInfo = msg.getMessageContent().formatUserInfo(msg.getMessageContent().getSendUserInfo());
                if (userInfo != null) {
                    user.headImgPath=userInfo.getPortraitUri();
                    user.nickName = userInfo.getName();
                }else {
                    user.headImgPath="";
                    user.nickName = "";
                }
            }
            user.playerId=msg.getFromUserId();
        }
        return user;
    }



}
