/*
 * A base for the app's dialogs that applies the myDialog style. getView inflates with no parent
 * and getParams gives wrap-content size, so a subclass sets its content with
 * setContentView(getView(id), getParams()), as InputDialog does.
 */
package com.braledex.douyu.ui.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braledex.douyu.R;

/**
 * 对话框基类，使用myDialog样式。
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context, R.style.myDialog);
    }

    public View getView(int layoutId) {
        // With a null root, the layout root's own layout_width and layout_height are dropped,
        // which is why getParams supplies the size.
        return LayoutInflater.from(getContext()).inflate(layoutId, null);
    }

    public ViewGroup.LayoutParams getParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
