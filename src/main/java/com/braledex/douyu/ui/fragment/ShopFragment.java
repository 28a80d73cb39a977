/*
 * Shows a paged list of shops for the saved school and reloads it on pull-down, load-more, a
 * change in any of three dropdown filters, or an UPDATE_SHOP broadcast. Every load goes through
 * getShopList. It posts the current school, sort type, seller type, state and page, appends the
 * rows to mShopResults and passes its mode to mHandler, which updates the adapter and stops the
 * pull indicators. Failed loads go to loadFailed instead. initData must run before initView, which
 * fills the arrays and adapter it creates, and mAdapter must exist before any REFRESH_DATA load or
 * broadcast.
 */
package com.braledex.douyu.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.shop.ShopListEntity;
import com.braledex.douyu.entity.shop.ShopListResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.helper.SharedPreferencesHelper;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.SchoolActivity;
import com.braledex.douyu.ui.activity.SearchActivity;
import com.braledex.douyu.ui.adapter.ShopItemAdapter;
import com.braledex.douyu.ui.fragment.base.BaseFragment;
import com.braledex.douyu.ui.widget.CategoryListPopup;
import com.braledex.douyu.ui.widget.PullListView;
import com.braledex.douyu.ui.widget.ShopPullListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnRefreshListener of the pull list: a header pull reloads page 1 and a footer pull
 * loads the next page.
 */
public class ShopFragment extends BaseFragment implements
        PullListView.OnRefreshListener {

    /**
     * Rows behind the adapter. Only refresh-mode loads and the broadcast clear it; each other
     * successful load appends to it.
     */
    private List<ShopListResult> mShopResults;

    private LinearLayout mLocationBtn;
    private ImageButton mSearchBtn;
    private ShopPullListView mShopList;

    /**
     * One-based page sent with the next request. It is reset to 1 on header refresh, filter change
     * and broadcast, and raised before each load-more. For example, pulling from page 2 asks for
     * page 3, and a failure brings it back to 2.
     */
    private int mPage = 1;
    private ShopItemAdapter mAdapter;
    /**
     * Filter values sent as sorttype, state and sellertype. Each starts at the first entry of its
     * condition list from initData, and only onItemClick changes them.
     */
    private String mSorttype = Constant.Shop.Sorttype.SCORE;
    private String mState = Constant.Shop.State.ALL;
    private String mSellertype = Constant.Shop.Sellertype.ALL;

    /**
     * Choices for the three dropdowns; each entry pairs the label shown on the tab with the value
     * sent to the server.
     */
    private List<ConditionData> mSorttypes;
    private List<ConditionData> mSellertypes;
    private List<ConditionData> mStates;

    /**
     * Tab containers and popups share indexes. Each container must hold a TextView at child 0 and
     * an ImageView at child 1, and mCursorContain needs one child per index.
     */
    private LinearLayout[] mCategoryItems;
    private LinearLayout mCursorContain;
    private CategoryListPopup[] mCategoryPopups;

    private static final int ITEM_COUNT = 3;

    private String mSchool;
    private TextView mSchoolTxt;

    private SharedPreferencesHelper mRecordHelper;

    /**
     * The first getShopList call clears this, so only that first request shows the progress
     * dialog.
     */
    private boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //注册广播
        setContentView(R.layout.fragment_shop);
        // Registered here and unregistered in onDestroy. The two must stay paired, since
        // unregistering a receiver that was never registered throws.
        getActivity().registerReceiver(mReceiver,
                new IntentFilter(Constant.ReceiverAction.UPDATE_SHOP));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        // Rereads the saved school each time the fragment starts, so a school saved while it was
        // stopped shows on return. Falls back to "我的位置" when none is saved, and needs mSchoolTxt
        // from initView.
        mSchoolTxt.setText(mRecordHelper.getString(Constant.SharedPreferencesKey.SCHOOL_KEY, "我的位置"));
        super.onStart();
    }

    @Override
    public void onDestroy() {
        //解除广播
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Each case matches the mode getShopList was called with, except NO_DATA, which only
            // an empty load-more sends.
            switch (msg.what) {
                case Constant.LoadState.INIT_DATA:
                    // Mode 6 makes a new adapter. initView made the first one, so modes 9 and 5
                    // always have one.
                    mAdapter = new ShopItemAdapter(getActivity(), mShopResults);
                    mShopList.setAdapter(mAdapter);
                    break;
                // Refresh stops only the header spinner and load-more only the footer, while
                // NO_DATA stops both.
                case Constant.LoadState.REFRESH_DATA:
                    mAdapter.notifyDataSetChanged();
                    mShopList.headerFinishLoad();
                    break;
                case Constant.LoadState.ADD_DATA:
                    mAdapter.notifyDataSetChanged();
                    mShopList.footerStopLoad();
                    break;
                case Constant.LoadState.NO_DATA:
                    showShortToast("没有数据咯！");
                    mShopList.headerFinishLoad();
                    mShopList.footerStopLoad();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 初始化数据
     */
    @Override
    public void initData() {
        super.initData();
        mRecordHelper = new SharedPreferencesHelper(getActivity());
        // Both arrays have ITEM_COUNT slots; initView fills them, and onClick and chooseItem use
        // indexes 0 to 2.
        mCategoryItems = new LinearLayout[ITEM_COUNT];
        mCategoryPopups = new CategoryListPopup[ITEM_COUNT];

        mSorttypes = new ArrayList<ShopFragment.ConditionData>();
        mSellertypes = new ArrayList<ShopFragment.ConditionData>();
        mStates = new ArrayList<ShopFragment.ConditionData>();
        // List order is the order shown in each popup, and onItemClick uses the clicked position
        // as an index into the same list, so labels and values stay aligned.
        mSorttypes.add(new ConditionData("评分排序", Constant.Shop.Sorttype.SCORE));
        mSorttypes.add(new ConditionData("销量排序", Constant.Shop.Sorttype.SELL_COUNT));
        mSorttypes.add(new ConditionData("评论排序", Constant.Shop.Sorttype.COMMENT_COUNT));
        mStates.add(new ConditionData("所有状态", Constant.Shop.State.ALL));
        mStates.add(new ConditionData("正在营业", Constant.Shop.State.OPERATING));
        mStates.add(new ConditionData("休息中", Constant.Shop.State.REST));
        mSellertypes.add(new ConditionData("所有服务", Constant.Shop.Sellertype.ALL));
        mSellertypes.add(new ConditionData("在线购物", Constant.Shop.Sellertype.ONLINE_SHOPPING));
        mSellertypes.add(new ConditionData("包车票务", Constant.Shop.Sellertype.CAR_SERVICE));
        mSellertypes.add(new ConditionData("其他服务", Constant.Shop.Sellertype.OTHER_SERVICE));

        mShopResults = new ArrayList<ShopListResult>();

        // Empty when no school is saved. It is read once here, and the broadcast reads it again
        // later.
        mSchool = mRecordHelper.getString(Constant.SharedPreferencesKey.SCHOOL_KEY, "");

    }

    /**
     * 寻找并绑定ID
     */
    @Override
    public void initView() {
        super.initView();
        // Index order is fixed: 0 sorts, 1 seller type, 2 state. chooseItem, initListener and
        // onItemClick all rely on it.
        mCategoryItems[0] = (LinearLayout) findViewById(R.id.shop_ranking_contain);
        mCategoryItems[1] = (LinearLayout) findViewById(R.id.shop_class_contain);
        mCategoryItems[2] = (LinearLayout) findViewById(R.id.shop_activity_contain);
        mCursorContain = (LinearLayout) findViewById(R.id.shop_cursor_contain);
        mSchoolTxt = (TextView) findViewById(R.id.shop_school_txt);

        mCategoryPopups[0] = new CategoryListPopup(getActivity());
        mCategoryPopups[1] = new CategoryListPopup(getActivity());
        mCategoryPopups[2] = new CategoryListPopup(getActivity());

        mLocationBtn = (LinearLayout) findViewById(R.id.shop_location_btn);
        mSearchBtn = (ImageButton) findViewById(R.id.shop_search_btn);
        mShopList = (ShopPullListView) findViewById(R.id.shop_data_list);
        mShopList.addBanner();
        mAdapter = new ShopItemAdapter(getActivity(), mShopResults);
        mShopList.setAdapter(mAdapter);
    }

    /**
     * 设置监听
     */
    @Override
    public void initListener() {
        super.initListener();
        for (int i = 0; i < mCategoryItems.length; i++) {
            // All three tabs go to onClick, which maps their view ids to chooseItem indexes.
            mCategoryItems[i].setOnClickListener(this);
        }
        // Each popup gets its own NAME string. onItemClick compares the adapter view's tag against
        // these same strings to tell which list was clicked.
        mCategoryPopups[0].setListener(this, Constant.Shop.Sorttype.NAME);
        mCategoryPopups[1].setListener(this, Constant.Shop.Sellertype.NAME);
        mCategoryPopups[2].setListener(this, Constant.Shop.State.NAME);
        // Row clicks on the shop list reach the same onItemClick and skip the filter branch unless
        // that list carries a String tag.
        mShopList.setOnItemClickListener(this);
        mShopList.setOnRefreshListener(this);
        mLocationBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
    }

    /**
     * 初始化加载数据
     */
    @Override
    public void initLoad() {
        // With no saved school, no request is sent and the list stays empty.
        if (mSchool.isEmpty()) {
            showShortToast("没找到该学校");
        } else {
            getShopList(Constant.LoadState.INIT_DATA);
        }
        super.initLoad();
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.shop_location_btn:
                // Tells SchoolActivity, under PREVIOUS_NAME, which screen opened it.
                Bundle bundle = new Bundle();
                bundle.putString(Constant.Key.PREVIOUS_NAME, ShopFragment.class.getSimpleName());
                openActivity(SchoolActivity.class, bundle);
                break;
            case R.id.shop_search_btn:
                openActivity(SearchActivity.class);
                break;
            case R.id.shop_ranking_contain:
                chooseItem(0);
                break;
            case R.id.shop_class_contain:
                chooseItem(1);
                break;
            case R.id.shop_activity_contain:
                chooseItem(2);
                break;
            default:
                break;
        }
    }

    private void chooseItem(int index) {
        // Indexes outside the three tabs are ignored.
        if (index < 0 || index >= mCategoryItems.length) {
            return;
        }
        // One pass restyles every tab. The chosen one gets deep green text, the arrows_down icon
        // and a visible cursor, and the others are reset, so at most one tab looks active.
        for (int i = 0; i < mCategoryItems.length; i++) {
            TextView stringView = (TextView) mCategoryItems[i].getChildAt(0);
            ImageView arrowsView = (ImageView) mCategoryItems[i].getChildAt(1);
            if (index == i) {
                stringView.setTextColor(getResources().getColor(
                        R.color.deep_green));
                arrowsView.setImageResource(R.drawable.arrows_down);
                mCursorContain.getChildAt(i).setVisibility(View.VISIBLE);

                // A popup that is already showing is left alone, so tapping its tab again neither
                // reopens nor closes it.
                if (!mCategoryPopups[i].isShowing()) {
                    switch (i) {
                        case 0:
                            mCategoryPopups[i].showAsDropDown(mCategoryItems[i],
                                    mSorttypes);
                            break;
                        case 1:
                            mCategoryPopups[i].showAsDropDown(mCategoryItems[i],
                                    mSellertypes);
                            break;
                        case 2:
                            mCategoryPopups[i].showAsDropDown(mCategoryItems[i],
                                    mStates);
                            break;
                    }
                }

            } else {
                stringView.setTextColor(getResources().getColor(
                        R.color.text_color));
                arrowsView.setImageResource(R.drawable.arrows_down2);
                mCursorContain.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Returns the array itself, so callers can query or dismiss the popups directly.
     */
    public CategoryListPopup[] getCategoryPopups() {
        return mCategoryPopups;
    }

    /**
     * 监听子项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                            long id) {
        // Only adapter views with a String tag count as filter popups; everything else goes
        // straight to super.
        if (adapterView.getTag() != null
                && adapterView.getTag() instanceof String) {
            TextView view;
            String tag = (String) adapterView.getTag();
            // position indexes the matching condition list. For example, position 1 in the
            // seller-type popup sets mSellertype to ONLINE_SHOPPING and the tab label to "在线购物".
            if (tag.equals(Constant.Shop.State.NAME)) {
                mState = mStates.get(position).value;
                view = (TextView) mCategoryItems[2].getChildAt(0);
                view.setText(mStates.get(position).key);
            } else if (tag.equals(Constant.Shop.Sellertype.NAME)) {
                mSellertype = mSellertypes.get(position).value;
                view = (TextView) mCategoryItems[1].getChildAt(0);
                view.setText(mSellertypes.get(position).key);
            } else if (tag.equals(Constant.Shop.Sorttype.NAME)) {
                mSorttype = mSorttypes.get(position).value;
                view = (TextView) mCategoryItems[0].getChildAt(0);
                view.setText(mSorttypes.get(position).key);
            }
            // Every popup is closed, not only the clicked one. The list then reloads from page 1
            // with the new filter, even when the tag matched none of the three names.
            for (int i = 0; i < mCategoryPopups.length; i++) {
                mCategoryPopups[i].dismiss();
            }
            mPage = 1;
            getShopList(Constant.LoadState.REFRESH_DATA);
        }
        super.onItemClick(adapterView, itemView, position, id);
    }

    private void getShopList(final int mode) {
        // Refresh mode empties the list and notifies the adapter before sending, so the old rows
        // disappear even if the request fails. INIT_DATA and ADD_DATA keep the existing rows and
        // append to them.
        if (mode == Constant.LoadState.REFRESH_DATA) {
            mShopResults.clear();
            mAdapter.notifyDataSetChanged();
        }
        // All five parameters are always sent, with the page as a decimal string.
        RequestParams params = new RequestParams();
        params.put("schoolname", mSchool);
        params.put("sorttype", mSorttype);
        params.put("sellertype", mSellertype);
        params.put("page", String.valueOf(mPage));
        params.put("state", mState);
        PostHandler handler = new PostHandler(getActivity()) {
            @Override
            public void onSuccess(String data) {
                ShopListEntity entity = ShopFragment.this.getGson().getData(data, ShopListEntity.class);
                // For any code other than 200 the list is left as it is and loadFailed stops the
                // indicators.
                if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
                    System.out.println("shop data:" + data);
                    // An empty load-more page sends NO_DATA and returns before adding anything. An
                    // empty refresh or initial page still goes through and shows an empty list.
                    if (entity.getResult().isEmpty() && mode == Constant.LoadState.ADD_DATA) {
                        mHandler.sendEmptyMessage(Constant.LoadState.NO_DATA);
                        return;
                    }
                    mShopResults.addAll(entity.getResult());
                    mHandler.sendEmptyMessage(mode);
                } else {
                    loadFailed(mode);
                }
                super.onSuccess(data);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A network failure takes the same path as a non-success code.
                loadFailed(mode);
                super.onFailure(error, content);
            }
        };
        if (isFirst) {
            handler.setShowDialog(true);
            isFirst = false;
        } else {
            handler.setShowDialog(false);
        }
        // Posted to ADDRESS plus "Seller/getSellerList" with the handler above.
        getHttpClient().post(getActivity(), Constant.ServerInfo.ADDRESS + "Seller/getSellerList", params,
                handler);
    }

    /**
     * A load that brought no page: load more steps the page back, so the next try asks for the
     * same page, and both indicators stop.
     */
    private void loadFailed(int mode) {
        // Only load-more advanced the page, so only that mode steps it back.
        if (mode == Constant.LoadState.ADD_DATA) {
            mPage--;
        }
        mShopList.headerFinishLoad();
        mShopList.footerStopLoad();
    }

    /**
     * On UPDATE_SHOP the list starts over. The page goes back to 1, the list is emptied, the
     * school is reread from preferences, and an initial-mode load builds a new adapter.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            //处理更新数据
            mPage = 1;
            mShopResults.clear();
            mAdapter.notifyDataSetChanged();
            mSchool = mRecordHelper.getString(Constant.SharedPreferencesKey.SCHOOL_KEY, "");
            if (mSchool.isEmpty()) {
                showShortToast("没找到该学校");
            } else {
                getShopList(Constant.LoadState.INIT_DATA);
            }
        }
    };

    // 刷新
    @Override
    public void onHeaderRefresh() {
        // REFRESH_DATA clears the current rows before asking for page 1.
        mPage = 1;
        getShopList(Constant.LoadState.REFRESH_DATA);
    }

    // 加载更多
    @Override
    public void onFooterRefresh() {
        // The page goes up before the request, and loadFailed brings it back if the request fails.
        mPage++;
        getShopList(Constant.LoadState.ADD_DATA);
    }

    /**
     * key is the label shown in a popup and on its tab, and value is the string sent to the
     * server. onItemClick reads both fields directly.
     */
    public class ConditionData {
        private String key;
        private String value;

        public ConditionData(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
