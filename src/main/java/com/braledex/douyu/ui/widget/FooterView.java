/*
 * Shows a list footer with a progress bar and tip text. setFooterState switches it between an idle
 * "click for more" look and a loading look. The footer layout is inflated into this LinearLayout,
 * and hide, show and isHide act on that inner view rather than on the layout itself. The option
 * set by setFooterViewOptions is kept in a static field shared by every FooterView, and each new
 * instance resets it to FOOTER_OPTIONS_CLICK.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braledex.douyu.R;

public class FooterView extends LinearLayout {

	/** 底部视图的状态 */
	public static final int STATE_NORMAL = 0;
	public static final int STATE_WILL_RELEASE = 1;
	public static final int STATE_LOADING = 2;
	public static final int STATE_FINISH = 3;
	private int mState;
	
	/** 底部视图的两个选项  */
	public static final int FOOTER_OPTIONS_PULL = 0;
	public static final int FOOTER_OPTIONS_CLICK = 1;
	/**
	 * Static, so a change made through one instance is returned by getFooterViewOptions on all
	 * others.
	 */
	private static int sFooterOps = FOOTER_OPTIONS_PULL;

	private View mFooter;
	private ProgressBar mProgressBar;
	private TextView mLoaderTips;

	public FooterView(Context context) {
		this(context, null);
	}

	public FooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mState = STATE_NORMAL;
		mFooter = null;
		mProgressBar = null;
		mLoaderTips = null;
		initFooterView(context);
	}

	private void initFooterView(Context context) {
		LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mFooter = LayoutInflater.from(context).inflate(R.layout.list_loader_footer, null);
		this.addView(mFooter, lp);

		mProgressBar = (ProgressBar) mFooter.findViewById(R.id.pbLoaderWaiting);
		mLoaderTips = (TextView) mFooter.findViewById(R.id.loader_tips);
		mLoaderTips.setText(R.string.click_for_more);
		mProgressBar.setVisibility(View.INVISIBLE);
		
		/** 默认为点击底部视图，加载更多数据 */
		setFooterViewOptions(FOOTER_OPTIONS_CLICK);
	}

	/**
	 * 设置底部视图选项
	 * @param options {@link #FOOTER_OPTIONS_CLICK} 或 {@link #FOOTER_OPTIONS_PULL}
	 */
	public void setFooterViewOptions(int options) {
		// Values other than the two options are stored but leave the footer's visibility
		// unchanged.
		sFooterOps = options;
		switch (sFooterOps) {
		case FOOTER_OPTIONS_PULL:
			hide();
			break;
		case FOOTER_OPTIONS_CLICK:
			show();
			break;
		default:
			break;
		}
	}
	
	public int getFooterViewOptions() {
		return sFooterOps;
	}

	/**
	 * 改变底部视图的状态。
	 */
	public void setFooterState(int state) {
		// Calls that repeat the current state do nothing. STATE_WILL_RELEASE has no case, so it
		// only updates mState and keeps the previous look.
		if(mState != state){
			switch (state) {
			case STATE_NORMAL:
			case STATE_FINISH:
				mProgressBar.setVisibility(View.INVISIBLE);
				mLoaderTips.setText(R.string.click_for_more);
				break;
			case STATE_LOADING:
				mProgressBar.setVisibility(View.VISIBLE);
				mLoaderTips.setText(R.string.loading);
				break;
			}
			mState = state;
		}
	}
	
	public int getCurrentState(){
		return mState;
	}
	
	public boolean isHide(){
		// Both GONE, which hide sets, and INVISIBLE count as hidden.
		return (mFooter.getVisibility() == View.GONE || mFooter.getVisibility() == View.INVISIBLE);
	}
	
	public void hide() {
		mFooter.setVisibility(View.GONE);
	}
	
	public void show() {
		mFooter.setVisibility(View.VISIBLE);
	}
	
	public View getFooter(){
		return mFooter;
	}
}
