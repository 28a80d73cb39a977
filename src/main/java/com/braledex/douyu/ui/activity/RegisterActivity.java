/*
 * Runs the sign-up screen: it collects a short number, phone, password and verification code, and
 * posts them to the server's register endpoint. A CountDownReceiver feeds countdown messages into
 * mHandler, which shows the resend countdown on the get-code button. onStart also checks whether
 * CountDownService is still running, so a countdown started earlier keeps the button locked. The
 * network request is cancelled when its progress dialog is dismissed and again when the activity
 * is destroyed.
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
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity {

	private Button mRegisterBtn, mGetCodeBtn;
	private EditText mPhoneEdt, mCodeEdt, mPasswordEdt, mShortnumEdt;
	private TextView mTitleTxt;
	private ImageButton mBackBtn;
	private GetVerificationCodeHelper mGetCodeHelper;
	private CountDownReceiver mCountDownReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		setContentView(R.layout.activity_register);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		// If a countdown from an earlier visit is still running, the button is locked with a
		// placeholder "0s" label. The next GET_UNABLE or GET_ABLE message from the receiver then
		// replaces that label.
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
		// Unregisters the receiver that initData opened. Cancelling requests tied to this context
		// stops a register post from calling back into a finished activity.
		mCountDownReceiver.closeReceiver();
		getHttpClient().cancelRequests(this, true);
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
		// The receiver is given mHandler so countdown broadcasts become GET_ABLE or GET_UNABLE
		// messages. It must be opened here and closed in onDestroy.
		mCountDownReceiver = new CountDownReceiver(mHandler, this);
		mCountDownReceiver.openReceiver();
		super.initData();
	}

	@Override
	public void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mGetCodeBtn = (Button) findViewById(R.id.register_getCode_btn);
		mPhoneEdt = (EditText) findViewById(R.id.register_phone_edt);
		mCodeEdt = (EditText) findViewById(R.id.register_code_edt);
		mPasswordEdt = (EditText) findViewById(R.id.register_password_edt);
		mShortnumEdt = (EditText) findViewById(R.id.register_shortNum_edt);
		mRegisterBtn = (Button) findViewById(R.id.register_enter_btn);
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleTxt.setText("注册");
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mGetCodeBtn.setOnClickListener(this);
		mRegisterBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.actionBar_back_btn:
			finish();
			break;

		case R.id.register_getCode_btn:
			String phone = mPhoneEdt.getText().toString();
			// The phone text is passed on as typed. Any checking of it is left to
			// GetVerificationCodeHelper, which posts to the Check/getCode endpoint.
			mGetCodeHelper.getCode(phone,
					Constant.ServerInfo.ADDRESS + "Check/getCode");
			break;

		case R.id.register_enter_btn:
			register();
			break;

		default:
			break;
		}

		super.onClick(v);
	}

	/**
	 * 注册
	 */
	private void register() {
		String phone = mPhoneEdt.getText().toString();
		String shortNum = mShortnumEdt.getText().toString();
		String password = mPasswordEdt.getText().toString();
		String code = mCodeEdt.getText().toString();

		// The checks run in this fixed order, and only the first failure is shown. For example,
		// password "abc" with an empty code shows the empty-code message, because the 6–15 length
		// rule is checked last.
		if (shortNum.isEmpty()) {
			showShortToast("短号不能为空");
		} else if (phone.isEmpty()) {
			showShortToast("手机号码不能为空");
		} else if (phone.length() != 11) {
			showShortToast("手机号码长度必须在11位");
		} else if (password.isEmpty()) {
			showShortToast("密码不能为空");
		} else if (code.isEmpty()) {
			showShortToast("验证码不能为空");
		} else if (password.length() > 15 || password.length() < 6) {
			showShortToast("密码必须在6-15位");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			params.put("shortnum", shortNum);
			params.put("password", password);
			params.put("code", code);
			PostHandler handler = new PostHandler(this) {

				@Override
				public void onSuccess(String data) {
					System.out.println("register data:" + data);
					// A response whose code equals SUCCEED closes the screen after a toast. Any
					// other code shows the server's msg and keeps the form open for correction.
					BaseEntity be = getGson().getData(data, BaseEntity.class);
					if (be.getCode() == Constant.ServerInfo.SUCCEED) {
						showShortToast("注册成功");
						finish();
					} else {
						showShortToast(be.getMsg());
					}
					super.onSuccess(data);
				}
			};
			// Dismissing the request's progress dialog routes to onDismiss, which cancels the
			// pending post.
			handler.getDialog().setOnDismissListener(this);
			getHttpClient().post(this,
					Constant.ServerInfo.ADDRESS + "User/register",
					params, handler);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels every request started with this activity as context, so a dismissed dialog also
		// abandons the server call.
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}

}
