/*
 * Phone-and-password login form. initData reads the last saved phone from preferences and initView
 * prefills the phone field with it, so initView relies on initData having run first. login checks
 * both fields are non-empty and posts them. On the success code it stores the user in the static
 * Constant.User and in preferences, sets the auto-login flag, broadcasts LOGIN_SUCCEED and
 * finishes. A login-error code shows a toast; any other code is ignored.
 */
package com.braledex.douyu.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.login.LoginEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.ResetPasswordActivity;
import com.braledex.douyu.ui.fragment.base.BaseFragment;
import com.loopj.android.http.RequestParams;

public class NormalLoginFragment extends BaseFragment {

  private Button mLoginBtn;
  private EditText mPhoneEdt, mPasswordEdt;
  private TextView mForgetTxt;
  // 手机号
  private String mPhone;
  private SharedPreferencesHelper mRecordHelper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.fragment_normal_login);
    super.onCreate(savedInstanceState);

  }

  @Override
  public void initData() {
    mRecordHelper = new SharedPreferencesHelper(getActivity());
    // Defaults to "", so the isEmpty check in initView never meets null even before any login has
    // been saved.
    mPhone =
        mRecordHelper.getString(Constant.SharedPreferencesKey.USER_PHONE_KEY,
            "");
    super.initData();
  }

  @Override
  public void initView() {
    mLoginBtn = (Button) findViewById(R.id.login_enter_btn);
    mPhoneEdt = (EditText) findViewById(R.id.login_phone_edt);
    mPasswordEdt = (EditText) findViewById(R.id.login_password_edt);
    mForgetTxt = (TextView) findViewById(R.id.login_forgetPassword_txt);
    // 本地有手机号码则加载
    if (!mPhone.isEmpty()) {
      mPhoneEdt.setText(mPhone);
    }
    super.initView();
  }

  @Override
  public void initListener() {
    mLoginBtn.setOnClickListener(this);
    mForgetTxt.setOnClickListener(this);
    super.initListener();
  }

  @Override
  public void onClick(View v) {
    // Only the forgot-password text and the login button are handled here; super.onClick runs for
    // every click, including unmatched ids.
    switch (v.getId()) {
      case R.id.login_forgetPassword_txt:
        openActivity(ResetPasswordActivity.class);
        break;
      case R.id.login_enter_btn:
        login();
        break;
      default:
        break;
    }
    super.onClick(v);
  }

  /**
   * 登陆
   */
  private void login() {
    String phone = mPhoneEdt.getText().toString();
    String pwd = mPasswordEdt.getText().toString();
    // The phone is checked first, so when both fields are empty only the phone toast appears.
    if (phone.isEmpty()) {
      showShortToast("手机号码不能为空");
    } else if (pwd.isEmpty()) {
      showShortToast("密码不能为空");
    } else {
      RequestParams params = new RequestParams();
      params.put("phone", phone);
      params.put("password", pwd);
      PostHandler postHandler = new PostHandler(getActivity()) {
        @Override
        public void onSuccess(String data) {
          System.out.println("login data:" + data);
          LoginEntity entity =
              getGson().getData(data, LoginEntity.class);
          // Codes other than SUCCEED and LOGIN_INFO_ERROR change no state and show nothing;
          // super.onSuccess still runs afterwards.
          switch (entity.getCode()) {
         // 登陆成功
            case Constant.ServerInfo.SUCCEED:
              // Constant.User is static, so these values are visible to other screens;
              // OrderFragment reads isLogin and getPhone from it.
              Constant.User.setId(entity.getResult().getId());
              Constant.User.setPhone(entity.getResult().getPhone());
              Constant.User.setShortnum(entity.getResult().getShortnum());
              Constant.User.setBalance(entity.getResult().getBalance());
              // Phone, id and short number are persisted, and the phone becomes the prefill on the
              // next open. Balance is kept only in Constant.User.
              mRecordHelper.putString(
                  Constant.SharedPreferencesKey.USER_PHONE_KEY, entity
                      .getResult().getPhone());
              mRecordHelper.putString(
                  Constant.SharedPreferencesKey.USER_ID_KEY, entity.getResult()
                      .getId());
              mRecordHelper.putString(
                  Constant.SharedPreferencesKey.USER_SHORT_KEY, entity
                      .getResult().getShortnum());
              // 记录登陆状态
              mRecordHelper.putBoolean(
                  Constant.SharedPreferencesKey.AUTO_LOGIN_KEY, true);
              // 发送登陆成功广播
              getActivity().sendBroadcast(
                  new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));

              finish();
              break;

         // 账号或者密码出错
            case Constant.ServerInfo.LOGIN_INFO_ERROR:
              showShortToast("账号或者密码出错");
              break;
            default:
              break;
          }
          super.onSuccess(data);
        }
      };
      getHttpClient().post(getActivity(),
          Constant.ServerInfo.ADDRESS + "User/login", params, postHandler);
    }
  }

}
