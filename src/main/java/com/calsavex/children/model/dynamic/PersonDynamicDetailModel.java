package com.calsavex.children.model.dynamic;

import com.google.gson.annotations.SerializedName;
import com.calsavex.children.abs.BaseModel;

/**
 * 作业点评详情
 * */
public class PersonDynamicDetailModel extends BaseModel {
	public Courseware courseware;//课程实体
	public Domain domain;//上传实体
	public PlayerPe playerPe;//上传人（孩子实体）

	public static class Domain extends BaseModel{
		public String assignee;//批注完成状态
		public String class_name;//课程类别
		public String classroom_id;//班级id
		public String classwork_id;//作业id
		public String deleted_flag;//删除状态 0未删除 1删除
		public String coursewareCategoryName;
		public int bangbangdaCount;//邦邦答点赞数
		public String collectFlag;//是否喜欢 0不喜欢 1喜欢
		public String comment;//评论内容
		public int count;//点评次数
		public String courseware_id;//课程id
		public String created_by;//创建者id
		public String created_date;//创建时间
		public String cw_cover;//课程上传的视频封面
		public String device_id;//设备id	
		public String file_path;//文件路径
		public String front_cover;//封面
		public String is_cancelled;//是否逾期上传 0未逾期 1逾期上传
		public String is_viewed;//是否浏览过 0未浏览 1已浏览 
		public String from_type;//录制来源 1大屏录制 2手机录制
		public String last_modified_date;//最后修改时间
		public String media_type;//课程视频类型 0课程视频 非0参考视频
		public int playCount;//播放次数
		public String play_category;//课程大小班标识
		public int played_times;
		public String status;//上传状态 0 未上传 2 已上传
	}
	/**
	 * Courseware and PlayerPe are inner, not static like Domain, so each needs an enclosing
	 * PersonDynamicDetailModel.
	 */
	public class Courseware extends BaseModel{
		public String categoryName;//课程类别名称
		public String type;//课程等级（1、2、3级）
		public String coursewareName;//课程名称
		public String frontCover;//封面
		public String cwVideo;//课程视频
		public long duration;//时长
	}
	public class PlayerPe extends BaseModel{
		public String playerId;//id	
		public String nickName;//昵称
		public String headImgPath;//图像
		public String age;//年龄
		@SerializedName(value = "class")
		public String className;// 班级
	}
	
	/**
	 * All flag getters and setters use domain directly and throw NullPointerException if it is
	 * null.
	 */
	public boolean getIsDelete(){
		// Only the exact string "1" counts; null, "0" or "true" give false.
		return domain.deleted_flag != null && domain.deleted_flag.equals("1");
	}
	
	public boolean getIsCollection(){
		return domain.collectFlag != null && domain.collectFlag.equals("1");
	}
	
	public boolean getIsLock(){
		// Locked means not yet viewed: only "0" locks, so a null is_viewed reads as unlocked.
		return domain.is_viewed != null && domain.is_viewed.equals("0");
	}
	
	public boolean getIsCancelled(){
		return domain.is_cancelled != null && domain.is_cancelled.equals("1");
	}
	
	/**
	 * Setters write the same codes the getters test, so each value reads back as set;
	 * setIsLock(false) writes "1".
	 */
	public void setIsLock(boolean isLock){
	    domain.is_viewed = isLock ? "0" : "1";
    }
	
	public void setIsDelete(boolean isDelete){
		 domain.deleted_flag = isDelete ? "1" : "0";
    }

    public void setIsCollection(boolean isCollection){
    	domain.collectFlag = isCollection ? "1" : "0";
    }

    public void setIsCancelled(boolean isCancelled){
    	domain.is_cancelled = isCancelled ? "1" : "0";
    }

}
