/*
 * Shows a paged list of comments for one shop, whose id comes from the launching intent's extras.
 * A pull-down on the list resets mPage and a pull-up raises it, and both call getData, which posts
 * sid and page to the comment endpoint. The response callback appends results to mDatas, the list
 * the adapter also holds, and then posts a message whose code equals the load mode. mHandler uses
 * that message to refresh the adapter and stop the header or footer indicator. Dismissing the
 * request dialog cancels requests made with this activity.
 */
package com.braledex.douyu.ui.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.evaluate.EvaluateEntity;
import com.braledex.douyu.entity.evaluate.EvaluateResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.adapter.EvaluateAdapter;
import com.braledex.douyu.ui.widget.PullListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看评论页面
 * 
 * 
 */
public class CheckEvaluateActivity extends BaseActivity implements
		PullListView.OnRefreshListener {

	private TextView mTitleTxt;
	private ImageButton mBackBtn;
	private PullListView mDataList;
	private EvaluateAdapter mAdapter;
	/**
	 * Server page number, sent as a string; it starts at 1, is reset to 1 by a header pull and is
	 * raised by one per footer pull, so two footer pulls from a fresh list request page 3.
	 */
	private int mPage = 1;
	/**
	 * Shared with the adapter: responses append here and the adapter is then notified rather than
	 * rebuilt, except on INIT_DATA.
	 */
	private List<EvaluateResult> mDatas;
	private String mShopId;

	/**
	 * Each message code equals the load mode passed to getData, so one case per mode updates the
	 * adapter and stops the matching loading indicator.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.LoadState.INIT_DATA:
				// A new adapter over the same mDatas replaces the one built in initView, so the
				// first page appears without a separate notify.
				mAdapter = new EvaluateAdapter(CheckEvaluateActivity.this,
						mDatas);
				mDataList.setAdapter(mAdapter);
				break;

			case Constant.LoadState.REFRESH_DATA:
				mAdapter.notifyDataSetChanged();
				mDataList.headerFinishLoad();
				break;

			case Constant.LoadState.ADD_DATA:
				mAdapter.notifyDataSetChanged();
				mDataList.footerStopLoad();
				break;

			// Sent only for an empty page during ADD_DATA; both indicators are stopped here.
			case Constant.LoadState.NO_DATA:
				showShortToast("没有数据咯！");
				mDataList.headerFinishLoad();
				mDataList.footerStopLoad();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_all_evaluate);

		super.onCreate(savedInstanceState);
	}

	public void initData() {
		mDatas = new ArrayList<EvaluateResult>();
		// The launching intent must carry extras or this call fails; a missing shop id falls back
		// to an empty string.
		mShopId = this.getIntent().getExtras()
				.getString(Constant.Key.SHOP_ID_KEY, "");
		super.initData();
	}

	public void initView() {
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mDataList = (PullListView) findViewById(R.id.evaluate_data_list);
		mBackBtn.setVisibility(View.VISIBLE);
		mTitleTxt.setText("评论");
		mDataList.setFootBgColor(getResources().getColor(R.color.white));
		// An adapter is set now so the list is usable before the first response arrives.
		mAdapter = new EvaluateAdapter(this, mDatas);
		mDataList.setAdapter(mAdapter);
		super.initView();
	}

	public void initListener() {
		mBackBtn.setOnClickListener(this);
		mDataList.setOnRefreshListener(this);
		super.initListener();
	}

	public void initLoad() {
		getData(Constant.LoadState.INIT_DATA);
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

	public void onHeaderRefresh() {
		// Restarting at page 1 pairs with the clear in getData, so the list is rebuilt from the
		// first page.
		mPage = 1;
		getData(Constant.LoadState.REFRESH_DATA);
	}

	public void onFooterRefresh() {
		mPage++;
		getData(Constant.LoadState.ADD_DATA);
	}

	private void getData(final int mode) {
		// Clearing and notifying before the request empties the visible list while the refresh is
		// in flight.
		if (mode == Constant.LoadState.REFRESH_DATA) {
			mDatas.clear();
			mAdapter.notifyDataSetChanged();
		}
		RequestParams params = new RequestParams();
		params.put("sid", mShopId);
		params.put("page", mPage + "");
		PostHandler handler = new PostHandler(this) {
			public void onSuccess(String data) {
				System.out.println("evaluate data:" + data);
				EvaluateEntity entity = CheckEvaluateActivity.this.getGson()
						.getData(data, EvaluateEntity.class);
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					System.out.println("shop data:" + data);
					// An empty page ends loading with a notice only when appending; for INIT_DATA
					// or REFRESH_DATA the mode message is still sent and the list stays empty.
					if (entity.getResult().isEmpty() && mode == Constant.LoadState.ADD_DATA) {
						mHandler.sendEmptyMessage(Constant.LoadState.NO_DATA);
						return;
					}
					mDatas.addAll(entity.getResult());
					mHandler.sendEmptyMessage(mode);
				} else {
					// A non-success code stops both indicators here, since no mode message is
					// posted.
					mDataList.headerFinishLoad();
					mDataList.footerStopLoad();
				}
				super.onSuccess(data);
			}
		};
		// Dismissing the progress dialog routes to onDismiss, which cancels this activity's
		// pending requests.
		handler.getDialog().setOnDismissListener(this);
		getHttpClient().post(this,
				Constant.ServerInfo.ADDRESS + "Comment/getCommentById", params,
				handler);
	}

	public void onDismiss(DialogInterface dialog) {
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}

}
