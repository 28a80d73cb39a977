/*
 * Runs the password-reset screen: it takes a phone number, a new password entered twice and a
 * verification code, and posts them to the resetpass endpoint. The get-code button uses the same
 * countdown mechanism as sign-up. CountDownReceiver drives mHandler, and onStart locks the button
 * while CountDownService is running. The get-code request goes to a separate getCode2 endpoint.
 * Dismissing the progress dialog cancels the pending request.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.broadcast.CountDownReceiver;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.GetVerificationCodeHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.service.CountDownService;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.utils.ProgressUtil;
import com.loopj.android.http.RequestParams;

/**
 * 忘记密码界面
 *
 */
public class ResetPasswordActivity extends BaseActivity {

	private EditText mPhoneEdt, mPwdEdt, mSurePwdEdt, mCodeEdt;
	private Button mGetCodeBtn, mCommitBtn;
	private GetVerificationCodeHelper mGetCodeHelper;
	private CountDownReceiver mCountDownReceiver;

	private TextView mTitleTxt;
	private ImageButton mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so the base class finds it already in place.
		setContentView(R.layout.activity_reset_password);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// Locks the get-code button if a countdown service survives from an earlier session.
		// Incoming receiver messages then overwrite the "0s" placeholder text.
		if (ProgressUtil.isServiceRunning(this,
				CountDownService.class.getName())) {
			mGetCodeBtn.setEnabled(false);
			mGetCodeBtn.setBackgroundResource(R.drawable.btn_style3);
			mGetCodeBtn.setText("0s重新发送");
		}
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Releases the receiver registered in initData.
		mCountDownReceiver.closeReceiver();
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// countdown finished
			case Constant.CountDown.GET_ABLE:
				mGetCodeBtn.setText("获取验证码");
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setBackgroundResource(R.drawable.btn_style5);
				break;

			// counting down, arg1 holds the remaining seconds
			case Constant.CountDown.GET_UNABLE:
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setBackgroundResource(R.drawable.btn_style3);
				mGetCodeBtn.setText(msg.arg1 + "s重新发送");
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void initData() {
		mGetCodeHelper = new GetVerificationCodeHelper(this);
		// Wires countdown broadcasts into mHandler; the receiver stays open until onDestroy.
		mCountDownReceiver = new CountDownReceiver(mHandler, this);
		mCountDownReceiver.openReceiver();
		super.initData();
	}

	@Override
	public void initView() {
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);

		mPhoneEdt = (EditText) findViewById(R.id.reset_phone_edt);
		mSurePwdEdt = (EditText) findViewById(R.id.reset_surePassword_edt);
		mPwdEdt = (EditText) findViewById(R.id.reset_password_edt);
		mCodeEdt = (EditText) findViewById(R.id.reset_code_edt);
		mGetCodeBtn = (Button) findViewById(R.id.reset_getCode_btn);
		mCommitBtn = (Button) findViewById(R.id.reset_commit_btn);

		mTitleTxt.setText("密码重置");
		mBackBtn.setVisibility(View.VISIBLE);
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.actionBar_back_btn:
			finish();
			break;

		case R.id.reset_commit_btn:
			commit();
			break;

		case R.id.reset_getCode_btn:
			String phone = mPhoneEdt.getText().toString();
			// The reset flow requests its code from getCode2 rather than the sign-up getCode
			// endpoint.
			mGetCodeHelper.getCode(phone,
					Constant.ServerInfo.ADDRESS + "Check/getCode2");
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	private void commit() {
		String phone = mPhoneEdt.getText().toString();
		String surePwd = mSurePwdEdt.getText().toString();
		String pwd = mPwdEdt.getText().toString();
		String code = mCodeEdt.getText().toString();
		// Only the first failing rule is reported. Both password fields must be 6–15 characters
		// and equal. For example, "abcdef" and "abcdeg" pass every length check and then stop at
		// the mismatch message, before the code is checked.
		if (phone.isEmpty()) {
			showShortToast("手机号码不能为空");
		} else if (phone.length() != 11) {
			showShortToast("手机号码长度必须在11位");
		} else if (surePwd.isEmpty()) {
			showShortToast("密码不能为空");
		} else if (surePwd.length() > 15 || surePwd.length() < 6) {
			showShortToast("密码必须在6-15位");
		} else if (pwd.isEmpty()) {
			showShortToast("确认密码不能为空");
		} else if (pwd.length() > 15 || pwd.length() < 6) {
			showShortToast("确认密码必须在6-15位");
		} else if (!pwd.equals(surePwd)) {
			showShortToast("两次输入密码不一致");
		} else if (code.isEmpty()) {
			showShortToast("验证码不能为空");
		} else {

			RequestParams params = new RequestParams();
			params.put("phone", phone);
			// The mPwdEdt value is sent as pass and the mSurePwdEdt value as repass; the equality
			// check above makes them the same string.
			params.put("pass", pwd);
			params.put("repass", surePwd);
			params.put("code", code);
			PostHandler handler = new PostHandler(this) {

				@Override
				public void onSuccess(String data) {
					System.out.println("reset pwd data:" + data);
					BaseEntity entity = getGson().getData(data,
							BaseEntity.class);
					if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
						// finish() does not return early, so the server's msg toast below is still
						// shown on success as well as on failure.
						finish();
					}
					showShortToast(entity.getMsg());
					super.onSuccess(data);
				}

			};
			// Dismissing the progress dialog calls onDismiss, which cancels the reset post.
			handler.getDialog().setOnDismissListener(this);
			getHttpClient().post(this,
					Constant.ServerInfo.ADDRESS + "User/resetpass",
					params, handler);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}

}
