/*
 * Assignment awaiting correction, held as public fields with no JSON constructor;
 * getClassWorkModel turns it into the classroom-package ClassWorkModel.
 */
package com.calsavex.children.model.classwork;

import com.calsavex.children.abs.BaseModel;

public class NoCorrectionClassworkModel extends BaseModel {

	public String                     classroomId;

	public String                     coursewareId;

	public long createdDate;

	public int                        status;

	public String                     filePath;

	/**
	 * duration and isRecommend are strings here, while the classroom ClassWorkModel has them as
	 * int and boolean; getClassWorkModel copies neither.
	 */
	public String                     duration;

	public String                     cw_cover;

	public String                     className;

	public String                     createdBy;

	public String                     coursewareName;

    public String viewHight;

    public String viewWidth;

    public int count;

	public String                     nickName;

	public String headImgPath;

	public String comment;

	public String isRecommend;

    public int    bangbangdaCount;

    /**
     * 获取 ClassWorkModel 对象
     */
    public com.calsavex.children.model.classroom.ClassWorkModel getClassWorkModel(){
        // Only status, nickName, filePath, cw_cover and uid are copied, so fields such as
        // classroomId and coursewareName stay at their defaults. The full package name is needed
        // because a bare ClassWorkModel here would refer to this package's own class.
        com.calsavex.children.model.classroom.ClassWorkModel model = new com.calsavex.children.model.classroom.ClassWorkModel();
        model.status = this.status;
        model.nickName = this.nickName;
        model.filePath = this.filePath;
        model.cw_cover = this.cw_cover;
        model.uid = this.uid;
        return model;
    }

	public NoCorrectionClassworkModel(){

    }
}
