/*
 * Saves campus edits for one collection in a single call. The request bundles the collection id,
 * the photo ids to remove and the URLs to add, each list packed into one comma-separated string.
 * praseJson returns true for any parsed response, and init turns on the inherited needToast flag.
 */
package com.calsavex.children.task.h5list;

import android.content.Context;

import com.calsavex.children.abs.BaseRequest;
import com.calsavex.children.abs.BaseTask;
import com.obtazo.library.listener.OnTaskCompleteListener;

import org.json.JSONObject;

/**
 * 保存校园资料
 */
public class SaveCampusTask extends BaseTask<Boolean> {

	public SaveCampusTask(Context context, BaseRequest request,
			OnTaskCompleteListener<Boolean> onTaskCompleteListener) {
		super(context, request, onTaskCompleteListener);
	}

	@Override
	protected Boolean praseJson(JSONObject json) throws Throwable {
		return true;
	}

	@Override
	protected void init() {
		super.init();
		// Assigned after super.init(), so this value is the one left in place whatever the base
		// init assigns.
		this.needToast = true;
	}

	@Override
	protected String getApiMethodName() {
		return "composition/compositionCollectionHandler/saveCampus";
	}

	public static class SaveCampusRequest extends BaseRequest {
		/**
		 * 作品集ID
		 */
		public String collectionId;
		/**
		 * 待删除的photoId，多个用逗号分隔
		 */
		public String deletedIds;
		/**
		 * 待保存的Urls，多个用逗号分隔
		 */
		public String saveUrls;

		public SaveCampusRequest(String collectionId, String deletedIds,
				String saveUrls) {
			this.collectionId = collectionId;
			this.deletedIds = deletedIds;
			this.saveUrls = saveUrls;
		}
	}

}
