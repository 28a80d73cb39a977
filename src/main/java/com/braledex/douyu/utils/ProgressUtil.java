package com.braledex.douyu.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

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
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager
                .getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
