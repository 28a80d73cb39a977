/*
 * Runs the launch screen: the root view plays the R.anim.alpha animation, and its end decides
 * where to go. On first run the pager moves from the splash page to the guide pages. The button on
 * the last guide page records the flag and continues. Otherwise, a missing school opens
 * SchoolActivity, and a stored school leads to autoLogin. autoLogin either restores the saved user
 * into Constant.User and fetches the balance before opening MainActivity, or opens MainActivity at
 * once. Every route finishes this activity so it leaves the back stack.
 */
package com.braledex.douyu.ui.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.balance.BalanceEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.widget.MyViewPager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity{
	private MyViewPager mPager;
	private List<View> mViews;
	/**
	 * isFirst is the negation of the stored first-operate flag and isAuto mirrors the stored
	 * auto-login flag; both are read once, in initData.
	 */
	private boolean isFirst,isAuto;
	private SharedPreferencesHelper mRecordHelper;
	private View mContentView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The inflated root is kept so initView can start the animation on the whole content view.
		mContentView = getLayoutInflater().inflate(R.layout.activity_start, null);
		setContentView(mContentView);
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Pages are the cached views in mViews; instantiateItem returns the view itself as the page
	 * key, which is why isViewFromObject compares by identity.
	 */
	private PagerAdapter adapter= new PagerAdapter() {
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		@Override
		public int getCount() {
			// Reads mViews, so setAdapter must not run before initData creates the list.
			return mViews.size();
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mViews.get(position));
			return mViews.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}
	};
	
	@Override
	public void initData() {
		mViews = new ArrayList<View>();
		mRecordHelper = new SharedPreferencesHelper(this);
		isFirst = !mRecordHelper.getBoolean(Constant.SharedPreferencesKey.FIRST_OPERATE_KEY);
		isAuto = mRecordHelper.getBoolean(Constant.SharedPreferencesKey.AUTO_LOGIN_KEY);
		super.initData();
	}
	@Override
	public void initView() {
		// Page order: index 0 is the splash, 1 to 3 are the guide pages; setCurrentItem(1) jumps
		// to the first guide page, and the continue button sits on index 3.
		mViews.add(getLayoutInflater().inflate(R.layout.content_start, null));
		mPager = (MyViewPager) findViewById(R.id.start_content_pager);
		mViews.add(getLayoutInflater().inflate(R.layout.content_start_frist, null));
		mViews.add(getLayoutInflater().inflate(R.layout.content_start_second, null));
		View thirdPage = getLayoutInflater().inflate(R.layout.content_start_third, null);
		mViews.add(thirdPage);
		mPager.setAdapter(adapter);
		Button gotoBtn = (Button) thirdPage.findViewById(R.id.start_goto_btn);
		gotoBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Storing true makes isFirst false on the next launch, so the guide is skipped
				// from then on.
				mRecordHelper.putBoolean(Constant.SharedPreferencesKey.FIRST_OPERATE_KEY, true);
				// This repeats the school check from the animation end without the isFirst test,
				// since the guide has just been shown.
				if (mRecordHelper.getString(Constant.SharedPreferencesKey.SCHOOL_KEY,"").isEmpty()) {
					Bundle bundle = new Bundle();
					bundle.putString(Constant.Key.PREVIOUS_NAME, StartActivity.class.getSimpleName());
					openActivity(SchoolActivity.class,bundle);
					finish();
				}else {
					autoLogin();
				}
			}
		});
		
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.alpha);
		mContentView.startAnimation(animation);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				if (isFirst) {
					mPager.setCurrentItem(1);
					// Swiping through the guide is switched on only on this first-run path.
					mPager.setTouchEventEnable(true);
				}else if (mRecordHelper.getString(Constant.SharedPreferencesKey.SCHOOL_KEY,"").isEmpty()) {
					Bundle bundle = new Bundle();
					bundle.putString(Constant.Key.PREVIOUS_NAME, StartActivity.class.getSimpleName());
					openActivity(SchoolActivity.class,bundle);
					finish();
				}else {
					autoLogin();
				}
			}
		});
		super.initView();
	}
	
	private void autoLogin(){
		if (isAuto){
			// The saved id, phone and short number are copied into Constant.User so later screens
			// read them from there without a login request.
			Constant.User.setId(mRecordHelper.getString(Constant.SharedPreferencesKey.USER_ID_KEY));
			Constant.User.setPhone(mRecordHelper.getString(Constant.SharedPreferencesKey.USER_PHONE_KEY));
			Constant.User.setShortnum(mRecordHelper.getString(Constant.SharedPreferencesKey.USER_SHORT_KEY));
			getBalance(); 
		}else {
			openActivity(MainActivity.class);
			finish();
		}
	}
	
	private void getBalance(){
		RequestParams params =	new RequestParams();
		// The balance is looked up by the phone number restored in autoLogin.
		params.put("phone", Constant.User.getPhone());
		PostHandler handler = new PostHandler(this,false){
			@Override
			public void onSuccess(String data) {
				System.out.println("data:"+data);
				BalanceEntity entity = StartActivity.this.getGson().getData(data, BalanceEntity.class);
				// A non-SUCCEED code leaves the balance unset, but startup still continues to
				// MainActivity.
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					Constant.User.setBalance(entity.getResult());
				} 
				StartActivity.this.openActivity(MainActivity.class);
				StartActivity.this.finish();
				super.onSuccess(data);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				StartActivity.this.openActivity(MainActivity.class);
				StartActivity.this.finish();
			}
		};
		getHttpClient().post(Constant.ServerInfo.ADDRESS + "User/getBalance", params, handler);
	}
}
