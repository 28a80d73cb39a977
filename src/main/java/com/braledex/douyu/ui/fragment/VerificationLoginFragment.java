/*
 * Logs a user in with a phone number and an SMS code. The get-code button asks
 * GetVerificationCodeHelper to send a code. CountDownReceiver feeds countdown messages to
 * mHandler, which locks and unlocks that button. login checks the inputs and posts them. On
 * success it stores the user's id, phone, short number and balance in Constant.User and in
 * preferences, turns on auto login, broadcasts LOGIN_SUCCEED and closes. Dismissing the request's
 * progress dialog cancels the request.
 */
package com.braledex.douyu.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.braledex.douyu.R;
import com.braledex.douyu.broadcast.CountDownReceiver;
import com.braledex.douyu.entity.login.LoginEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.GetVerificationCodeHelper;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.service.CountDownService;
import com.braledex.douyu.ui.fragment.base.BaseFragment;
import com.braledex.douyu.utils.ProgressUtil;
import com.loopj.android.http.RequestParams;

public class VerificationLoginFragment extends BaseFragment {

	private EditText mPhoneEdt;
	private EditText mCodeEdt;
	private Button mLoginBtn;
	private Button mGetCodeBtn;
	private GetVerificationCodeHelper mGetCodeHelper;
	private SharedPreferencesHelper mRecordHelper;
	/**
	 * Opened in initData and closed in onDestroy; it passes countdown messages to mHandler.
	 */
	private CountDownReceiver mCountDownReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_verification_login);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		mCountDownReceiver.closeReceiver();
		super.onDestroy();
	}

	@Override
	public void onStart() {
		// 倒计时没执行完，恢复倒计时
		if (ProgressUtil.isServiceRunning(getActivity(),
				CountDownService.class.getName())) {
			// A countdown that is still running keeps the button locked with a "0s" placeholder
			// until mHandler's next GET_UNABLE or GET_ABLE message sets the real state.
			mGetCodeBtn.setEnabled(false);
			mGetCodeBtn.setBackgroundResource(R.drawable.btn_style3);
			mGetCodeBtn.setText("0s重新发送");
		}
		super.onStart();
	}

	@Override
	public void initData() {
		mRecordHelper = new SharedPreferencesHelper(getActivity());
		mGetCodeHelper = new GetVerificationCodeHelper(getActivity());
		// mHandler is a field initializer, so it already exists when it is handed over here.
		mCountDownReceiver = new CountDownReceiver(mHandler, getActivity());
		mCountDownReceiver.openReceiver();
		super.initData();
	}

	@Override
	public void initView() {
		mGetCodeBtn = (Button) findViewById(R.id.verification_getCode_btn);
		mLoginBtn = (Button) findViewById(R.id.login_enter_btn);
		mPhoneEdt = (EditText) findViewById(R.id.login_phone_edt);
		mCodeEdt = (EditText) findViewById(R.id.register_code_edt);
		super.initView();
	}

	@Override
	public void initListener() {
		mGetCodeBtn.setOnClickListener(this);
		mLoginBtn.setOnClickListener(this);
		super.initListener();
	}

	// onHandle events.
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_enter_btn:
			login();
			break;
		case R.id.verification_getCode_btn:
			// Sends the phone field as typed; unlike login, there is no check here.
			mGetCodeHelper.getCode(mPhoneEdt.getText().toString(),
					Constant.ServerInfo.ADDRESS + "Check/getCode3");
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void login() {
		String phone = mPhoneEdt.getText().toString();
		String code = mCodeEdt.getText().toString();
		// Checks run in order and only the first failure is shown. For example, the ten characters
		// "1380013800" fail the length check. Only length is tested, so any 11 characters pass.
		if (phone.isEmpty()) {
			showShortToast("手机号码不能为空");
		} else if (phone.length() != 11) {
			showShortToast("手机号码长度必须在11位");
		} else if (code.isEmpty()) {
			showShortToast("验证码不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("code", code);
			PostHandler handler = new PostHandler(getActivity()) {
				@Override
				public void onSuccess(String data) {
					System.out.println("login data:" + data);
					LoginEntity entity = VerificationLoginFragment.this.getGson().getData(data,
							LoginEntity.class);
					if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
						// 记录用户的信息
						Constant.User.setId(entity.getResult().getId());
						Constant.User.setPhone(entity.getResult().getPhone());
						Constant.User.setShortnum(entity.getResult().getShortnum());
						Constant.User.setBalance(entity.getResult().getBalance());

						mRecordHelper.putString(Constant.SharedPreferencesKey.USER_PHONE_KEY, entity.getResult().getPhone());
						mRecordHelper.putString(Constant.SharedPreferencesKey.USER_ID_KEY, entity.getResult().getId());
						mRecordHelper.putString(Constant.SharedPreferencesKey.USER_SHORT_KEY, entity.getResult().getShortnum());

						mRecordHelper.putBoolean(Constant.SharedPreferencesKey.AUTO_LOGIN_KEY, true);
						getActivity().sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));

						finish();
					}
					// The server's message is shown whether or not the login succeeded.
					showShortToast(entity.getMsg());
					super.onSuccess(data);
				}
			};
			// Closing the progress dialog triggers onDismiss, which cancels this login request.
			handler.getDialog().setOnDismissListener(this);
			getHttpClient().post(getActivity(), Constant.ServerInfo.ADDRESS + "User/loginByValidcode", params,
					handler);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels every request tied to this activity's context and interrupts one that is already
		// running.
		getHttpClient().cancelRequests(getActivity(), true);
		super.onDismiss(dialog);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.CountDown.GET_ABLE:
				mGetCodeBtn.setText("获取验证码");
				mGetCodeBtn.setEnabled(true);
				mGetCodeBtn.setBackgroundResource(R.drawable.btn_style5);
				break;
			case Constant.CountDown.GET_UNABLE:
				mGetCodeBtn.setEnabled(false);
				mGetCodeBtn.setBackgroundResource(R.drawable.btn_style3);
				// arg1 carries the seconds left; for example, 42 shows "42s重新发送".
				mGetCodeBtn.setText(msg.arg1 + "s重新发送");
				break;
			default:
				break;
			}
		};
	};

}
