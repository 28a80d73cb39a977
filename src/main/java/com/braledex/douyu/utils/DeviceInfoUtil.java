/*
 * Reads the app's version name through a lazily created singleton. The singleton holds the
 * application context, taken from whichever context first calls getInstance.
 */
package com.braledex.douyu.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 本机应用信息
 */
public class DeviceInfoUtil {

    private static DeviceInfoUtil sInstance;

    private Context mContext;

    private DeviceInfoUtil(Context context) {
        // Holding the application context instead of the caller's context keeps the singleton from
        // keeping an Activity alive.
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized makes concurrent first calls create one instance; the context passed on later
     * calls is ignored.
     */
    public static synchronized DeviceInfoUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfoUtil(context);
        }
        return sInstance;
    }

    /**
     * 应用的版本名，取不到时为空字符串
     */
    public String getVersionName() {
        try {
            String name = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0).versionName;
            // A missing versionName and a missing package both give "".
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
