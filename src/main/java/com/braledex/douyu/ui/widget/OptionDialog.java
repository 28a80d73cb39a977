/*
 * Shows a message with confirm and cancel buttons that share one click listener. Callers can
 * rename either button and set the message text.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.widget.base.BaseDialog;

public class OptionDialog extends BaseDialog {

	/**
	 * Public copies of the button ids, so a shared listener can tell which button was pressed from
	 * the clicked view's id.
	 */
	public static final int CANCEL_ID = R.id.dialog_cancel_btn;
	public static final int SURE_ID = R.id.dialog_sure_btn;
	private Button mSureBtn, mCancelBtn;
	private TextView mMsgTxt;

	public OptionDialog(Context context) {
		super(context);
		setContentView(getView(R.layout.dialog_option), getParams());
		mSureBtn = (Button) findViewById(R.id.dialog_sure_btn);
		mCancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		mMsgTxt = (TextView) findViewById(R.id.dialog_content_txt);
	}

	public void setSureBtnName(String name) {
		if (name != null) {
			mSureBtn.setText(name);
		}
	}
	
    public void setCancelBtnName(String name) {
        if(name != null){
            mCancelBtn.setText(name);
        }   
    }

	public void setOnClickListener(View.OnClickListener l) {
		// A null listener leaves the current listeners on both buttons in place.
		if (l != null) {
			mSureBtn.setOnClickListener(l);
			mCancelBtn.setOnClickListener(l);
		}
	}

	public void setMsg(String msg) {
		mMsgTxt.setText(msg);
	}
}
