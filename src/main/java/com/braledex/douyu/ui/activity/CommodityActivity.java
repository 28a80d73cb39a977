/*
 * Shows one shop's goods grouped into categories, keeps a local cart of chosen items and hands
 * that cart on to the order commit screen. After the screen is set up, getData posts the seller
 * type and id to the server, and mHandler builds one category button and one CommodityFragment per
 * returned category. Cart changes arrive as broadcasts: the receiver updates mItems, the
 * per-category counts and badges, the flying +1/-1 hint, the summary text and whether the pay
 * button is enabled. mCateDatas, mFragments and mItemBtns are parallel by category index, and a
 * category's type string is set to that index so items can be matched back to it.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.braledex.douyu.R;
import com.braledex.douyu.entity.car.Cate;
import com.braledex.douyu.entity.commodity.CommodityEntity;
import com.braledex.douyu.entity.commodity.Item;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseFragmentActivity;
import com.braledex.douyu.ui.fragment.CommodityFragment;
import com.braledex.douyu.utils.MoneyUtil;
import com.jauker.widget.BadgeView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CommodityActivity extends BaseFragmentActivity {

    //点击的按钮的位置
    private int mClickIndex = 0;
    // 商品
    private List<Item> mItems;
    // 类别数据
    private List<Cate> mCateDatas;
    // fragment
    private CommodityFragment[] mFragments;
    // 类别按钮
    private TextView[] mItemBtns;
    // 类别列表
    private LinearLayout mItemList;
    // 提示叠加
    private TextView mFlagTxt;
    // 显示信息
    private TextView mInfoTxt;
    // 详情按钮
    private Button mDetailBtn;
    // 返回按钮
    private ImageButton mBackBtn;
    // 结算
    private Button mPayBtn;
    // 标题
    private TextView mTitleTxt;

    /*************************************************/
    // 商家id
    private String mShopId;
    // 商家类型
    private String mSellerType;
    // 支付方式id
    private String mPayType;
    // 起送价格
    private String mStartPrice;
    // 配送费用
    private String mPostPrice;
    // 商家名
    private String mShopName;
    /************************************************/

    private String mJsonData;

    /**
     * Compared against the resting state to block checkout.
     */
    private String mShopState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and fragment container id are set, and the receiver registered, before the base
        // class's onCreate runs.
        setContentView(R.layout.activity_commodity);
        setFrameId(R.id.commodity_contain_contain);

        initReceiver();

        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initReceiver.
        unregisterReceiver(shoppingCarChangeReceiver);

        super.onDestroy();
    }

    @Override
    public void initData() {
        mItems = new ArrayList<Item>();

        Bundle shopData = getIntent().getExtras();
        if (shopData != null) {
            mSellerType = shopData.getString(Constant.Key.SELLER_TYPE_KEY);
            mShopId = shopData.getString(Constant.Key.SHOP_ID_KEY);
            // Missing state is treated as operating, so checkout is allowed unless the extras say
            // otherwise.
            mShopState = shopData.getString(Constant.Key.SHOP_STATE_KEY,Constant.Shop.State.OPERATING);
            mShopName = shopData.getString(Constant.Key.SELLER_NAME_KEY);
            mPayType = shopData.getString(Constant.Key.PAY_TYPE_KEY);
            // Defaults to "0" so that with no minimum any non-empty cart enables the pay button.
            mStartPrice = shopData.getString(Constant.Key.START_PRICE, "0");
            mPostPrice = shopData.getString(Constant.Key.POST_PRICE);
        }

        super.initData();
    }


    @Override
    public void initView() {
        mItemList = (LinearLayout) findViewById(R.id.commodity_item_list);
        mFlagTxt = (TextView) findViewById(R.id.commodity_flag_txt);
        mInfoTxt = (TextView) findViewById(R.id.commodity_info_txt);
        mDetailBtn = (Button) findViewById(R.id.actionBar_function_btn);
        mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
        mPayBtn = (Button) findViewById(R.id.commodity_pay_btn);
        mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);

        // Stays hidden until startAnimation shows it.
        mFlagTxt.setVisibility(View.INVISIBLE);
        // Initial summary for an empty cart; the receiver rewrites it after each broadcast.
        String info = "已添加0件，"+" <font color='#46d69b'>¥0.0</font>";
        mInfoTxt.setText(Html.fromHtml(info));

        mTitleTxt.setText(mShopName);



        super.initView();
    }

    @Override
    public void initListener() {
        mDetailBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mPayBtn.setOnClickListener(this);

        super.initListener();
    }

    @Override
    public void initLoad() {
        getData();

        super.initLoad();
    }

    /**
     * 初始化广播接收者
     */
    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.ReceiverAction.COMMODITY_ADD);
        filter.addAction(Constant.ReceiverAction.COMMODITY_REDUCE);
        filter.addAction(Constant.ReceiverAction.ORDER_DATA);
        filter.addAction(Constant.ReceiverAction.COMMIT_FINISH);

        // From Android 13 the receiver is registered as not exported, so broadcasts from other
        // apps are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(shoppingCarChangeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(shoppingCarChangeReceiver, filter);
        }
    }

    private BroadcastReceiver shoppingCarChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Order data replaces the whole cart; this branch assumes the categories, fragments
            // and buttons have already been built.
            if (action.equals(Constant.ReceiverAction.ORDER_DATA)) {
                String orderData = intent.getStringExtra(Constant.Key.ORDER_DATA_KEY);

                mItems = getGson().getDatas(orderData, new TypeToken<List<Item>>(){}.getType());
                // Recomputes every category's count from scratch. Example: items of type "1" with
                // counts 2 and 3 give category 1 a count of 5 and category 0 a count of 0.
                for (int i=0; i<mCateDatas.size(); i++) {
                    int tempCount = 0;
                    List<Item> tempData = new ArrayList<Item>();
                    for (int j=0; j<mItems.size(); j++) {
                        if (mCateDatas.get(i).getType().equals(mItems.get(j).getType())) {
                            tempCount += mItems.get(j).getCount();
                            tempData.add(mItems.get(j));
                        }
                    }
                    mCateDatas.get(i).setCount(tempCount);
                    // Each fragment receives only the items of its own category.
                    mFragments[i].onUpdate(tempData);

                    BadgeView bv = (BadgeView) mItemBtns[i].getTag();
                    bv.setBadgeCount(tempCount);
                }

                // Drops zero-count entries that arrived in the order data.
                itemCountUpdate();
                System.out.println(orderData);
            } else if (action.equals(Constant.ReceiverAction.COMMIT_FINISH)) {
                finish();
            }
            else {
                Item item = intent.getParcelableExtra(Constant.Key.COMMODITY_ITEM_KEY);
                // The item's type equals a category index because getData set each category's type
                // to its index.
                int type = Integer.parseInt(item.getType());
                for (int i=0; i<mCateDatas.size(); i++) {
                    if (type == i) {
                        int tempCount = mCateDatas.get(i).getCount();
                        if (action.equals(Constant.ReceiverAction.COMMODITY_ADD)) {
                            // Count, hint animation and cart all move by exactly one unit per
                            // broadcast.
                            tempCount++;
                            startAnimation(true);
                            itemCountAdd(item);
                        } else if (action.equals(Constant.ReceiverAction.COMMODITY_REDUCE)) {
                            tempCount--;
                            startAnimation(false);
                            itemCountReduce(item);
                        }

                        mCateDatas.get(i).setCount(tempCount);
                        BadgeView bv = (BadgeView) mItemBtns[type].getTag();
                        bv.setBadgeCount(tempCount);
                        break;
                    }
                }
            }

            // Runs after every action, so the summary and pay button always reflect the current
            // cart.
            String info = "已添加"+getItemTotalCount()+"件，"+"<font color='#46d69b'>¥"+ MoneyUtil.decodeMoney(getItemTotalPrice())+"</font>";
            mInfoTxt.setText(Html.fromHtml(info));
            // Below the minimum the button shows the shortfall and is disabled. Example: start
            // price "20" and a total of 12.5 pass 7.5 to decodeMoney for the label.
            if (Float.parseFloat(mStartPrice) > getItemTotalPrice()) {
                mPayBtn.setText("差¥"+MoneyUtil.decodeMoney(Float.parseFloat(mStartPrice) - getItemTotalPrice())+"送");
                mPayBtn.setEnabled(false);
            } else {
                mPayBtn.setText("选好了");
                mPayBtn.setEnabled(true);
            }
        }
    };

    @Override
    public void onClick(View v) {
        Bundle bundle = null;

        switch (v.getId()) {
            case R.id.actionBar_back_btn:
                finish();
                break;
            case R.id.actionBar_function_btn:
                // Forwards the same extras this screen was opened with.
                openActivity(ShopDetailActivity.class, getIntent().getExtras());
                break;
            case R.id.commodity_pay_btn:
                // Checks run in order: login, then shop resting, then empty cart; each failing
                // check returns before super.onClick.
                if (Constant.User.isLogin()) {
                    if (mShopState.equals(Constant.Shop.State.REST)) {
                        showShortToast("商家正在休息呢");
                        return;
                    }

                    if (mItems.isEmpty()) {
                        showShortToast("没有商品");
                        return;
                    }

                    System.out.println(getGson().toJson(mItems));

                    bundle = new Bundle();
                    // The cart is sent as JSON along with the shop fields the commit screen needs.
                    bundle.putString(Constant.Key.ORDER_DATA_KEY, getGson().toJson(mItems));
                    bundle.putString(Constant.Key.SHOP_ID_KEY, mShopId);
                    bundle.putString(Constant.Key.PAY_TYPE_KEY, mPayType);
                    bundle.putString(Constant.Key.POST_PRICE, mPostPrice);
                    bundle.putString(Constant.Key.START_PRICE, mStartPrice);
                    bundle.putString(Constant.Key.SELLER_TYPE_KEY, mSellerType);
                    bundle.putString(Constant.Key.SELLER_NAME_KEY, mShopName);
                    openActivity(CommodityCommitActivity.class, bundle);
                } else {
                    showShortToast("用户没有登陆，马上前往登陆");
                    openActivity(LoginActivity.class);
                    return;
                }

                break;
        }

        super.onClick(v);
    }

    /**
     * 提示动画
     * @param isAdd true 为 +1，false 为 -1
     */
    private void startAnimation(boolean isAdd) {
        if (isAdd) {
            mFlagTxt.setTextColor(getResources().getColor(R.color.orange));
            mFlagTxt.setText("+1");
        } else {
            mFlagTxt.setTextColor(getResources().getColor(R.color.light_green));
            mFlagTxt.setText("-1");
        }

        // Positions are relative to the parent; the hint moves up by half the parent's height
        // while fading from fully opaque to transparent.
        Animation translate = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.5f);
        Animation alpha = new AlphaAnimation(1, 0);
        // true makes the translate and fade share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mFlagTxt.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Clearing the animation before hiding keeps the hint from staying drawn at its
                // final position.
                mFlagTxt.clearAnimation();
                mFlagTxt.setVisibility(View.INVISIBLE);
            }
        });

        animationSet.addAnimation(translate);
        animationSet.addAnimation(alpha);
        animationSet.setDuration(1000);
        mFlagTxt.startAnimation(animationSet);
    }

    /**
     * 设置按钮点击状态
     */
    private void setItemFocus(TextView itemBtn, int index) {
        // Only the button whose index matches mClickIndex gets the highlight style; all others get
        // no background and normal text colour.
        if (mClickIndex == index) {
            itemBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.click_style4));
            itemBtn.setTextColor(Color.WHITE);
        } else {
            itemBtn.setBackgroundDrawable(null);
            itemBtn.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * 获取商品数据
     */
    private void getData() {
        RequestParams params = new RequestParams();
        // The server selects goods by seller type and seller id.
        params.put("sellertype", mSellerType);
        params.put("sellerid", mShopId);

        PostHandler handler = new PostHandler(this) {
            @Override
            public void onSuccess(String data) {
                System.out.println("commodity data:"+data);
                CommodityEntity entity = getGson().getData(data, CommodityEntity.class);
                // The category UI is built only for code 200 with a result that has categories; any
                // other response leaves the screen empty.
                if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
                    // A successful response with no categories shows a toast and builds nothing.
                    if (entity.getResult() != null && !entity.getResult().getCate().isEmpty()) {
                        mJsonData = data;
                        mCateDatas = entity.getResult().getCate();
                        for(int i=0; i<mCateDatas.size(); i++) {
                            // These index strings link items and broadcasts back to categories.
                            mCateDatas.get(i).setType(i+"");
                        }
                        // The UI is built in mHandler rather than directly in this callback.
                        mHandler.sendEmptyMessage(Constant.LoadState.INIT_DATA);
                    } else {
                        showShortToast("该商店没有商品");
                    }
                }

                super.onSuccess(data);
            }

        };
        // Dismissing the loading dialog triggers onDismiss, which cancels the request.
        handler.getDialog().setOnDismissListener(this);
        getHttpClient().post(CommodityActivity.this,
                Constant.ServerInfo.ADDRESS + "Order/getGoodsList",
                params, handler);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Cancels every request tied to this context, interrupting any in progress.
        getHttpClient().cancelRequests(this, true);
        super.onDismiss(dialog);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Constant.LoadState.INIT_DATA:
                    // Fragments and buttons are created together so index i refers to the same
                    // category in both arrays.
                    mFragments = new CommodityFragment[mCateDatas.size()];
                    mItemBtns = new TextView[mCateDatas.size()];
                    for (int i=0; i<mFragments.length; i++) {
                        Bundle bundle = new Bundle();
                        // Only the first fragment gets the full response; the others get their
                        // category id.
                        if (i==0) {
                            bundle.putString(Constant.Key.FIRST_COMMODITY_KEY, mJsonData);
                        } else {
                            bundle.putString(Constant.Key.CATE_ID_KEY, mCateDatas.get(i).getId());
                        }
                        bundle.putString(Constant.Key.COMMODITY_TYPE_KEY, i+"");
                        mFragments[i] = CommodityFragment.newInstance(bundle);

                        LinearLayout v = (LinearLayout) getLayoutInflater().inflate(R.layout.item_commodity_btn, null);
                        // The inflated layout's first child is the category's text button.
                        mItemBtns[i] = (TextView) v.getChildAt(0);
                        mItemBtns[i].setText(mCateDatas.get(i).getCatename());
                        setItemFocus(mItemBtns[i], i);


                        BadgeView bv = new BadgeView(CommodityActivity.this);
                        bv.setTargetView(mItemBtns[i]);

                        // Badge sits at the button's top-right as an orange dot of size 12.
                        bv.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);

                        bv.setBackground(12, getResources().getColor(R.color.orange)); //圆点

                        bv.setHideOnNull(true);

                        // Stored on the button so the receiver can update the badge later.
                        mItemBtns[i].setTag(bv);

                        mItemList.addView(v);
                    }

                    // Listeners are added only after every button exists, because a click restyles
                    // all of them.
                    for (int i=0; i<mItemBtns.length; i++) {
                        mItemBtns[i].setOnClickListener(new OnItemClickListener(i));
                    }

                    // The first category is shown initially, matching the default mClickIndex of
                    // 0.
                    setCurrFragment(mFragments[0]);
                    toFragment(mFragments[0]);
                    break;
            }
        }
    };

    /**
     * Remembers which category index its button belongs to.
     */
    private class OnItemClickListener implements View.OnClickListener{

        int index;
        public OnItemClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The new index must be set before restyling so setItemFocus highlights the right
            // button.
            mClickIndex = index;
            for (int i=0; i<mItemList.getChildCount(); i++) {
                setItemFocus(mItemBtns[i], i);
            }
            toFragment(mFragments[index]);
        }

    }
    /**
     * Callback that receives the cart items of one category.
     */
    public interface OnUpdateItemDataListener {
        public void onUpdate(List<Item> items);
    }

    /**
     * 添加商品到订单
     */
    private void itemCountAdd(Item item) {
        // An id already in the cart has its count raised by one; otherwise the received item is
        // appended with whatever count it carries. Example: adding id A twice leaves one A entry
        // with its count one higher after the second call.
        for (int i=0; i<mItems.size(); i++) {
            if (mItems.get(i).getId().equals(item.getId())) {
                mItems.get(i).setCount(mItems.get(i).getCount()+1);
                return;
            }
        }
        mItems.add(item);
    }

    /**
     * 减少商品数目
     */
    private void itemCountReduce(Item item) {
        // Matches by id and lowers the count by one; an entry that reaches 0 is removed. An id not
        // in the cart leaves it unchanged.
        for (int i=0; i<mItems.size(); i++) {
            if (mItems.get(i).getId().equals(item.getId())) {
                mItems.get(i).setCount(mItems.get(i).getCount()-1);
                if (mItems.get(i).getCount() == 0) {
                    mItems.remove(i);
                }
            }
        }
    }

    /**
     * 删除数目为0的商品
     */
    private void itemCountUpdate() {
        // Removing through the iterator avoids a ConcurrentModificationException that list removal
        // inside a for-each loop would raise.
        for (Iterator<Item> iterator = mItems.iterator();iterator.hasNext();) {
            Item item = iterator.next();
            if (item.getCount() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * 获取所有商品的总价格
     */
    private float getItemTotalPrice () {
        // Sum of price × count over the cart. Example: 2 × 3.5 plus 1 × 4 gives 11.0; an empty
        // cart gives 0.
        float sum = .0f;

        for (int i=0; i<mItems.size(); i++) {
            float count = mItems.get(i).getCount();
            sum += mItems.get(i).getPrice() * count;
        }

        return sum;
    }

    /**
     * 获取商品数量
     */
    private int getItemTotalCount() {
        // Total units in the cart, not distinct items. Example: counts 2 and 3 give 5.
        int sum = 0;
        for (int i=0; i<mItems.size(); i++) {
            sum += mItems.get(i).getCount();
        }
        return sum;
    }

}
