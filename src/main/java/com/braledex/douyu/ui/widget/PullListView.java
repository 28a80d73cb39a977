/*
 * A ListView with a pull-down header and a load-more footer. Dragging at the top grows the header
 * by 0.7 of the finger movement. Releasing past the header content's height sets state 2 and calls
 * onHeaderRefresh. At the last row the footer loads on release, or on tap when it uses the click
 * option, and calls onFooterRefresh. A Scroller animates the header height in computeScroll.
 * Header and footer states block each other's pulls, and callers end a load with headerFinishLoad
 * or stopRefresh and footerStopLoad.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.braledex.douyu.R;

public class PullListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Scales each move delta, so a 100px drag grows the header by 70px.
	 */
	private static final float OFFSET_Y = 0.7f;
	private HeaderView mHeaderView = null;
	private RelativeLayout mHeaderContent = null;
	/**
	 * Measured height of the header content, set on first layout; until then it is 0 and any open
	 * header counts as past the threshold.
	 */
	private int iHeaderHeight = 0;
	private OnRefreshListener mOnRefreshListener;
	
	private FooterView mFooterView = null;
	private RelativeLayout mFooterContent = null;

	/**
	 * Set when a release starts a header refresh; computeScroll then calls stopRefresh whenever
	 * the scroller rests at 0.
	 */
	private boolean isBack = false;
	private Scroller mScroller = null;
	/**
	 * Y of the previous down or move event, so each move applies only the change since the last
	 * event.
	 */
	private float iLastY = 0.0f;

	/**
	 * Total rows, header and footer included, as reported by onScroll; the bottom is reached when
	 * the last visible position equals this minus one.
	 */
	private int mTotalNumber = 0;

	private OnListViewScrollingListener onListViewScrollingListener;
	
	public PullListView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public PullListView(final Context context) {
		this(context, null);
	}

	public PullListView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	private void initView(final Context context) {
		mScroller = new Scroller(context, new DecelerateInterpolator());
		// Registers itself so that onScroll keeps mTotalNumber current.
		super.setOnScrollListener(this);
		initHeaderView(context);
		initFooterView(context);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		// ListView takes footer views added before setAdapter; the count check stops a second copy
		// on repeated calls.
		if(getFooterViewsCount() == 0){
			addFooterView(mFooterView);
		}
		super.setAdapter(adapter);
	}
	
	@Override
	protected void onMeasure(final int widthSpec, final int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			iLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float deltaY = ev.getY() - iLastY;
			iLastY = ev.getY();
			// The header follows the finger only while the footer is idle and the first row shows.
			// An already open header also shrinks on upward drags.
			if (canHeaderPull() && getFirstVisiblePosition() == 0
					&& (deltaY > 0.0f || mHeaderView.getHeaderHeight() > 0)) {
				updateHeaderState(OFFSET_Y * deltaY);
			} else if (canFooterPull() && getLastVisiblePosition() == mTotalNumber - 1
					&& (deltaY < 0.0f || !mFooterView.isHide())) {
				updateFooterState();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Releasing at the top decides refresh or collapse; releasing at the bottom with a
			// visible, idle footer starts a footer load.
			if (getFirstVisiblePosition() == 0) {
				// A header taller than its content height means it was pulled past the threshold,
				// so releasing starts a refresh, unless one is already running.
				if (mHeaderView.getHeaderHeight() > iHeaderHeight
						&& mHeaderView.getCurrentState() != 2) {
					mHeaderView.setHeaderState(2); // 刷新状态
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onHeaderRefresh();
					}
					isBack = true;
					if(mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK){
						mFooterView.hide();
					}
				}
				// Runs on every release at the top: it settles a taller header at the content
				// height or collapses a shorter one.
				resetHeader();
			} else  if (getLastVisiblePosition() == mTotalNumber - 1) {
				if(!mFooterView.isHide() && mFooterView.getCurrentState() != FooterView.STATE_LOADING){
					mFooterView.setFooterState(FooterView.STATE_LOADING);
					if (mOnRefreshListener != null) {
						mOnRefreshListener.onFooterRefresh();
					}
				}
			}
			break;
		default:
			break;
		}
		// Always handed to ListView so normal list scrolling and clicks still work.
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		// Each frame copies the scroller's current Y into the header height while an animation
		// runs.
		if (mScroller.computeScrollOffset()) {
			mHeaderView.setHeaderHeight(mScroller.getCurrY());
		}
		if(mScroller.getCurrY() == 0 && isBack){
			stopRefresh();
		}
		if(onListViewScrollingListener != null){
			onListViewScrollingListener.listViewScrolling();
		}
		super.computeScroll();
	}

	//Listview的滚动监听
	@Override
	public void onScroll(final AbsListView view, final int firstVisibleItem,
			final int visibleItemCount, final int totalItemCount) {
		mTotalNumber = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(final AbsListView view, final int scrollState) {

	}

	/**
	 * Header pulls are blocked while the footer is not in its normal state.
	 */
	private boolean canHeaderPull(){
		return mFooterView.getCurrentState() == FooterView.STATE_NORMAL;
	}
	
	/**
	 * Footer pulls are blocked unless the header is in state 0.
	 */
	private boolean canFooterPull(){
		return mHeaderView.getCurrentState() == 0;
	}
	
	// 停止刷新，reset header view
	public void stopRefresh() {
		// Acts only during a header refresh. With state back to 0, resetHeader collapses the
		// header to 0 or, if it is taller than its content, to the content height.
		if (mHeaderView.getCurrentState() == 2) {
			mHeaderView.setHeaderState(0);
			resetHeader();
			if(mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK){
				mFooterView.show();
			}
		}
	}

	// header view 初始化
	private void initHeaderView(final Context context) {
		mHeaderView = new HeaderView(context);
		mHeaderContent = (RelativeLayout) mHeaderView.findViewById(R.id.header_content);
		addHeaderView(mHeaderView);
		// Measures the content height once after layout, then removes the listener.
		mHeaderView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				iHeaderHeight = mHeaderContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	// 更新header view  状态
	private void updateHeaderState(final float deltaY) {
		// Adds the scaled delta to the header height. State is recomputed only outside a refresh.
		// setSelection(0) keeps the header row in view.
		mHeaderView.setHeaderHeight((int) (mHeaderView.getHeaderHeight() + deltaY));
		if (mHeaderView.getCurrentState() != 2) {
			if (mHeaderView.getHeaderHeight() > iHeaderHeight) {
				mHeaderView.setHeaderState(1);
			} else {
				mHeaderView.setHeaderState(0);
			}
		}
		setSelection(0);
	}

	// reset header view
	public void resetHeader() {
		final int iHeight = mHeaderView.getHeaderHeight();
		if (iHeight == 0) {
			return;
		}
		int iFinalHeight = 0;
		if (iHeight > iHeaderHeight) {
			iFinalHeight = iHeaderHeight;
		} else {
			if (mHeaderView.getCurrentState() == 2) {
				return;
			}
		}
		mScroller.startScroll(0, iHeight, 0, iFinalHeight - iHeight, 250);
	}
	
	// header 结束加载
	public void headerFinishLoad(){
		// Collapses the header to 0 in 250 ms; with isBack set, reaching 0 then triggers
		// stopRefresh.
		final int iHeight = mHeaderView.getHeaderHeight();
		if(iHeight != 0){
			mScroller.startScroll(0, iHeight, 0, 0 - iHeight, 250);
		}
	}
	
	// 设置footer 显示模式
	public void setFooterMode(final int options){
		mFooterView.setFooterViewOptions(options);
	}
	
	// footer结束加载
	public void footerStopLoad(){
		// Ends a footer load so taps and pulls can start another.
		if(mFooterView.getCurrentState() == FooterView.STATE_LOADING){
			mFooterView.setFooterState(FooterView.STATE_NORMAL);
		}
	}
	
	//Footer初始化
	private void initFooterView(final Context context){
		mFooterView = new FooterView(context);
		mFooterContent = (RelativeLayout) mFooterView.findViewById(R.id.footer_content);
		mFooterContent.setOnClickListener(new OnClickListener() {  //footer viewd的点击事件
			@Override
			public void onClick(View v) {
				// Tap-to-load works only with the click option when idle. Loading is set before the
				// callback, so taps are ignored until footerStopLoad.
				if(mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK
						&& mFooterView.getCurrentState() == FooterView.STATE_NORMAL){
					mFooterView.setFooterState(FooterView.STATE_LOADING);
					if(mOnRefreshListener != null){
						mOnRefreshListener.onFooterRefresh();
					}
				}
			}
		});
	}
	
	//更新footer view容器状态
	private void updateFooterState() {
		// With the click option, or while loading, dragging never changes the footer state.
		if(mFooterView.getFooterViewOptions() == FooterView.FOOTER_OPTIONS_CLICK
				|| mFooterView.getCurrentState() == FooterView.STATE_LOADING){
			return;
		}
		
		// A visible footer is marked ready to release; a hidden one returns to normal.
		if (!mFooterView.isHide()) {
			mFooterView.setFooterState(FooterView.STATE_WILL_RELEASE);
		} else{
			mFooterView.setFooterState(FooterView.STATE_NORMAL);
		}
	}
	
	//设置刷新监听
	public void setOnRefreshListener(final OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	// 刷新事件接口
	public interface OnRefreshListener {
		public void onHeaderRefresh();
		public void onFooterRefresh();
	}

	public HeaderView getmHeaderView() {
		return mHeaderView;
	}

	//设置是否隐藏footer
	public void setHideFooterView(boolean hide) {
		// Hiding detaches the footer from the list. Showing adds it back.
		if(hide){
			mFooterView.setVisibility(View.GONE);
			removeFooterView(mFooterView);
		}else{
			mFooterView.setVisibility(View.VISIBLE);
			if(getFooterViewsCount() == 0){
				addFooterView(mFooterView);
			}
		}
	}

	public interface OnListViewScrollingListener{
		void listViewScrolling();
	}

	public OnListViewScrollingListener getOnListViewScrollingListener(){
		return onListViewScrollingListener;
	}

	public void setOnListViewScrollingListener(OnListViewScrollingListener onListViewScrollingListener){
		this.onListViewScrollingListener = onListViewScrollingListener;
	}

	public void setFootBgColor(int color)
	{
		// Colours the view returned by the footer's getFooter.
		mFooterView.getFooter().setBackgroundColor(color);
	}
}
