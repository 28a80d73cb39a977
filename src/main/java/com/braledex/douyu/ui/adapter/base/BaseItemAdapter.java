/*
 * Keeps the context given at construction. It uses that context for short toasts and for starting
 * activities, adding a non-null Bundle to the Intent as extras.
 */
package com.braledex.douyu.ui.adapter.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * 列表适配器基类，保存上下文，可以提示和打开页面。
 */
public abstract class BaseItemAdapter extends BaseAdapter {
    private Context mContext;

    public BaseItemAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public Object getItem(int position) {
        // Always null here; a subclass that needs items from getItem has to override it.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow rows by place rather than by content.
        return position;
    }

    protected void showShortToast(String msg) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    protected void openActivity(Class<?> toActivity, Bundle parameter) {
        Intent intent = new Intent(mContext, toActivity);
        if (parameter != null) {
            intent.putExtras(parameter);
        }
        mContext.startActivity(intent);
    }
}
