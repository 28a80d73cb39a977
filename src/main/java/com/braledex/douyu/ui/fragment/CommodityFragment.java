/*
 * Shows the goods of one category in a list. Its arguments carry a display type, and either a
 * first JSON payload or a category id. initLoad parses the JSON payload straight into the adapter
 * when one is present. Otherwise it posts the category id to the server, and the callback signals
 * mHandler to build the adapter from mGoodsDatas. The hosting activity pushes item counts back
 * through onUpdate, which copies them onto goods with matching ids and redraws the list.
 */
package com.braledex.douyu.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.commodity.CommodityEntity;
import com.braledex.douyu.entity.commodity.GoodsEntity;
import com.braledex.douyu.entity.commodity.Goods;
import com.braledex.douyu.entity.commodity.Item;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.CommodityActivity;
import com.braledex.douyu.ui.adapter.CommodityContentAdapter;
import com.braledex.douyu.ui.fragment.base.BaseFragment;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class CommodityFragment extends BaseFragment implements CommodityActivity.OnUpdateItemDataListener {

  private String mCateId;
  private String mFirstJson;
  private String mType;

  // 列表
  private ListView mListView;
  // 下载商品数据
  private List<Goods> mGoodsDatas;

  private CommodityContentAdapter mItemAdapter;

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        // 加载商品数据
        case Constant.LoadState.INIT_DATA:
          // mGoodsDatas is read when the message is handled, not when it is sent, so the adapter
          // sees whatever the field holds at that moment.
          mItemAdapter =
              new CommodityContentAdapter(getActivity(), mGoodsDatas, mType);
          mListView.setAdapter(mItemAdapter);
          break;
        case Constant.LoadState.NO_DATA:
          showShortToast("没有该类型商品");
          break;
        default:
          break;
      }
    }
  };

  public static CommodityFragment newInstance(Bundle data) {
    CommodityFragment f = new CommodityFragment();
    f.setArguments(data);
    return f;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Each key is copied only when present, so a missing key leaves its field null; mFirstJson and
    // mCateId decide which branch initLoad takes.
    if (!getArguments().isEmpty()) {
      setContentView(R.layout.fragment_commodity_content);
      if (getArguments().getString(Constant.Key.COMMODITY_TYPE_KEY) != null) {
        mType = getArguments().getString(Constant.Key.COMMODITY_TYPE_KEY);
      }
      if (getArguments().getString(Constant.Key.FIRST_COMMODITY_KEY) != null) {
        mFirstJson = getArguments().getString(Constant.Key.FIRST_COMMODITY_KEY);
      }
      if (getArguments().getString(Constant.Key.CATE_ID_KEY) != null) {
        mCateId = getArguments().getString(Constant.Key.CATE_ID_KEY);
      }
    } else {
      System.out.println("数据为空！");
    }
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void initView() {
    mListView = (ListView) findViewById(R.id.commodity_data_list);
    super.initView();
  }

  @Override
  public void initLoad() {
    // With a non-empty payload the goods come from result.content of a CommodityEntity and no
    // request is made; a null or "" payload falls through to getData with mCateId instead.
    if (mFirstJson != null && !mFirstJson.isEmpty()) {
      mGoodsDatas =
          getGson().getData(mFirstJson, CommodityEntity.class).getResult()
              .getContent();
      mItemAdapter =
          new CommodityContentAdapter(getActivity(), mGoodsDatas, mType);
      mListView.setAdapter(mItemAdapter);
    } else {
      getData();
    }
    super.initLoad();
  }

  private void getData() {
    RequestParams params = new RequestParams();
    params.put("cateid", mCateId);
    PostHandler handler = new PostHandler(getActivity()) {
      @Override
      public void onSuccess(String data) {
        System.out.println("commodity data:" + data);
        GoodsEntity entity =
            getGson().getData(data, GoodsEntity.class);
        // A non-success code shows the no-data toast. A success code with a null or empty result
        // sends nothing, so the list keeps its current contents.
        if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
          if (entity.getResult() != null && !entity.getResult().isEmpty()) {
            mHandler.sendEmptyMessage(Constant.LoadState.INIT_DATA);
            mGoodsDatas = entity.getResult();
          }
        } else {
          mHandler.sendEmptyMessage(Constant.LoadState.NO_DATA);
        }
        super.onSuccess(data);
      }
    };
    // Dismissing this request's progress dialog calls onDismiss below, which cancels the pending
    // post.
    handler.getDialog().setOnDismissListener(this);
    getHttpClient().post(getActivity(),
        Constant.ServerInfo.ADDRESS + "Order/getGoodsListByCateid", params,
        handler);
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // Cancels every request the shared client holds for this activity, interrupting ones already
    // running, not only the goods request.
    getHttpClient().cancelRequests(getActivity(), true);
    super.onDismiss(dialog);
  }

  /**
   * 更新commodity数据
   * 
   * @param items
   */
  @Override
  public void onUpdate(List<Item> items) {
    // Updates are dropped until an adapter exists. Each incoming item is compared by id against
    // every goods entry, so the cost is items × goods and duplicate ids all receive the count.
    // Example: item {id "7", count 3} against goods ids "5","7" sets the second entry's count to
    // 3.
    if (mItemAdapter != null) {
      for (int i = 0; i < items.size(); i++) {
        for (int j = 0; j < mGoodsDatas.size(); j++) {
          if (items.get(i).getId().equals(mGoodsDatas.get(j).getId())) {
            mGoodsDatas.get(j).setCount(items.get(i).getCount());
          }
        }
      }
      mItemAdapter.setmDatas(mGoodsDatas);
      mItemAdapter.notifyDataSetChanged();
    }
  }
}
