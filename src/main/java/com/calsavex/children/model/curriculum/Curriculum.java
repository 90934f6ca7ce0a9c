/*
 * Holds one curriculum read from a JSON object, and CurriculumDetail extends it to add enrollment
 * data. The constructor copies each field by key; missing text keys come back as empty strings and
 * missing numbers as 0, so no field declared here is left null.
 */
package com.calsavex.children.model.curriculum;

import com.calsavex.children.abs.BaseModel;

import org.json.JSONObject;

/**
 * 课程实体
 */
public class Curriculum extends BaseModel {
	public String curriculumId;

    public String curriculumName;

    public String curriculumFrontCover;

    public String introductionVideo;

    public String introductionUrl;

    public int duration;

    public String durationUnit;

    public int singleNum;

    public String introductionDesc;

    public String objective;

    public String applicableAge;

    public int unitStep;

    public int singleStep;

	public int finishedSingleNum;
	public int status;//是否显示课程完成 1显示

    /**
     * Passes the JSON to the base model first, then reads each key with opt getters, which return
     * defaults instead of throwing on absent or mistyped values.
     */
    public Curriculum(JSONObject jsonObj) {
        super(jsonObj);
        curriculumId = jsonObj.optString("curriculumId");
        curriculumName = jsonObj.optString("curriculumName");
        curriculumFrontCover = jsonObj.optString("curriculumFrontCover");
        introductionVideo = jsonObj.optString("introductionVideo");
        introductionUrl = jsonObj.optString("introductionUrl");
        duration = jsonObj.optInt("duration");
        durationUnit = jsonObj.optString("durationUnit");
		singleNum = jsonObj.optInt("singleNum");
		introductionDesc = jsonObj.optString("introductionDesc");
		objective = jsonObj.optString("objective");
		applicableAge = jsonObj.optString("applicableAge");
		unitStep = jsonObj.optInt("unitStep");
		singleStep = jsonObj.optInt("singleStep");
		finishedSingleNum = jsonObj.optInt("finishedSingleNum");
		status = jsonObj.optInt("status");
	}
}
