/*
 * Forwards each broadcast of Constant.ReceiverAction.EVALUATE_COMPLETE to the Handler as a message
 * whose what is SUCCEED, ignoring any extras. openReceiver and closeReceiver register and
 * unregister it on the constructor's context and must be called in pairs.
 */
package com.braledex.douyu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.braledex.douyu.global.Constant;

public class EvaluateReceiver extends BroadcastReceiver {
    public static final int SUCCEED = 100001;
    private Handler handler;
    private Context context;

    public EvaluateReceiver(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is never read, so every delivered broadcast counts as success.
        Message msg = handler.obtainMessage();
        msg.what = SUCCEED;
        handler.sendMessage(msg);
    }

    public void openReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ReceiverAction.EVALUATE_COMPLETE);
        context.registerReceiver(this, intentFilter);
    }

    public void closeReceiver() {
        context.unregisterReceiver(this);
    }
}
