/*
 * Shows the school list downloaded from the server, lets the user filter it by substring and saves
 * the chosen school name in shared preferences. What happens after a choice depends on the
 * PREVIOUS_NAME extra. From StartActivity it opens MainActivity; from ShopFragment it broadcasts
 * UPDATE_SHOP. Both then, like every other caller, just finish. mDatas holds the full list, and
 * mSearchDatas holds the latest filter result that the adapter may be showing.
 */
package com.braledex.douyu.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.school.SchoolEntity;
import com.braledex.douyu.entity.school.SchoolResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.base.BaseActivity;
import com.braledex.douyu.ui.adapter.base.ViewHolder;
import com.braledex.douyu.ui.fragment.ShopFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校页面
 *
 */
public class SchoolActivity extends BaseActivity {

	private EditText mKeyEdt;
	private TextView mSearchTxt;
	private ListView mDataList;
	/**
	 * mDatas is only filled by a successful load. mSearchDatas is one reused list that each search
	 * clears and refills.
	 */
	private List<SchoolResult> mDatas, mSearchDatas;
	private SchoolAdapter mAdapter;
	private String mPreviousName;

	private TextView mTitleTxt;
	private ImageButton mbackBtn;
	private SharedPreferencesHelper mRecordHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_school);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {
		mDatas = new ArrayList<SchoolResult>();
		mSearchDatas = new ArrayList<SchoolResult>();
		mRecordHelper = new SharedPreferencesHelper(this);
		// A missing PREVIOUS_NAME string falls back to "", which onItemClick treats as "just
		// finish".
		mPreviousName = getIntent().getExtras().getString(
				Constant.Key.PREVIOUS_NAME, "");
		super.initData();
	}

	@Override
	public void initView() {
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mbackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mDataList = (ListView) findViewById(R.id.school_data_list);
		mKeyEdt = (EditText) findViewById(R.id.school_searchKey_edt);
		mSearchTxt = (TextView) findViewById(R.id.school_search_txt);
		// The back button is hidden, so the screen is left only by picking a school or by the
		// system back action.
		mbackBtn.setVisibility(View.GONE);
		mTitleTxt.setText("选择学校");
		super.initView();
	}

	@Override
	public void initListener() {
		mDataList.setOnItemClickListener(this);
		mSearchTxt.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void initLoad() {
		getData();
		super.initLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.school_search_txt:
			// mAdapter is created only in the load-success branch that also fills mDatas.
			// Returning early on an empty list keeps search from touching a null adapter.
			if (mDatas.isEmpty()) {
				showShortToast("找不到校园列表呢");
				break;
			}
			search();
			// falls through to the default handling after a search

		default:
			super.onClick(v);
			break;
		}
	}

	/**
	 * 获取数据
	 */
	private void getData() {

		PostHandler handler = new PostHandler(this, false) {

			@Override
			public void onSuccess(String data) {
				System.out.println("school data:" + data);
				SchoolEntity entity = getGson()
						.getData(data, SchoolEntity.class);
				if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
					// Items are appended, so a second successful load would add duplicates. A new
					// adapter is built over mDatas each time.
					mDatas.addAll(entity.getResult());
					mAdapter = new SchoolAdapter(mDatas);
					mDataList.setAdapter(mAdapter);
				}
				super.onSuccess(data);
			}
		};
		getHttpClient().post(
				Constant.ServerInfo.ADDRESS + "Index/schoollist",
				handler);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// the adapter may be showing filtered search results
		String school = ((SchoolResult) mAdapter.getItem(position))
				.getSchoolname();
		// The saved name comes from whichever list the adapter currently holds, so after a search
		// position refers to the filtered results.
		mRecordHelper.putString(Constant.SharedPreferencesKey.SCHOOL_KEY,
				school);

		// Any other non-empty caller name falls through to finish() with only the preference
		// saved.
		if (!mPreviousName.isEmpty()) {
			if (mPreviousName.equals(StartActivity.class.getSimpleName())) {
				openActivity(MainActivity.class);
			} else if (mPreviousName.equals(ShopFragment.class.getSimpleName())) {
				sendBroadcast(new Intent(Constant.ReceiverAction.UPDATE_SHOP));
			}
		}
		finish();
	}

	private void search() {
		mSearchDatas.clear();
		String key = mKeyEdt.getText().toString();
		for (SchoolResult school : mDatas) {
			// This is a case-sensitive substring match against the full list. An empty key matches
			// every school, because indexOf("") returns 0, so searching with a blank box restores
			// the whole list.
			int index = school.getSchoolname().indexOf(key);
			if (index != -1) {// 找到
				mSearchDatas.add(school);
			}
		}
		// The adapter is pointed at mSearchDatas; later searches still filter mDatas, so narrowing
		// never compounds.
		mAdapter.setDatas(mSearchDatas);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 适配器
	 */
	private class SchoolAdapter extends BaseAdapter {
		/**
		 * Holds either mDatas or mSearchDatas by reference, without a copy, so changes to those
		 * lists show after notifyDataSetChanged.
		 */
		List<SchoolResult> datas;

		SchoolAdapter(List<SchoolResult> datas) {
			this.datas = datas;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				// Reuses recycled rows and inflates only when none is supplied; the null parent
				// means the item layout's root layout params are not applied.
				convertView = getLayoutInflater().inflate(
						R.layout.item_school, null);
			}

			TextView name = ViewHolder.get(convertView, R.id.school_name_txt);
			name.setText(datas.get(position).getSchoolname());
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so callers must use position and getItem rather than the id.
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public int getCount() {
			return datas.size();
		}

		/**
		 * Only swaps the reference; the caller must call notifyDataSetChanged for the ListView to
		 * redraw.
		 */
		public void setDatas(List<SchoolResult> datas) {
			this.datas = datas;
		}

	}

}
