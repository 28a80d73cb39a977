/*
 * Lists the user's saved sellers with name, contact and photo, and lets each row either open the
 * seller or remove it from the saved list. Opening copies the row's seller fields into a Bundle
 * and picks the target screen by seller type. Removing posts the user and seller ids to the
 * server. The row is dropped from the shared list only if the reply reports success, and closing
 * the progress dialog cancels the request.
 */
package com.braledex.douyu.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.base.BaseEntity;
import com.braledex.douyu.entity.collect.CollectResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.global.MyApplication;
import com.braledex.douyu.net.PostHandler;
import com.braledex.douyu.ui.activity.CarActivity;
import com.braledex.douyu.ui.activity.CommodityActivity;
import com.braledex.douyu.ui.adapter.base.BaseItemAdapter;
import com.braledex.douyu.ui.adapter.base.ViewHolder;
import com.braledex.douyu.utils.GsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Iterator;
import java.util.List;

public class CollectAdapter extends BaseItemAdapter {
    private List<CollectResult> mData;

    public CollectAdapter(Context context, List<CollectResult> data) {
        super(context);
        this.mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_collect, parent, false);

        }
        TextView name = ViewHolder.get(convertView,
                R.id.collect_name_txt);
        TextView phone = ViewHolder.get(convertView,
                R.id.collect_phone_txt);
        ImageView photo = ViewHolder.get(convertView,
                R.id.collect_photo_img);
        TextView deleteTxt = ViewHolder.get(convertView,
                R.id.collect_delete_txt);
        
        LinearLayout itemContain = ViewHolder.get(convertView,
                R.id.collect_item_contain);
        
        name.setText(mData.get(position).getSellername());
        phone.setText(mData.get(position).getContact());
        // The image path from the data is relative, so the server address is put in front of it
        // before loading.
        ImageLoader.getInstance().displayImage(Constant.ServerInfo.IP+mData.get(position).getSellerimg(), photo,MyApplication.getDisplayImageOption());
        // Each bind creates new listeners that capture the current row's data, so a recycled view
        // never opens or deletes the seller it showed before.
        itemContain.setOnClickListener(new OnOpenListener(mData.get(position)));
        deleteTxt.setOnClickListener(new OnDeleteListener(mData.get(position)));

        return convertView;
    }

    /**
     * Copies the seller fields when the row is bound, so later changes to the CollectResult do not
     * affect an already attached listener.
     */
    private class OnOpenListener implements View.OnClickListener{

        private String id;
        private String type;
        private String rest;
        private String name;
        private String paytype;
        private String startPrice;
        private String postPrice;
        public OnOpenListener(CollectResult data) {
            this.id=data.getId();
            this.type=data.getSellertype();
            this.rest=data.getState();
            this.name=data.getSellername();
            this.paytype=data.getPaytype();
            this.startPrice=data.getStartprice();
            this.postPrice=data.getPostprice();
        }
        @Override
        public void onClick(View v) {
            // Type, id and state are all required; if any is null or empty, the tap is ignored.
            if(type == null || type.isEmpty() || id ==null || id.isEmpty() 
                    || rest ==null || rest.isEmpty()){
                return;
            }
            // a resting seller is still opened, only with a notice
            if(rest.equals(Constant.Shop.State.REST)){
                showShortToast("商家正在休息呢");
            }
            
            Bundle bundle = new Bundle();
            bundle.putString(Constant.Key.SELLER_TYPE_KEY, type);
            bundle.putString(Constant.Key.SHOP_ID_KEY, id);
            bundle.putString(Constant.Key.SHOP_STATE_KEY, rest);
            bundle.putString(Constant.Key.SELLER_NAME_KEY, name);
            bundle.putString(Constant.Key.PAY_TYPE_KEY, paytype);
            // Car-service sellers open CarActivity. Online shops open CommodityActivity and also
            // get the start and postage prices. Any other type falls through, and nothing opens.
            if(type.equals(Constant.Shop.Sellertype.CAR_SERVICE)){
                openActivity(CarActivity.class, bundle);
            }else if(type.equals(Constant.Shop.Sellertype.ONLINE_SHOPPING)){
                bundle.putString(Constant.Key.POST_PRICE, postPrice);
                bundle.putString(Constant.Key.START_PRICE, startPrice);
                openActivity(CommodityActivity.class, bundle);
            }
        }
        
    }
    /**
     * Removes the captured seller from the saved list on the server, then from the adapter.
     */
    private class OnDeleteListener implements View.OnClickListener{

        private String shopid;
        public OnDeleteListener(CollectResult data) {
            this.shopid=data.getId();
        }
        @Override
        public void onClick(View v) {
         // 发送取消收藏请求
            RequestParams params = new RequestParams();
            params.put("uid",Constant.User.getId());
            params.put("sid",shopid);
            // Each click gets its own client, so the dismiss handler below cancels only this
            // request.
            final AsyncHttpClient client = new AsyncHttpClient();
            PostHandler handler = new PostHandler(CollectAdapter.this.getContext()){
                @Override
                public void onSuccess(String data) {
                    System.out.println("delete data:"+data);
                    GsonUtil gsonUtil = new GsonUtil();
                    BaseEntity entity =gsonUtil.getData(data,
                            BaseEntity.class);
                    // The list is changed only on a success code, but the server's message is
                    // shown as a toast either way.
                    if(entity.getCode() == Constant.ServerInfo.SUCCEED){
                        for (Iterator<CollectResult> iterator = CollectAdapter.this.mData.iterator(); iterator.hasNext();) {
                            CollectResult collect = iterator.next();
                            // Rows are matched by id rather than by position, because the list may
                            // have shifted since the row was bound; only the first match is
                            // removed.
                            if(collect.getId().equals(shopid)){
                                iterator.remove();
                                CollectAdapter.this.notifyDataSetChanged();
                                break;
                            }
                        }
                    }
                    CollectAdapter.this.showShortToast(entity.getMsg());
                    // The handler's own success handling runs last, after the list and the toast
                    // are updated.
                    super.onSuccess(data);
                }
            };
            // Closing the progress dialog, for example with Back, cancels the request and allows
            // the running call to be interrupted.
            handler.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener(){

                @Override
                public void onDismiss(DialogInterface dialog) {
                    client.cancelRequests(CollectAdapter.this.getContext(), true);
                }
                
            });
            client.post(CollectAdapter.this.getContext(), Constant.ServerInfo.ADDRESS + "User/nocollection", params,  handler);
        }
        
    }
    
}
