/*
 * Shows a shop's goods with name, price and a quantity counter, and keeps the chosen quantity in
 * each Goods object. Each plus or minus press updates that count and the row. It then broadcasts
 * an Item snapshot of the goods with its new count, price and the adapter's type, so a listener
 * can keep a running cart.
 */
package com.braledex.douyu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.commodity.Goods;
import com.braledex.douyu.entity.commodity.Item;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.ui.adapter.base.BaseItemAdapter;
import com.braledex.douyu.ui.adapter.base.ViewHolder;

import java.util.List;

public class CommodityContentAdapter extends BaseItemAdapter {
    private List<Goods> mDatas;
    /**
     * Type passed in at construction; it is copied onto every Item this adapter broadcasts.
     */
    private String mType;

    public CommodityContentAdapter(Context context, List<Goods> datas,String type) {
        super(context);
        this.mType=type;
        this.mDatas = datas;
        
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_commodity_content, parent, false);

        }

        final ImageButton addBtn = ViewHolder.get(convertView,
                R.id.commodity_add_btn);
        final ImageButton reduceBtn = ViewHolder.get(convertView,
                R.id.commodity_reduce_btn);
        final TextView countTxt = ViewHolder.get(convertView,
                R.id.commodity_count_txt);
        TextView nameTxt = ViewHolder.get(convertView,
                R.id.commodity_name_txt);
        TextView priceTxt = ViewHolder.get(convertView,
                R.id.commodity_price_txt);

        nameTxt.setText(mDatas.get(position).getGoodsname());
        priceTxt.setText("¥"+mDatas.get(position).getGoodsprice());
        countTxt.setText(mDatas.get(position).getCount()+"");
        // Adding has no upper limit, so each press raises the count by one.
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count = mDatas.get(position).getCount();
                count++;
                mDatas.get(position).setCount(count);
                countTxt.setText(count + "");
                Intent intent = new Intent(Constant.ReceiverAction.COMMODITY_ADD);
                // The Item is built after setCount, so it carries the new count; for example, a
                // press at 2 sends count 3.
                intent.putExtra(Constant.Key.COMMODITY_ITEM_KEY, getDataItem(position) );
                getContext().sendBroadcast(intent);
            }
        });

        reduceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count = mDatas.get(position).getCount();
                // The count never goes below zero; a press at zero does nothing and sends no
                // broadcast.
                if(count!=0){
                    count--;
                    mDatas.get(position).setCount(count);
                    countTxt.setText(count + "");
                    Intent intent = new Intent(Constant.ReceiverAction.COMMODITY_REDUCE);
                    intent.putExtra(Constant.Key.COMMODITY_ITEM_KEY, getDataItem(position) );
                    getContext().sendBroadcast(intent);
                }
            }
        });

        return convertView;
    }
    
    /**
     * Makes a fresh Item from the goods at index, so each broadcast carries its own snapshot.
     */
    private Item getDataItem(int index){
        Item item = new Item();
        item.setName(mDatas.get(index).getGoodsname());
        item.setId(mDatas.get(index).getId());
        item.setType(mType);
        item.setCount(mDatas.get(index).getCount());
        // An empty price string is read as "0" and becomes 0.0f; "12.5" becomes 12.5f. Text that
        // is not a number throws NumberFormatException.
        item.setPrice(Float.parseFloat(mDatas.get(index).getGoodsprice().isEmpty()?"0":mDatas.get(index).getGoodsprice()));
        
        return item;
    }
    public List<Goods> getmDatas() {
        return mDatas;
    }

    public void setmDatas(List<Goods> mDatas) {
        this.mDatas = mDatas;
    }
}
