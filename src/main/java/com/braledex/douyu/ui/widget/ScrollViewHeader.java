/*
 * A refresh header for a pull scroll view. The layout is inflated into this LinearLayout, and how
 * much of it shows is set through its top margin in the parent. setState updates the arrow,
 * spinner and text on every call, even when the state is the same.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braledex.douyu.R;

/**
 * PullScrollView的头部：用上边距控制露出多少，状态 0 下拉刷新、1 释放刷新、2 正在刷新。
 */
public class ScrollViewHeader extends LinearLayout {
	private TextView mTipsTxt;
	private View mArrowImg, mWaitingPro;

	public ScrollViewHeader(Context context) {
		super(context);
		// Passing this as the root attaches the layout's views directly to this header.
		LayoutInflater.from(context).inflate(R.layout.list_refresh_header, this);
		mTipsTxt = (TextView) findViewById(R.id.refresh_tips);
		mArrowImg = findViewById(R.id.ivArrow);
		mWaitingPro = findViewById(R.id.pbWaiting);
	}

	public int getTopMargin() {
		// The cast requires the header to sit in a parent that gives it LinearLayout.LayoutParams,
		// and it only works after the header is added, because getLayoutParams is null before
		// that.
		return ((LayoutParams) getLayoutParams()).topMargin;
	}

	public void updateMargin(int margin) {
		LayoutParams lp = (LayoutParams) getLayoutParams();
		// The margin is applied as given; a negative value pulls the header up past the parent's
		// top edge.
		lp.topMargin = margin;
		setLayoutParams(lp);
	}

	public void setState(int state) {
		mArrowImg.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		mWaitingPro.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		mTipsTxt.setText(state == 0 ? R.string.pull_to_refresh
				: state == 1 ? R.string.release_to_refresh : R.string.refreshing);
	}
}
