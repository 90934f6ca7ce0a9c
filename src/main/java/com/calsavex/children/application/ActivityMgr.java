/*
 * Keeps the app's open activities in the base manager's map, keyed by class name, and can finish
 * every one except MainActivity. getInstance replaces the shared base-class instance unless it is
 * already an ActivityMgr. The two finish methods run the same steps, and callers use the
 * MainActivity they return.
 */
package com.calsavex.children.application;

import com.calsavex.children.activity.MainActivity;
import com.calsavex.children.utils.LogUtil;
import com.obtazo.library.abs.AbsActivity;
import com.obtazo.library.abs.AbsActivityManager;
import com.obtazo.library.interfaces.ActivityInterface;

import java.util.Iterator;

public final class ActivityMgr extends AbsActivityManager {

	private ActivityMgr() {
	}

	@Override
	public void onCreate(ActivityInterface activity) {

	}
	
	/**
	 * Replaces the shared base-class instance if it is null or belongs to another subclass, so the
	 * cast below cannot fail.
	 */
	public static ActivityMgr getInstance(){
		if (instance == null || !(instance instanceof ActivityMgr)) {
			instance = new ActivityMgr();
		}
		return (ActivityMgr) instance;
	}

	/**
	 * Finishes every tracked activity except MainActivity. If the map holds more than one
	 * MainActivity, the last one iterated is kept. Returns null if none is tracked.
	 */
	public MainActivity finishActivitiesToMain(){
		MainActivity activity = null;
		for (Iterator<ActivityInterface> iterator = mActivities.values().iterator();iterator.hasNext();) {
			ActivityInterface tempActivity = iterator.next();
			if(tempActivity instanceof MainActivity){
				activity = (MainActivity) tempActivity;
			}else{
				LogUtil.i("nero","finish:" + tempActivity.getClass().getSimpleName());
				tempActivity.setHasFinishAnimation(true);
				tempActivity.finish();
			}
		}
		// The map is cleared only after the loop, so no entry is removed while the values are
		// being iterated.
		mActivities.clear();
		if (activity != null) {
			// The key is the class name, matching what getAcitivity looks up.
			mActivities.put(activity.getClass().getName(), activity);
		}
		return activity;
	}
	/**
	 * Follows the same steps as finishActivitiesToMain and has the same result.
	 */
	public MainActivity finishActivitiesToMainForChildren(){
		MainActivity activity = null;
		for (Iterator<ActivityInterface> iterator = mActivities.values().iterator();iterator.hasNext();) {
			ActivityInterface tempActivity = iterator.next();
			if(tempActivity instanceof MainActivity){
				activity = (MainActivity) tempActivity;
			}else{
				LogUtil.i("nero","finish:" + tempActivity.getClass().getSimpleName());
				tempActivity.setHasFinishAnimation(true);
				tempActivity.finish();
			}
		}
		mActivities.clear();
		if (activity != null) {
			mActivities.put(activity.getClass().getName(), activity);
		}
		return activity;
	}
	
	@Override
	public AbsActivity getCurrentActivity() {
		return (AbsActivity) super.getCurrentActivity();
	}
	
	/**
	 * Looks the activity up by its class name. The cast throws if the stored object is not an
	 * AbsActivity.
	 */
	public AbsActivity getAcitivity(Class<? extends AbsActivity> cls){
		return (AbsActivity) super.getAcitivity(cls.getName());
	}
	
}
