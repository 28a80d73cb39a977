/*
 * Shows the logged-in user's orders in a pull-to-refresh list, paged by mPage. getOrder posts the
 * phone, state "0" and the page number. Its callback appends results to mOrderDatas and sends its
 * mode to mHandler, which updates the adapter and stops the header or footer spinner. A
 * LoginReceiver opened in onCreate and closed in onDestroy feeds LOGIN and LOGOUT to the same
 * handler. On LOGIN it reloads from page one; on LOGOUT it clears the list and swaps it for a
 * login prompt.
 */
package com.braledex.douyu.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.broadcast.LoginReceiver;
import com.braledex.douyu.entity.order.OrderEntity;
import com.braledex.douyu.entity.order.OrderResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.LoginActivity;
import com.braledex.douyu.ui.adapter.OrderItemAdapter;
import com.braledex.douyu.ui.fragment.base.BaseFragment;
import com.braledex.douyu.ui.widget.PullListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment implements PullListView.OnRefreshListener {

  private TextView mtitleTxt;
  private PullListView mOrderList;
  private LinearLayout mLoginContain;
  private Button mGotoLoginBtn;

  private LoginReceiver mLoginReceiver;

  private OrderItemAdapter mAdapter;

  private List<OrderResult> mOrderDatas;

  /**
   * Page numbers start at 1. Header refresh, login and logout reset it to 1, and each footer pull
   * raises it before the request.
   */
  private int mPage = 1;

  @SuppressLint("HandlerLeak")
  private Handler mHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
         // 拉取刷新加载数据
        case Constant.LoadState.ADD_DATA:
          // Rows were already appended by the callback, so only a redraw and stopping the footer
          // spinner are needed.
          mAdapter.notifyDataSetChanged();
          mOrderList.footerStopLoad();
          break;

         // 初次加载数据
        case Constant.LoadState.INIT_DATA:
          // Replaces the adapter made in initView with a new one over the same list instance.
          mAdapter = new OrderItemAdapter(getActivity(), mOrderDatas);
          mOrderList.setAdapter(mAdapter);
          break;

         // 下拉刷新加载数据完成
        case Constant.LoadState.REFRESH_DATA:
          mAdapter.notifyDataSetChanged();
          mOrderList.headerFinishLoad();
          break;

         // 无数据
        case Constant.LoadState.NO_DATA:
          showShortToast("没有数据咯！");
          mOrderList.headerFinishLoad();
          mOrderList.footerStopLoad();
          break;

        case LoginReceiver.LOGIN:
          mPage = 1;
          // An empty list is loaded as INIT_DATA; a non-empty one goes through REFRESH_DATA, which
          // clears it before fetching page 1.
          if (mOrderDatas.isEmpty()) {
            getOrder(Constant.LoadState.INIT_DATA);
          } else {
            getOrder(Constant.LoadState.REFRESH_DATA);
          }
          // 登陆成功
          visibleLogin();
          break;

        // 注销成功
        case LoginReceiver.LOGOUT:
          mPage = 1;
          // The list is cleared in place, and the adapter shares it, so the notify empties the
          // visible rows.
          mOrderDatas.clear();
          mAdapter.notifyDataSetChanged();
          invisibleLogin();
          break;
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.fragment_order);
    // Opened here and closed in onDestroy, so login broadcasts reach mHandler for the whole
    // fragment lifetime.
    mLoginReceiver = new LoginReceiver(mHandler, getActivity());
    mLoginReceiver.openReceiver();
    super.onCreate(savedInstanceState);
  }

  /**
   * 关闭广播
   * 
   * @category onDestroy
   */
  @Override
  public void onDestroy() {
    mLoginReceiver.closeReceiver();
    super.onDestroy();
  }

  @Override
  public void initData() {
    // Both adapters, the callback and the handler all use this one list instance, so clear and
    // addAll show up through notifyDataSetChanged.
    mOrderDatas = new ArrayList<OrderResult>();
    super.initData();
  }

  @Override
  public void initView() {
    super.initView();
    mtitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
    mOrderList = (PullListView) findViewById(R.id.order_date_list);
    mLoginContain = (LinearLayout) findViewById(R.id.order_login_contain);
    mGotoLoginBtn = (Button) findViewById(R.id.order_gotoLogin_btn);
    // An adapter exists from here on, so handler cases that call mAdapter.notifyDataSetChanged
    // work even before any INIT_DATA arrives.
    mAdapter = new OrderItemAdapter(getActivity(), mOrderDatas);
    mOrderList.setAdapter(mAdapter);

    mtitleTxt.setText(getString(R.string.order));
  }

  @Override
  public void initLoad() {
    // 重新获取登录状态
    if (Constant.User.isLogin()) {
      visibleLogin();
      getOrder(Constant.LoadState.INIT_DATA);
    } else {
      invisibleLogin();
    }
    super.initLoad();
  }

  @Override
  public void initListener() {
    mOrderList.setOnItemClickListener(this);
    mOrderList.setOnRefreshListener(this);
    mGotoLoginBtn.setOnClickListener(this);
    super.initListener();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.order_gotoLogin_btn:
        openActivity(LoginActivity.class);
        break;
    }
    super.onClick(v);
  }

  /**
   * 获取订单详情
   * 
   * @param mode
   */
  private void getOrder(final int mode) {
    // Clearing before the request leaves the list empty while page 1 loads.
    if (mode == Constant.LoadState.REFRESH_DATA) {
      mOrderDatas.clear();
      mAdapter.notifyDataSetChanged();
    }
    RequestParams params = new RequestParams();
    params.put("phone", Constant.User.getPhone());
    params.put("state", "0");
    params.put("page", String.valueOf(mPage));
    PostHandler handler = new PostHandler(getActivity(), false) {
      @Override
      public void onSuccess(String data) {
        System.out.println("order data:" + data);
        OrderEntity entity = getGson().getData(data, OrderEntity.class);
        if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
         // 成功获取数据
          if (entity.getResult().isEmpty() && mode == Constant.LoadState.ADD_DATA) {
           // 没有更多数据
            mHandler.sendEmptyMessage(Constant.LoadState.NO_DATA);
            return;
          }
          mOrderDatas.addAll(entity.getResult());
          mHandler.sendEmptyMessage(mode);
        } else {
          // A non-success code stops both spinners directly in the callback instead of through
          // mHandler, and adds no rows.
          mOrderList.headerFinishLoad();
          mOrderList.footerStopLoad();
        }
        super.onSuccess(data);
      }
    };
    getHttpClient().post(getActivity(),
        Constant.ServerInfo.ADDRESS + "Order/getUserOrder", params, handler);
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {

    super.onItemClick(parent, view, position, id);
  }

  /**
   * 下拉刷新
   * 
   * @category onHeaderRefresh
   */
  @Override
  public void onHeaderRefresh() {
    // Restarts at page 1; REFRESH_DATA clears the existing rows before the new ones are added.
    mPage = 1;
    getOrder(Constant.LoadState.REFRESH_DATA);
  }

  /**
   * 拉取刷新
   * 
   * @category onFooterRefresh
   */
  @Override
  public void onFooterRefresh() {
    // The page is raised before the request, so ADD_DATA fetches the page after the last one
    // loaded.
    mPage++;
    getOrder(Constant.LoadState.ADD_DATA);
  }

  /**
   * 登陆
   */
  private void visibleLogin() {
    // Called from initLoad and on LOGIN; invisibleLogin is its reverse, used when no user is
    // logged in or on LOGOUT.
    mOrderList.setVisibility(View.VISIBLE);
    mLoginContain.setVisibility(View.GONE);
  }

  /**
   * 未登陆
   */
  private void invisibleLogin() {
    mOrderList.setVisibility(View.GONE);
    mLoginContain.setVisibility(View.VISIBLE);
  }
}
