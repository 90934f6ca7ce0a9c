package com.calsavex.children.model;

import com.calsavex.children.abs.BaseModel;
import com.calsavex.children.model.courseware.CoursewareExerciseModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 作品(练习视频)
 */
public class CompositionModel extends BaseModel {

    /**
     * 作品名称
     */
    public String name;
    /**
     * 文件名
     */
    public String fileName;
    /**
     * 视频地址
     */
    public String filePath;
    /**
     * 封面
     */
    public String frontCover;
    /**
     * 作品类型(表类型)，传给动态页的PARAM_TYPE
     */
    public String tableType;
    /**
     * 班级名称
     */
    public String className;
    /**
     * 上传时间
     */
    public String createdDate;

    public long createdTime;

    public int playedTimes;
    /**
     * 上传人
     */
    public String playerId;

    public String nickName;

    public String headImgPath;

    public CompositionModel() {
    }

    public CompositionModel(String json) throws JSONException {
        this(new JSONObject(json));
    }

    public CompositionModel(JSONObject json) {
        super(json);
        this.name = json.optString("name");
        this.fileName = json.optString("fileName");
        this.filePath = json.optString("filePath");
        this.frontCover = json.optString("frontCover");
        this.tableType = json.optString("tableType");
        this.className = json.optString("className");
        this.createdDate = json.optString("createdDate");
        this.createdTime = json.optLong("createdTime");
        this.playedTimes = json.optInt("playedTimes");
        this.playerId = json.optString("playerId");
        this.nickName = json.optString("nickName");
        this.headImgPath = json.optString("headImgPath");
    }

    /**
     * 转成课件视频model
     */
    public CoursewareExerciseModel get() {
        CoursewareExerciseModel model = new CoursewareExerciseModel();
        model.uid = uid;
        model.fileName = fileName;
        model.targetType = tableType;
        model.filePath = filePath;
        model.frontCover = frontCover;
        model.nickName = nickName;
        model.headImgPath = headImgPath;
        model.playedTimes = playedTimes;
        model.createdTime = createdTime;
        model.playerId = playerId;
        return model;
    }
}
