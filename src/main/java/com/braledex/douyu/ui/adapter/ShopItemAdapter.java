/*
 * Binds shop list results to rows showing the name, image, rest badge, car and payment-method
 * icons, rating, and a summary line whose form depends on seller type. Online-shopping sellers get
 * a minimum-order and delivery-fee line with the two amounts colored, while other sellers show
 * business hours. Tapping a row opens the car screen or the commodity screen and carries values
 * copied from the shop at bind time. The detail toggle only expands or collapses the offer text
 * inside the row.
 */
package com.braledex.douyu.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.shop.ShopListResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.global.MyApplication;
import com.braledex.douyu.ui.activity.CarActivity;
import com.braledex.douyu.ui.activity.CommodityActivity;
import com.braledex.douyu.ui.adapter.base.BaseItemAdapter;
import com.braledex.douyu.ui.adapter.base.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ShopItemAdapter extends BaseItemAdapter {

	private List<ShopListResult> mDatas;

	public ShopItemAdapter(Context context,List<ShopListResult> datas) {
		super(context);
		mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 1 获取数据实体
		ShopListResult data = mDatas.get(position);
		// 2 判断是否有缓存，没有则载入
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.item_shop, parent, false);
		}
        //4 初始化控件
		TextView detailContentView = ViewHolder.get(convertView, R.id.shop_offerDetails_txt);
		ImageView arrowsView = ViewHolder.get(convertView, R.id.shop_arrows_img);
		LinearLayout itemContain = ViewHolder.get(convertView, R.id.shop_item_contain);
		TextView openDetailView = ViewHolder.get(convertView, R.id.shop_detail_txt);
		TextView nameView = ViewHolder.get(convertView, R.id.shop_name_txt);
		TextView restView = ViewHolder.get(convertView, R.id.shop_rest_txt);
		TextView contentView = ViewHolder.get(convertView, R.id.shop_content_txt);
		RatingBar scoreView = ViewHolder.get(convertView, R.id.shop_score_bar);
		ImageView photoView = ViewHolder.get(convertView, R.id.shop_photo_img);
		ImageView carIco = ViewHolder.get(convertView, R.id.shop_carIco_img);
		ImageView onlineIco = ViewHolder.get(convertView, R.id.shop_onlineIco_img);
		ImageView offlineIco = ViewHolder.get(convertView, R.id.shop_offlineIco_img);	
		//5 设置控件

		nameView.setText(data.getSellername());
		// An empty image path shows the logo. The pending image load is cancelled first so that an
		// earlier request on this recycled view cannot later replace the logo.
		if(!mDatas.get(position).getSellerimg().isEmpty())
		{
			ImageLoader.getInstance().displayImage(Constant.ServerInfo.IP+mDatas.get(position).getSellerimg(),photoView,MyApplication.getDisplayImageOption());
		} else {
			ImageLoader.getInstance().cancelDisplayTask(photoView);
			photoView.setImageResource(R.drawable.logo);
		}	
		// The rest badge is shown only when the state equals REST, and hidden otherwise so
		// recycled rows reset.
		if (!data.getState().equals(Constant.Shop.State.REST)) {
			restView.setVisibility(View.GONE);
		} else {
			restView.setVisibility(View.VISIBLE);
		}	
//		判断商家是车还是抢购---1 抢购;2 车
		if (mDatas.get(position).getSellertype().equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
			carIco.setVisibility(View.VISIBLE);
		} else {
			carIco.setVisibility(View.GONE);
		}
//				判断支付方式是线上还是线下
		String[] payTypes = mDatas.get(position).getPaytype().split(",");
		onlineIco.setVisibility(View.GONE);
		offlineIco.setVisibility(View.GONE);
		for (int i = 0; i < payTypes.length; i++) {
			if (payTypes[i].equals(Constant.Shop.Pay.OFFLINE)) {
				offlineIco.setVisibility(View.VISIBLE);
			} else if (payTypes[i].equals(Constant.Shop.Pay.ONLINE)) {
				onlineIco.setVisibility(View.VISIBLE);
			} 
		}

		//评分
		scoreView.setRating(Float.parseFloat(data.getScore()));
		
		StringBuffer sb = new StringBuffer();
		if (mDatas.get(position).getSellertype().equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
			sb.append("¥").append(data.getStartprice())
					.append("起送  |  ").append("¥")
					.append(data.getPostprice()).append("运费");
			// The first span covers "¥" plus the start price. With start price "20" the text
			// begins "¥20起送", and indexes 0 to 3 color "¥20".
			Spannable sp = new SpannableStringBuilder(sb.toString());
			sp.setSpan(new ForegroundColorSpan(getContext().getResources()
					.getColor(R.color.light_green)), 0, data.getStartprice()
					.length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			//为“运费”值设置颜色
			sp.setSpan(	new ForegroundColorSpan(getContext()
					.getResources().getColor(R.color.light_green)),
					sb.lastIndexOf("¥"),sb.lastIndexOf("¥") + data.getPostprice().length() + 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			contentView.setText(sp);
		} else {
			sb.append("营业时间：")
					.append(mDatas.get(position).getReceivestarttime())
					.append("-").append(mDatas.get(position).getReceiveovertime());
			contentView.setText(sb.toString());
		}
		// The toggle reads the detail view's current visibility, so the expanded state is held by
		// the view itself, and the arrow icon is swapped to match.
		openDetailView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (detailContentView.getVisibility()==View.VISIBLE) {
					detailContentView.setVisibility(View.GONE);
					arrowsView.setImageResource(R.drawable.arrows_open);
				}else {
					detailContentView.setVisibility(View.VISIBLE);
					arrowsView.setImageResource(R.drawable.arrows_close);
				}
			}
		});
		// The listener copies the shop's fields now, so a later change to the list does not alter
		// where this row navigates.
		itemContain.setOnClickListener(new OnItemClickListener(data));
		return convertView;
	}


	public void setDatas(List<ShopListResult> mDatas) {
		this.mDatas = mDatas;
	}

	class OnItemClickListener implements View.OnClickListener {

		private String id, type, rest,name,paytype,startPrice,postPrice;

		public OnItemClickListener(ShopListResult data) {
			super();
			this.id = data.getId();
			this.type = data.getSellertype();
			this.rest = data.getState();
			this.name = data.getSellername();
			this.paytype = data.getPaytype();
			this.startPrice = data.getStartprice();
			this.postPrice = data.getPostprice();
		}

		@Override
		public void onClick(View v) {
			// A row missing its type, id or state does nothing when tapped.
			if (type == null || type.isEmpty() || id == null || id.isEmpty()
					|| rest == null || rest.isEmpty()) {
				return;
			}
			// A resting shop still opens after the toast, which serves only as a notice.
			if(rest.equals(Constant.Shop.State.REST)){
				showShortToast("商家正在休息呢");
			}
			Bundle bundle = new Bundle();
			bundle.putString(Constant.Key.SELLER_TYPE_KEY, type);
			bundle.putString(Constant.Key.SHOP_ID_KEY, id);
			bundle.putString(Constant.Key.SHOP_STATE_KEY, rest);
			bundle.putString(Constant.Key.SELLER_NAME_KEY, name);
			bundle.putString(Constant.Key.PAY_TYPE_KEY, paytype);
			// Only the car-service and online-shopping types navigate, and any other type opens
			// nothing. Prices are passed only to the commodity screen.
			if (type.equals(Constant.Shop.Sellertype.CAR_SERVICE)) {
				openActivity(CarActivity.class, bundle);
			} else if (type.equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)) {
				bundle.putString(Constant.Key.POST_PRICE, postPrice);
				bundle.putString(Constant.Key.START_PRICE, startPrice);
				openActivity(CommodityActivity.class, bundle);
			}
		}
	}
}
