/*
 * Base response handler for POST requests that shows a LoadingDialog while a request runs and a
 * network-error toast when it fails. The dialog is created only when showing is enabled, so
 * getDialog returns null for handlers built with isShow false.
 */
package com.braledex.douyu.net;

import android.content.Context;
import android.widget.Toast;

import com.braledex.douyu.ui.widget.LoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * Post请求Handler
 */
public class PostHandler extends AsyncHttpResponseHandler {

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 加载进度对话框
     */
    private LoadingDialog dialog;

    /**
     * 是否显示对话框
     */
    private boolean showDialog;

    /**
     * Shows the loading dialog by default.
     */
    public PostHandler(Context context) {
        this(context, true);
    }

    /**
     *
     * @param context 上下文
     * @param isShow 是否显示对话框标识
     */
    public PostHandler(Context context, boolean isShow) {
        mContext = context;
        showDialog = isShow;
        // No dialog is created when isShow is false, so turning showing on later with
        // setShowDialog requires a dialog from setDialog first.
        if (showDialog) dialog = new LoadingDialog(context);
    }

    /** 请求失败 */
    @Override
    public void onFailure(Throwable error, String content) {
        Toast.makeText(mContext, "网络异常", Toast.LENGTH_SHORT).show();
        if (showDialog) dialog.dismiss();
        super.onFailure(error, content);
    }

    /** 请求结束 */
    @Override
    public void onFinish() {
        if (showDialog) dialog.dismiss();
        super.onFinish();
    }

    /** 请求开始 */
    @Override
    public void onStart() {
        if (showDialog) dialog.show();
        super.onStart();
    }

    public LoadingDialog getDialog() {
        return dialog;
    }

    public void setDialog(LoadingDialog dialog) {
        this.dialog = dialog;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }
}
