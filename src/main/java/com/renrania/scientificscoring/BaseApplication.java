/*
 * Keeps the running application in a static field plus a name-keyed registry of activities to
 * close together. onCreate publishes the instance and initialises the utility library, activities
 * register through addDestroyActivity, and exit finishes and forgets them all.
 */
package com.renrania.scientificscoring;

import android.app.Activity;
import android.app.Application;

import com.blankj.utilcode.util.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class BaseApplication extends Application {
    private static BaseApplication instance;
    /**
     * 退出程序时需要关闭的activity
     */
    private static final Map<String, Activity> destroyMap = new LinkedHashMap<>();

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Utils.init(this);
    }

    /**
     * 添加到退出时要关闭的activity
     */
    public static void addDestroyActivity(Activity activity, String activityName) {
        synchronized (destroyMap) {
            // The key is the activity's simple class name, so a later activity of the same class
            // replaces the earlier entry.
            destroyMap.put(activityName, activity);
        }
    }

    /**
     * 关闭所有activity，退出程序
     */
    public void exit() {
        ArrayList<Activity> activities;
        synchronized (destroyMap) {
            // Copying and then clearing under the lock lets finish run outside it, so
            // registrations made meanwhile do not touch the list being walked.
            activities = new ArrayList<>(destroyMap.values());
            destroyMap.clear();
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
