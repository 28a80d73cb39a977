/*
 * Login screen with two tabs, normal login and verification-code login, each backed by its own
 * fragment placed in the frame container. The frame id is set before super.onCreate so the base
 * fragment activity knows where to put fragments. initView creates both fragments, and initLoad
 * shows the normal one first. A tab click records the index, recolors the tabs and cursors with
 * tabChange, and swaps the fragment with toFragment. The action-bar function button opens
 * RegisterActivity.
 */
package com.braledex.douyu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.activity.base.BaseFragmentActivity;
import com.braledex.douyu.ui.fragment.NormalLoginFragment;
import com.braledex.douyu.ui.fragment.VerificationLoginFragment;
import com.braledex.douyu.ui.fragment.base.BaseFragment;

public class LoginActivity extends BaseFragmentActivity {

	private ImageButton mBackBtn;
	private Button mRegisterBtn;
	/**
	 * Index 0 is the normal-login tab and index 1 the phone tab; index i lines up with child i of
	 * mCursorContain.
	 */
	private TextView[] mLoginTab;
	private LinearLayout mCursorContain;
	private BaseFragment mNormalFragment;
	private BaseFragment mVerificationFragment;

	/**
	 * Holds the index of the last tab clicked; it starts at 0 to match the fragment shown first.
	 */
	private int mCurrIndex = 0;

	private static final int TAB_COUNT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		setFrameId(R.id.login_frame_contain);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// initView writes into this array by index, so it has to be allocated before initView
		// runs.
		mLoginTab = new TextView[TAB_COUNT];
		super.initData();
	}

	@Override
	public void initView() {
		super.initView();
		mRegisterBtn = (Button) findViewById(R.id.actionBar_function_btn);
		mBackBtn = (ImageButton)findViewById(R.id.actionBar_back_btn);
		mLoginTab[0] = (TextView) findViewById(R.id.login_normal_txt);
		mLoginTab[1] = (TextView) findViewById(R.id.login_phone_txt);
		mCursorContain = (LinearLayout) findViewById(R.id.login_cursor_contain);
		mNormalFragment = new NormalLoginFragment();
		mVerificationFragment = new VerificationLoginFragment();
	}

	@Override
	public void initListener() {
		super.initListener();
		mRegisterBtn.setOnClickListener(this);
		mBackBtn.setOnClickListener(this);
		for (int i = 0; i < mLoginTab.length; i++) {
			mLoginTab[i].setOnClickListener(this);
		}

	}

	@Override
	public void initLoad() {
		super.initLoad();
		// Marks the normal fragment as current and then shows it, so the screen opens on the
		// normal-login tab.
		setCurrFragment(mNormalFragment);
		toFragment(mNormalFragment);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.actionBar_function_btn:
			openActivity(RegisterActivity.class);
			break;
		case R.id.login_normal_txt:
			mCurrIndex = 0;
			tabChange(mCurrIndex);
			toFragment(mNormalFragment);
			break;
		case R.id.login_phone_txt:
			mCurrIndex = 1;
			tabChange(mCurrIndex);
			toFragment(mVerificationFragment);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 改变当前TAB
	 * @param index 第几个TAB
	 */
	private void tabChange(int index) {
		// Indexes outside 0 to TAB_COUNT-1 do nothing.
		if (index < 0 || index >= TAB_COUNT) {
			return;
		}
		for (int i = 0; i < TAB_COUNT; i++) {
			// Skips a tab whose view or matching cursor child is missing.
			if (mLoginTab[i] != null && mCursorContain.getChildAt(i) != null) {
				// For index 1, tab 1 turns deep green and its cursor shows, while tab 0 returns to
				// the normal text color and its cursor becomes INVISIBLE, which keeps its space in
				// the layout.
				if (i == index) {
					mLoginTab[i].setTextColor(getResources().getColor(
							R.color.deep_green));
					mCursorContain.getChildAt(i)
							.setVisibility(View.VISIBLE);
				} else {
					mLoginTab[i].setTextColor(getResources().getColor(
							R.color.text_color));
					mCursorContain.getChildAt(i).setVisibility(View.INVISIBLE);
				}
			}
		}
	}

}
