/*
 * Lets the signed-in user change their short number. initView fills the field from Constant.User,
 * and the commit button calls edtData, which posts the new value to User/editUser. The request's
 * loading dialog reports its dismissal to onDismiss, which cancels this activity's pending
 * requests. The password row opens EditPasswordActivity.
 */
package com.braledex.douyu.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.helper.UploadPicHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.loopj.android.http.RequestParams;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements UploadPicHelper.SelectPicListener{
	// 顶部导航栏
	private ImageButton mBackBtn;
	private TextView mTitleTxt;
	// 主要控件
	private EditText mShortNumEdt;
	private Button mCommitBtn;
	private RelativeLayout mEdtPwdContain;
	private View mContentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is inflated into mContentView before setContentView, so the root view is also
		// kept as a field.
		mContentView = getLayoutInflater().inflate(R.layout.activity_personal_info, null);
		setContentView(mContentView);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		super.initData();
	}

	@Override
	public void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mShortNumEdt = (EditText) findViewById(R.id.personal_shortNum_edt);
		mCommitBtn = (Button) findViewById(R.id.personal_commit_btn);
		mEdtPwdContain = (RelativeLayout) findViewById(R.id.personal_edtPwd_contain);
		//界面初始设置
		mTitleTxt.setText("修改个人信息");
		mBackBtn.setVisibility(View.VISIBLE);
		// The edit box starts with the short number currently held in Constant.User.
		mShortNumEdt.setText(Constant.User.getShortnum());
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		mEdtPwdContain.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			this.finish();
			break;
		case R.id.personal_edtPwd_contain:
			openActivity(EditPasswordActivity.class);
			break;
		case R.id.personal_commit_btn:
			edtData();
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAddPicSucceed(Bitmap bitmap, String picturePath) {
		// A picture reported through SelectPicListener only triggers a toast; the bitmap and path
		// are not used.
		this.showShortToast("获取成功");
	}

	/**
	 * Sends the short number to the server. The copy in Constant.User and the saved login are
	 * updated only when the server answers 200.
	 */
	private void edtData() {
		// Only an empty string is rejected; whitespace or any other text is sent exactly as typed.
		final String shortNum = mShortNumEdt.getText().toString();
		if (shortNum.isEmpty()) {
			this.showShortToast("短号不能为空");
			return;
		}
		RequestParams params = new RequestParams();
		params.put("id", Constant.User.getId());
		params.put("shortnum", shortNum);
		PostHandler handler = new PostHandler(this) {
			@Override
			public void onSuccess(String data) {
				BaseEntity entity = getGson().getData(data,
						BaseEntity.class);
				// The server's message is shown whatever the code, so failures are also reported
				// with the server's text.
				PersonalInfoActivity.this.showShortToast(entity
						.getMsg());
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					// Both the in-memory copy and the stored value under USER_SHORT_KEY are
					// updated, so later reads of either see the new number.
					Constant.User.setShortnum(shortNum);
					new SharedPreferencesHelper(PersonalInfoActivity.this).putString(
							Constant.SharedPreferencesKey.USER_SHORT_KEY, shortNum);
				}
				super.onSuccess(data);
			}
		};
		handler.getDialog().setOnDismissListener(this);
		getHttpClient()
				.post(this, Constant.ServerInfo.ADDRESS + "User/editUser", params,
						handler);
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Dismissing the loading dialog cancels every request started with this activity as
		// context, with interruption allowed, so a dismissed edit may never reach onSuccess.
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}
}
