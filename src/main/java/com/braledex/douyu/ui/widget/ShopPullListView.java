/*
 * Adds a closable banner to a pull list as a list header. The banner is a ViewPager with one
 * full-size image per entry in BANNER_IMAGES, plus a row of dots that follows the selected page.
 * Tapping any page opens BannerActivity with the notice URL. The close button removes that banner
 * instance. Each call to addBanner inflates and adds another banner.
 */
package com.braledex.douyu.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.braledex.douyu.R;
import com.braledex.douyu.global.Constant;
import com.braledex.douyu.ui.activity.BannerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家列表：在PullListView上加一个公告横幅，点击打开公告页面，可以关闭。
 */
public class ShopPullListView extends PullListView {
	/**
	 * Appended directly to Constant.ServerInfo.IP with no separator in between.
	 */
	private static final String NOTICE_PATH = "notice.html";
	/**
	 * Sets how many pages and dots the banner gets, and their order.
	 */
	private static final int[] BANNER_IMAGES = { R.drawable.shop_banner_bg, R.drawable.shop_discount,
			R.drawable.shop_frist };

	public ShopPullListView(Context context) {
		super(context);
	}

	public ShopPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addBanner() {
		final View banner = LayoutInflater.from(getContext()).inflate(R.layout.fragment_shop_banner, null);
		ViewPager pager = (ViewPager) banner.findViewById(R.id.banner_content_pager);
		final LinearLayout dots = (LinearLayout) banner.findViewById(R.id.banner_dots_contain);
		final List<View> pages = new ArrayList<View>();
		// One page and one dot are made per image, in the same order, so dot i stands for page i.
		for (int image : BANNER_IMAGES) {
			ImageView page = new ImageView(getContext());
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(image);
			// Every page opens the same notice URL, whichever image was tapped.
			page.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), BannerActivity.class);
					intent.putExtra(Constant.Key.LOAD_URL, Constant.ServerInfo.IP + NOTICE_PATH);
					getContext().startActivity(intent);
				}
			});
			pages.add(page);
			ImageView dot = new ImageView(getContext());
			// Only a dot added while the container is empty gets the selected image, which marks
			// page 0 when the inflated dot container starts with no children.
			dot.setImageResource(dots.getChildCount() == 0 ? R.drawable.state_ok : R.drawable.state_null);
			dots.addView(dot);
		}
		// The adapter serves the fixed list of prebuilt pages; no page is created later.
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same view instance is added and returned as the key, which is why
				// isViewFromObject can compare by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the page on destroy lets the same instance be added again when the user
				// scrolls back; re-adding a view that still has a parent would throw.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Every dot is repainted, so exactly one shows as selected, e.g. selecting page 2
				// of 3 gives null, null, ok.
				for (int i = 0; i < dots.getChildCount(); i++) {
					((ImageView) dots.getChildAt(i)).setImageResource(
							i == position ? R.drawable.state_ok : R.drawable.state_null);
				}
			}
		});
		banner.findViewById(R.id.banner_close_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the captured banner, so the close button removes only its own header.
				removeHeaderView(banner);
			}
		});
		addHeaderView(banner);
	}
}
