/*
 * Classroom member parsed from JSON; the numeric role code is mapped onto the Role enum.
 */
package com.calsavex.children.model.classroom;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

public class ClassRoomMemberModel extends BaseModel {
    public String classroomId;

    public String playerId;

    public String nickName;

    public String frontCover;

    public int    gender;

    public Role   role;

    public ClassRoomMemberModel(JSONObject json) {
        super(json);
        this.classroomId = json.optString("classroomId");
        this.playerId = json.optString("playerId");
        this.nickName = json.optString("nickName");
        this.frontCover = json.optString("frontCover");
        this.gender = json.optInt("gender");

        // optInt gives 0 when "role" is absent, so a missing role becomes Role.other. A code
        // outside 0–3 matches no case and leaves role null, so readers must allow for null.
        int tempRole = json.optInt("role");
        switch (tempRole) {
            case 0:
                this.role = Role.other;
            break;
            case 1:
                this.role = Role.student;
            break;
            case 2:
                this.role = Role.teacher;
            break;
            case 3:
                this.role = Role.admin;
            break;
        }
    }
}
