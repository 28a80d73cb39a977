/*
 * Requests a verification code for a phone number by posting it to a given address, and starts
 * CountDownService when the server answers with the success code. Each request goes through a
 * PostHandler whose loading dialog, when dismissed, cancels every request the shared client holds
 * for this context. The client is created once per helper and can be read through getClient.
 */
package com.braledex.douyu.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.service.CountDownService;
import com.braledex.douyu.utils.GsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

public class GetVerificationCodeHelper {

    /**
     * One client per helper, so cancelRequests in the dismiss listener reaches every request this
     * helper started with the same context.
     */
    private AsyncHttpClient mClient;
    private GsonUtil mGsonUtil;
    private Context mContext;

    public GetVerificationCodeHelper(Context context) {
        mClient = new AsyncHttpClient();
        mGsonUtil = new GsonUtil();
        mContext = context;
    }

    /**
     * 发送验证码，成功后启动倒计时服务
     * @param tel 手机号码
     * @param url 接口地址
     */
    public void getCode(String tel, String url) {
        // A null or empty number stops here with a toast, and no request is sent.
        if (tel == null || tel.isEmpty()) {
            Toast.makeText(mContext, "手机号码不能为空", Toast.LENGTH_LONG).show();
        } else {
            RequestParams params = new RequestParams();
            params.put("phone", tel);
            PostHandler handler = new PostHandler(mContext) {
                @Override
                public void onSuccess(String data) {
                    System.out.println("data:" + data);
                    BaseEntity be = mGsonUtil.getData(data, BaseEntity.class);
                    // The reply is parsed as BaseEntity; only the success code starts the
                    // countdown service, and any other code shows a failure toast.
                    if (be.getCode() == Constant.ServerInfo.SUCCEED) {
                        Toast.makeText(mContext, "已发送验证码", Toast.LENGTH_LONG).show();
                        mContext.startService(new Intent(mContext, CountDownService.class));
                    } else {
                        Toast.makeText(mContext, "获取验证码失败", Toast.LENGTH_LONG).show();
                    }
                    super.onSuccess(data);
                }
            };
            handler.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // PostHandler.onFinish also dismisses the dialog, so this runs after every
                    // completed request as well as when the dialog is closed early; true lets
                    // running requests be interrupted.
                    mClient.cancelRequests(mContext, true);
                }
            });
            mClient.post(mContext, url, params, handler);
        }
    }

    /**
     * 获取异步请求客户端
     * @return AsyncHttpClient
     */
    public AsyncHttpClient getClient() {
        return mClient;
    }

}
