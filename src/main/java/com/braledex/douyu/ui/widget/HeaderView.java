/*
 * Puts the inflated refresh header inside a slot of height 0, so it starts hidden. A pull list
 * grows and shrinks that height through setHeaderHeight as the finger moves and reads it back with
 * getHeaderHeight. setHeaderState swaps the arrow, spinner and tip text only when the state really
 * changes.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braledex.douyu.R;

/**
 * PullListView的下拉头部：高度随手指变化，状态 0 下拉刷新、1 释放刷新、2 正在刷新。
 */
public class HeaderView extends LinearLayout {
	private View mHeader;
	private ImageView mArrowImg;
	private ProgressBar mWaitingPro;
	private TextView mTipsTxt;
	/**
	 * Starts at 0, the same value as the pull-to-refresh state.
	 */
	private int mState = 0;

	public HeaderView(Context context) {
		super(context);
		mHeader = LayoutInflater.from(context).inflate(R.layout.list_refresh_header, null);
		// Height 0 keeps the header invisible until a drag gives it room.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mArrowImg = (ImageView) findViewById(R.id.ivArrow);
		mWaitingPro = (ProgressBar) findViewById(R.id.pbWaiting);
		mTipsTxt = (TextView) findViewById(R.id.refresh_tips);
	}

	public int getHeaderHeight() {
		return mHeader.getLayoutParams().height;
	}

	public void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
		// Negative heights are clamped, e.g. -30 becomes 0, so an upward drag cannot give an
		// invalid size.
		lp.height = Math.max(height, 0);
		mHeader.setLayoutParams(lp);
	}

	public void setHeaderState(int state) {
		// Since mState starts at 0, calling setHeaderState(0) on a new header changes nothing, and
		// the text stays whatever the layout holds.
		if (state == mState) {
			return;
		}
		mArrowImg.setVisibility(state == 2 ? View.INVISIBLE : View.VISIBLE);
		mWaitingPro.setVisibility(state == 2 ? View.VISIBLE : View.INVISIBLE);
		// Every state other than 0 or 1 gets the refreshing text, but only 2 shows the spinner.
		// State 3, for example, shows the arrow next to the refreshing text.
		mTipsTxt.setText(state == 0 ? R.string.pull_to_refresh
				: state == 1 ? R.string.release_to_refresh : R.string.refreshing);
		mState = state;
	}

	public int getCurrentState() {
		return mState;
	}
}
