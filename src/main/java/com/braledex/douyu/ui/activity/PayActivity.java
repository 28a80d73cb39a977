/*
 * Shows the pay-order title bar with a visible back button; there is no other behaviour.
 */
package com.braledex.douyu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.activity.base.BaseActivity;

/**
 * 支付订单
 */
public class PayActivity extends BaseActivity {
	//顶部导航栏
	private ImageButton mBackBtn;
	private TextView mTitleTxt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_pay);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		//顶部导航栏
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		//界面初始设置
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleTxt.setText("支付订单");
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			// The back button closes the screen, and every click still reaches the base onClick.
			finish();
			break;
		}
		super.onClick(v);
	}
}
