/*
 * Shared contract for the stage fragments of class creation: preference keys under which stages
 * save and restore the class being built, stage navigation, and the callback that delivers an
 * uploaded image's URL.
 */
package com.calsavex.children.Fragment;

import android.app.Fragment;

public interface CreateClassInterface {
	
	public static final String SCHOOL_UID = "CREATECLASSINTERFACE_SCHOOL_UID";
	public static final String SCHOOL_NAME = "CREATECLASSINTERFACE_SCHOOL_NAME";
	public static final String SCHOOL_BRANCH = "CREATECLASSINTERFACE_SCHOOL_BRANCH";
	
	public static final String CLASS_NAME = "CREATECLASSINTERFACE_CLASS_NAME";
	public static final String CLASS_TYPE = "CREATECLASSINTERFACE_CLASS_TYPE";
	public static final String GRADE = "CREATECLASSINTERFACE_GRADE";
	public static final String COVER = "CREATECLASSINTERFACE_COVER";
	public static final String TEACHER = "CREATECLASSINTERFACE_TEACHER";

	/**
	 * Stage 1 stores the request id that arrives with a successful image upload under this key.
	 */
	public static final String REQUEST_ID = "CREATECLASSINTERFACE_REUQEST_ID";
	
	public Fragment nextStage();

	public Fragment previousStage();
	
	public void onGetUploadImageUrl(String imageUrl, String requestId);
}
