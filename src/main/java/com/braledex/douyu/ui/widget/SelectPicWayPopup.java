/*
 * A popup with three text options: take photo, choose from album and cancel. Cancel, or any touch
 * that reaches the root view, dismisses it, and the caller handles the two photo options through
 * setOnClickListener.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braledex.douyu.R;

public class SelectPicWayPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
    private View v;
    private TextView takePhotoTxt;
    private TextView chooseFromAlbumTxt;
    private TextView cancelTxt;

    public SelectPicWayPopup(Context context, AttributeSet attrs,
                             int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        initListener();
    }

    public SelectPicWayPopup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectPicWayPopup(Context context) {
        this(context, null);
    }

    private void initView(Context context){
        // Inflated without a parent, so the width and height set below decide the popup's size.
        v = LayoutInflater.from(context).inflate(R.layout.popup_pic_open_way,null);
        takePhotoTxt = (TextView)v.findViewById(R.id.popup_takePhone_txt);
        chooseFromAlbumTxt = (TextView)v.findViewById(R.id.popup_chooseFromAlbum_txt);
        cancelTxt = (TextView)v.findViewById(R.id.popup_cancel_txt);

        // 设置SelectPicWayPopup的View
        this.setContentView(v);
        // 设置SelectPicWayPopup弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicWayPopup弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置SelectPicWayPopup弹出窗体动画效果
        this.setAnimationStyle(R.style.pic_open);
    }
    private void initListener(){
        cancelTxt.setOnClickListener(this);
        // The root only gets touches its children do not consume, such as those outside clickable
        // options.
        v.setOnTouchListener(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_cancel_txt:
                dismiss();
                break;

            default:
                break;
        }
    }
    public void setOnClickListener(View.OnClickListener onClickListener){
        // A null listener is ignored, leaving any earlier listener on both options.
        if(onClickListener != null) {
            takePhotoTxt.setOnClickListener(onClickListener);
            chooseFromAlbumTxt.setOnClickListener(onClickListener);
        }
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch action, even a down, dismisses the popup and is consumed.
        dismiss();
        return true;
    }
}
