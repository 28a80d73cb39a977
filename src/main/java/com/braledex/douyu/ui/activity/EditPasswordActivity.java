/*
 * Collects a phone number, the old password and a new password entered twice, checks them locally,
 * and posts them to the server's User/editPass address. initView and initListener connect the back
 * and commit buttons to onClick, which either closes the screen or calls commit. commit tests the
 * fields in a fixed order and shows only the first rule that fails as a toast; the request is
 * built only when every rule passes. Dismissing the handler's progress dialog calls onDismiss,
 * which cancels the requests tied to this activity. A success code from the server closes the
 * screen.
 */
package com.braledex.douyu.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.loopj.android.http.RequestParams;

public class EditPasswordActivity extends BaseActivity {

	private ImageButton mBackBtn;
	private TextView mTitleTxt;
	
	private EditText mPhoneEdt;
	private EditText mSurePwdEdt;
	private EditText mPwdEdt;
	private EditText mOldPwdEdt;
	
	private Button mCommitBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is installed before super.onCreate, so any findViewById done while the base
		// class is being created finds these views.
		setContentView(R.layout.activity_edit_password);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mTitleTxt = (TextView)findViewById(R.id.actionBar_title_txt);
		mBackBtn = (ImageButton)findViewById(R.id.actionBar_back_btn);
		
		mPhoneEdt = (EditText)findViewById(R.id.reset_phone_edt);
		mSurePwdEdt = (EditText)findViewById(R.id.reset_surePassword_edt);
		mPwdEdt = (EditText)findViewById(R.id.reset_password_edt);
		mOldPwdEdt = (EditText)findViewById(R.id.reset_oldPassword_edt);
		mCommitBtn = (Button)findViewById(R.id.reset_commit_btn);
				
		mTitleTxt.setText("密码重置");
		mBackBtn.setVisibility(View.VISIBLE);
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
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
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 提交修改
	 */
	private void commit(){
		// All four fields are read as raw text with nothing trimmed, so leading or trailing spaces
		// count toward the lengths checked below.
		String phone = mPhoneEdt.getText().toString();
		String surePwd = mSurePwdEdt.getText().toString();
		String pwd = mPwdEdt.getText().toString();
		String oldPwd = mOldPwdEdt.getText().toString();
		// The checks run top to bottom and stop at the first failure. For example, a 7-digit phone
		// number shows the length toast even when every password field is still empty. Only the
		// length is checked, not whether the characters are digits.
		if (phone.isEmpty()) {
			showShortToast("手机号码不能为空");
		} else if (phone.length() != 11) {
			showShortToast("手机号码长度必须在11位");
		} else if (oldPwd.isEmpty()) {
			showShortToast("旧密码不能为空");
		} else if(oldPwd.length() > 15 || oldPwd.length() < 6){
			showShortToast("旧密码必须在6-15位");
		} else if (surePwd.isEmpty()) {
			showShortToast("新密码不能为空");
		} else if (surePwd.length() > 15 || surePwd.length() < 6) {
			showShortToast("新密码必须在6-15位");
		} else if (pwd.isEmpty()) {
			showShortToast("确认密码不能为空");
		} else if (pwd.length() > 15 || pwd.length() < 6) {
			showShortToast("确认密码必须在6-15位");
		} else if (!pwd.equals(surePwd)) {
			showShortToast("两次输入新密码不一致");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone", phone);
			// pass is taken from the confirm field and repass from the surePwd field; the two are
			// equal by the time this line runs.
			params.put("pass", pwd);
			params.put("repass", surePwd);
			params.put("oldpass", oldPwd);
			PostHandler handler = new PostHandler(this){

				@Override
				public void onSuccess(String data) {
					System.out.println("reset pwd data:"+data);
					BaseEntity entity = getGson().getData(data, BaseEntity.class);
					// The screen closes only on the success code, but the server's message is
					// shown as a toast in either case.
					if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
						finish();
					}
					showShortToast(entity.getMsg());
					super.onSuccess(data);
				}
				
			};
			// Ties the progress dialog to this activity's onDismiss, so closing the dialog stops
			// the request in flight.
			handler.getDialog().setOnDismissListener(this);
			getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "User/editPass", params, handler);
		}
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels every request started with this activity as its context, and true lets a running
		// request be interrupted.
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}
	
}
