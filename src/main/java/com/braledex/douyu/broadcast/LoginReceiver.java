/*
 * Forwards login and logout broadcasts to the Handler as LOGIN or LOGOUT messages, registering for
 * both actions in openReceiver and unregistering in closeReceiver on the constructor's context. On
 * logout it first calls Constant.User.logout. It then removes AUTO_LOGIN_KEY, USER_ID_KEY,
 * USER_SHORT_KEY and USER_PHONE_KEY through SharedPreferencesHelper before sending, so the stored
 * entries are already gone when the handler runs.
 */
package com.braledex.douyu.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;

public class LoginReceiver extends BroadcastReceiver {
    private Handler handler;
    private Context context;
    /**
     * Created once per receiver from the constructor's context and reused on every logout.
     */
    private SharedPreferencesHelper mRecordHelper;

    public static final int LOGIN = 10001;
    public static final int LOGOUT = 10002;

    public LoginReceiver(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
        mRecordHelper = new SharedPreferencesHelper(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Message msg = handler.obtainMessage();
        String action = intent.getAction();
        // Any other action still sends the message, with what left as obtained. A null action
        // would throw here.
        if (action.equals(Constant.ReceiverAction.LOGIN_SUCCEED)) {
            msg.what = LOGIN;
        } else if (action.equals(Constant.ReceiverAction.LOGOUT_SUCCEED)) {
            msg.what = LOGOUT;
            Constant.User.logout();
            mRecordHelper
                    .remove(Constant.SharedPreferencesKey.AUTO_LOGIN_KEY);
            mRecordHelper
                    .remove(Constant.SharedPreferencesKey.USER_ID_KEY);
            mRecordHelper
                    .remove(Constant.SharedPreferencesKey.USER_SHORT_KEY);
            mRecordHelper
                    .remove(Constant.SharedPreferencesKey.USER_PHONE_KEY);
        }
        handler.sendMessage(msg);
    }

    /**
     * 启动接收器
     */
    public void openReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ReceiverAction.LOGIN_SUCCEED);
        intentFilter.addAction(Constant.ReceiverAction.LOGOUT_SUCCEED);
        context.registerReceiver(this, intentFilter);
    }

    public void closeReceiver() {
        context.unregisterReceiver(this);
    }
}
