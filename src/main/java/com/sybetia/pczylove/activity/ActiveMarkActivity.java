/*
 * Shows an event's description page by loading the URL passed as the DetailUrl extra into a
 * WebView with JavaScript and zoom controls enabled; the back arrow closes the screen.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.sybetia.pczylove.R;

@SuppressLint("SetJavaScriptEnabled")
public class ActiveMarkActivity extends DefaultActivity {

	private WebView wv_activemark;
	private ImageView iv_back_mark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activemark);
		wv_activemark = (WebView) findViewById(R.id.wv_activemark);
		iv_back_mark = (ImageView) findViewById(R.id.iv_back_mark);  //右上角的箭头按钮
		
		Intent intent=getIntent();
	    // ActiveDetailsActivity sends this only when the event has a non-empty DetailUrl.
	    String detailUrl =intent.getStringExtra("DetailUrl");
		WebSettings s = wv_activemark.getSettings();  
		s.setBuiltInZoomControls(true);  
		s.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);   
		// Together with overview mode, the wide viewport makes the page fit the screen width when
		// it first loads.
		s.setUseWideViewPort(true);  
		s.setLoadWithOverviewMode(true);  
		s.setSavePassword(true);  
		s.setSaveFormData(true);  
		s.setJavaScriptEnabled(true);  
		wv_activemark.loadUrl(detailUrl);
		//返回的箭头按钮
		iv_back_mark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
	  
	}
}
