/*
 * Binds a list of bookable car trips to rows showing the title, a coloured price, the departure
 * date and time, and a chosen-ticket counter. The plus and minus buttons change the chosen count
 * stored in each CarResult itself and refresh the row's counter. They also send a broadcast
 * carrying only an action, which tells other components that the selection changed without passing
 * any data.
 */
package com.braledex.douyu.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.car.CarResult;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.ui.adapter.base.BaseItemAdapter;
import com.braledex.douyu.ui.adapter.base.ViewHolder;

import java.util.List;

public class CarContentAdapter extends BaseItemAdapter {
    private List<CarResult> mDatas;

    public CarContentAdapter(Context context, List<CarResult> datas) {
        super(context);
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
        // Recycled rows are reused as they are; every field and both listeners are reset below, so
        // old values never leak from one trip to another.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_car, parent, false);

        }

        final ImageButton addBtn = ViewHolder.get(convertView,
                R.id.car_add_btn );
        final ImageButton reduceBtn = ViewHolder.get(convertView,
                R.id.car_reduce_btn);
        final TextView countTxt = ViewHolder.get(convertView,
                R.id.car_count_txt);
        TextView titleTxt = ViewHolder.get(convertView,
                R.id.car_title_txt);
        TextView priceTxt = ViewHolder.get(convertView,
                R.id.car_price_txt);

        TextView startTimeTxt = ViewHolder.get(convertView,
                R.id.car_startTime_txt);
        titleTxt.setText(mDatas.get(position).getTitle());
        // The price is built as HTML so that only the currency sign and amount take the green
        // colour.
        priceTxt.setText(Html.fromHtml("票价：<font color='#46d69b'>¥"+mDatas.get(position).getTicketcost()+"</font>"));
        
        startTimeTxt.setText("发车时间: " + mDatas.get(position).getStartdate() + " " + mDatas.get(position).getStarttime());
        countTxt.setText(mDatas.get(position).getChooseCount() + "");
        // New listeners are attached on each bind, so a recycled row always acts on the position
        // it currently shows.
        addBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count = mDatas.get(position).getChooseCount();
                // getCount is a string holding the tickets left and is parsed on every click; a
                // value that is not a number throws NumberFormatException. Example: with "3" left
                // and 3 already chosen, the press only shows the toast, while with 2 chosen it
                // raises the count to 3 and broadcasts CAR_ADD.
                if(count>=Integer.parseInt(mDatas.get(position).getCount())){
                    showShortToast("车票只剩下"+mDatas.get(position).getCount() + "张，不能再多了哦");
                }else{
                    count++;
                    mDatas.get(position).setChooseCount(count);
                    countTxt.setText(count + "");
                    Intent intent = new Intent(Constant.ReceiverAction.CAR_ADD);
                    getContext().sendBroadcast(intent);
                }

            }
        });

        reduceBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int count = mDatas.get(position).getChooseCount();
                // The count never goes below zero; a press at zero does nothing and sends no
                // broadcast.
                if(count!=0){
                    count--;
                    mDatas.get(position).setChooseCount(count);
                    countTxt.setText(count + "");
                    Intent intent = new Intent(Constant.ReceiverAction.CAR_REDUCE);
                    getContext().sendBroadcast(intent);
                }

            }
        });

        return convertView;
    }

}
