/*
 * Shows a dialog listing address strings as radio buttons and reports the checked one's text
 * through OnChooseResultListener when the confirm button is pressed. The constructor inflates the
 * layout and wires the confirm button. show(List) fills the radio group, using getOption to build
 * each button. A listener must be set before the user confirms, because the button does nothing
 * without one.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.widget.base.BaseDialog;

import java.util.List;

public class AddressDialog extends BaseDialog {

	private Button mSureBtn;
	private RadioGroup mAddressGroup;
	private OnChooseResultListener listener;

	public AddressDialog(Context context) {
		super(context);
		setContentView(getView(R.layout.dialog_choose), getParams());
		mSureBtn = (Button) findViewById(R.id.dialog_sure_btn);
		mAddressGroup = (RadioGroup) findViewById(R.id.dialog_address_group);

		mSureBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a listener the click is ignored and the dialog stays open. With one, the
				// dialog is dismissed whether or not an option was checked.
				if (listener != null) {
					// getCheckedRadioButtonId gives -1 when nothing is checked, so the lookup
					// returns null and the toast branch runs instead of the listener.
					RadioButton rb = (RadioButton) mAddressGroup
							.findViewById(mAddressGroup
									.getCheckedRadioButtonId());
					if (rb == null) {
						Toast.makeText(getContext(), "没有选择地点",
								Toast.LENGTH_SHORT).show();
					} else {
						listener.onResult(rb.getText().toString());
					}
					dismiss();
				}
			}
		});
	}

	public void show(List<String> addresses) {
		super.show();
		// Options are built only while the group is empty, so later calls with a different list
		// keep the first set of buttons.
		if (mAddressGroup.getChildCount() == 0) {
			for (int i = 0; i < addresses.size(); i++) {
				RadioButton rb = getOption(addresses.get(i));
				if (rb != null) {
					mAddressGroup.addView(rb);
					mAddressGroup.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Hides the default radio circle and shows the click_style5 drawable on the right instead.
	 * getDimension already returns pixels, which is why the size unit is PX. The margins are 10 px
	 * above and below.
	 */
	private RadioButton getOption(String address) {
		RadioButton button = new RadioButton(getContext());
		button.setTextColor(getContext().getResources().getColor(
				R.color.text_color));
		button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(
				R.dimen.mTextSize));
		button.setText(address);
		button.setButtonDrawable(android.R.color.transparent);
		button.setCompoundDrawablesWithIntrinsicBounds(null, null, getContext()
				.getResources().getDrawable(R.drawable.click_style5), null);
		LinearLayout.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,
				RadioGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 10, 0, 10);
		button.setLayoutParams(params);

		return button;
	}

	public void setListener(OnChooseResultListener listener) {
		this.listener = listener;
	}

	public interface OnChooseResultListener {
		public void onResult(String result);
	}
}
