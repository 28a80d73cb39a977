/*
 * Shows an order form for one trip, lets the user set ticket count, contact number and boarding
 * and drop-off points, and posts the order to the server's Order/buyTicket endpoint. The trip
 * arrives as JSON in the launching intent and is parsed into mCarData, whose chosen count the plus
 * and minus buttons change. For online payment, the part of the total above the user's stored
 * balance is first charged through AliUtils. The payment result comes back as a message on
 * mHandler, which calls commit only on success. Offline payment, or an online total the balance
 * fully covers, calls commit directly.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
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

import com.braledex.douyu.R;
import com.braledex.douyu.entity.car.CarResult;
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

public class CarCommitActivity extends BaseActivity{
	/**
	 * Trip data from the intent; its chosen count is the live ticket quantity used for every price
	 * and is sent back in onDestroy.
	 */
	private CarResult mCarData;

	private InputDialog mNameInputDialog,mPhoneInputDialog;
	private AddressDialog mUpCarPointDialog,mOffCarPointDialog;
	private ImageButton mAddBtn,mReduceBtn,mBackBtn;
	private TextView  mPhoneTxt, mNameTxt, mStartTimeTxt, mDirectionTxt,
			mSinglePriceTxt, mTotalPriceTxt,  mCountTxt,mTitleTxt,mUpcarPointTxt,mOffCarPointTxt,
			mBalanceTxt,mReallyPayTxt;
	private  EditText mNoteEdt;
	private LinearLayout mNameContain,mPhoneContain,mUpCarContain,mOffCarContain,mPayInfoContain;
	private Button mCommitBtn,mCalculateBtn;
	private RadioGroup mPayGroup;
	/**
	 * mPaytype starts from the intent extra, defaulting to an empty string, and is then replaced
	 * by the tag of whichever pay radio button gets checked.
	 */
	private String mShopId,mPaytype,mSellerType,mSellerName;
	private ScrollView mRootContain;
	private AliUtils mAliUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_car_commit);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Broadcasts the current trip data, including the changed chosen count, as JSON so a
		// receiver can pick up the selection. Pending HTTP requests for this context are then
		// cancelled so no late response reaches a destroyed activity.
		Intent intent=new Intent(Constant.ReceiverAction.ORDER_DATA);
		intent.putExtra(Constant.Key.ORDER_DATA_KEY, getGson().toJson(mCarData));
		sendBroadcast(intent);
		getHttpClient().cancelRequests(this,true);
		super.onDestroy();
	}
	@Override
	public void initData() {
		super.initData();
		// The intent must carry extras. If the order JSON is absent, mCarData stays null, and
		// initView reads it without a check, so initView depends on this method having run first.
		String data=getIntent().getExtras().getString(Constant.Key.ORDER_DATA_KEY);
		if (data!=null) {
			mCarData=getGson().getData(data, CarResult.class);
		}
		mShopId=getIntent().getExtras().getString(Constant.Key.SHOP_ID_KEY);
		// With the empty default, neither the ONLINE nor the OFFLINE branch in initView matches,
		// so every pay option is shown.
		mPaytype=getIntent().getExtras().getString(Constant.Key.PAY_TYPE_KEY, "");
		mSellerName=getIntent().getExtras().getString(Constant.Key.SELLER_NAME_KEY);
		mSellerType=getIntent().getExtras().getString(Constant.Key.SELLER_TYPE_KEY);
		// AliUtils is handed mHandler so payment results return as SDK_PAY_FLAG messages; mHandler
		// is a field initializer and already exists here.
		mAliUtils=new AliUtils(mHandler, this);
	}
	@Override
	public void initView() {
		mNameInputDialog=new InputDialog(CarCommitActivity.this);
		mPhoneInputDialog=new InputDialog(CarCommitActivity.this);
		mUpCarPointDialog=new AddressDialog(CarCommitActivity.this);
		mOffCarPointDialog=new AddressDialog(CarCommitActivity.this);
		mRootContain=(ScrollView) findViewById(R.id.commit_root_contain);
		mTitleTxt=(TextView) findViewById(R.id.actionBar_title_txt);
		mPhoneTxt=(TextView) findViewById(R.id.commit_phone_txt);
		mNameTxt=(TextView) findViewById(R.id.commit_name_txt);
		mUpcarPointTxt=(TextView) findViewById(R.id.commit_upcar_txt);
		mOffCarPointTxt=(TextView) findViewById(R.id.commit_offCar_txt);
		mSinglePriceTxt=(TextView) findViewById(R.id.commit_singlePrice_txt);
		mTotalPriceTxt=(TextView) findViewById(R.id.commit_totalPrice_txt);
		mCountTxt=(TextView) findViewById(R.id.commit_count_txt);
		mStartTimeTxt=(TextView) findViewById(R.id.commit_startTime_txt);
		mDirectionTxt=(TextView) findViewById(R.id.commit_title_txt);
		mBalanceTxt=(TextView) findViewById(R.id.commit_balance_txt);
		mReallyPayTxt=(TextView) findViewById(R.id.commit_reallyCost_txt);
		mNoteEdt=(EditText) findViewById(R.id.commit_note_edt);
		mCommitBtn=(Button) findViewById(R.id.commit_sure_btn);
		mCalculateBtn=(Button) findViewById(R.id.commit_calculate_btn);
		mAddBtn=(ImageButton) findViewById(R.id.commit_add_btn);
		mReduceBtn=(ImageButton) findViewById(R.id.commit_reduce_btn);
		mBackBtn=(ImageButton) findViewById(R.id.actionBar_back_btn);
		mPayGroup=(RadioGroup) findViewById(R.id.commit_payWay_group);
		mPayInfoContain=(LinearLayout) findViewById(R.id.commit_payInfo_contain);
		mPhoneContain=(LinearLayout) findViewById(R.id.commit_phone_contain);
		mNameContain=(LinearLayout) findViewById(R.id.commit_name_contain);
		mUpCarContain=(LinearLayout) findViewById(R.id.commit_upcar_contain);
		mOffCarContain=(LinearLayout) findViewById(R.id.commit_offCar_contain);
		

		mTitleTxt.setText("提交订单");
		// Ticket cost is a string parsed as a float for the total, so it must be numeric. For
		// example, cost "12.5" with 2 chosen gives 25.0, formatted by MoneyUtil.decodeMoney.
		mSinglePriceTxt.setText(Html.fromHtml("<font color='#ff7e45'>¥"
				+ mCarData.getTicketcost() + "</font>"));
		mTotalPriceTxt.setText(Html.fromHtml("总价："+"<font color='#46d69b'>¥"
				+ MoneyUtil.decodeMoney(Float.parseFloat(mCarData.getTicketcost())*mCarData.getChooseCount())+ "</font>"));
		mCountTxt.setText(""+mCarData.getChooseCount());
		// append keeps any label text already in the layout as a prefix.
		mStartTimeTxt.append(mCarData.getStartdate()+" "
				+ mCarData.getStarttime());
		mDirectionTxt.setText(mCarData.getTitle());
		
		// Prefills the contact with the short number when present, else the full phone. If both
		// are empty, the field keeps its layout text.
		if(!Constant.User.getShortnum().isEmpty()){
			mPhoneTxt.setText(Constant.User.getShortnum());
		}else if(!Constant.User.getPhone().isEmpty()){
			mPhoneTxt.setText(Constant.User.getPhone());
		}
		
		RadioButton radioButton;
		// Child 0 is the online option and child 1 the offline one. A known pay type reveals only
		// its own button. Offline also swaps straight to the commit button because there is
		// nothing to calculate. Any other type reveals all options and checks the first.
		if (mPaytype.equals(Constant.Shop.Pay.ONLINE)) {
			radioButton=(RadioButton) mPayGroup.getChildAt(0);
			radioButton.setVisibility(View.VISIBLE);
		}else if(mPaytype.equals(Constant.Shop.Pay.OFFLINE)){
			radioButton=(RadioButton) mPayGroup.getChildAt(1);
			radioButton.setVisibility(View.VISIBLE);
			mCommitBtn.setVisibility(View.VISIBLE);
			mCalculateBtn.setVisibility(View.GONE);
		}else  {
			for (int i = 0; i < mPayGroup.getChildCount(); i++) {
				mPayGroup.getChildAt(i).setVisibility(View.VISIBLE);
			}
			radioButton=(RadioButton) mPayGroup.getChildAt(0);
		}
		radioButton.setChecked(true);
		mBalanceTxt.setText("¥"+MoneyUtil.decodeMoney(Constant.User.getBalance()));
		
		// Boarding and drop-off lists are comma-separated strings, and the first entry is
		// preselected, so "A,B" shows "A".
		mUpcarPointTxt.setText(getPoint(mCarData.getUpcar()).isEmpty()?"0":getPoint(mCarData.getUpcar()).get(0));
		mOffCarPointTxt.setText(getPoint(mCarData.getDowncar()).isEmpty()?"0":getPoint(mCarData.getDowncar()).get(0));
		
		
		super.initView();
	}
	
	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mPhoneContain.setOnClickListener(this);
		mNameContain.setOnClickListener(this);
		mUpCarContain.setOnClickListener(this);
		mOffCarContain.setOnClickListener(this);
		mCommitBtn.setOnClickListener(this);
		mAddBtn.setOnClickListener(this);
		mReduceBtn.setOnClickListener(this);
		mCalculateBtn.setOnClickListener(this);
		
		// Each radio button's tag holds its pay type, and buttons without a tag are ignored.
		// Switching hides the pay breakdown so it must be recalculated. Online needs the calculate
		// step before the commit button appears, while offline shows commit at once.
		mPayGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				String payType=(String) group.findViewById(checkedId).getTag();
				if (payType!=null) {
					mPayInfoContain.setVisibility(View.GONE);
					if (payType.equals(Constant.Shop.Pay.ONLINE)) {
						mCommitBtn.setVisibility(View.GONE);
						mCalculateBtn.setVisibility(View.VISIBLE);
					}else if(payType.equals(Constant.Shop.Pay.OFFLINE)){
						mCommitBtn.setVisibility(View.VISIBLE);
						mCalculateBtn.setVisibility(View.GONE);
					}
					mPaytype=payType;
				}
			
				
			}
		});
		// Dialog results go straight into the text views, which commit later reads as the order
		// fields.
		mNameInputDialog.setListener(new InputDialog.OnInputResultListener() {
			
			@Override
			public void onResult(String result) {
			mNameTxt.setText(result);
				
			}
		});
		mPhoneInputDialog.setListener(new InputDialog.OnInputResultListener() {
			
			@Override
			public void onResult(String result) {
			mPhoneTxt.setText(result);
				
			}
		});
		
		mUpCarPointDialog.setListener(new AddressDialog.OnChooseResultListener() {
			
			@Override
			public void onResult(String result) {
				mUpcarPointTxt.setText(result);
				
			}
		});
		
		mOffCarPointDialog.setListener(new AddressDialog.OnChooseResultListener() {
			
			@Override
			public void onResult(String result) {
				mOffCarPointTxt.setText(result);
				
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
		case R.id.commit_name_contain:
			mNameInputDialog.show();
			break;
		case R.id.commit_phone_contain:
			mPhoneInputDialog.show();
			break;
		case R.id.commit_add_btn:
			// The trip's count string is the remaining stock. Adding is refused once the chosen
			// count reaches it, so with stock "3" and 3 chosen only the toast shows.
			int count = Integer.parseInt(mCarData.getCount());
			if (mCarData.getChooseCount() >= count) {
				showShortToast("车票只剩下" + mCarData.getCount() + "张，不能再多了哦");
				return;
			}
			mCarData.setChooseCount(mCarData.getChooseCount()+1);
			mCountTxt.setText(""+mCarData.getChooseCount());
			mTotalPriceTxt.setText(Html.fromHtml("总价："+"<font color='#46d69b'>¥"
					+ MoneyUtil.decodeMoney(getTotalPrice())
					+ "</font>"));
			
			
			// A new count makes the shown amount to pay stale. For any non-offline type, the
			// breakdown is hidden and calculate must be pressed again before commit reappears.
			if (!mPaytype.equals(Constant.Shop.Pay.OFFLINE)) {
				mPayInfoContain.setVisibility(View.GONE);
				mCalculateBtn.setVisibility(View.VISIBLE);
				mCommitBtn.setVisibility(View.GONE);
			}
			
			break;
		case R.id.commit_reduce_btn:
			// Keeps the chosen count from going below zero.
			if (mCarData.getChooseCount()==0) {
				return;
			}
			mCarData.setChooseCount((mCarData.getChooseCount()-1));
			mCountTxt.setText(""+mCarData.getChooseCount());
			mTotalPriceTxt.setText(Html.fromHtml("总价："+"<font color='#46d69b'>¥"
					+ MoneyUtil.decodeMoney(getTotalPrice())
					+ "</font>"));
			
			if (!mPaytype.equals(Constant.Shop.Pay.OFFLINE)) {
				mPayInfoContain.setVisibility(View.GONE);
				mCalculateBtn.setVisibility(View.VISIBLE);
				mCommitBtn.setVisibility(View.GONE);
				
			}
			break;
		case R.id.commit_upcar_contain:
			mUpCarPointDialog.show(getPoint(mCarData.getUpcar()));
			break;
		case R.id.commit_offCar_contain:
			mOffCarPointDialog.show(getPoint(mCarData.getDowncar()));
			break;
		case R.id.commit_calculate_btn:
			mCommitBtn.setVisibility(View.VISIBLE);
			mCalculateBtn.setVisibility(View.GONE);
			mPayInfoContain.setVisibility(View.VISIBLE);
			// The amount to pay is total minus balance, shown as zero when negative. Total 30 with
			// balance 12 shows 18, and with balance 40 shows 0. The scroll is posted so it runs
			// after the newly visible pay info has been laid out.
			mReallyPayTxt.setText("¥"+MoneyUtil.decodeMoney( getReallyPay() < 0?0:getReallyPay()));
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					mRootContain.fullScroll(ScrollView.FOCUS_DOWN);
					
				}
			});
			break;
		case R.id.commit_sure_btn:
			// The same field checks as commit run here, before any payment starts, so an online
			// charge is never made for an invalid form.
			String payState=(String) mPayGroup.findViewById(mPayGroup.getCheckedRadioButtonId()).getTag();
			if (mCountTxt.getText().equals("0")) {
				showShortToast("商品数量不能为0");
				return;
			}
			if (mPhoneTxt.getText().toString().isEmpty()) {
				showShortToast("手机号码不能为空");
				return;
			}
			if (mUpcarPointTxt.getText().toString().isEmpty()) {
				showShortToast("上车地点不能为空");
				return;
			}
			if (mOffCarPointTxt.getText().toString().isEmpty()) {
				showShortToast("下车地点不能为空");
				return;
			}
			// Online orders not covered by the balance are charged the difference under the seller
			// name and trip title, and the order is committed later from mHandler after payment
			// succeeds. Offline orders, and online orders the balance covers, commit now.
			if (payState.equals(Constant.Shop.Pay.ONLINE)&&getReallyPay()>0) {
				showShortToast(getReallyPay()+"");
				mAliUtils.pay(mSellerName, mCarData.getTitle(),
						MoneyUtil.decodeMoney(Math.abs(getReallyPay())));
				return;
			}else {
				commit();
			}
			break;
			
		
		default:
			break;
		}
		// Reached only by cases that do not return early, so validation failures and the payment
		// path skip the base handler.
		super.onClick(v);
	}

	/**
	 * Reads the order fields back from the views, checks them again, and posts them as form
	 * parameters. It runs both from the commit button and after a successful payment.
	 */
	private void commit(){
		String payType=(String) mPayGroup.findViewById(mPayGroup.getCheckedRadioButtonId()).getTag();
		String phone=mPhoneTxt.getText().toString();
		String count=mCountTxt.getText().toString();
		String upPoint=mUpcarPointTxt.getText().toString();
		String offPoint=mOffCarPointTxt.getText().toString();
		String price=String.valueOf(getTotalPrice());
		
		if (count.equals("0")) {
			showShortToast("商品数量不能为0");
			return;
		}else if(phone.isEmpty()){
			showShortToast("手机号码不能为空");
			return;
		}else if(count.isEmpty()){
			showShortToast("车票数量不能为0");
			return;
		}else if(upPoint.isEmpty()){
			showShortToast("上车地点不能为空");
			return;
		}else if(offPoint.isEmpty()){
			showShortToast("下车地点不能为空");
			return;
		}else {
			RequestParams params=new RequestParams();
			
			if (phone.isEmpty()) {
				phone=Constant.User.getPhone();
			}
			
			params.put("contact", phone);
			// contact is the number entered on the form, while phone is always the logged-in
			// user's own number.
			params.put("phone", Constant.User.getPhone());
			params.put("paytype", payType);
			params.put("count",count);
			params.put("price", price);
			params.put("shopid", mShopId);
			params.put("upcar", upPoint);
			params.put("downcar", offPoint);
			params.put("tid", mCarData.getId());
			params.put("note", mNoteEdt.getText().toString());
			// Balance used is the smaller of total and balance. Total 30 with balance 12 uses 12,
			// and with balance 40 uses 30.
			if (payType.equals(Constant.Shop.Pay.ONLINE)) {
				params.put("usebalance",MoneyUtil.decodeMoney( getTotalPrice()>=Constant.User.getBalance()?Constant.User.getBalance():getTotalPrice()));
			}
			
			
			// On a success code, opens the order detail with the returned order and trip ids,
			// updates the cached balance, broadcasts order and user refresh actions, and finishes.
			// The server message is shown as a toast whether or not the code is success.
			PostHandler handler=new PostHandler(CarCommitActivity.this, !payType.equals(Constant.Shop.Pay.ONLINE)) {
				@Override
				public void onSuccess(String content) {
					System.out.println("data commit order:" + content);

					SucceedOrderEntity orderEntity=CarCommitActivity.this.getGson().getData(content, SucceedOrderEntity.class);
					if (orderEntity.getCode()==Constant.ServerInfo.SUCCEED) {
						Bundle data=new Bundle();
						data.putString(Constant.Key.ORDER_ID_KEY, orderEntity.getResult().getOrderid());
						data.putString(Constant.Key.ORDER_TID_KEY, orderEntity.getResult().getTid());
						data.putString(Constant.Key.SELLER_TYPE_KEY, mSellerType);
						data.putString(Constant.Key.SELLER_NAME_KEY, mSellerName);
						data.putString(Constant.Key.SHOP_ID_KEY, mShopId);
						CarCommitActivity.this.openActivity(OrderDetailActivity.class, data);
				
						if (payType.equals(Constant.Shop.Pay.ONLINE)) {
							// Deducts the total from the cached balance, floored at zero, and
							// stores it as a string. Balance 40 and total 30 leave "10.0"; balance
							// 12 leaves "0.0".
							Constant.User.setBalance((Constant.User.getBalance()-getTotalPrice()>0? Constant.User.getBalance()-getTotalPrice():0f)+"");
						}
						//通知订单界面更新状态
						CarCommitActivity.this.sendBroadcast(new Intent(Constant.ReceiverAction.COMMIT_FINISH));
						//刷新用户信息
						CarCommitActivity.this.sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
						CarCommitActivity.this.finish();
					}
					CarCommitActivity.this.showShortToast(orderEntity.getMsg());
					super.onSuccess(content);
				}
			};
			getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "Order/buyTicket", params, handler);
			
		}
		
	}
	/**
	 * Splits on commas without trimming, so "A, B" yields "A" and " B"; a null string throws.
	 */
	private List<String> getPoint(String data){
		List<String> list=new ArrayList<String>();
		String[] arr=data.split(",");
		for(int i=0;i<arr.length;i++){
			list.add(arr[i]);
		}
		return list;
	}
	
	/**
	 * Unit cost times chosen count, recomputed on every call so it always follows the current
	 * count.
	 */
	private float getTotalPrice(){
		float singlePrice=Float.parseFloat(mCarData.getTicketcost());
		int count=mCarData.getChooseCount();
		return singlePrice*count;
	}
	private float getReallyPay(){
		// Negative when the balance exceeds the total; callers either clamp to zero or require a
		// positive value before charging.
		return getTotalPrice()-Constant.User.getBalance();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case AliUtils.SDK_PAY_FLAG: {
				// msg.obj is the raw result string from the payment call, which PayResult splits
				// into status and result.
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				System.out.println("resultInfo:" + resultInfo);
				System.out.println("resultStatus:" + resultStatus);
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					showShortToast("支付成功");
					
					commit();
				} else {
					// "8000"代表支付结果还在等待确认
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
				// Shows msg.obj in a toast prefixed as a check result.
				showShortToast("检查结果为：" + msg.obj);
				break;
			}

			default:
				break;
			}
		}
	};


	

}
