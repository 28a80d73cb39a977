/*
 * Shows the user's account page: panels that depend on login, a balance that is fetched by HTTP
 * POST and stored in Constant.User, and entries that open other activities, some only when logged
 * in. Login changes reach mHandler, which is handed to a LoginReceiver and switches the page
 * between its logged-in and logged-out layouts. An UPDATE_BALANCE broadcast triggers a balance
 * refresh. The upgrade check posts the app version, keeps the returned APK path in mUrl, and shows
 * an option dialog whose sure button hands the full URL to a download dialog.
 */
package com.braledex.douyu.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.broadcast.LoginReceiver;
import com.braledex.douyu.entity.balance.BalanceEntity;
import com.braledex.douyu.entity.upgrade.UpgradeEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.AboutActivity;
import com.braledex.douyu.ui.activity.AddressActivity;
import com.braledex.douyu.ui.activity.CollectActivity;
import com.braledex.douyu.ui.activity.CouponsActivity;
import com.braledex.douyu.ui.activity.FeedBackActivity;
import com.braledex.douyu.ui.activity.LoginActivity;
import com.braledex.douyu.ui.activity.PersonalInfoActivity;
import com.braledex.douyu.ui.fragment.base.BaseFragment;
import com.braledex.douyu.ui.widget.DownloadDialog;
import com.braledex.douyu.ui.widget.OptionDialog;
import com.braledex.douyu.utils.DeviceInfoUtil;
import com.braledex.douyu.utils.MoneyUtil;
import com.loopj.android.http.RequestParams;

public class PersonalFragment extends BaseFragment{

    private TextView mBalanceTxt,mTitleTxt,mPhoneTxt,mShortNumTxt;
    private Button mLogoutBtn,mGotoLoginBtn;
    private ImageButton  mSettingBtn;
    private RelativeLayout mUpgradeBtn,mFeedBackBtn,mAboutBtn,mCollectBtn,mCouponsBtn,mAddressBtn,
                            mUserInfoContain,mLoginContain,mServiceContain,mBalanceContain;
    private OptionDialog mUpgradeDialog;
    private DownloadDialog mDownloadDialog;
    /**
     * APK path from the last UPGRADE response in upgrade(). It stays null until such a response
     * arrives, so the sure-button click checks it before building the download URL.
     */
    private String mUrl;
    /**
     * Opened in onCreate and closed in onDestroy. It is built with mHandler, whose LOGIN and
     * LOGOUT cases redraw the page.
     */
    private LoginReceiver mLoginReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_personal);
        mLoginReceiver = new LoginReceiver(mHandler,getActivity());
        mLoginReceiver.openReceiver();
        // Paired with the unregister in onDestroy. mBalanceReceiver is a field initializer, so it
        // already exists when it is registered here.
        getActivity().registerReceiver(mBalanceReceiver,new IntentFilter(Constant.ReceiverAction.UPDATE_BALANCE));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Runs on every start, so phone, short number and balance changed elsewhere in
        // Constant.User show up when the page returns. The view fields must already be bound by
        // initView, or these calls fail on null.
        if(Constant.User.isLogin()){
            mPhoneTxt.setText("账号：" + Constant.User.getPhone());
            mShortNumTxt.setText("短号：" + Constant.User.getShortnum());
            mBalanceTxt.setText("¥" + MoneyUtil.decodeMoney(Constant.User.getBalance()));
        }
        super.onStart();
    }

    @Override
    public void onDestroy() {
        // Undoes both registrations from onCreate. Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered, so the two lists must stay matched.
        mLoginReceiver.closeReceiver();
        getActivity().unregisterReceiver(mBalanceReceiver);
        super.onDestroy();
    }

    @Override
    public void initView() {
        super.initView();
        mUpgradeDialog = new OptionDialog(getActivity());
        mDownloadDialog = new DownloadDialog(getActivity(),R.style.downloadDialog);
        mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
        mPhoneTxt = (TextView) findViewById(R.id.personal_id_text);
        mShortNumTxt = (TextView) findViewById(R.id.personal_shortNum_txt);
        mBalanceTxt = (TextView) findViewById(R.id.personal_balance_text);
        mGotoLoginBtn = (Button) findViewById(R.id.personal_gotoLogin_btn);
        mLogoutBtn = (Button) findViewById(R.id.personal_logout_btn);
        mSettingBtn = (ImageButton) findViewById(R.id.actionBar_function_btn);
        mAddressBtn = (RelativeLayout) findViewById(R.id.personal_address_btn);
        mUpgradeBtn = (RelativeLayout) findViewById(R.id.personal_upgrade_btn);
        mFeedBackBtn = (RelativeLayout) findViewById(R.id.personal_feedBack_btn);
        mAboutBtn = (RelativeLayout) findViewById(R.id.personal_about_btn);
        mCollectBtn = (RelativeLayout) findViewById(R.id.personal_collect_btn);
        mCouponsBtn = (RelativeLayout) findViewById(R.id.personal_coupons_btn);
        mUserInfoContain = (RelativeLayout) findViewById(R.id.personal_userInfo_contain);
        mLoginContain = (RelativeLayout) findViewById(R.id.personal_login_contain);
        mServiceContain = (RelativeLayout) findViewById(R.id.personal_service_contain);
        mBalanceContain = (RelativeLayout) findViewById(R.id.personal_balance_contain);
        mTitleTxt.setText(getString(R.string.my));
        // Picks the starting layout from the login flag. Later switches come only through
        // mHandler.
        if(Constant.User.isLogin()){
            //已登录
            visibleLogin();
        }else{
            //未登录
            invisibleLogin();
        }
        mUpgradeDialog.setCancelBtnName("取消");
        mUpgradeDialog.setSureBtnName("更新");
    }

    @Override
    public void initListener() {
        mAddressBtn.setOnClickListener(this);
        mUpgradeBtn.setOnClickListener(this);
        mSettingBtn.setOnClickListener(this);
        mAboutBtn.setOnClickListener(this);
        mFeedBackBtn.setOnClickListener(this);
        mCollectBtn.setOnClickListener(this);
        mCouponsBtn.setOnClickListener(this);
        mGotoLoginBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
        mServiceContain.setOnClickListener(this);
        mBalanceContain.setOnClickListener(this);
        // Routes the dialog's button clicks to onClick, which is why onClick handles
        // dialog_sure_btn and dialog_cancel_btn.
        mUpgradeDialog.setOnClickListener(this);
        // Every download outcome closes the dialog. Only completion does so without a toast.
        mDownloadDialog.setDownloadListener(new DownloadDialog.DownloadListener() {
            @Override
            public void onNotFindSDcard() {
                showShortToast("没有找到SD卡");
                mDownloadDialog.dismiss();
            }

            @Override
            public void onDownloadFail() {
                showShortToast("更新失败");
                mDownloadDialog.dismiss();
            }

            @Override
            public void onDownloadComplete() {
                mDownloadDialog.dismiss();
            }

            @Override
            public void onDownloadCancel() {
                showShortToast("更新取消");
                mDownloadDialog.dismiss();
            }
        });
        super.initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.personal_gotoLogin_btn:
                openActivity(LoginActivity.class);
                break;
            // Address, coupons, balance, collect and feedback need a login and only toast when
            // logged out. Login, about, settings, upgrade and service work either way.
            case R.id.personal_address_btn:
                if(Constant.User.isLogin()){
                    openActivity(AddressActivity.class);
                }else{
                    showShortToast("哥还没登录呢，马上前往登录吧");
                }
                break;
            case R.id.personal_coupons_btn:
                if(Constant.User.isLogin()){
                    openActivity(CouponsActivity.class);
                }else{
                    showShortToast("哥还没登录呢，马上前往登录吧");
                }
                break;
            case R.id.personal_balance_contain:
                if(Constant.User.isLogin()){
                    getBalance();
                }else{
                    showShortToast("哥还没登录呢，马上前往登录吧");
                }
                break;
            case R.id.personal_upgrade_btn:
                upgrade();
                break;
            case R.id.personal_collect_btn:
                if(Constant.User.isLogin()){
                    openActivity(CollectActivity.class);
                }else{
                    showShortToast("哥还没登录呢，马上前往登录吧");
                }
                break;
            case R.id.personal_feedBack_btn:
                if(Constant.User.isLogin()){
                    openActivity(FeedBackActivity.class);
                }else{
                    showShortToast("哥还没登录呢，马上前往登录吧");
                }
                break;
            case R.id.personal_about_btn:
                openActivity(AboutActivity.class);
                break;
            case R.id.actionBar_function_btn:
                openActivity(PersonalInfoActivity.class);
                break;
            case R.id.dialog_sure_btn:
                // Guards the path before use: substring(1) would throw on an empty string. The
                // early return also skips super.onClick.
                if(mUrl == null || mUrl.isEmpty()){
                    showShortToast("更新地址不能为空");
                    return;
                }
                System.out.println("mUrl.substring(1):" + mUrl.substring(1));
                // Drops the first character of the path before appending it to the server IP; for
                // example, mUrl "/apk/a.apk" becomes IP + "apk/a.apk".
                mDownloadDialog.setUrl(Constant.ServerInfo.IP + mUrl.substring(1));
                mDownloadDialog.show(true);
                // The option dialog closes only after the download dialog is shown, so the user
                // sees the download dialog without a gap.
                mUpgradeDialog.dismiss();
                break;
            case R.id.dialog_cancel_btn:
                mUpgradeDialog.dismiss();
                break;
            case R.id.personal_logout_btn:
                // Only broadcasts. The page itself switches to the logged-out layout when mHandler
                // receives LoginReceiver.LOGOUT.
                getActivity().sendBroadcast(new Intent(Constant.ReceiverAction.LOGOUT_SUCCEED));
                break;
            case R.id.personal_service_contain:
                openDial();
                break;
            // Any other clicked id does nothing except toast when logged out.
            default:
                if(!Constant.User.isLogin()){
                    showShortToast("哥还没登录呢，马上前往登录吧");
                }
                break;
        }
        // Reached by every case except the empty-URL return.
        super.onClick(v);
    }

    /**
     * The balance text is not set here; it comes from onStart or getBalance.
     */
    private void visibleLogin(){
        mPhoneTxt.setText("账号：" + Constant.User.getPhone());
        mShortNumTxt.setText("短号：" + Constant.User.getShortnum());
        mSettingBtn.setVisibility(View.VISIBLE);
        mSettingBtn.setImageResource(R.drawable.personal_setting);
        mUserInfoContain.setVisibility(View.VISIBLE);
        mLoginContain.setVisibility(View.GONE);
        mLogoutBtn.setVisibility(View.VISIBLE);
    }

    private void invisibleLogin(){
        mSettingBtn.setVisibility(View.GONE);
        mUserInfoContain.setVisibility(View.GONE);
        mLoginContain.setVisibility(View.VISIBLE);
        mLogoutBtn.setVisibility(View.GONE);
        // Phone and short number keep their old text but sit inside the hidden container, so only
        // the balance is reset.
        mBalanceTxt.setText("¥0");
    }

    private void openDial() {
        // ACTION_DIAL opens the dialer with a fixed number filled in rather than placing the call,
        // so no call permission is needed.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + "12345678901"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void upgrade(){
        RequestParams params = new RequestParams();
        // The version is sent with a "v" prefix; for example, versionName "1.2" goes out as
        // "v1.2".
        params.put("version", "v" + DeviceInfoUtil.getInstance(getActivity()).getVersionName());
        PostHandler handler = new PostHandler(getActivity()){
            @Override
            public void onSuccess(String data) {
                System.out.println("upgrade data:" + data);
                UpgradeEntity entity = getGson().getData(data, UpgradeEntity.class);
                // SUCCEED means no update and shows the server message. UPGRADE stores the APK
                // path, sets the dialog text from the result and shows it. Any other code only
                // reaches super.onSuccess.
                if(entity.getCode() == Constant.ServerInfo.SUCCEED){
                    showShortToast(entity.getMsg());
                }else if(entity.getCode() == Constant.ServerInfo.UPGRADE){
                    // The sure-button click in onClick reads this value later, so it must be set
                    // before the dialog is shown.
                    mUrl = entity.getResult().getApkpath();
                    mUpgradeDialog.setMsg(entity.getResult().getInfo());
                    mUpgradeDialog.show();
                }
                super.onSuccess(data);
            }
        };
        getHttpClient().post(getActivity(), Constant.ServerInfo.ADDRESS + "index/checkVersion",params,handler);
    }

    private void getBalance(){
        RequestParams params = new RequestParams();
        params.put("phone",Constant.User.getPhone());
        // The handler is built with an extra false argument, unlike the one in upgrade().
        PostHandler handler = new PostHandler(getActivity(),false){
            @Override
            public void onStart() {
                // Toasts as the request starts, so both a tap on the balance area and a
                // broadcast-triggered refresh show it.
                showShortToast("刷新余额");
            }

            @Override
            public void onSuccess(String data) {
                BalanceEntity entity = getGson().getData(data, BalanceEntity.class);
                if(entity.getCode() == Constant.ServerInfo.SUCCEED){
                    // Stores the result in Constant.User first, so onStart later shows the same
                    // value. The display goes through MoneyUtil.decodeMoney, as in onStart. A
                    // non-SUCCEED code leaves both the stored value and the text unchanged.
                    Constant.User.setBalance(entity.getResult());
                    mBalanceTxt.setText("¥" + MoneyUtil.decodeMoney(Constant.User.getBalance()));
                }
                super.onSuccess(data);
            }
        };
        // Unlike upgrade(), this post passes no Context to the client.
        getHttpClient().post(Constant.ServerInfo.ADDRESS + "User/getBalance",params,handler);
    }

    private BroadcastReceiver mBalanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes on each UPDATE_BALANCE broadcast received between the register in onCreate
            // and the unregister in onDestroy.
            getBalance();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            // Only LoginReceiver.LOGIN and LoginReceiver.LOGOUT change the page; any other message
            // code is ignored.
            switch (msg.what){
                case LoginReceiver.LOGIN:
                    //登录成功
                    visibleLogin();
                    break;
                case LoginReceiver.LOGOUT:
                    //退出成功
                    invisibleLogin();
                    break;
            }
        };
    };
}
