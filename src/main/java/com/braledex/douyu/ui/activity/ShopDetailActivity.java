/*
 * Shows one shop's details, loaded once from initLoad. getDetail posts the shop id from the
 * launching intent and the current user id to Seller/getSellerById. The reply fills the name,
 * rating, notice, contact, hours, payment rows, evaluation entries and photo. It also stores
 * mShopId and mPhone, which the all-evaluations and dial clicks check before acting. The
 * action-bar function button works as a collect star: it is shown only to logged-in users, and
 * collect posts to User/collection and fills the star when that succeeds.
 */
package com.braledex.douyu.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.entity.evaluate.EvaluateResult;
import com.braledex.douyu.entity.shop.ShopDetailEntity;
import com.braledex.douyu.entity.shop.ShopDetailInfoResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.global.MyApplication;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopDetailActivity extends BaseActivity {

	private TextView mTitleTxt,mShopNameTxt,mShopInfoTxt;
	private TextView mOperateTimeTxt,mTouchPhoneTxt,mAddressTxt,mNotifyTxt;
	private TextView mEvaluateCountTxt,mEvaluateAllTxt;
	private ImageButton mBackBtn,mCollectBtn;
	private ImageView mPhotoImg;
	private LinearLayout mDialBtn,mEvaluateContain,mSubjoinContain,mOnlinePayContain;
	private LinearLayout mOfflinePayContain;
	private RatingBar mScoreBar;
	/**
	 * Both stay null until the detail reply arrives; onClick and openDial test them, so taps made
	 * before loading finishes do nothing.
	 */
	private String mShopId,mPhone;
	private List<EvaluateResult> mEvaluateResults;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_shop_detail);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initView() {
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mCollectBtn = (ImageButton) findViewById(R.id.actionBar_function_btn);
		mEvaluateContain = (LinearLayout) findViewById(R.id.detail_evaluate_contain);
		mDialBtn = (LinearLayout) findViewById(R.id.detail_dial_contain);
		mShopNameTxt = (TextView) findViewById(R.id.detail_shopName_txt);
		mShopInfoTxt = (TextView) findViewById(R.id.detail_shopInfo_txt);
		mOperateTimeTxt = (TextView) findViewById(R.id.detail_operateTime_txt);
		mTouchPhoneTxt = (TextView) findViewById(R.id.detail_touchPhone_txt);
		mAddressTxt = (TextView) findViewById(R.id.detail_address_txt);
		mNotifyTxt = (TextView) findViewById(R.id.detail_notifyContent_txt);
		mEvaluateCountTxt = (TextView) findViewById(R.id.detail_evaluateCount_txt);
		mEvaluateAllTxt = (TextView) findViewById(R.id.detail_allEvaluate_txt);
		mScoreBar = (RatingBar) findViewById(R.id.detail_score_Bar);
		mSubjoinContain = (LinearLayout) findViewById(R.id.detail_subjoin_contain);
		mOnlinePayContain = (LinearLayout) findViewById(R.id.detail_onlinePay_contain);
		mOfflinePayContain = (LinearLayout) findViewById(R.id.detail_offlinePay_contain);
		mPhotoImg = (ImageView) findViewById(R.id.detail_photo_img);
		
		// The star starts empty; getDetail switches it to the filled image when the reply marks
		// the shop as collected.
		mCollectBtn.setImageResource(R.drawable.start_null);
		mTitleTxt.setText(getString(R.string.shop_detail));
		mBackBtn.setVisibility(View.VISIBLE);
		// Visibility is decided once, here; logging in later while this screen stays open does not
		// reveal the button.
		if (Constant.User.isLogin()){
			mCollectBtn.setVisibility(View.VISIBLE);
		}else {
			mCollectBtn.setVisibility(View.GONE);
		}
		
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mCollectBtn.setOnClickListener(this);
		mDialBtn.setOnClickListener(this);
		mEvaluateAllTxt.setOnClickListener(this);
		super.initListener();
	}
	
	@Override
	public void initLoad() {
		getDetail();
		super.initLoad();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.actionBar_function_btn:
			collect();
			break;
		case R.id.detail_dial_contain:
			openDial();
			break;
		case R.id.detail_allEvaluate_txt:
			// mShopId is set only by a successful detail reply, so CheckEvaluateActivity opens
			// only after loading.
			if (mShopId != null && !mShopId.isEmpty()) {
				Bundle bundle = new Bundle();
				bundle.putString(Constant.Key.SHOP_ID_KEY, mShopId);
				openActivity(CheckEvaluateActivity.class,bundle);
			}
			break;
		}
		super.onClick(v);
	}

	private void getDetail(){
		RequestParams params = new RequestParams();
		// The launching intent must carry extras holding SHOP_ID_KEY; the same id is read again in
		// collect.
		params.put("id", getIntent().getExtras().getString(Constant.Key.SHOP_ID_KEY));
		params.put("uid", Constant.User.getId());
		PostHandler handler = new PostHandler(this){
			@Override
			public void onSuccess(String data) {
				System.out.println("data:"+data);
				ShopDetailEntity entity = ShopDetailActivity.this.getGson().getData(data, ShopDetailEntity.class);
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					ShopDetailInfoResult info = entity.getResult().getSellerresult();
					mShopNameTxt.setText(info.getSellername());
					// The score arrives as a string; a non-numeric value makes parseFloat throw
					// NumberFormatException.
					mScoreBar.setRating(Float.parseFloat(info.getScore()));
					mNotifyTxt.setText(info.getNotice());
					// append adds to the text already set in the layout, so the count follows the
					// existing label, and the phone and address below behave the same way.
					mEvaluateCountTxt.append("("+info.getCommentcount()+"条)");
					// Only these two seller types set mShopInfoTxt; any other type leaves it as
					// laid out. Online shops add a second line, e.g. sellcount 12, commentcount 3,
					// startprice 15, postprice 2 gives "共出售12单，3条评价\n¥15起送 | ¥2运费".
					if (info.getSellertype().equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
						mShopInfoTxt.setText("共出售"+info.getSellcount()+"单，"+info.getCommentcount()+
								"条评价\n¥"+info.getStartprice()+"起送 | ¥"+info.getPostprice()+"运费");
					} else if (info.getSellertype().equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
						mShopInfoTxt.setText("共出售"+info.getSellcount()+"单，"+info.getCommentcount()+
								"条评价");
					}
					mTouchPhoneTxt.append(info.getPhone());
					mPhone = info.getPhone();
					mAddressTxt.append(info.getAddress());
					mOperateTimeTxt.setText("营业时间："+info.getReceivestarttime()+"-"+info.getReceiveovertime());
					if (entity.getResult().getIscollection().equals(Constant.Shop.Collection.COLLECTED)) {
						mCollectBtn.setImageResource(R.drawable.start_fill);
					}
					if (info.getState().equals(Constant.Shop.State.REST)) {
						ShopDetailActivity.this.showShortToast("商家正在休息");
					}
					// Paytype is a comma-separated list. Each entry equal to Pay.ONLINE or
					// Pay.OFFLINE reveals its row, other entries are ignored, and an empty string
					// leaves mSubjoinContain untouched.
					if (!info.getPaytype().isEmpty()) {
						mSubjoinContain.setVisibility(View.VISIBLE);
						String[] payTypes = info.getPaytype().split(",");
						for (int i = 0; i < payTypes.length; i++) {
							if (payTypes[i].equals(Constant.Shop.Pay.ONLINE)){
								mOnlinePayContain.setVisibility(View.VISIBLE);
							}else if (payTypes[i].equals(Constant.Shop.Pay.OFFLINE)){
								mOfflinePayContain.setVisibility(View.VISIBLE);
							}
						}
					}
					mShopId = info.getId();
					//显示评论的星級，先简单显示在评论区
					mEvaluateResults = entity.getResult().getCommentResult();
					// One item_evaluate view is inflated per comment and added to mEvaluateContain
					// in the order the reply lists them.
					if (mEvaluateResults != null) {
						for (int i = 0; i < mEvaluateResults.size(); i++) {
							View v = ShopDetailActivity.this.getLayoutInflater().inflate(R.layout.item_evaluate, null);
							TextView phone = (TextView) v.findViewById(R.id.evaluate_phone_txt);
							TextView date = (TextView) v.findViewById(R.id.evaluate_date_txt);
							TextView content = (TextView) v.findViewById(R.id.evaluate_content_text);
							RatingBar score = (RatingBar) v.findViewById(R.id.evaluate_score_bar);
							String userPhone = mEvaluateResults.get(i).getUserphone();
							// Masks the phone to its first three and last four characters, e.g.
							// "13800001234" becomes "138****1234"; a value shorter than four
							// characters makes subSequence throw.
							phone.setText(userPhone.subSequence(0, 3)+"****"+
									userPhone.subSequence(userPhone.length()-4, userPhone.length()));
							date.setText(mEvaluateResults.get(i).getCommenttime());
							content.setText(mEvaluateResults.get(i).getContent());
							// As with the shop score, a non-numeric comment score makes
							// Float.valueOf throw.
							score.setRating(Float.valueOf(mEvaluateResults.get(i).getScore()));
							mEvaluateContain.addView(v);
						}
					}
					// The photo URL is the server IP with the reply's image path appended
					// directly, with no separator added.
					ImageLoader.getInstance().displayImage(
							Constant.ServerInfo.IP+info.getSellerimg(),
							mPhotoImg,MyApplication.getDisplayImageOption());
				} 
				super.onSuccess(data);
			}
		};
		getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "Seller/getSellerById", params, handler);
	}

	private void openDial(){
		if (mPhone != null && !mPhone.isEmpty()) {
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+mPhone));  
	         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	         startActivity(intent);  
		}
	}
	
	private void collect(){
		// Without a login only a toast is shown and nothing is posted.
		if (!Constant.User.isLogin()) {
			showShortToast("用户还没登陆，马上前往登陆吧！");
		}else {
			RequestParams params = new RequestParams();
			params.put("uid",Constant.User.getId());
			// The shop id comes from the intent, not mShopId, so collecting does not wait for the
			// detail reply.
			params.put("sid", getIntent().getExtras().getString(Constant.Key.SHOP_ID_KEY));
			PostHandler handler = new PostHandler(this){
				@Override
				public void onSuccess(String data) {
					BaseEntity entity = ShopDetailActivity.this.getGson().getData(data, BaseEntity.class);
					// The star is filled only on a SUCCEED code, while the server's message is
					// toasted whatever the code.
					if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
						mCollectBtn.setImageResource(R.drawable.start_fill);
					} 
					ShopDetailActivity.this.showShortToast(entity.getMsg());
					super.onSuccess(data);
				}
			};
			handler.getDialog().setOnDismissListener(this);
			getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "User/collection", params, handler);
		}
	}
}
