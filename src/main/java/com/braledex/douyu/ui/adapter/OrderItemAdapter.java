/*
 * Binds a list of order results to list rows, showing each order's state text, seller, price and
 * short date, and choosing which action buttons appear from the numeric state. Each row's clicks
 * go to small listener classes that hold only the row position and read the order from mData when
 * clicked, so they act on whatever list mData points to at that moment. Cancelling goes through
 * the one shared OptionDialog and then a POST, while confirming receipt posts directly. On a
 * success code, either request rewrites the order's state string in mData and calls
 * notifyDataSetChanged, so getView redraws the row with its new buttons.
 */
package com.braledex.douyu.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.balance.BalanceEntity;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.entity.order.OrderResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.global.MyApplication;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.EvaluateActivity;
import com.braledex.douyu.ui.activity.OrderDetailActivity;
import com.braledex.douyu.ui.adapter.base.BaseItemAdapter;
import com.braledex.douyu.ui.adapter.base.ViewHolder;
import com.braledex.douyu.ui.widget.OptionDialog;
import com.braledex.douyu.utils.GsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class OrderItemAdapter extends BaseItemAdapter {

	/**
	 * Rows are indexed straight into this list, and setData swaps the reference rather than
	 * copying it.
	 */
	private List<OrderResult> mData;
	/**
	 * One dialog is shared by every row, and each cancel click rebinds its click listener to that
	 * row's index.
	 */
	private OptionDialog mOptionDialog;
	/**
	 * Shared by both request kinds, so dismissing either progress dialog cancels all requests this
	 * client has for the adapter's context.
	 */
	private AsyncHttpClient client;
	private GsonUtil gsonUtil;

	public OrderItemAdapter(Context context, List<OrderResult> data) {
		super(context);
		mData = data;
		mOptionDialog = new OptionDialog(context);
		client = new AsyncHttpClient();
		gsonUtil = new GsonUtil();
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	/**
	 * Rows are recycled, so each state branch below sets every button's visibility explicitly
	 * instead of relying on the layout defaults.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_order, parent, false);
		}

		/** 获取控件 */
		TextView nameTxt = ViewHolder.get(convertView, R.id.order_name_txt);
		TextView contentTxt = ViewHolder.get(convertView,
				R.id.order_content_txt);
		TextView stateTxt = ViewHolder
				.get(convertView, R.id.order_state_txt);
		ImageView photoImg = ViewHolder.get(convertView,
				R.id.order_photo_img);
		Button cancelBtn = ViewHolder.get(convertView,
				R.id.order_cancel_btn);
		Button complaintBtn = ViewHolder.get(convertView,
				R.id.order_complaint_btn);
		Button evaluateBtn = ViewHolder.get(convertView,
				R.id.order_evaluate_btn);
		Button sureBtn = ViewHolder.get(convertView,
				R.id.order_sure_btn);
		LinearLayout bgContain = ViewHolder.get(convertView,
				R.id.order_bg_contain);
		LinearLayout functionContain = ViewHolder.get(convertView,
				R.id.order_function_contain);

		/** 设置控件 */
		switch (Integer.parseInt(mData.get(position).getState())) {
		case Constant.Shop.Order.PREPARE:
			stateTxt.setText("订单未配送");
			cancelBtn.setVisibility(View.VISIBLE);
			complaintBtn.setVisibility(View.GONE);
			evaluateBtn.setVisibility(View.GONE);
			sureBtn.setVisibility(View.GONE);
			functionContain.setVisibility(View.VISIBLE);
			break;
		case Constant.Shop.Order.GOING:
			stateTxt.setText("订单配送中");
			cancelBtn.setVisibility(View.GONE);
			complaintBtn.setVisibility(View.GONE);
			evaluateBtn.setVisibility(View.GONE);
			functionContain.setVisibility(View.VISIBLE);
			sureBtn.setVisibility(View.VISIBLE);
			break;
		case Constant.Shop.Order.FINISH:
			stateTxt.setText("订单已完成");
			cancelBtn.setVisibility(View.GONE);
			complaintBtn.setVisibility(View.GONE);
			evaluateBtn.setVisibility(View.VISIBLE);
			sureBtn.setVisibility(View.GONE);
			//如果已经评论了则不显示
			if (mData.get(position).getIscomment().equals(Constant.Shop.Order.UNCOMMENT)) {
				functionContain.setVisibility(View.VISIBLE);
			} else {
				functionContain.setVisibility(View.GONE);
			}
			break;
		case Constant.Shop.Order.CANCEL:
			stateTxt.setText("订单已取消");
			cancelBtn.setVisibility(View.GONE);
			complaintBtn.setVisibility(View.GONE);
			evaluateBtn.setVisibility(View.GONE);
			functionContain.setVisibility(View.GONE);
			sureBtn.setVisibility(View.GONE);
			break;
		}
		nameTxt.setText(mData.get(position).getSellername());
		// The order time is split on hyphens and only parts 1 and 2 are shown, so a year-month-day
		// value prints as month-day. Fewer than three parts would throw
		// ArrayIndexOutOfBoundsException.
		String[] dateParts = mData.get(position).getOrdertime().split("-");
		contentTxt.setText("¥" + mData.get(position).getPrice() + "\n"
				+ dateParts[1] + "-" + dateParts[2]);
		ImageLoader.getInstance().displayImage(
				Constant.ServerInfo.IP
						+ mData.get(position).getSellerimg(), photoImg,
				MyApplication.getDisplayImageOption());
		/** 添加监听事件 */
		bgContain.setOnClickListener(new OnItemClickListener(position));
		evaluateBtn.setOnClickListener(new OnEvaluateListener(position));
		sureBtn.setOnClickListener(new OnSureOrderListener(position));
		cancelBtn.setOnClickListener(new OnCancelOrderListener(position));
		return convertView;
	}

	/**
	 * Replaces the backing list; the displayed rows change only after a later
	 * notifyDataSetChanged.
	 */
	public void setData(List<OrderResult> mData) {
		this.mData = mData;
	}

	/** 取消的监听 */
	private class OnCancelOrderListener implements View.OnClickListener {

		private int index;

		public OnCancelOrderListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {

			mOptionDialog.setMsg("亲真的要取消订单吗？");
			mOptionDialog.setSureBtnName("确认");
			mOptionDialog.setCancelBtnName("再看看");
			mOptionDialog.show();
			// Replacing the listener here binds the shared dialog's buttons to this row's order.
			mOptionDialog.setOnClickListener(new OptionOnClickListener(index));
		}
	}

	/**
	 * Handles both buttons of the shared dialog. Confirm posts the cancel request for the bound
	 * order, and the other button only closes the dialog.
	 */
	private class OptionOnClickListener implements View.OnClickListener {

		int index;

		public OptionOnClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dialog_sure_btn:
				RequestParams params = new RequestParams();
				params.put("id", mData.get(index).getId());
				params.put("phone", Constant.User.getPhone());
				PostHandler handler = new PostHandler(getContext()) {
					@Override
					public void onSuccess(String data) {
						System.out.println("cancel order data:" + data);
						BalanceEntity entity = gsonUtil.getData(data,
								BalanceEntity.class);
						// On success the order is marked cancelled locally with the literal state
						// "4" instead of reloading the list, and a broadcast asks balance
						// receivers to resync.
						if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
							//将取消的状态改为 4
							mData.get(index).setState("4");
							//发送广播 让余额同步
							OrderItemAdapter.this.getContext().sendBroadcast(new Intent(Constant.ReceiverAction.UPDATE_BALANCE));
							notifyDataSetChanged();
						} else {
							showShortToast("取消失败");
						}
						// The option dialog is closed after any parsed response, whether it
						// succeeded or failed.
						mOptionDialog.dismiss();
						super.onSuccess(data);
					}
				};
				// Registered before the post so that closing the handler's progress dialog cancels
				// the in-flight request for this context, interrupting it if it is running.
				handler.getDialog().setOnDismissListener(
						new DialogInterface.OnDismissListener() {

							@Override
							public void onDismiss(DialogInterface dialog) {
								client.cancelRequests(getContext(), true);
							}
						});
				client.post(getContext(),
						Constant.ServerInfo.ADDRESS + "Order/cancelOrder",
						params, handler);
				break;
			case R.id.dialog_cancel_btn:
				mOptionDialog.dismiss();
				break;
			}
		}

	}

	/**
	 * Opens the order detail screen with the order's id, tid, seller type, seller name and shop
	 * id, all read from mData at click time.
	 */
	private class OnItemClickListener implements View.OnClickListener {

		int index;

		public OnItemClickListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(Constant.Key.ORDER_ID_KEY, mData.get(index)
					.getId());
			bundle.putString(Constant.Key.ORDER_TID_KEY, mData.get(index)
					.getTid());
			bundle.putString(Constant.Key.SELLER_TYPE_KEY, mData.get(index)
					.getSellertype());
			bundle.putString(Constant.Key.SELLER_NAME_KEY, mData.get(index)
					.getSellername());
			bundle.putString(Constant.Key.SHOP_ID_KEY, mData.get(index)
					.getShopid());
			openActivity(OrderDetailActivity.class, bundle);
		}

	}

	/**
	 * Opens the evaluation screen with only the order id and shop id.
	 */
	private class OnEvaluateListener implements View.OnClickListener {

		int index;

		public OnEvaluateListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString(Constant.Key.ORDER_ID_KEY, mData.get(index)
					.getId());
			bundle.putString(Constant.Key.SHOP_ID_KEY, mData.get(index)
					.getShopid());
			openActivity(EvaluateActivity.class, bundle);
		}

	}

	/**
	 * Confirms receipt without a prompt. On a success code the order is set to state "3" locally
	 * and the list redraws, while any other code leaves the row unchanged and shows no message.
	 */
	private class OnSureOrderListener implements View.OnClickListener {

		int index;

		public OnSureOrderListener(int index) {
			super();
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			RequestParams params = new RequestParams();
			params.put("id", mData.get(index).getId());
			params.put("phone", Constant.User.getPhone());
			PostHandler handler = new PostHandler(getContext()) {
				@Override
				public void onSuccess(String data) {
					System.out.println("sure order data:" + data);
					BaseEntity entity = gsonUtil.getData(data,
							BaseEntity.class);
					if (entity.getCode() == Constant.ServerInfo.SUCCEED) {
						mData.get(index).setState("3");
						notifyDataSetChanged();
					} 
					super.onSuccess(data);
				}
			};
			handler.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					client.cancelRequests(getContext(), true);
				}
			});
			client.post(getContext(),
					Constant.ServerInfo.ADDRESS + "Order/ensureOrder", params, handler);
		}
	}
}
