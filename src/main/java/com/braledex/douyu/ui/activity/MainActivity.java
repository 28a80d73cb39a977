/*
 * Main screen with three bottom items (shop, order, personal), each of which swaps its fragment
 * into the frame container. initView finds the item containers, creates the three fragments and
 * shows the shop fragment first. A click resets all three icons through chooseItem and then sets
 * the pressed icon on the returned ImageView. The back key first defers to the base class, then
 * closes any category popups that the shop fragment has open.
 */
package com.braledex.douyu.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braledex.douyu.R;
import com.braledex.douyu.ui.activity.base.BaseFragmentActivity;
import com.braledex.douyu.ui.fragment.OrderFragment;
import com.braledex.douyu.ui.fragment.PersonalFragment;
import com.braledex.douyu.ui.fragment.ShopFragment;
import com.braledex.douyu.ui.widget.CategoryListPopup;

public class MainActivity extends BaseFragmentActivity {
	
	/**
	 * The first child of each container is the item's icon ImageView; chooseItem relies on that.
	 */
	private LinearLayout[] mItemContains;
	
	private ShopFragment mShopFragment;
	private OrderFragment mOrderFragment;
	private PersonalFragment mPersonalFragment;
	
	private static final  int ITEM_COUNT = 3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		setFrameId(R.id.main_frame_contain);
		// Set before super.onCreate, like the layout and frame id, so the base class sees these
		// values while it is being created.
		setExit(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initData() {	
		super.initData();
		// initView fills this array by index, so it has to be allocated before initView runs.
		mItemContains = new LinearLayout[ITEM_COUNT];
	}

	@Override
	public void initView() {
		mItemContains[0] = (LinearLayout)findViewById(R.id.main_shop_contain);
		mItemContains[1] = (LinearLayout)findViewById(R.id.main_order_contain);
		mItemContains[2] = (LinearLayout)findViewById(R.id.main_personal_contain);
		mShopFragment = new ShopFragment();
		mOrderFragment = new OrderFragment();
		mPersonalFragment = new PersonalFragment();
		// The shop fragment is marked current and shown, so the app opens on the shop item.
		setCurrFragment(mShopFragment);
		toFragment(mShopFragment);
		super.initView();
	}

	@Override
	public void initListener() {
		for (int i = 0; i < mItemContains.length; i++) {
			mItemContains[i].setOnClickListener(this);
		}
		super.initListener();
	}

	@Override
	public void initLoad() {		
		super.initLoad();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_shop_contain:
			// Index 0 is in range, so chooseItem returns the shop icon rather than null.
			chooseItem(0).setImageResource(R.drawable.main_shop_press);
			toFragment(mShopFragment);
			break;
		case R.id.main_order_contain:
			chooseItem(1).setImageResource(R.drawable.main_order_press);
			toFragment(mOrderFragment);
			break;
		case R.id.main_personal_contain:
			chooseItem(2).setImageResource(R.drawable.main_personal_perss);
			toFragment(mPersonalFragment);
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		super.onChildTitleChanged(childActivity, title);
	}
	
	/**
	 * 选择当前主页面的哪个FGM
	 * @param index 第几个FGM
	 */
	private ImageView chooseItem(int index){
		// An index outside 0 to 2 returns null before any icon is reset.
		if (index < 0 || index >= mItemContains.length) {
			return null;
		}
		((ImageView)mItemContains[0].getChildAt(0)).setImageResource(R.drawable.main_shop);
		((ImageView)mItemContains[1].getChildAt(0)).setImageResource(R.drawable.main_order);
		((ImageView)mItemContains[2].getChildAt(0)).setImageResource(R.drawable.main_personal);
		// The loop finds the icon in container index; for example, index 2 returns the personal
		// item's icon after all three have been reset.
		for (int i = 0; i < mItemContains.length; i++) {
			if (i == index) {
				return (ImageView)mItemContains[index].getChildAt(0);
			}
		}
		return null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The base class handles back first. If any shop-category popup is showing, every
			// showing popup is dismissed and false is returned in place of the base result.
			result = super.onKeyDown(keyCode, event);
			CategoryListPopup[] popups = mShopFragment.getCategoryPopups();
			// getCategoryPopups may return null, which skips the popup check.
			if(popups != null){
				for (int i = 0; i < popups.length; i++) {
					if (popups[i].isShowing()) {
						popups[i].dismiss();
						result = false;
					}
				}
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
