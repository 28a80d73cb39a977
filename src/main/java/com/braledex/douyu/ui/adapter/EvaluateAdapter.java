/*
 * Shows customer reviews, one row each, with a masked phone number, the review time, the text and
 * a star rating read from each EvaluateResult.
 */
package com.braledex.douyu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.entity.evaluate.EvaluateResult;
import com.braledex.douyu.ui.adapter.base.BaseItemAdapter;
import com.braledex.douyu.ui.adapter.base.ViewHolder;

import java.util.List;

public class EvaluateAdapter extends BaseItemAdapter {

    private List<EvaluateResult> mDatas;

    public EvaluateAdapter(Context context, List<EvaluateResult> mDatas) {
        super(context);
        this.mDatas = mDatas;
    }

    @Override
    public int getCount() {

        return mDatas.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent, so the layout's own width and height settings are not
            // applied against the list.
            convertView = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_evaluate_all, null);
        }
        TextView phone = ViewHolder.get(convertView, R.id.evaluate_phone_txt);
        TextView date = ViewHolder.get(convertView, R.id.evaluate_date_txt);
        TextView content = ViewHolder.get(convertView,
                R.id.evaluate_content_text);
        RatingBar score = ViewHolder.get(convertView, R.id.evaluate_score_bar);
        String userPhone=mDatas.get(position).getUserphone();
        // mask the middle digits of the phone number
        phone.setText(userPhone.subSequence(0, 3)+"****"+userPhone.subSequence(userPhone.length()-4, userPhone.length()));
        date.setText(mDatas.get(position).getCommenttime());
        content.setText(mDatas.get(position).getContent());
        // The score is stored as text and parsed to a float; text that is not a number throws
        // NumberFormatException.
        score.setRating(Float.valueOf(mDatas.get(position).getScore()));

        return convertView;
    }

}
