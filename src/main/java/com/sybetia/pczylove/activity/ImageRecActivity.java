/*
 * Shows a web page in a JavaScript-enabled WebView, taking its address from the "url" intent
 * extra. The back image closes the screen. initView must run before the page is loaded, because it
 * is what reads url from the extras.
 */
package com.sybetia.pczylove.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sybetia.pczylove.R;

public class ImageRecActivity extends Activity {

	private TextView tv_details_title;
	private WebView wb_details_article;
	private ImageView iv_details_back;
	private String url;
	private String details_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailsactivity);
		initView();
		wb_details_article.getSettings().setJavaScriptEnabled(true); // 设置支持JS
		// url was filled in by initView from the launching intent just above.
		wb_details_article.loadUrl(url);
		
	}
	private void initView() {
		tv_details_title = (TextView) findViewById(R.id.tv_details_title);
		wb_details_article = (WebView) findViewById(R.id.wb_details_article);
		iv_details_back = (ImageView) findViewById(R.id.iv_details_back);
		Bundle bundle = getIntent().getExtras();
		url = bundle.getString("url");
		
		iv_details_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing returns to whichever activity started this one.
				finish();
			}
		});

	}

}
