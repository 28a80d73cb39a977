/*
 * Lets the user rate a shop and write a review for one order, then posts the review to the
 * server's Comment/doComment address. The order and shop ids come from the launching intent in
 * initData; the review text and rating come from the views found in initView. commit refuses empty
 * text, sends the ids together with the current user's id and phone, and closes the screen on a
 * success code. Dismissing the progress dialog cancels the request through onDismiss.
 */
package com.braledex.douyu.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.loopj.android.http.RequestParams;

public class EvaluateActivity extends BaseActivity {

	private ImageButton mBackBtn;
	private TextView mTitleTxt;
	
	private Button mCommitBtn;
	private EditText mContentEdt;
	private RatingBar mScoreBar;
	
	/**
	 * These ids are filled from the launching intent and sent unchanged with each review.
	 */
	private String mOrderId;
	private String mShopId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_evaluate);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		// A missing key gives an empty string, which is then posted as-is.
		mOrderId = getIntent().getExtras().getString(Constant.Key.ORDER_ID_KEY, "");
		mShopId = getIntent().getExtras().getString(Constant.Key.SHOP_ID_KEY, "");
		super.initData();
	}

	@Override
	public void initView() {
		mTitleTxt = (TextView)findViewById(R.id.actionBar_title_txt);
		mBackBtn = (ImageButton)findViewById(R.id.actionBar_back_btn);
		mCommitBtn = (Button)findViewById(R.id.evaluate_commit_btn);
		mScoreBar = (RatingBar)findViewById(R.id.evaluate_score_bar);
		mContentEdt = (EditText)findViewById(R.id.evalutate_content_edt);
		mTitleTxt.setText("商店评价");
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
		case R.id.evaluate_commit_btn:
			commit();
			break;
		default:
			break;
		}
		super.onClick(v);
	}
	
	/**
	 * 提交评价到服务器
	 */
	private void commit(){
		String content = mContentEdt.getText().toString();
		if (content.isEmpty()) {
			showShortToast("评价不能为空");
		} else {
			RequestParams params = new RequestParams();
			params.put("content", content);
			params.put("orderid", mOrderId);
			params.put("shopid", mShopId);
			// The user id and phone are read from Constant.User when the request is built, not
			// when the screen opens.
			params.put("userid", Constant.User.getId());
			params.put("userphone", Constant.User.getPhone());
			// The rating is cut to a whole number before it is sent, so 3.5 stars becomes "3".
			params.put("score", String.valueOf((int)mScoreBar.getRating()));
			PostHandler handler = new PostHandler(this){

				@Override
				public void onSuccess(String data) {
					BaseEntity entity = getGson().getData(data, BaseEntity.class);
					if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
						finish();
						// On success the screen closes and the LOGIN_SUCCEED action is broadcast,
						// so any receiver registered for that action reacts to a new review as
						// well.
						sendBroadcast(new Intent(Constant.ReceiverAction.LOGIN_SUCCEED));
					}
					showShortToast(entity.getMsg());
					super.onSuccess(data);
				}
				
			};
			handler.getDialog().setOnDismissListener(this);
			getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "Comment/doComment", params, handler);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Cancels all requests tied to this activity; true allows a running request to be
		// interrupted.
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}
	
}
