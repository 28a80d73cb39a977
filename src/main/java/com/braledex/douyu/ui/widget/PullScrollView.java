/*
 * A ScrollView that puts a vertical LinearLayout inside itself, with a header first and callers'
 * content appended after it by setContainer. After first layout the header is hidden by a top
 * margin equal to minus its height. Dragging down at the top moves that margin by the drag divided
 * by 1.8. Releasing with the margin above 0 sets state 2 and calls onRefresh after one second. A
 * Scroller animates the margin back, holding the negated margin as its Y.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.Toast;

public class PullScrollView extends ScrollView {
	/**
	 * A 90px drag moves the header margin by 50px.
	 */
	private static final float OFFSET_RATIO = 1.8f;
	private static final int SCROLL_DURATION = 400;

	/**
	 * Header height measured on first layout; 0 before that.
	 */
	private int headerHeight = 0;
	private boolean enableRefresh = true;
	/**
	 * True from a release refresh or startRefresh until the delayed callback or stopRefresh clears
	 * it.
	 */
	private boolean refreshing = false;
	private int lastY;
	private Scroller scroller = null;

	private OnRefreshScrollViewListener listener = null;

	private LinearLayout scrollContainer = null;
	private ScrollViewHeader headerView = null;

	public PullScrollView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PullScrollView(final Context context) {
		this(context, null);
	}

	public PullScrollView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(final Context context) {
		scroller = new Scroller(context);
		headerView = new ScrollViewHeader(context);
		final LinearLayout.LayoutParams headerViewParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollContainer = new LinearLayout(context);
		scrollContainer.addView(headerView, headerViewParams);
		scrollContainer.setOrientation(LinearLayout.VERTICAL);
		addView(scrollContainer);

		headerView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						headerHeight = headerView.getHeight();
						// A margin of minus the height moves the header fully above the visible
						// area.
						headerView.updateMargin(-headerHeight);
						headerView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	public void setContainer(final Context context, final View containerView) {
		scrollContainer.addView(containerView);
	}

	public void setEnableRefresh(final boolean enableRefresh) {
		this.enableRefresh = enableRefresh;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			lastY = (int) ev.getY();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			final int deltaY = (int) (ev.getY() - lastY);
			lastY = (int) ev.getY();
			Logger.d("getScrollY:" + getScrollY());
			// At the top, a downward drag or a partly shown header updates the margin. Returning
			// true keeps ScrollView from scrolling on the same event.
			if (getScrollY() == 0 && (deltaY > 0||headerView.getTopMargin() > -headerHeight)) {
				updateHeader(deltaY / OFFSET_RATIO);
				return true;
			}
			break;
		}
		// Every action other than down and move ends up here, including up and cancel.
		default:
			Logger.d("ev.getAction: " + ev.getAction());
			if (getScrollY() == 0) {
				Logger.d("topMargin():"+headerView.getTopMargin());
				if (headerView.getTopMargin() > 0 && enableRefresh
						&& !refreshing && listener != null) {
					refreshing = true;
					headerView.setState(2);
					// The Handler posts to the thread handling touches; after 1000 ms it calls
					// onRefresh, clears refreshing, shows a toast and resets the header.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onRefresh();
								refreshing = false;
								Toast.makeText(getContext(), "更新成功", Toast.LENGTH_SHORT).show();
								resetHeaderView();
							}
						}
					}, 1 * 1000);
				}
				Logger.d("resetHeaderView...");
				// Also runs right after a refresh starts; with refreshing set it animates the
				// margin to 0, keeping the header shown.
				resetHeaderView();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void updateHeader(final float deltaY) {
		final int currentMargin = (int) (headerView.getTopMargin() + deltaY);
		headerView.updateMargin(currentMargin);
		if (enableRefresh && !refreshing) {
			if (currentMargin > 0) {
				headerView.setState(1);
			} else {
				headerView.setState(0);
			}
		}
	}

	public void resetHeaderView() {
		final int margin = headerView.getTopMargin();
		// Example: header 100, margin -30, not refreshing gives target 100, scrolling Y from 30 to
		// 100 and margin to -100. Margin 40 scrolls to 0.
		if (margin != -headerHeight && (margin >= 0 || !refreshing)) {
			final int finalMargin = (margin > 0 || refreshing) ? 0
					: headerHeight;
			Logger.d("margin: " + margin);
			Logger.d("finalMargin: " + finalMargin);
			scroller.startScroll(0, -margin, 0, finalMargin + margin,
					SCROLL_DURATION);
			invalidate();
		}
	}

	public void startRefresh() {
		refreshing = true;
		headerView.setState(2);
		if (listener != null) {
			Logger.d("xxx: " + headerHeight);
			// Scroller Y runs from headerHeight to 0, so the margin ends at 0 with the header
			// fully shown.
			scroller.startScroll(0, headerHeight, 0, -headerHeight, SCROLL_DURATION);
			invalidate();
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			resetHeaderView();
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			Logger.d("getCurrY: " + scroller.getCurrY());
			// Margin is the negated scroller Y; postInvalidate asks for the next frame until the
			// animation ends.
			headerView.updateMargin(-scroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	public void setOnRefreshScrollViewListener(
			final OnRefreshScrollViewListener listener) {
		this.listener = listener;
	}

	static class Logger {
		static final String tag = "test";

		static void d(final String info) {
			Log.d(tag, info);
		}
	}

	public interface OnRefreshScrollViewListener {
		void onRefresh();
	}
}
