/*
 * Shows a hint dialog with a single confirm button; callers can set its text and its click
 * listener.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.widget.base.BaseDialog;

public class HintDialog extends BaseDialog{
	
	private Button mSureBtn;
	
	public HintDialog(Context context) {
		super(context);
		setContentView(getView(R.layout.dialog_hint), getParams());	
		mSureBtn = (Button) findViewById(R.id.dialog_sure_btn);
	}
	
	public int getSureBtnId() {
		// Returns 0 when the layout has no such button, so callers can compare the result with a
		// clicked view's id.
		return mSureBtn != null ? mSureBtn.getId() : 0;
	}
	
	public void setSureBtnName(String name) {
		// A null name or listener leaves the current one in place.
		if(name != null){
			mSureBtn.setText(name);
		}
	}
	
	public void setOnClickListener(View.OnClickListener l) {
		if(l != null){
			mSureBtn.setOnClickListener(l);
		}
	}
}
