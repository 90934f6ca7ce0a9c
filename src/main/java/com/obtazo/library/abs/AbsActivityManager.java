package com.obtazo.library.abs;

import com.obtazo.library.interfaces.ActivityInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity栈：按类名保存打开的Activity（AbsActivity在onCreate/onDestroy中注册、移除），
 * 按打开顺序排列，最后一个为当前Activity
 */
public class AbsActivityManager {

    protected static AbsActivityManager instance;

    /** 所有实例共用同一个栈（子类替换instance时不丢失已注册的Activity） */
    private static final Map<String, ActivityInterface> ACTIVITIES = new LinkedHashMap<String, ActivityInterface>();

    protected Map<String, ActivityInterface> mActivities = ACTIVITIES;

    static AbsActivityManager getManager() {
        if (instance == null) {
            instance = new AbsActivityManager();
        }
        return instance;
    }

    /** Activity创建时的回调，子类重写 */
    public void onCreate(ActivityInterface activity) {
    }

    void addActivity(ActivityInterface activity) {
        String name = activity.getClass().getName();
        mActivities.remove(name);
        mActivities.put(name, activity);
    }

    void removeActivity(ActivityInterface activity) {
        String name = activity.getClass().getName();
        if (mActivities.get(name) == activity) {
            mActivities.remove(name);
        }
    }

    /** 当前（最后打开的）Activity */
    public ActivityInterface getCurrentActivity() {
        ActivityInterface current = null;
        for (ActivityInterface activity : mActivities.values()) {
            current = activity;
        }
        return current;
    }

    public ActivityInterface getTopActivity() {
        return getCurrentActivity();
    }

    public ActivityInterface getAcitivity(String className) {
        return mActivities.get(className);
    }

    public int getActivityCount() {
        return mActivities.size();
    }

    /** 关闭所有Activity */
    public void finishActivities() {
        List<ActivityInterface> activities = new ArrayList<ActivityInterface>(mActivities.values());
        mActivities.clear();
        for (ActivityInterface activity : activities) {
            activity.finish();
        }
    }

    /** 关闭当前Activity以外的所有Activity */
    public void finishBackActivities() {
        ActivityInterface current = getCurrentActivity();
        for (Iterator<ActivityInterface> iterator = mActivities.values().iterator(); iterator.hasNext(); ) {
            ActivityInterface activity = iterator.next();
            if (activity != current) {
                iterator.remove();
                activity.finish();
            }
        }
    }
}
