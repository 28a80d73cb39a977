/*
 * Every tick runs on the thread that created mHandler, posted through that one Handler.
 * onStartCommand cancels any pending tick, resets mSeconds to the full count and posts mTick at
 * once. After that, each tick reschedules itself until mSeconds reaches zero.
 */
package com.braledex.douyu.service;

import android.content.Intent;
import android.os.Handler;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.service.base.BaseService;

/**
 * 验证码倒计时服务：每秒广播一次剩余秒数，Constant.CountDown.COUNT秒后广播结束并停止自己。
 */
public class CountDownService extends BaseService {

    private final Handler mHandler = new Handler();
    private int mSeconds;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            Intent intent = new Intent(Constant.CountDown.ACTION);
            if (mSeconds > 0) {
                intent.putExtra(Constant.CountDown.COUNT_DOWN_STATE, Constant.CountDown.COUNT_DOWN_START);
                intent.putExtra(Constant.CountDown.COUNT_DOWN_SECONDS, mSeconds);
                sendBroadcast(intent);
                // With COUNT 60, ticks broadcast 60 down to 1, then the next tick sees 0 and sends
                // finish.
                mSeconds--;
                mHandler.postDelayed(this, 1000);
            } else {
                intent.putExtra(Constant.CountDown.COUNT_DOWN_STATE, Constant.CountDown.COUNT_DOWN_FINISH);
                sendBroadcast(intent);
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel first so a repeated start restarts the count instead of running two chains of
        // ticks.
        mHandler.removeCallbacks(mTick);
        mSeconds = Constant.CountDown.COUNT;
        mHandler.post(mTick);
        // The system does not recreate the service after killing it, so an interrupted countdown
        // does not resume.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Drops a pending tick so none broadcasts after the service is destroyed.
        mHandler.removeCallbacks(mTick);
        super.onDestroy();
    }
}
