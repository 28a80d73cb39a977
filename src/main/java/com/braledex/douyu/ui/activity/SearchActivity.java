/*
 * Lets the user look up shops within the school stored in shared preferences. The user can type a
 * name and press the action-bar function button, or tap one of the tab buttons. Both paths hide
 * the tab panel, show the result list and pass the text to search. search validates the text and
 * posts it to the Seller/search endpoint. A successful, non-empty reply replaces the list's
 * adapter, and dismissing the request's dialog cancels the requests bound to this activity.
 */
package com.braledex.douyu.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.shop.ShopListEntity;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.adapter.ShopItemAdapter;
import com.loopj.android.http.RequestParams;

public class SearchActivity extends BaseActivity {

	/**
	 * Created in initData; search reads the selected school from it on every call, so initData
	 * must have run before any search starts.
	 */
	private SharedPreferencesHelper mRecordHelper;
	private ImageButton mBackBtn,mCommitBtn;
	private EditText mSearchEdt;
	private LinearLayout mTabContain;
	private ListView mResultList;
	private ShopItemAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView looks up its views in this layout, so the layout has to be in place before
		// those lookups run.
		setContentView(R.layout.activity_search);// 初始化布局view
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		mRecordHelper = new SharedPreferencesHelper(this);
		super.initData();
	}
	
	@Override
	public void initView() {
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mCommitBtn = (ImageButton) findViewById(R.id.actionBar_function_btn);
		mTabContain = (LinearLayout) findViewById(R.id.search_tab_contain);
		mResultList = (ListView) findViewById(R.id.search_result_list);
		mSearchEdt = (EditText) findViewById(R.id.actionBar_searchContent_edt);
		
		mBackBtn.setVisibility(View.VISIBLE);
		// initTabs uses mTabContain and mResultList in its listeners, so it runs after the lookups
		// above assign them.
		initTabs();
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
		case R.id.actionBar_function_btn:
			mTabContain.setVisibility(View.GONE);
			mResultList.setVisibility(View.VISIBLE);
			// Typed text goes through the same checks as a tab label, so an empty box only
			// produces the enter-a-shop-name toast.
			search(mSearchEdt.getText().toString());
			break;
		}
		super.onClick(v);
	}
	
	private void search(String shopname){
		String schoolname = mRecordHelper.getString(Constant.SharedPreferencesKey.SCHOOL_KEY,"");
		// The school check comes first: with no school stored, even a non-empty name only shows a
		// toast and nothing is posted.
		if (schoolname.isEmpty()) {
			showShortToast("没有选择学校");
		}else {
			if (shopname.isEmpty()) {
				showShortToast("请输入商店名称");
			}else{
				RequestParams params = new RequestParams();
				params.put("schoolname",schoolname);
				params.put("shopname", shopname);
				PostHandler handler = new PostHandler(this){
					@Override
					public void onSuccess(String data) {
						ShopListEntity entity = SearchActivity.this.getGson().getData(data, ShopListEntity.class);
						if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
							System.out.println("shop data:"+data);
							// A successful reply with an empty list shows a toast and returns
							// before a new adapter is built, so any previous results stay on
							// screen.
							if (entity.getResult().isEmpty()) {
								SearchActivity.this.showShortToast("抱歉，没有找到该商店呢");
								return;
							}
							// Each successful search builds a fresh adapter over the new result
							// list instead of updating the old one.
							mAdapter = new ShopItemAdapter(SearchActivity.this, entity.getResult());
							mResultList.setAdapter(mAdapter);
					    } 
						super.onSuccess(data);
					}
				};
				// Registering the activity as dismiss listener routes the dialog's dismissal to
				// onDismiss below, which cancels this post.
				handler.getDialog().setOnDismissListener(this);
				getHttpClient().post(this, Constant.ServerInfo.ADDRESS + "Seller/search", params, handler);
			}
		}
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		// AsyncHttpClient cancels the requests started with this context, and true lets running
		// ones be interrupted; the post in search passes this activity as its context, so it is
		// matched.
		getHttpClient().cancelRequests(this, true);
		super.onDismiss(dialog);
	}
	
	private void initTabs(){
		// Only LinearLayout children count as tab rows. Every child of a row gets the listener and
		// is cast to Button on click, so rows must hold only Buttons.
		for (int i = 0; i < mTabContain.getChildCount(); i++) {
			if (mTabContain.getChildAt(i) instanceof LinearLayout) {
				LinearLayout tempContain = (LinearLayout) mTabContain.getChildAt(i);
				for (int j = 0; j < tempContain.getChildCount(); j++) {
					tempContain.getChildAt(j).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Button tab = (Button) v;
							mTabContain.setVisibility(View.GONE);
							mResultList.setVisibility(View.VISIBLE);
							search(tab.getText().toString());
						}
					});
				}
			}
		}
	}
}
