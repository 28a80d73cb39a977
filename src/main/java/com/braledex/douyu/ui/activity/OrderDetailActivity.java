/*
 * Shows one order fetched from the server and lets the user pull to reload it or reorder from the
 * same shop. initData reads the order id, tid, seller type, seller name and shop id from the
 * launching Intent. initView then picks the logo and hides the address or departure row by seller
 * type, and initLoad calls either getCarData or getCommodityData. Each successful response fills
 * the shared views and calls setInfo for the status header, and each request's onFinish posts
 * FINISH to mHandler. onRefresh reuses the same loaders in refresh mode, which skips adding line
 * rows again.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.order.Goodsdetail;
import com.braledex.douyu.entity.order.OrderCarEntity;
import com.braledex.douyu.entity.order.OrderCommodityEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.widget.PullScrollView;
import com.braledex.douyu.utils.MoneyUtil;
import com.loopj.android.http.RequestParams;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseActivity implements
		PullScrollView.OnRefreshScrollViewListener {
	// 顶部导航栏
	private ImageButton mBackBtn;
	private TextView mTitleTxt;
	// 主要控件
	private PullScrollView mRootScroll;
	/**
	 * mTopContain receives one inflated item_order_list row per line item plus an optional
	 * shipping row; mStateContain holds the single status layout chosen by setInfo.
	 */
	private LinearLayout mTopContain, mStateContain, mAddressContain,
			mStartContain;
	private TextView mInfoTxt, mInfoContentTxt, mShopNameTxt, mTotalPriceTxt,
			mTimeTxt, mPayWayTxt, mPhoneTxt, mAddressTxt, mNumberTxt,
			mStartTxt;
	private Button mAgainBtn;
	private ImageView mLogoImg, mFlagImg;

	// 传值变量
	private String mOrderId, mOrderTid, mSellerType, mSellerName, mShopId;

	/**
	 * The Handler is created while the activity is built, so it is bound to the main looper. Only
	 * FINISH is handled, and it ends the pull-to-refresh animation.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.LoadState.FINISH:
				mRootScroll.stopRefresh();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_order_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// Extras may be absent, and then all five fields stay null; initView, initLoad and
		// onRefresh call equals on mSellerType, so callers must pass SELLER_TYPE_KEY.
		Bundle orderData = getIntent().getExtras();
		if (orderData != null) {
			mOrderId = orderData.getString(Constant.Key.ORDER_ID_KEY);
			mOrderTid = orderData.getString(Constant.Key.ORDER_TID_KEY);
			mSellerType = orderData.getString(Constant.Key.SELLER_TYPE_KEY);
			mSellerName = orderData.getString(Constant.Key.SELLER_NAME_KEY);
			mShopId = orderData.getString(Constant.Key.SHOP_ID_KEY);
		}
		super.initData();
	}

	@Override
	public void initView() {
		// 顶部导航栏
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		// 主要控件
		mRootScroll = (PullScrollView) findViewById(R.id.order_root_scroll);
		// The detail content is inflated separately and handed to the PullScrollView, so its child
		// views are looked up on v rather than on the activity.
		View v = getLayoutInflater().inflate(R.layout.content_order_detail,
				null);
		mRootScroll.setContainer(this, v);
		// 从内容布局中获得控件
		mStateContain = (LinearLayout) v.findViewById(R.id.order_state_contain);
		mAddressContain = (LinearLayout) v
				.findViewById(R.id.order_address_contain);
		mTopContain = (LinearLayout) v.findViewById(R.id.order_top_contain);
		mStartContain = (LinearLayout) v.findViewById(R.id.order_start_contain);
		mInfoTxt = (TextView) v.findViewById(R.id.order_info_txt);
		mInfoContentTxt = (TextView) v.findViewById(R.id.order_infoContent_txt);
		mShopNameTxt = (TextView) v.findViewById(R.id.order_shopName_txt);
		mTotalPriceTxt = (TextView) v.findViewById(R.id.order_totalPrice_txt);
		mTimeTxt = (TextView) v.findViewById(R.id.order_time_txt);
		mPayWayTxt = (TextView) v.findViewById(R.id.order_payWay_txt);
		mPhoneTxt = (TextView) v.findViewById(R.id.order_phone_txt);
		mAddressTxt = (TextView) v.findViewById(R.id.order_address_txt);
		mNumberTxt = (TextView) v.findViewById(R.id.order_number_txt);
		mStartTxt = (TextView) v.findViewById(R.id.order_start_txt);
		mAgainBtn = (Button) v.findViewById(R.id.order_again_btn);
		mFlagImg = (ImageView) v.findViewById(R.id.order_flag_img);
		mLogoImg = (ImageView) v.findViewById(R.id.order_logo_img);
		// 界面初始设置
		mTitleTxt.setText("订单详情");
		mBackBtn.setVisibility(View.VISIBLE);
		// The flag icon stays hidden until a successful response makes it visible.
		mFlagImg.setVisibility(View.INVISIBLE);
		// Online shopping orders have no departure row and car service orders have no address row,
		// so the matching one is hidden; any other seller type keeps both rows and the layout's
		// default logo.
		if (mSellerType.equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
			mLogoImg.setImageResource(R.drawable.main_shop);
			mStartContain.setVisibility(View.GONE);
		} else if (mSellerType.equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
			mLogoImg.setImageResource(R.drawable.main_car);
			mAddressContain.setVisibility(View.GONE);
		}
		mShopNameTxt.setText(mSellerName);
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mRootScroll.setOnRefreshScrollViewListener(this);
		mAgainBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void initLoad() {
		// Only the two known seller types trigger a load; any other value leaves the screen with
		// its initial text.
		if (mSellerType.equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
			getCarData(Constant.LoadState.INIT_DATA);
		} else if (mSellerType.equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
			getCommodityData(Constant.LoadState.INIT_DATA);
		}
		super.initLoad();
	}

	/**
	 * 获取并设置商品数据
	 * 
	 * @param mode
	 *            模式：6为初次获取，9为刷新获取
	 */
	private void getCommodityData(final int mode) {
		// Both loaders post the same id and tid to Order/getOrderDetail; only the entity class
		// used to parse the reply and the fields filled differ.
		RequestParams params = new RequestParams();
		params.put("id", mOrderId);
		params.put("tid", mOrderTid);
		PostHandler handler = new PostHandler(this, true) {
			@Override
			public void onFinish() {
				mHandler.sendEmptyMessage(Constant.LoadState.FINISH);
				super.onFinish();
			}

			@Override
			public void onSuccess(String data) {
				System.out.println("order commodity detail data：" + data);
				OrderCommodityEntity entity = getGson().getData(data,
						OrderCommodityEntity.class);
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					// The total is the sum of count times unit price for each item, plus the
					// shipping fee; e.g. items 2 x 3.5 and 1 x 10 with postprice "5" give 7 + 10 +
					// 5 = 22.
					float totalPrice = 0;
					// State arrives as a string and is parsed to the int that setInfo switches on;
					// a non-numeric value throws NumberFormatException inside the callback.
					int state = Integer.parseInt(entity.getResult()
							.getOrderdetail().getState());
					if (!entity.getResult().getGoodsdetail().isEmpty()) {
						for (Goodsdetail goods : entity.getResult()
								.getGoodsdetail()) {
							totalPrice += Float.parseFloat(goods.getCount())
									* Float.parseFloat(goods.getGoodsprice());
							// Rows are added only on the first load (mode 6). On a refresh (mode
							// 9) the rows already shown are kept, while the total and header are
							// still recomputed.
							if (mode == Constant.LoadState.INIT_DATA) {
								LinearLayout view = (LinearLayout) getLayoutInflater()
										.inflate(R.layout.item_order_list, null);
								TextView title = (TextView) view
										.getChildAt(0);
								TextView price = (TextView) view
										.getChildAt(1);
								title.setText(goods.getGoodsname() + "\tx"
										+ goods.getCount());
								price.setText("¥"
										+ MoneyUtil.decodeMoney(Float
												.parseFloat(goods.getGoodsprice())
												* Float.parseFloat(goods
														.getCount())));
								mTopContain.addView(view);
							}
						}
						// On a refresh with a non-empty goods list the LOGIN_SUCCEED broadcast is
						// sent; an empty list sends none.
						if (mode == Constant.LoadState.REFRESH_DATA) {
							sendBroadcast(new Intent(
									Constant.ReceiverAction.LOGIN_SUCCEED));
						}
					}
					// Only a postprice of exactly "0" skips the fee; any other string, such as
					// "0.0", gets a row on first load and is parsed and added to the total.
					if (!(entity.getResult().getPostprice().equals("0"))) {
						// 运费行只在初次获取时添加，合计始终包含运费
						if (mode == Constant.LoadState.INIT_DATA) {
							LinearLayout view = (LinearLayout) getLayoutInflater()
									.inflate(R.layout.item_order_list, null);
							TextView title = (TextView) view.getChildAt(0);
							TextView price = (TextView) view.getChildAt(1);
							title.setText("运费");
							price.setText("¥"
									+ entity.getResult()
											.getPostprice());
							mTopContain.addView(view);
						}
						totalPrice += Float.parseFloat(entity.getResult().getPostprice());
					}
					// Html.fromHtml colours only the amount, whose text comes from
					// MoneyUtil.decodeMoney.
					mTotalPriceTxt.setText(Html.fromHtml("合计：<font color='#46d69b'>¥"
							+ MoneyUtil.decodeMoney(totalPrice) + "</font>"));
					// setInfo runs after totalPrice already includes shipping, so a cancelled
					// online order quotes a refund that includes the fee.
					setInfo(state, totalPrice, entity.getResult().getOrderdetail()
							.getPaytype());
					mTimeTxt.setText(entity.getResult().getOrderdetail()
							.getOrdertime());
					mPhoneTxt.setText(entity.getResult().getOrderdetail()
							.getContact());
					// Pay types other than ONLINE and OFFLINE leave the pay-way text unchanged.
					if (entity.getResult().getOrderdetail().getPaytype()
							.equals(Constant.Shop.Pay.ONLINE)) {
						mPayWayTxt.setText("在线支付");
					} else if (entity.getResult().getOrderdetail().getPaytype()
							.equals(Constant.Shop.Pay.OFFLINE)) {
						mPayWayTxt.setText("货到付款");
					}
					mAddressTxt.setText(entity.getResult().getOrderdetail()
							.getAddress());
					mNumberTxt.setText(entity.getResult().getOrderdetail()
							.getOrdernum());
					mFlagImg.setVisibility(View.VISIBLE);
				}
				super.onSuccess(data);
			}
		};
		// The loading dialog's dismissal is routed to this activity as its OnDismissListener.
		handler.getDialog().setOnDismissListener(this);
		getHttpClient().post(this,
				Constant.ServerInfo.ADDRESS + "Order/getOrderDetail", params, handler);
	}

	/**
	 * 获取并设置车票数据
	 * 
	 * @param mode
	 *            模式：6为初次获取，9为刷新获取
	 */
	private void getCarData(final int mode) {
		RequestParams params = new RequestParams();
		params.put("id", mOrderId);
		params.put("tid", mOrderTid);
		PostHandler handler = new PostHandler(this, true) {
			@Override
			public void onFinish() {
				mHandler.sendEmptyMessage(Constant.LoadState.FINISH);
				super.onFinish();
			}

			@Override
			public void onSuccess(String data) {
				System.out.println("order car detail data：" + data);
				OrderCarEntity entity = getGson().getData(data,
						OrderCarEntity.class);
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					int state = Integer.parseInt(entity.getResult().getState());
					// A car order has a single ticket line: ticket cost times count, e.g. 25 x 2 =
					// 50, with no shipping fee.
					float totalPrice = Float.parseFloat(entity.getResult()
							.getTicketcost())
							* Float.parseFloat(entity.getResult().getCount());
					setInfo(state, totalPrice, entity.getResult().getPaytype());
					mTimeTxt.setText(entity.getResult().getOrdertime());
					mTotalPriceTxt.setText(Html
							.fromHtml("合计：<font color='#46d69b'>¥"
									+ MoneyUtil.decodeMoney(totalPrice)
									+ "</font>"));
					mPhoneTxt.setText(entity.getResult().getContact());
					if (entity.getResult().getPaytype().equals(Constant.Shop.Pay.ONLINE)) {
						mPayWayTxt.setText("在线支付");
					} else if (entity.getResult().getPaytype().equals(Constant.Shop.Pay.OFFLINE)) {
						mPayWayTxt.setText("货到付款");
					}
					// The route row is added only on the first load. Every refresh instead sends
					// the LOGIN_SUCCEED broadcast, whereas the commodity path also requires a
					// non-empty goods list.
					if (mode == Constant.LoadState.INIT_DATA) {
						LinearLayout view = (LinearLayout) getLayoutInflater()
								.inflate(R.layout.item_order_list, null);
						TextView title = (TextView) view.getChildAt(0);
						TextView price = (TextView) view.getChildAt(1);
						title.setText(entity.getResult().getStartposition()
								+ "-" + entity.getResult().getEndposition()
								+ "\tx" + entity.getResult().getCount());
						// This price is the raw float product concatenated as text, not passed
						// through MoneyUtil.decodeMoney like the total.
						price.setText("¥"
								+ Float.parseFloat(entity.getResult()
										.getTicketcost())
								* Float.parseFloat(entity.getResult()
										.getCount()));
						mTopContain.addView(view);
					} else {
						sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
					}
					mNumberTxt.setText(entity.getResult().getOrdernum());
					mFlagImg.setVisibility(View.VISIBLE);
					// Departure is shown as start date and start time joined by one space.
					mStartTxt.setText(entity.getResult().getStartdate() + " "
							+ entity.getResult().getStarttime());
				}
				super.onSuccess(data);
			}
		};
		handler.getDialog().setOnDismissListener(this);
		getHttpClient().post(this,
				Constant.ServerInfo.ADDRESS + "Order/getOrderDetail", params, handler);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			this.finish();
			break;
		// Reordering needs both seller type and shop id; if either is null or empty, the click
		// returns early and super.onClick is skipped too.
		case R.id.order_again_btn:
			if (mSellerType == null || mSellerType.isEmpty() || mShopId == null
					|| mShopId.isEmpty()) {
				return;
			}
			bundle.clear();
			bundle.putString(Constant.Key.SELLER_TYPE_KEY, mSellerType);
			bundle.putString(Constant.Key.SHOP_ID_KEY, mShopId);
			bundle.putString(Constant.Key.SELLER_NAME_KEY, mSellerName);
			// The seller type decides the target screen; the same bundle of type, shop id and name
			// goes to either one.
			if (mSellerType.equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
				openActivity(CarActivity.class, bundle);
			} else if (mSellerType.equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
				openActivity(CommodityActivity.class, bundle);
			}
			break;
		}
		super.onClick(v);
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads with REFRESH_DATA, so existing line rows are kept and only
		// totals, header and text fields are rewritten.
		if (mSellerType.equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
			getCarData(Constant.LoadState.REFRESH_DATA);
		} else if (mSellerType.equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
			getCommodityData(Constant.LoadState.REFRESH_DATA);
		}
	}

	/**
	 * 设置顶部信息
	 * 
	 * @param state
	 *            1.未接单2.已接单3.成功完成4.已取消
	 */
	private void setInfo(int state, float money, String paytype) {
		// The status container is cleared and the reorder button hidden on every call, so a
		// refresh never stacks two status layouts and only a finished order shows the button.
		mStateContain.setVisibility(View.VISIBLE);
		mStateContain.removeAllViews();
		mAgainBtn.setVisibility(View.GONE);
		// An unknown state leaves the container visible but empty and the info text unchanged.
		switch (state) {
		case Constant.Shop.Order.PREPARE:
			mInfoTxt.setText("提交成功，等待商家接单");
			mStateContain.addView(getLayoutInflater().inflate(
					R.layout.content_order_state_commited, null));
			break;
		case Constant.Shop.Order.GOING:
			mInfoTxt.setText("商家已接单，正在送货");
			mStateContain.addView(getLayoutInflater().inflate(
					R.layout.content_order_state_accepted, null));
			break;
		case Constant.Shop.Order.FINISH:
			mInfoTxt.setText("订单已成功交易");
			if (mSellerType.equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
				mStateContain.addView(getLayoutInflater().inflate(
						R.layout.content_order_state_succeed_car, null));
			} else if (mSellerType.equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
				mStateContain
						.addView(getLayoutInflater().inflate(
								R.layout.content_order_state_succeed_commoidty,
								null));
			}
			mAgainBtn.setVisibility(View.VISIBLE);
			break;
		case Constant.Shop.Order.CANCEL:
			mInfoTxt.setText("订单已取消");
			mInfoContentTxt.setVisibility(View.VISIBLE);
			// Orders paid on delivery get only the stock-out message; all other pay types also
			// state that money, formatted by MoneyUtil.decodeMoney, was returned to the account
			// balance.
			if (paytype.equals(Constant.Shop.Pay.OFFLINE)) {
				mInfoContentTxt.setText("抱歉，您的商品暂时缺货，商家已取消您的订单。");
			} else {
				mInfoContentTxt
						.setText("抱歉，您的商品暂时缺货，商家已取消您的订单。¥"
								+ MoneyUtil.decodeMoney(money)
								+ "已退至账户余额，请到我的页面查看余额。");
			}
			// The fail icon is set only here; other states keep the image from the layout.
			mFlagImg.setImageResource(R.drawable.order_info_fail);
			mStateContain.addView(getLayoutInflater().inflate(
					R.layout.content_order_state_fail, null));
			break;
		default:
			break;
		}
	}
}
