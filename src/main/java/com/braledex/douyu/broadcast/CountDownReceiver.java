/*
 * Turns count-down broadcasts into messages for the given Handler. After openReceiver registers it
 * for Constant.CountDown.ACTION, each broadcast's state extra picks GET_UNABLE, with the remaining
 * seconds in arg1, or GET_ABLE. closeReceiver unregisters from the same context and must follow a
 * matching openReceiver, since Android throws when asked to unregister a receiver that is not
 * registered.
 */
package com.braledex.douyu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.braledex.douyu.global.Constant;

public class CountDownReceiver extends BroadcastReceiver {
    private Handler handler;
    private Context context;
    /**
     * Holds the last received state, or -1 when the broadcast carried none.
     */
    private int state;

    public CountDownReceiver(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = handler.obtainMessage();
        state = intent.getIntExtra(Constant.CountDown.COUNT_DOWN_STATE, -1);
        // A missing or unmatched state still sends the message, with what left as obtained.
        if (state != -1) {
            switch (state) {
                // counting down: pass the remaining seconds on
                case Constant.CountDown.COUNT_DOWN_START:
                    msg.what = Constant.CountDown.GET_UNABLE;
                    int second = intent.getIntExtra(
                            Constant.CountDown.COUNT_DOWN_SECONDS, -1);
                    // Without a seconds extra, arg1 keeps its obtained value.
                    if (second != -1) {
                        msg.arg1 = second;
                    }
                    break;

                // count down finished
                case Constant.CountDown.COUNT_DOWN_FINISH:
                    msg.what = Constant.CountDown.GET_ABLE;
                    break;
            }
        }
        handler.sendMessage(msg);
    }

    public void openReceiver() {
        IntentFilter intentFilter = new IntentFilter(
                Constant.CountDown.ACTION);
        context.registerReceiver(this, intentFilter);
    }

    public void closeReceiver() {
        context.unregisterReceiver(this);
    }
}
