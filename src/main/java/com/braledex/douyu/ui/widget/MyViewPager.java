/*
 * A ViewPager that ignores swipes while touch is disabled, which is the default. Changing pages
 * from code through setCurrentItem still works.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关闭手势滑动的ViewPager，默认关闭。
 */
public class MyViewPager extends ViewPager {
	private boolean isTouchEnable = false;

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEventEnable(boolean enable) {
		isTouchEnable = enable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The short circuit skips super entirely when disabled, so the pager neither intercepts
		// nor scrolls, and touches reach its children.
		return isTouchEnable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isTouchEnable && super.onTouchEvent(ev);
	}
}
