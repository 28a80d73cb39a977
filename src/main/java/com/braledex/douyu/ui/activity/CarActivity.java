/*
 * Lists the fleets a shop offers, keeps a running count and price of what the user has picked, and
 * sends exactly one picked fleet on to CarCommitActivity. initData reads the shop fields from the
 * launching intent's extras, and getData posts them to the server. The success callback appends
 * the results to mCarDatas and sends INIT_DATA to mHandler, which builds the list adapter. A
 * broadcast receiver shares mCarDatas: it plays a +1/-1 animation, closes the screen after a
 * commit, and copies choose counts from ORDER_DATA broadcasts. After each broadcast it redraws the
 * summary line from getItemTotalCount and getItemTotalPrice.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.car.CarEntity;
import com.braledex.douyu.entity.car.CarResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.adapter.CarContentAdapter;
import com.braledex.douyu.utils.MoneyUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：订单明细界面
 */

public class CarActivity extends BaseActivity{

    private ImageButton mBackBtn;                                       //标题栏后退按钮
    private Button mDetailBtn;                                          //查看店铺详情

    private ListView mCarList;                                          //订单明细展示显示列表
    private TextView mInfoTxt;                                          //展示订单总金额或者提示区域
    private TextView mFlagTxt;                                          //用于表示加减动画显示区域
    private TextView mTitleTxt;                                         //标题栏区域
    private Button mPayBtn;                                             //结算按钮

    private CarContentAdapter mAdapter;                                 //订单数据适配器

    /**
     * Created empty in initData and filled only by getData's success callback; the totals, the
     * selection check and getCar all loop over this one list.
     */
    private List<CarResult> mCarDatas;                                  //订单数据结果集

    private String mSellerType;                                         //店铺类型标识
    private String mShopId;                                             //店铺id标识
    /**
     * Falls back to OPERATING when the extra is absent; the pay button refuses to continue when it
     * equals REST.
     */
    private String mShopState;                                          //店铺营业和休息标识
    private String mShopName;                                           //店铺名称
    private String mPaytype;                                            //支付模式标识

    /**
     * 与主线程进行订单内容数据联系
     */

    @SuppressLint( "HandlerLeak" )
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage( Message msg ) {
            // Only INIT_DATA is acted on, and it builds a new adapter over the same mCarDatas
            // list; other message codes are ignored.
            switch( msg.what ) {
                case Constant.LoadState.INIT_DATA:
                    mAdapter = new CarContentAdapter(CarActivity.this , mCarDatas);
                    mCarList.setAdapter(mAdapter);
                    break;
            }
        }
    };

    /**
     * 广播接收器用于接收订单数据变化通知更新
     */

    private BroadcastReceiver shoppingCarChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive( Context context , Intent intent ) {
            String action = intent.getAction();
            if(action.equals(Constant.ReceiverAction.CAR_ADD)){
                startAnimation(true);
            }else if(action.equals(Constant.ReceiverAction.CAR_REDUCE)){
                startAnimation(false);
            }else if(action.equals(Constant.ReceiverAction.COMMIT_FINISH)){
                finish();
            }else if(action.equals(Constant.ReceiverAction.ORDER_DATA)){
                // The extra is a JSON CarResult; only its id and chooseCount are used here.
                CarResult carResult = getGson().getData(intent.getStringExtra(Constant.Key.ORDER_DATA_KEY)  , CarResult.class);
                for( int i=0; i<mCarDatas.size(); i++ ){
                    // Matching is by id, and every matching entry gets the new chooseCount, with
                    // the list refreshed once per match.
                    if(mCarDatas.get(i).getId().equals(carResult.getId())){
                        mCarDatas.get(i).setChooseCount(carResult.getChooseCount());
                        mAdapter.notifyDataSetChanged();
                    }

                }
            }
            // Runs after every handled action, including COMMIT_FINISH. Example: ticketcost "12.5"
            // chosen 2 times plus "3" chosen once gives "已添加3件" and the colored price
            // MoneyUtil.decodeMoney(28.0).
            String tips = "已添加" + getItemTotalCount() + "件, <font color='#46d69b'>¥" + MoneyUtil.decodeMoney(getItemTotalPrice()) + "</font>";
            mInfoTxt.setText(Html.fromHtml(tips));
        }
    };

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        //设置显示内容
        setContentView(R.layout.activity_car);
        //初始化接收器
        initReceiver();
        // The layout is set and the receiver registered before the base onCreate runs.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        //销毁接收器
        unregisterReceiver(shoppingCarChangeReceiver);
        // Pairs with the registration in initReceiver; the receiver must be removed before the
        // activity goes away.
        super.onDestroy();
    }

    @Override
    public void initData() {
        Bundle bundle = this.getIntent().getExtras();
        // Without extras the shop fields keep their null defaults.
        if(bundle != null){
            mSellerType = bundle.getString(Constant.Key.SELLER_TYPE_KEY);
            mShopId     = bundle.getString(Constant.Key.SHOP_ID_KEY);
            // The default applies only when the key is missing, not when it maps to null.
            mShopState  = bundle.getString(Constant.Key.SHOP_STATE_KEY , Constant.Shop.State.OPERATING);
            mShopName   = bundle.getString(Constant.Key.SELLER_NAME_KEY);
            mPaytype    = bundle.getString(Constant.Key.PAY_TYPE_KEY);
        }
        mCarDatas = new ArrayList<>();
        super.initData();
    }

    @Override
    public void initView() {
        mBackBtn    = (ImageButton) findViewById(R.id.actionBar_back_btn);
        mCarList    = (ListView) findViewById(R.id.car_data_list);
        mFlagTxt    = (TextView) findViewById(R.id.car_flag_txt);
        mInfoTxt    = (TextView) findViewById(R.id.car_info_txt);
        mTitleTxt   = (TextView) findViewById(R.id.actionBar_title_txt);
        mPayBtn     = (Button) findViewById(R.id.car_pay_btn);
        mDetailBtn  = (Button) findViewById(R.id.actionBar_function_btn);

        // Hidden until an animation starts; onAnimationEnd hides it again.
        mFlagTxt.setVisibility(View.INVISIBLE);
        // Placeholder summary shown until the first broadcast recomputes it from the loaded data.
        String tips = "已添加" + 0 + "件, " + "¥<font color='#46d69b'>" + "0.0" + "</font>";
        mInfoTxt.setText(Html.fromHtml(tips));
        mTitleTxt.setText(mShopName);
        super.initView();
    }

    @Override
    public void initListener() {
        mBackBtn.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);
        mDetailBtn.setOnClickListener(this);
        super.initListener();
    }

    @Override
    public void initLoad() {
        getData();
        super.initLoad();
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()){
            case R.id.actionBar_back_btn:
                //关闭订单界面
                finish();
                break;
            case R.id.actionBar_function_btn:
                // Passes on the same extras this activity was opened with.
                openActivity(ShopDetailActivity.class, getIntent().getExtras());
                break;
            case R.id.car_pay_btn:
                //判断用户是否已经登陆
                if(!Constant.User.isLogin()){
                    showShortToast("用户没有登陆，马上前往登陆");
                    openActivity(LoginActivity.class);
                    return;
                }
                if(mShopState.equals(Constant.Shop.State.REST)){
                    showShortToast("商家正在休息呢");
                    return;
                }
                if(isIllegalityCount()){
                    showShortToast("不能没选择或多选车队");
                    return;
                }
                // Writes the selected fleet's JSON to standard output.
                System.out.println(getGson().toJson(getCar()));
                //跳转到订单提交界面
                Bundle orderBundle = new Bundle();
                // getCar returns the sole selected fleet here, because isIllegalityCount has just
                // confirmed that exactly one item has a count above zero.
                orderBundle.putString(Constant.Key.ORDER_DATA_KEY , getGson().toJson(getCar()));
                orderBundle.putString(Constant.Key.SHOP_ID_KEY , mShopId);
                orderBundle.putString(Constant.Key.PAY_TYPE_KEY , mPaytype);
                orderBundle.putString(Constant.Key.SELLER_TYPE_KEY , mSellerType);
                orderBundle.putString(Constant.Key.SELLER_NAME_KEY , mShopName);
                openActivity(CarCommitActivity.class , orderBundle);
                break;
        }
        // Reached for the back and detail buttons and for a pay click that passes all checks.
        super.onClick(v);
    }

    private void getData(){
        RequestParams requestParams = new RequestParams();
        // The server filters the goods list by these two values taken from the intent extras.
        requestParams.put("sellertype" , mSellerType);
        requestParams.put("sellerid" , mShopId);
        PostHandler httpHandler = new PostHandler(this){
            @Override
            public void onSuccess( String content ) {
                System.out.println("car data:" +content);
                // The response body is parsed as a CarEntity; only a SUCCEED code fills the list,
                // so any other code leaves it empty and no adapter is set.
                CarEntity carEntity = getGson().getData(content , CarEntity.class);
                if(carEntity.getCode() == Constant.ServerInfo.SUCCEED){
                    // Appends rather than replaces, so each successful call adds its results to
                    // the list.
                    mCarDatas.addAll(carEntity.getResult());
                    // The adapter is built through mHandler instead of inside this callback.
                    mHandler.sendEmptyMessage(Constant.LoadState.INIT_DATA);
                }
                super.onSuccess(content);
            }
        };
        getHttpClient().post(this , Constant.ServerInfo.ADDRESS + "Order/getGoodsList" , requestParams , httpHandler);
    }

    @Override
    public void onDismiss( DialogInterface dialog ) {
        // Dismissing the dialog cancels every request tied to this context, including the
        // goods-list post.
        getHttpClient().cancelRequests(this , true);
        super.onDismiss(dialog);
    }

    private void initReceiver(){
        // Covers the four actions that shoppingCarChangeReceiver branches on.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.ReceiverAction.CAR_ADD);
        intentFilter.addAction(Constant.ReceiverAction.CAR_REDUCE);
        intentFilter.addAction(Constant.ReceiverAction.COMMIT_FINISH);
        intentFilter.addAction(Constant.ReceiverAction.ORDER_DATA);
        registerReceiver(shoppingCarChangeReceiver , intentFilter);
    }

    /**
     * 添加订单时加减动画效果
     * @param isAdd : true 添加有值
     */
    private void startAnimation( boolean isAdd ){
        // An add shows an orange "+1" and a reduce shows a light green "-1".
        if(isAdd){
            mFlagTxt.setTextColor(getResources().getColor(R.color.orange));
            mFlagTxt.setText("+1");
        }else{
            mFlagTxt.setTextColor(getResources().getColor(R.color.light_green));
            mFlagTxt.setText("-1");
        }
        //向上平移
        Animation translateAnimation = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -0.5f
        );
        //透明渐变
        Animation alphaAnimation = new AlphaAnimation(1.0f , 0.0f);
        // Passing true makes the parts share one interpolator. Together they move the label up by
        // half the parent's height while fading from opaque to clear, and the set's 1000 ms
        // duration applies to both.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart( Animation animation ) {
                // The label turns visible only once the set begins.
                mFlagTxt.setVisibility(View.VISIBLE);
            }
            @Override
            public void onAnimationRepeat( Animation animation ) {
            }
            @Override
            public void onAnimationEnd( Animation animation ) {
                // Clearing the animation and hiding the label resets it, so the next broadcast
                // starts from the original position.
                mFlagTxt.clearAnimation();
                mFlagTxt.setVisibility(View.INVISIBLE);
            }
        });
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1000);
        mFlagTxt.startAnimation(animationSet);
    }

    /**
     * 获取当前车队总金额
     */
    private float getItemTotalPrice(){
        // Sums ticketcost times chooseCount as floats. Example: "2.5" with count 4 and "1" with
        // count 0 gives 10.0. A ticketcost that does not parse throws NumberFormatException.
        float totalPrice = 0.0f;
        for (int i=0; i<mCarDatas.size(); i++){
            int itemCount = mCarDatas.get(i).getChooseCount();
            totalPrice += (Float.parseFloat(mCarDatas.get(i).getTicketcost()) * itemCount);
        }
        return totalPrice;
    }

    /**
     * 获取当前车队总车辆数
     */
    private int getItemTotalCount(){
        int totalCount = 0;
        for (int i=0; i<mCarDatas.size(); i++){
            // Counts units, not items: one fleet chosen 3 times adds 3.
            totalCount += mCarDatas.get(i).getChooseCount();
        }
        return totalCount;
    }

    /**
     * 获取第一个已选择的车队，没有则返回null
     */
    private CarResult getCar(){
        // Returns the first entry in list order with a count above zero, or null when none is
        // chosen.
        for( int i=0; i<mCarDatas.size(); i++ ){
            if(mCarDatas.get(i).getChooseCount() > 0){
                return mCarDatas.get(i);
            }
        }
        return null;
    }

    /**
     * 判断用户是否没有勾选或多选车队
     */
    private boolean isIllegalityCount(){
        int count = 0;
        for( int i=0; i<mCarDatas.size(); i++ ){
            if(mCarDatas.get(i).getChooseCount() > 0){
                count++;
            }
        }
        // True for zero or for two or more chosen entries. It counts entries, so a single fleet
        // with chooseCount 3 still passes.
        return !(count == 1);
    }
}
