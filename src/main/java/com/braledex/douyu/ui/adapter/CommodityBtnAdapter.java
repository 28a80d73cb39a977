/*
 * Builds the category column of a shop screen. Each row is a text button named after a Cate, with
 * a count badge, and the row at mClickIndex is drawn as selected. The caller moves the selection
 * with setClickIndex and can swap the whole list with setmDatas.
 */
package com.braledex.douyu.ui.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.car.Cate;
import com.braledex.douyu.ui.adapter.base.BaseItemAdapter;
import com.braledex.douyu.ui.adapter.base.ViewHolder;
import com.jauker.widget.BadgeView;

import java.util.List;

public class CommodityBtnAdapter extends BaseItemAdapter {
    private List<Cate> mDatas;
    private Resources mRes;
    /**
     * Index of the highlighted category; it starts at 0, so the first row is selected until
     * setClickIndex changes it.
     */
    private int mClickIndex;
    private Context mContext;
    
    public CommodityBtnAdapter(Context context, List<Cate> datas) {
        super(context);
        this.mDatas = datas;
        mContext=context;
        mRes = mContext.getResources();
        mClickIndex=0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_commodity_btn, parent, false);

        }
        
        TextView commodityBtn = ViewHolder.get(convertView,
                R.id.commodity_commodityItem_btn);
        // A badge is set up only when the category's count is zero or more.
        if(mDatas.get(position).getCount()>=0){
            // One badge per button, kept in the button's tag, so a recycled row reuses it.
            BadgeView bv = (BadgeView) commodityBtn.getTag();
            if (bv == null) {
                bv = new BadgeView(mContext);
                bv.setTargetView(commodityBtn);
                commodityBtn.setTag(bv);
            }
            // The badge is placed at the button's top right; with setHideOnNull it is hidden when
            // there is nothing to show.
            bv.setBadgeGravity(Gravity.RIGHT|Gravity.TOP);
            System.out.println("bv count"+mDatas.get(position).getCount());
            bv.setBadgeCount(mDatas.get(position).getCount());
            bv.setHideOnNull(true);
        }
        commodityBtn.setText(mDatas.get(position).getCatename());
        
        // The selected row gets the click_style4 background with white text; every other row has
        // both reset, so a recycled row drops an old highlight.
        if(mClickIndex == position){
            commodityBtn.setBackgroundDrawable(mRes.getDrawable(R.drawable.click_style4));
            commodityBtn.setTextColor(Color.WHITE);
        }else{
            commodityBtn.setBackgroundDrawable(null);
            commodityBtn.setTextColor(mRes.getColor(R.color.text_color));
        }
        return convertView;
    }
    /**
     * Only stores the index, and the new selection is not drawn until the list is refreshed.
     */
    public void setClickIndex(int clickIndex){
        this.mClickIndex=clickIndex;
    }
    public List<Cate> getmDatas() {
        return mDatas;
    }
    /**
     * Replaces the backing list without a refresh; getCount and getView read the new list on the
     * next redraw.
     */
    public void setmDatas(List<Cate> mDatas) {
        this.mDatas = mDatas;
    }
    
}
