package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.sybetia.pczylove.R;

/**
 * 我的购物车：在网页中打开服务器给的购物地址。
 * The "shoppingUrl" extra is null until the personal-info reply has arrived; the screen then shows
 * tv_shopping instead of the page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class ShoppingActivity extends DefaultActivity {

	private WebView webview;
	private TextView tv_shopping;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping);
		addTitleView();
		setTopAll(R.drawable.back, R.string.tv_shoppong, 0);
		webview = (WebView) findViewById(R.id.webview);
		tv_shopping = (TextView) findViewById(R.id.tv_shopping);

		String shoppingUrl = getIntent().getStringExtra("shoppingUrl");
		if (TextUtils.isEmpty(shoppingUrl)) {
			webview.setVisibility(View.GONE);
			tv_shopping.setVisibility(View.VISIBLE);
			return;
		}
		tv_shopping.setVisibility(View.GONE);
		WebSettings s = webview.getSettings();
		s.setJavaScriptEnabled(true);
		s.setUseWideViewPort(true);
		s.setLoadWithOverviewMode(true);
		// Links inside the shop stay in this WebView instead of opening a browser.
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(shoppingUrl);
	}

}
