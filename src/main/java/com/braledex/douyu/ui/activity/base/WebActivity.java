/*
 * A web page screen. initView ties the progress bar to load progress and sets a plain
 * WebViewClient, so navigation stays inside the WebView. Reading the address and loading it are
 * separate steps: getUrl returns the extra from the starting Intent, and load passes any url to
 * the WebView. The caller decides what is loaded and when.
 */
package com.braledex.douyu.ui.activity.base;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braledex.douyu.R;
import com.braledex.douyu.global.Constant;

/**
 * 网页页面基类：从Intent的LOAD_URL取得地址，在WebView里加载。
 */
public class WebActivity extends BaseActivity {
	private WebView mWebView;
	private ProgressBar mLoadPro;
	private TextView mTitleTxt;
	private ImageButton mBackBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_web);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		mWebView = (WebView) findViewById(R.id.notify_web);
		mLoadPro = (ProgressBar) findViewById(R.id.load_pro);
		mTitleTxt = (TextView) findViewById(R.id.actionBar_title_txt);
		mBackBtn = (ImageButton) findViewById(R.id.actionBar_back_btn);
		mBackBtn.setVisibility(View.VISIBLE);
		// Without a WebViewClient, following a link could hand the page to an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mLoadPro.setProgress(newProgress);
				// The bar hides at 100 and shows again when a later load reports progress below
				// 100.
				mLoadPro.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
		super.initView();
	}

	@Override
	public void initListener() {
		mBackBtn.setOnClickListener(this);
		super.initListener();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.actionBar_back_btn) {
			finish();
		}
		super.onClick(v);
	}

	/**
	 * Works only after initView has found the title view; called earlier, mTitleTxt is still null.
	 */
	public void setTitle(String title) {
		mTitleTxt.setText(title);
	}

	public String getUrl() {
		// Null when the starting Intent has no such extra.
		return getIntent().getStringExtra(Constant.Key.LOAD_URL);
	}

	public void load(String url) {
		mWebView.loadUrl(url);
	}
}
