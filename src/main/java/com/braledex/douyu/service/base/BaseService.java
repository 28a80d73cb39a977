/*
 * Started-service base class that refuses binding and gives subclasses toast helpers that use the
 * service itself as context.
 */
package com.braledex.douyu.service.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

/**
 * 服务基类
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only through startService.
        return null;
    }

    /**
     * 短时间显示Toast信息
     * @param msg 信息内容
     */
    protected void showShortToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 长时间显示Toast信息
     * @param msg 信息内容
     */
    protected void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

}
