/*
 * A dialog with one text field. Its sure button passes the typed text to the listener when one is
 * set, then always dismisses. setInputMode forwards InputType flags to the field.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.widget.base.BaseDialog;

public class InputDialog extends BaseDialog {
	
	private EditText mContentEdt;
	private Button mSureBtn;
	private OnInputResultListener listener;
	
	public InputDialog(Context context) {
		super(context);
		setContentView(getView(R.layout.dialog_input), getParams());
		mContentEdt = (EditText) findViewById(R.id.dialog_content_edt);
		mSureBtn = (Button) findViewById(R.id.dialog_sure_btn);
		
		mSureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener is optional; dismiss runs either way.
				if(listener != null){
					listener.onResult(mContentEdt.getText().toString());
				}
				dismiss();
			}
		});
	}
	
	public void setListener(OnInputResultListener listener) {
		this.listener = listener;
	}
	
	public void setInputMode(int type) {
		// type takes android.text.InputType flags, e.g. TYPE_CLASS_NUMBER for digits only.
		mContentEdt.setInputType(type);
	}
	
	public static interface OnInputResultListener{
		public void onResult(String result);
	}
}
