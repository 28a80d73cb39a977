/*
 * Shows the order confirmation screen for a cart passed in as JSON. The user can change item
 * counts, phone number and address here, and then place the order with the server. initData reads
 * the intent extras, initView builds one row per item plus an optional delivery-fee row, and
 * initLoad computes the totals and prefills the first saved address. updateTotal is the one place
 * that recomputes mTotalPrice and mReallyPay; the calculate, confirm and item buttons call it
 * before those values are read. For online payment with an amount left after the balance, AliUtils
 * pays first and mHandler then calls commit; otherwise commit posts the order directly.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.braledex.douyu.R;
import com.braledex.douyu.entity.address.AddressEntity;
import com.braledex.douyu.entity.address.AddressResult;
import com.braledex.douyu.entity.commodity.Item;
import com.braledex.douyu.entity.order.SucceedOrderEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.widget.AddressDialog;
import com.braledex.douyu.ui.widget.InputDialog;
import com.braledex.douyu.utils.AliUtils;
import com.braledex.douyu.utils.MoneyUtil;
import com.braledex.douyu.utils.PayResult;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class CommodityCommitActivity extends BaseActivity {

    private ImageButton mBackBtn;
    private Button      mCalculateBtn, mSureBtn;
    /**
     * mTotalPrice is the item sum plus the delivery fee, as set by updateTotal; mPostPrice of 0
     * means no delivery-fee row is shown; the order is refused while mTotalPrice is below
     * mStartPrice.
     */
    private float       mTotalPrice   , mPostPrice, mStartPrice;
    private TextView    mTitleTxt     , mTotalCountTxt,
            mTotalPriceTxt, mPhoneTxt, mAddressTxt,
            mBalanceTxt   , mReallyPayTxt;
    private LinearLayout mPhoneContain, mAddressContain,
            mOrderListContain, mPayInfoContain;
    private RadioGroup mPayGroup;
    private List<Item> mItems;
    /**
     * mPaytype starts from the intent (empty when absent) and is replaced whenever a pay-way radio
     * button with a tag is checked.
     */
    private String     mShopId, mPaytype, mSellerName, mSellerType;
    private EditText      mNoteEdt;
    private InputDialog   mInputDialog;
    private AddressDialog mAddressDialog;
    /**
     * Total minus user balance, so it is negative when the balance covers the whole order; display
     * code clamps it to 0.
     */
    private float         mReallyPay;
    private ScrollView    mRootContain;
    /**
     * Built with mHandler, whose SDK_PAY_FLAG case receives the payment outcome.
     */
    private AliUtils      mAliUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_commodity_commit);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Sends the item list back as JSON, including counts edited on this screen, so a receiver
        // of ORDER_DATA can pick up the changes.
        Intent intent = new Intent(Constant.ReceiverAction.ORDER_DATA);
        intent.putExtra(Constant.Key.ORDER_DATA_KEY, getGson().toJson(mItems));
        sendBroadcast(intent);

        // Drops any pending address or order requests tied to this activity before it goes away.
        getHttpClient().cancelRequests(this, true);
        super.onDestroy();
    }

    @Override
    public void initData() {
        super.initData();

        // getExtras() is dereferenced directly here, so the starting intent must carry extras.
        String json = getIntent().getExtras().getString(Constant.Key.ORDER_DATA_KEY);
        if (json != null) {
            mItems = getGson().getDatas(json, new TypeToken<List<Item>>() {
            }.getType());
        }

        mShopId = getIntent().getExtras().getString(Constant.Key.SHOP_ID_KEY);
        mPaytype = getIntent().getExtras().getString(Constant.Key.PAY_TYPE_KEY, "");
        mSellerName = getIntent().getExtras().getString(Constant.Key.SELLER_NAME_KEY);
        mSellerType = getIntent().getExtras().getString(Constant.Key.SELLER_TYPE_KEY);

        // Prices arrive as strings; a missing extra becomes "0", which parses to 0f, and a
        // non-numeric string throws.
        mPostPrice = Float.parseFloat(getIntent().getExtras().getString(Constant.Key.POST_PRICE, "0"));
        mStartPrice = Float.parseFloat(getIntent().getExtras().getString(Constant.Key.START_PRICE, "0"));
        mAliUtils = new AliUtils(mHandler, CommodityCommitActivity.this);
    }

    @Override
    public void initView() {
        mRootContain = (ScrollView) findViewById(R.id.commit_root_contain);
        mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
        mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);

        mOrderListContain = (LinearLayout) findViewById(R.id.commit_orderList_content);
        mSureBtn = (Button) findViewById(R.id.commit_sure_btn);
        mCalculateBtn = (Button) findViewById(R.id.commit_calculate_btn);
        mPhoneContain = (LinearLayout) findViewById(R.id.commit_phone_contain);
        mAddressContain = (LinearLayout) findViewById(R.id.commit_address_contain);
        mPayInfoContain = (LinearLayout) findViewById(R.id.commit_payInfo_contain);

        mPhoneTxt = (TextView) findViewById(R.id.commit_phone_txt);
        mAddressTxt = (TextView) findViewById(R.id.commit_address_txt);
        mTotalCountTxt = (TextView) findViewById(R.id.commit_totalCount_txt);
        mTotalPriceTxt = (TextView) findViewById(R.id.commit_totalPrice_txt);
        mBalanceTxt = (TextView) findViewById(R.id.commit_balance_txt);
        mReallyPayTxt = (TextView) findViewById(R.id.commit_reallyCost_txt);
        mNoteEdt = (EditText) findViewById(R.id.commit_note_edt);
        mPayGroup = (RadioGroup) findViewById(R.id.commit_payWay_group);

        RadioButton defaultBtn = null;

        // An online-only shop exposes the first radio button, an offline-only shop the second one
        // with the confirm button in place of calculate, and any other value, including the empty
        // default, shows every option with the first one checked.
        if (mPaytype.equals(Constant.Shop.Pay.ONLINE)) {
            defaultBtn = (RadioButton) mPayGroup.getChildAt(0);
            defaultBtn.setVisibility(View.VISIBLE);
        } else if (mPaytype.equals(Constant.Shop.Pay.OFFLINE)) {
            defaultBtn = (RadioButton) mPayGroup.getChildAt(1);
            defaultBtn.setVisibility(View.VISIBLE);
            mSureBtn.setVisibility(View.VISIBLE);
            mCalculateBtn.setVisibility(View.GONE);
        } else {
            defaultBtn = (RadioButton) mPayGroup.getChildAt(0);
            for (int i = 0; i < mPayGroup.getChildCount(); i++) {
                mPayGroup.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }

        defaultBtn.setChecked(true);

        mInputDialog = new InputDialog(this);
        mInputDialog.setInputMode(InputType.TYPE_CLASS_PHONE);
        mAddressDialog = new AddressDialog(this);

        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                View view = getLayoutInflater().inflate(R.layout.item_pay, null);
                TextView name = (TextView) view.findViewById(R.id.commit_name_txt);
                TextView count = (TextView) view.findViewById(R.id.commit_count_txt);
                TextView price = (TextView) view.findViewById(R.id.commit_price_txt);
                ImageButton add = (ImageButton) view.findViewById(R.id.commit_add_btn);
                ImageButton reduce = (ImageButton) view.findViewById(R.id.commit_reduce_btn);
                name.setText(mItems.get(i).getName() + "");
                count.setText(mItems.get(i).getCount() + "");
                // The row price is unit price times count, for example 3.5 × 2 shows ¥ with the
                // decoded 7.0.
                price.setText("¥" + MoneyUtil.decodeMoney(mItems.get(i).getPrice() * mItems.get(i).getCount()));
                add.setOnClickListener(new OnItemBtnListener(i, OnItemBtnListener.ADD, count, price));
                reduce.setOnClickListener(new OnItemBtnListener(i, OnItemBtnListener.REDUCE, count, price));
                // Item rows go in after the first two children of the list container, in cart
                // order.
                mOrderListContain.addView(view, i + 2);
            }
        }

        if (mPostPrice != 0f) {
            View view = getLayoutInflater().inflate(R.layout.item_pay, null);
            TextView name = (TextView) view.findViewById(R.id.commit_name_txt);
            TextView price = (TextView) view.findViewById(R.id.commit_price_txt);
            view.findViewById(R.id.commit_count_txt).setVisibility(View.GONE);
            view.findViewById(R.id.commit_add_btn).setVisibility(View.GONE);
            view.findViewById(R.id.commit_reduce_btn).setVisibility(View.GONE);

            name.setText("配送费");
            price.setText("¥" + MoneyUtil.decodeMoney(mPostPrice));
            // The delivery-fee row is inserted two from the end, so it follows the item rows and
            // precedes the last two children.
            mOrderListContain.addView(view, mOrderListContain.getChildCount() - 2);
        }

        mTitleTxt.setText("提交订单");
        mBackBtn.setVisibility(View.VISIBLE);

        // A short number takes precedence over the full phone number; if both are empty the field
        // stays blank and confirm is refused.
        if (!Constant.User.getShortnum().isEmpty()) {
            mPhoneTxt.setText(Constant.User.getShortnum());
        } else if (!Constant.User.getPhone().isEmpty()) {
            mPhoneTxt.setText(Constant.User.getPhone());
        }

        mBalanceTxt.setText("¥" + Constant.User.getBalance());
        super.initView();
    }

    @Override
    public void initLoad() {
        updateTotal();
        // FIRST mode fills in the first saved address quietly, without the progress dialog.
        getUserAddress(Constant.LoadState.FIRST);
        super.initLoad();
    }

    @Override
    public void initListener() {
        mBackBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
        mPhoneContain.setOnClickListener(this);
        mAddressContain.setOnClickListener(this);
        mCalculateBtn.setOnClickListener(this);

        mPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag of each radio button holds its pay type; a button with no tag leaves
                // state untouched. Any switch hides the payment breakdown so it must be
                // recalculated.
                String paytype = (String) group.findViewById(checkedId).getTag();
                if (paytype != null) {
                    mPayInfoContain.setVisibility(View.GONE);
                    if (paytype.equals(Constant.Shop.Pay.ONLINE)) {
                        mSureBtn.setVisibility(View.GONE);
                        mCalculateBtn.setVisibility(View.VISIBLE);
                    } else if (paytype.equals(Constant.Shop.Pay.OFFLINE)) {
                        mSureBtn.setVisibility(View.VISIBLE);
                        mCalculateBtn.setVisibility(View.GONE);
                    }
                    mPaytype = paytype;
                }
            }
        });

        mInputDialog.setListener(new InputDialog.OnInputResultListener() {

            @Override
            public void onResult(String result) {
                mPhoneTxt.setText(result);
            }
        });

        mAddressDialog.setListener(new AddressDialog.OnChooseResultListener() {

            @Override
            public void onResult(String result) {
                mAddressTxt.setText(result);
            }
        });

        super.initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionBar_back_btn:
            finish();
            break;

        case R.id.commit_calculate_btn:
            updateTotal();
            // Shows the breakdown, then swaps calculate for confirm so the order can only be
            // placed after a calculation.
            mPayInfoContain.setVisibility(View.VISIBLE);

            mCalculateBtn.setVisibility(View.GONE);
            mSureBtn.setVisibility(View.VISIBLE);

            // For example, total 30 with balance 50 gives mReallyPay −20, shown as ¥0.
            mReallyPayTxt.setText("¥" + MoneyUtil.decodeMoney(mReallyPay < 0 ? 0 : mReallyPay));

            // Posted to run after the layout change, so the scroll reaches the newly shown
            // breakdown at the bottom.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mRootContain.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
            break;

        case R.id.commit_sure_btn:
            updateTotal();
            String payType = (String) mPayGroup.findViewById(mPayGroup.getCheckedRadioButtonId()).getTag();

            if (mPhoneTxt.getText().toString().isEmpty()) {
                showShortToast("手机号码不能为空");
                return;
            }

            if (mAddressTxt.getText().toString().isEmpty()) {
                showShortToast("收货地址不能为空");
                return;
            }

            // Minimum order check: start price 20 with total 15 shows a toast reporting a
            // shortfall of 5.0.
            if (mStartPrice - mTotalPrice > 0) {
                showShortToast("差¥" + (mStartPrice - mTotalPrice) + "送");
                return;
            }

            // The empty-order test matches the exact label text updateTotal writes, so both
            // strings must be changed together.
            if (mTotalCountTxt.getText().toString().equals("总计: 0件")) {
                showShortToast("没有买商品呢亲");
                return;
            }

            if (payType.equals(Constant.Shop.Pay.ONLINE)) {
                // Only a positive remainder is sent to payment; when the balance covers
                // everything, the order is committed straight away.
                if (mReallyPay > 0) {
                    mAliUtils.pay(mSellerName, mAliUtils.getItemsStr(mItems),
                            MoneyUtil.decodeMoney(Math.abs(mReallyPay)));
                    return;
                }
            }
            commit();

            break;

        case R.id.commit_phone_contain:
            mInputDialog.show();
            break;

        case R.id.commit_address_contain:
            getUserAddress(Constant.LoadState.ALL);
            break;
        }
        super.onClick(v);
    }

    /**
     * In ALL mode the saved addresses are offered in a chooser dialog, or the address settings
     * screen opens if there are none; in FIRST mode only the first address is copied into the
     * field. Nothing changes when the server code is not SUCCEED.
     */
    private void getUserAddress(final int mode) {
        RequestParams params = new RequestParams();
        params.put("uid", Constant.User.getId());
        PostHandler handler = new PostHandler(this) {

            @Override
            public void onSuccess(String data) {
                System.out.println("address data:" + data);
                AddressEntity entity = getGson().getData(data, AddressEntity.class);
                if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
                    List<AddressResult> result = entity.getResult();
                    if (mode == Constant.LoadState.ALL) {
                        if (!result.isEmpty()) {
                            List<String> list = new ArrayList<String>();
                            for (int i = 0; i < result.size(); i++) {
                                list.add(result.get(i).getPosition());
                            }
                            mAddressDialog.show(list);
                        } else {
                            showShortToast("没找到地址，前往设置");
                            openActivity(AddressActivity.class);
                        }
                    } else if (mode == Constant.LoadState.FIRST) {
                        if (!entity.getResult().isEmpty()) {
                            mAddressTxt.setText(entity.getResult().get(0).getPosition());
                        }
                    }
                }
                super.onSuccess(data);
            }
        };
        if (mode == Constant.LoadState.FIRST)
            handler.setShowDialog(false);
        // The activity itself is registered as the dismiss listener of the request dialog.
        handler.getDialog().setOnDismissListener(this);
        getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "User/getAddress", params, handler);
    }

    /**
     * Example: items 3.5 × 2 and 5 × 1 with delivery 2 give a total of 14; with balance 10,
     * mReallyPay is 4. When mItems is null, both values keep their previous values and the labels
     * are not touched.
     */
    private void updateTotal() {

        if (mItems == null)
            return;

        int totalCount = 0;
        float totalPrice = 0;
        for (int i = 0; i < mItems.size(); i++) {
            totalCount += mItems.get(i).getCount();
            totalPrice += mItems.get(i).getPrice() * mItems.get(i).getCount();
        }

        totalPrice += mPostPrice;

        mTotalPrice = totalPrice;
        mReallyPay = totalPrice - Constant.User.getBalance();

        mTotalCountTxt.setText("总计: " + totalCount + "件");
        mTotalPriceTxt.setText(Html.fromHtml("总价: <font color='#46d69b'>¥" + MoneyUtil.decodeMoney(totalPrice) + "</font>"));
    }

    /**
     * Builds comma-joined goods ids and counts from items with a nonzero count, trims the trailing
     * comma, and posts the order. For example, ids 7, 9, 12 with counts 2, 0, 1 send goods "7,12"
     * and counts "2,1".
     */
    private void commit() {
        updateTotal();
        String phone = mPhoneTxt.getText().toString();
        String address = mAddressTxt.getText().toString();
        final String paytype = (String) mPayGroup.findViewById(mPayGroup.getCheckedRadioButtonId()).getTag();
        String ids = "";
        String counts = "";

        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i).getCount() != 0) {
                ids = ids + mItems.get(i).getId() + ",";
                counts = counts + mItems.get(i).getCount() + ",";
            }
        }

        if (mItems.isEmpty()) {
            showShortToast("没有商品呢");
        } else if (phone.isEmpty()) {
            showShortToast("手机号码不能为空");
        } else if (address.isEmpty()) {
            showShortToast("收货地址不能为空");
        } else if (counts.isEmpty()) {
            showShortToast("商品Count不能为空");
        } else {
            counts = counts.substring(0, counts.length() - 1);

            if (ids.isEmpty()) {
                showShortToast("商品ID不能为空");
            } else {
                ids = ids.substring(0, ids.length() - 1);
                RequestParams params = new RequestParams();
                params.put("contact", phone.isEmpty() ? Constant.User.getPhone() : phone);
                params.put("phone", Constant.User.getPhone());
                params.put("paytype", paytype);
                params.put("price", mTotalPrice + "");
                params.put("shopid", mShopId);
                params.put("address", address);
                params.put("goods", ids);
                params.put("counts", counts);
                params.put("note", mNoteEdt.getText().toString());
                if (paytype.equals(Constant.Shop.Pay.ONLINE)) {
                    // The balance used is the smaller of total and balance: total 30 with balance
                    // 50 uses 30, and with balance 10 uses 10.
                    params.put("usebalance", MoneyUtil.decodeMoney(mTotalPrice >= Constant.User.getBalance() ? Constant.User.getBalance()
                            : mTotalPrice));
                }

                PostHandler handler = new PostHandler(this,
                        (paytype.equals(Constant.Shop.Pay.ONLINE) ? false : true)) {

                    @Override
                    public void onSuccess(String data) {
                        System.out.println("data commit order:" + data);
                        SucceedOrderEntity entity = getGson().getData(data,
                                SucceedOrderEntity.class);
                        if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
                            Bundle bundle = new Bundle();
                            bundle.putString(Constant.Key.ORDER_ID_KEY, entity.getResult().getOrderid());
                            bundle.putString(Constant.Key.ORDER_TID_KEY, entity.getResult().getTid());
                            if (paytype.equals(Constant.Shop.Pay.ONLINE)) {
                                // Mirrors the server deduction locally, never going below 0:
                                // balance 50 minus total 30 leaves 20.
                                Constant.User.setBalance(
                                        ((Constant.User.getBalance() - mTotalPrice) > 0
                                        ?
                                        (Constant.User.getBalance() - mTotalPrice)
                                        : 0f) + "");
                            }
                            bundle.putString(Constant.Key.SELLER_TYPE_KEY, mSellerType);
                            bundle.putString(Constant.Key.SELLER_NAME_KEY, mSellerName);
                            bundle.putString(Constant.Key.SHOP_ID_KEY, mShopId);
                            // On success the order id, tid and seller details go to the order
                            // detail screen, and both broadcasts are sent before this screen
                            // finishes.
                            openActivity(OrderDetailActivity.class, bundle);
                            sendBroadcast(new Intent(Constant.ReceiverAction.COMMIT_FINISH));
                            sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
                            finish();
                        }
                        // The server message is shown whether or not the code was SUCCEED.
                        showShortToast(entity.getMsg());
                        super.onSuccess(data);
                    }
                };

                getHttpClient().post(CommodityCommitActivity.this,
                        Constant.ServerInfo.ADDRESS + "Order/buyGoods", params, handler);
            }
        }
    }

    /**
     * Click handler for one item row's plus or minus button; it keeps the cart entry at index and
     * the row's count and price labels in step.
     */
    private class OnItemBtnListener implements View.OnClickListener {

        public static final int ADD    = 1;
        public static final int REDUCE = 2;

        private int      index, mode;
        private TextView countView, priceView;

        public OnItemBtnListener(int index, int mode, TextView count,
                TextView price)
        {
            this.index = index;
            this.mode = mode;
            this.countView = count;
            this.priceView = price;
        }

        @Override
        public void onClick(View v) {
            Item item = mItems.get(index);
            if (item != null) {
                int count = item.getCount();
                // The row total is recomputed from the current count and then adjusted by one unit
                // price, for example 3.5 × 2 = 7.0 becoming 10.5 after ADD.
                float price = item.getPrice() * item.getCount();
                switch (mode) {
                case ADD:
                    count += 1;
                    price += item.getPrice();
                    break;

                case REDUCE:
                    // Counts never go below zero; a minus press at zero returns before any update.
                    if (count != 0) {
                        count -= 1;
                        price -= item.getPrice();
                    } else {
                        return;
                    }
                    break;
                }

                mItems.get(index).setCount(count);
                countView.setText(count + "");
                priceView.setText("¥" + MoneyUtil.decodeMoney(price));
                
                // Unless the shop is offline-only, a count change hides the old breakdown and asks
                // for a new calculation before confirming.
                if (!mPaytype.equals(Constant.Shop.Pay.OFFLINE)) {
                    mPayInfoContain.setVisibility(View.GONE);
                    mCalculateBtn.setVisibility(View.VISIBLE);
                    mSureBtn.setVisibility(View.GONE);
                }
                
                updateTotal();
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case AliUtils.SDK_PAY_FLAG: {
                PayResult payResult = new PayResult((String) msg.obj);

                String resultInfo = payResult.getResult();

                String resultStatus = payResult.getResultStatus();

                System.out.println("resultInfo:" + resultInfo);
                System.out.println("resultStatus:" + resultStatus);

                // resultStatus 为“9000”代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    showShortToast("支付成功");
                    // Payment has succeeded, so the order is now placed with the server through
                    // the normal commit path.
                    commit();
                } else {
                    // “8000”代表支付结果确认中
                    if (TextUtils.equals(resultStatus, "8000")) {
                        showShortToast("支付结果确认中");

                    } else {
                        // 其他值判断为支付失败
                        showShortToast("支付失败");

                    }
                }
                break;
            }

            case 2: {
                // Messages with what equal to 2 carry a check result that is shown as is.
                showShortToast("检查结果为：" + msg.obj);
                break;
            }
            default:
                break;
            }
        };
    };
}
