/*
 * Shows an article screen. It reads an ID and title from the intent and asks a worker thread for
 * the article while a progress dialog is shown. On a message with code 71 it either reports that
 * there is no content or loads a web page for that ID in the WebView.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.DetailsActivityThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends Activity {
	private ImageView iv_details_back;

	private TextView tv_details_title;

	private WebView wb_details_article;
	private String bookid;
	private String details_name;
	private String data;

	/**
	 * Runs on the main thread; the progress dialog is dismissed for every message, before the code
	 * is checked.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				case 71:
					JSONObject json = new JSONObject(msg.obj.toString());
					// Data equal to the text "null" means there is no content. Any other value
					// loads the page built from BASE_URL and the ID, with JavaScript enabled and
					// the progress dialog shown again.
					if (json.getString("Data").equals("null")) {
						Toast.makeText(getApplicationContext(), "暂没有内容！",
								Toast.LENGTH_SHORT).show();
					} else {
						ProgressDialogOperate
								.showProgressDialog(getApplicationContext());
						wb_details_article.getSettings().setJavaScriptEnabled(
								true);
						wb_details_article
								.loadUrl(Contents.BASE_URL + "h5/LoveSuggect?Id="
										+ bookid);
					}
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detailsactivity);
		// initDate must run first, because initView shows details_name and initValue passes bookid
		// to the thread.
		initDate();
		initView();
		initValue();
	}

	private void initValue() {

		// The dialog stays up until the handler receives the thread's reply.
		ProgressDialogOperate.showProgressDialog(getApplicationContext());
		DetailsActivityThread detailsActivityThread = new DetailsActivityThread(
				handler, getApplicationContext(), bookid);
		detailsActivityThread.start();

	}

	private void initView() {

		tv_details_title = (TextView) findViewById(R.id.tv_details_title);
		tv_details_title.setText(details_name);

		wb_details_article = (WebView) findViewById(R.id.wb_details_article);

		iv_details_back = (ImageView) findViewById(R.id.iv_details_back);
		iv_details_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initDate() {
		Intent intent = getIntent();
		bookid = intent.getStringExtra("id");
		details_name = intent.getStringExtra("details_name");
	}

}
