/*
 * Lists the current user's saved shops and opens a shop's detail page when a row is tapped.
 * initLoad calls getdata with INIT_DATA, which posts the user id to the collection endpoint. On a
 * success code the results are appended to mCollectDatas and the mode is sent to mHandler, which
 * builds the adapter over that list. The same list backs both the adapter and the item-click
 * lookup, so row positions index straight into it. Dismissing the request dialog cancels requests
 * made with this activity.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.collect.CollectEntity;
import com.braledex.douyu.entity.collect.CollectResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.adapter.CollectAdapter;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏页面
 * 
 * 
 */
public class CollectActivity extends BaseActivity {

	private TextView mTitleTxt;
	private ImageButton mBackBtn;
	private ListView mCollectList;
	private CollectAdapter mAdapter;
	/**
	 * Created in initData and filled only by the response callback; the adapter and onItemClick
	 * both read it.
	 */
	private List<CollectResult> mCollectDatas;

	/**
	 * Only INIT_DATA is acted on here: it attaches a new adapter, so the list shows nothing until
	 * the first successful response.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.LoadState.INIT_DATA:
				mAdapter = new CollectAdapter(CollectActivity.this,
						mCollectDatas);
				mCollectList.setAdapter(mAdapter);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_collect);
		super.onCreate(savedInstanceState);
	}

	public void initData() {
		mCollectDatas = new ArrayList<CollectResult>();
		super.initData();
	}

	public void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mCollectList = (ListView) findViewById(R.id.collect_data_list);
		mTitleTxt.setText("我的收藏");
		mBackBtn.setVisibility(View.VISIBLE);
		super.initView();
	}

	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mCollectList.setOnItemClickListener(this);
		super.initListener();
	}

	public void initLoad() {
		getdata(Constant.LoadState.INIT_DATA);
		super.initLoad();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_back_btn:
			finish();
			break;

		default:
			break;
		}
		super.onClick(v);
	}

	private void getdata(final int mode) {
		// REFRESH_DATA empties the list so the reply replaces rather than extends it; initLoad
		// only passes INIT_DATA.
		if (mode == Constant.LoadState.REFRESH_DATA) {
			mCollectDatas.clear();
		}
		RequestParams params = new RequestParams();
		// Only the user id is sent, with no page number.
		params.put("uid", Constant.User.getId());
		PostHandler handler = new PostHandler(this) {
			public void onSuccess(String data) {
				System.out.println("collect data:" + data);
				CollectEntity entity = CollectActivity.this.getGson()
						.getData(data, CollectEntity.class);
				// A non-success code falls through to the base handler without touching the list.
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					// Empty results send NO_DATA only in ADD_DATA mode; for INIT_DATA an empty
					// list still gets its adapter.
					if (entity.getResult().isEmpty() && mode == Constant.LoadState.ADD_DATA) {
						mHandler.sendEmptyMessage(Constant.LoadState.NO_DATA);
						return;
					}
					mCollectDatas.addAll(entity.getResult());
					mHandler.sendEmptyMessage(mode);
				}
				super.onSuccess(data);
			}
		};
		// Dismissing the progress dialog routes to onDismiss, which cancels this activity's
		// pending requests.
		handler.getDialog().setOnDismissListener(this);
		getHttpClient().post(this,
				Constant.ServerInfo.ADDRESS + "User/collectionList", params,
				handler);
	}

	public void onDismiss(DialogInterface dialog) {
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each value comes from the tapped row's entry, since position indexes mCollectDatas
		// directly; tapping the third row, for example, reads element 2 and passes its seller
		// type, id, state, seller name and pay type to ShopDetailActivity under the key constants.
		Bundle bundle = new Bundle();
		bundle.putString(Constant.Key.SELLER_TYPE_KEY, mCollectDatas.get(
				position).getSellertype());
		bundle.putString(Constant.Key.SHOP_ID_KEY, mCollectDatas.get(position)
				.getId());
		bundle.putString(Constant.Key.SHOP_STATE_KEY, mCollectDatas
				.get(position).getState());
		bundle.putString(Constant.Key.SELLER_NAME_KEY, mCollectDatas.get(
				position).getSellername());
		bundle.putString(Constant.Key.PAY_TYPE_KEY,
				mCollectDatas.get(position).getPaytype());
		openActivity(ShopDetailActivity.class, bundle);
		super.onItemClick(parent, view, position, id);
	}

}
