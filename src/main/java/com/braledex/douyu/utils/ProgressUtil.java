/*
 * Reports whether a service with the given class name is in ActivityManager's list of running
 * services.
 */
package com.braledex.douyu.utils;

import android.app.ActivityManager;
import android.content.Context;


/**
 * 进程与服务状态
 */
public class ProgressUtil {

    /**
     * 判断服务是否正在运行
     * @param context 上下文
     * @param className 服务的完整类名，如 CountDownService.class.getName()
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every entry. Since Android 8.0, getRunningServices lists only
        // the calling app's own services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
