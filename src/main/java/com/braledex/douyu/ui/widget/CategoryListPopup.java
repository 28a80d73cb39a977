/*
 * Shows a drop-down list of ShopFragment.ConditionData keys in a popup window sized to its
 * content. The constructor inflates the list layout, attaches an internal ItemAdapter and converts
 * fixed dp sizes to pixels. showAsDropDown loads new data into the adapter, then measures every
 * row through getTotalHeightofListView to set the popup height, and then shows the popup under the
 * anchor. Row clicks go to the listener passed to setListener.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.adapter.base.ViewHolder;
import com.braledex.douyu.ui.fragment.ShopFragment;

import java.util.ArrayList;
import java.util.List;

public class CategoryListPopup extends PopupWindow {

	private ListView mListView;
	private ItemAdapter mAdapter;
	private Context mContext;
	/**
	 * Both are dp values converted to pixels in the constructor. mItemHeight (20 dp) is added
	 * below the measured rows, and mItemWidth (130 dp) is the popup width.
	 */
	private int mItemHeight;
	private int mItemWidth;

	public CategoryListPopup(Context context) {
		this(context, null);
	}

	public CategoryListPopup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CategoryListPopup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;
		View v = LayoutInflater.from(context).inflate(
				R.layout.popup_category, null);
		mListView = (ListView) v.findViewById(R.id.item_category_list);
		mAdapter = new ItemAdapter();
		mListView.setAdapter(mAdapter);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(v);
		mItemWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 130, mContext.getResources().getDisplayMetrics());
		mItemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP , 20, mContext.getResources().getDisplayMetrics());
		setBackgroundDrawable(new BitmapDrawable());
		setOutsideTouchable(true);
		setFocusable(true);
	}

	public void showAsDropDown(View anchor, List<ShopFragment.ConditionData> datas) {
		// A null list keeps whatever rows the adapter already holds.
		if (datas != null) {
			mAdapter.setDatas(datas);
		}
		// Example: three rows of 40 px with a 2 px divider measure 120 + 4 = 124 px. At density 2
		// the 20 dp extra adds 40 px, giving a height of 164 px.
		setHeight(getTotalHeightofListView(mListView)+mItemHeight);
		setWidth(mItemWidth);
		// The negative y offset lifts the popup by partition_small so it overlaps the anchor's
		// lower edge.
		super.showAsDropDown(anchor, 0, -(int)(mContext.getResources().getDimension(R.dimen.partition_small)));
	}

	public void setListener(AdapterView.OnItemClickListener l, String tag) {
		// Both arguments are required; if either is null, the list keeps its existing listeners
		// and tag.
		if (l != null && tag != null) {
			mListView.setOnItemClickListener(l);
			// The tag stays on the ListView, which the click listener receives as its parent
			// argument.
			mListView.setTag(tag);
			mListView.getOnItemClickListener();
			mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {

					// Returning false leaves the long press unconsumed.
					return false;
				}
			});
		}
	}

	public ListView getListView() {
		return mListView;
	}

	private class ItemAdapter extends BaseAdapter {

		List<ShopFragment.ConditionData> datas = new ArrayList<ShopFragment.ConditionData>();

		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_shop_cate, null);
			}
			TextView cate = ViewHolder.get(convertView, R.id.shop_cate_txt);
			cate.setText(datas.get(position).getKey());
			// The row text is made non-focusable and non-clickable so touches reach the ListView's
			// own item click handling.
			cate.setFocusable(false);
			cate.setClickable(false);

			return convertView;
		}

		/**
		 * Copies the caller's elements into the adapter's own list, so later changes to the
		 * caller's list do not alter the rows.
		 */
		public void setDatas(List<ShopFragment.ConditionData> datas) {
			this.datas.clear();
			this.datas.addAll(datas);
		}
	}

	/**
	 * Inflates a fresh view for every adapter position, measures it with no size limit and sums
	 * the heights. The divider height is then added once for each gap between rows.
	 */
	public int getTotalHeightofListView(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View itemView = adapter.getView(i, null, listView);
			itemView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += itemView.getMeasuredHeight();
		}
		return totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));
	}
}
