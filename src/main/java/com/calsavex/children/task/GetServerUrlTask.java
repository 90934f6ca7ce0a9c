/*
 * Fetches the server address configuration and applies it to the app's static settings in
 * Constants. praseJson deserializes "items" into a ServerUrlModel, then copies each non-empty
 * field into its matching Constants field. Any field the response omits or leaves empty keeps its
 * previous value. Other tasks build addresses from these values, for example
 * GetHomepageDynamicTask and GetPopupTask from Constants.zqUrl, so parsing this response changes
 * requests made afterwards. The model is also returned, with htmlparser and chongedu in normalized
 * form.
 */
package com.calsavex.children.task;

import android.content.Context;
import android.text.TextUtils;

import com.chinanetcenter.wcs.android.api.FileUploader;
import com.google.gson.Gson;
import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.children.common.Constants;
import com.calsavex.children.utils.LogUtil;
import com.calsavex.funmily.model.ServerUrlModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取服务器地址
 */

public class GetServerUrlTask extends BaseTask<ServerUrlModel> {

    @Override
    protected ServerUrlModel praseJson(JSONObject json) throws Throwable {
        LogUtil.e("getServerUrl:" + json.toString());
        // optString gives "" when "items" is absent. Gson then returns null, and the first field
        // access throws NullPointerException.
        String items = json.optString("items");
        ServerUrlModel serverUrlModel = new Gson().fromJson(items, ServerUrlModel.class);
        // domain, media and the two family CNC audio and image URLs go through checkUrlEndChar so
        // they end in "/", e.g. "host/api" becomes "host/api/".
        if (!TextUtils.isEmpty(serverUrlModel.domain)) {
            Constants.requesturl = checkUrlEndChar(serverUrlModel.domain);
        }
        if (!TextUtils.isEmpty(serverUrlModel.media)) {
            Constants.mediaurl = checkUrlEndChar(serverUrlModel.media);
        }
        if (!TextUtils.isEmpty(serverUrlModel.systemVersion)) {
            Constants.systemVersion = serverUrlModel.systemVersion;
        }
        if (!TextUtils.isEmpty(serverUrlModel.familyCncAudioURL)) {
            Constants.familyCncAudioURL = checkUrlEndChar(serverUrlModel.familyCncAudioURL);
        }
        if (!TextUtils.isEmpty(serverUrlModel.familyCncImageURL)) {
            Constants.familyCncImageURL = checkUrlEndChar(serverUrlModel.familyCncImageURL);
        }
        if (!TextUtils.isEmpty(serverUrlModel.familyCommonsCncImageURL)) {
            // The commons, mini and share fields are stored as received, so a missing trailing
            // slash stays missing.
            Constants.familyCommonsCncImageURL = serverUrlModel.familyCommonsCncImageURL;
        }
        if (!TextUtils.isEmpty(serverUrlModel.familyCommonsCncVideoURL)) {
            Constants.familyCommonsCncVideoURL = serverUrlModel.familyCommonsCncVideoURL;
        }
        // The upload address is also passed to FileUploader.setUploadUrl, keeping the uploader in
        // step with Constants.cncUploadUrl.
        if (!TextUtils.isEmpty(serverUrlModel.cncUploadUrl)) {
            Constants.cncUploadUrl = serverUrlModel.cncUploadUrl;
            FileUploader.setUploadUrl(serverUrlModel.cncUploadUrl);
        }
        if (!TextUtils.isEmpty(serverUrlModel.familyMiniCncImageURL)) {
            Constants.familyMiniCncImageURL = serverUrlModel.familyMiniCncImageURL;
        }
        if (!TextUtils.isEmpty(serverUrlModel.familyMiniCncVideoURL)) {
            Constants.familyMiniCncVideoURL = serverUrlModel.familyMiniCncVideoURL;
        }
        if (!TextUtils.isEmpty(serverUrlModel.familyMiniCncVideoURL)) {
            Constants.familyMiniCncVideoURL = serverUrlModel.familyMiniCncVideoURL;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareInviteClassroom)) {
            Constants.SHARE_URL_CLASSROOM = serverUrlModel.shareInviteClassroom;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareVideo)) {
            Constants.SHARE_URL_VIDEO = serverUrlModel.shareVideo;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareCourseware)) {
            Constants.SHARE_URL_COURSEWARE = serverUrlModel.shareCourseware;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareUser)) {
            Constants.SHARE_URL_USER = serverUrlModel.shareUser;
        }
        if (!TextUtils.isEmpty(serverUrlModel.htmlparser)) {
            if (!serverUrlModel.htmlparser.startsWith("http")) {
                // The model field itself is rewritten, so the returned ServerUrlModel carries the
                // normalized value.
                serverUrlModel.htmlparser = "http://" + serverUrlModel.htmlparser;
            }
            if (!serverUrlModel.htmlparser.endsWith("/")) {
                serverUrlModel.htmlparser += "/";
            }
            Constants.zhsUrl = serverUrlModel.htmlparser;
        }
        // Same normalization for chongedu, which becomes Constants.zqUrl, the base that
        // GetHomepageDynamicTask and GetPopupTask prepend to their method names.
        if (!TextUtils.isEmpty(serverUrlModel.chongedu)) {
            if (!serverUrlModel.chongedu.startsWith("http")) {
                serverUrlModel.chongedu = "http://" + serverUrlModel.chongedu;
            }
            if (!serverUrlModel.chongedu.endsWith("/")) {
                serverUrlModel.chongedu += "/";
            }
            Constants.zqUrl = serverUrlModel.chongedu;
        }
        if (!TextUtils.isEmpty(serverUrlModel.html5LoginQrcode)) {
            Constants.html5LoginQrcode = serverUrlModel.html5LoginQrcode;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareApp)) {
            Constants.SHARE_URL_APP = serverUrlModel.shareApp;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareAppAd)) {
            Constants.SHARE_URL_APP_AD = serverUrlModel.shareAppAd;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareBox)) {
            Constants.SHARE_BOX = serverUrlModel.shareBox;
        }
        if (!TextUtils.isEmpty(serverUrlModel.shareBoxAd)) {
            Constants.SHARE_BOX_AD = serverUrlModel.shareBoxAd;
        }
        if (!TextUtils.isEmpty(serverUrlModel.userAgreement)) {
            Constants.REGISTER_AGREEMENT = serverUrlModel.userAgreement;
        }
        if(!TextUtils.isEmpty(serverUrlModel.wisdomTreeH5Addr)){
            Constants.WISDOM_TREE_H5_ADDR = serverUrlModel.wisdomTreeH5Addr;
        }
        if(!TextUtils.isEmpty(serverUrlModel.newWisdomTreeH5Addr)){
            Constants.NewWisdomTreeH5Addr = serverUrlModel.newWisdomTreeH5Addr;
        }

        if(!TextUtils.isEmpty(serverUrlModel.shareCurriculum)){
            Constants.SHARE_CURRICULUM = serverUrlModel.shareCurriculum;
        }
        if(!TextUtils.isEmpty(serverUrlModel.shareCurriculumDynamic)){
            Constants.SHARE_CURRICULUM_DYNAMIC = serverUrlModel.shareCurriculumDynamic;
        }
        if(!TextUtils.isEmpty(serverUrlModel.shareBoxBuy)){
            Constants.SHARE_BOX_BUY = serverUrlModel.shareBoxBuy;
        }
        if(!TextUtils.isEmpty(serverUrlModel.activitiesCreateUrl)){
            Constants.ACTIVITY_CREATE_URL = serverUrlModel.activitiesCreateUrl;
        }
        if(!TextUtils.isEmpty(serverUrlModel.activitiesMore)){
            Constants.ACTIVITY_MORE = serverUrlModel.activitiesMore;
        }
        if(!TextUtils.isEmpty(serverUrlModel.foundDownloadUrl)){
            Constants.FOUND_DOWNLOAD_URL = serverUrlModel.foundDownloadUrl;
        }
        if(!TextUtils.isEmpty(serverUrlModel.rankHtml)){
            Constants.RANK_HTML = serverUrlModel.rankHtml;
        }
        if(!TextUtils.isEmpty(serverUrlModel.photoWallHtml)){
            Constants.PHOTO_WALL_HTML = serverUrlModel.photoWallHtml;
        }
        if(!TextUtils.isEmpty(serverUrlModel.duibaHtml)){
            Constants.DUIBA_HTML = serverUrlModel.duibaHtml;
        }
        // Returned only after all Constants writes, so the settings are already updated when the
        // result is produced.
        return serverUrlModel;
    }

    @Override
    protected void init() {
        super.init();
    }

    /**
     * Appends "/" only when it is missing, so "a" becomes "a/" and "a/" stays as it is. A null url
     * would throw, but every caller checks TextUtils.isEmpty first.
     */
    private String checkUrlEndChar(String url) {
        if (url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    @Override
    protected String getApiMethodName() {
        return "login/userHandler/getServerUrl";
    }

    public GetServerUrlTask(Context context, BaseRequest baseRequest, OnTaskCompleteListener<ServerUrlModel> listener) {
        super(context, baseRequest, listener);
    }
}
