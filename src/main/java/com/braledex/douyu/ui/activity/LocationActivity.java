/*
 * Finds the device's position on request and searches for nearby points of interest that match a
 * fixed keyword. initData creates the location client and the POI search and registers this
 * activity as the listener for both, and onDestroy releases them. Tapping the start button starts
 * the client. The first fix stops the client and starts a nearby search, and onGetPoiResult prints
 * the matches to standard output. The search results are not shown in the UI.
 */
package com.braledex.douyu.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.poi.PoiSortType;
import com.braledex.douyu.R;
import com.braledex.douyu.ui.activity.base.BaseActivity;

import java.util.List;

public class LocationActivity extends BaseActivity implements
		BDLocationListener , OnGetPoiSearchResultListener{
	
	private ImageButton mBackBtn;
	private TextView mTitleTxt;
	private TextView mStartLocationBtn;
	
	public  LocationClient mLocationClient;
	private PoiSearch mPoiSearch;
	
	/**
	 * The search keyword means "university" and is used for every nearby search.
	 */
	private static final String KEY_WORD = "大学";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_location);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// Both objects are created in initData, which has to run before the activity is destroyed
		// or these calls find null fields.
		mLocationClient.stop();
		mPoiSearch.destroy();
		super.onDestroy();
	}

	@Override
	public void initData() {
		initLocation();
		super.initData();
	}

	@Override
	public void initView() {
		mTitleTxt = (TextView)findViewById(R.id.actionBar_title_txt);
		mStartLocationBtn = (TextView)findViewById(R.id.location_start_btn);
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mTitleTxt.setText("定位");
		mBackBtn.setVisibility(View.VISIBLE);
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mStartLocationBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;
		case R.id.location_start_btn:
			// Each tap starts a new location run; onReceiveLocation stops it again after the first
			// fix.
			mLocationClient.start();
			showShortToast("开始定位");
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	/**
	 * 定位结果回调
	 */
	public void onReceiveLocation(BDLocation location) {
		System.out.println("城市：" + location.getCity());
		System.out.println("纬度：" + location.getLatitude());
		System.out.println("经度：" + location.getLongitude());
		// Searches within 6000 metres of the fix for the keyword, sorted nearest first, with up to
		// 50 results per page.
		mPoiSearch.searchNearby(new PoiNearbySearchOption().keyword(KEY_WORD)
				.location(
						new LatLng(location.getLatitude(), location
								.getLongitude())).radius(6000)
				.sortType(PoiSortType.distance_from_near_to_far).pageCapacity(50));
		// Stopping here means the 1000 ms repeat set in initLocation yields a single fix and a
		// single search for each start.
		mLocationClient.stop();
	}

	/**
	 * 初始化定位
	 */
	private void initLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(this);
		LocationClientOption option = new LocationClientOption();
		// High-accuracy mode with GPS on; the client repeats a fix every 1000 ms until it is
		// stopped and also asks for address details, which is why getCity can be printed.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setOpenGps(true);
		option.setScanSpan(1000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);

		// POI初始化
		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(this);

	}

	public void onGetPoiDetailResult(PoiDetailResult result) {

	}

	/**
	 * POI搜索回调
	 */
	public void onGetPoiResult(PoiResult result) {
		// The completion toast is shown before the result is checked, so it also appears when
		// nothing was found.
		showShortToast("定位完成");
		// A null result and a not-found result are handled the same way. Any other error code
		// prints nothing.
		if (result == null
				|| result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
			System.out.println("SearchResult.ERRORNO.RESULT_NOT_FOUND");
		} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
			System.out.println("result.getTotalPageNum() = "
					+ result.getTotalPageNum());
			System.out.println("result.getTotalPoiNum() = "
					+ result.getTotalPoiNum());
			// Prints the address, city and name of each POI on the returned page, which holds at
			// most 50 because of pageCapacity.
			List<PoiInfo> infos = result.getAllPoi();
			for (int i = 0; i < infos.size(); i++) {
				System.out.println(infos.get(i).address + " , "
						+ infos.get(i).city + " , " + infos.get(i).name);
			}
            
		}
	}

}
