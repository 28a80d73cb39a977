/*
 * Shows a dialog built from the loading layout, adding no behavior beyond that setup.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.widget.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

	public LoadingDialog(Context context) {
		super(context);
		setContentView(getView(R.layout.dialog_loading), getParams());
	}

}
