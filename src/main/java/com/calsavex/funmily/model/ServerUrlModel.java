/*
 * Holds, as public string fields, the domain, the media and upload hosts, and the share and page
 * addresses that the app uses. There is no constructor or parsing here. Each field stays null
 * until it is assigned directly, so readers must handle null for any address that has not been
 * filled in.
 */
package com.calsavex.funmily.model;

import com.obtazo.library.abs.AbsModel;

public class ServerUrlModel extends AbsModel{
	public String domain;
	public String systemVersion;
    public String familyCncImageURL;
    /**
     * 素材下载域名
     */
    public String familyCncAudioURL;
    /**
     * 1080p素材域名
     */
    public String familyMiniCncVideoURL;
    /**
     * 分享APP
     */
    public String shareApp;
    /**
     * 分享用户
     */
    public String shareUser;
    /**
     * 分享课程
     */
    public String shareCourseware;
    /**
     * 分享视频
     */
    public String shareVideo;
    /**
     * 分享盒子
     */
    public String shareBox;
	public String shareBoxBuy;
	public String shareAppAd;
    public String shareBoxAd;
    /**
     * 用户协议
     */
    public String userAgreement;
    /**
     * 排行榜
     */
    public String rankHtml;
    public String html5LoginQrcode;
    
    
    public String wisdomTreeH5Addr;
    public String newWisdomTreeH5Addr;
    public String activitiesMore;
    
    public String familyMiniCncImageURL;
    public String  shareCurriculum;
	public String shareCurriculumDynamic;
	public String shareInviteClassroom;
	public String  familyCommonsCncImageURL;
	public String  familyCommonsCncVideoURL;
	
	public String media;
	public String foundDownloadUrl;
	public String cncUploadUrl;
	public String duibaHtml;
	public String chongedu;
	public String photoWallHtml;
	public String htmlparser;
	public String activitiesCreateUrl;
}
