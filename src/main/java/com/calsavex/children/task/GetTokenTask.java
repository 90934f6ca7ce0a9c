package com.calsavex.children.task;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.calsavex.funmily.model.TokenModel;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 获取Token
 * <br>请求参数：{@linkplain GetTokenRequest}
 * <br>返回值：{@linkplain TokenModel}
 * 
 */
public class GetTokenTask extends BaseTask<TokenModel> {

	public GetTokenTask(Context context, BaseRequest request,
			OnTaskCompleteListener<TokenModel> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}
	
	public GetTokenTask(Context context, BaseRequest request){
		super(context, request);
	}

	@Override
	protected TokenModel praseJson(JSONObject result) throws Throwable {
		TokenModel model = new TokenModel(result.optJSONObject("items"));
		return model;
	}
	
	@Override
	protected void init() {
		super.init();
		needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "token/tokenHandler/getToken";
	}

	public static class GetTokenRequest extends BaseRequest{
		public String bucketType; // 空间名称
		public String fileExts; // 文件类型 视频，图片
		public String videoWidth; // 视频 宽度
		public String videoHeight; // 视频 高度
		public String macAddress; // 物理地址
		public String md5s; // 文件MD5值
		
		/**
		 * 视频
		 * @param bucketType {@linkplain UpLoadBucketType}
		 * @param fileExts 上传文件的后缀名，如果传了多个文件则用逗号隔开
		 * @param videoWidth 上传视频时需要，用来生成视频的缩略图。
		 * @param videoHeight 上传视频时需要，用来生成视频的缩略图。
		 */
		public GetTokenRequest(String bucketType, String fileExts, String videoWidth, String videoHeight){
			this.bucketType = bucketType;
			this.fileExts = fileExts;
			this.videoWidth = videoWidth;
			this.videoHeight = videoHeight;
		}
		
		/**
		 * doc图片
		 * @param bucketType {@linkplain UpLoadBucketType}
		 * @param fileExts 上传文件的后缀名
		 */
		public GetTokenRequest(String bucketType, String fileExts){
			this.bucketType = bucketType;
			this.fileExts = fileExts;
		}
	}
	
}
