/*
 * Terms-of-use screen that shows the policy page in a WebView. onCreate binds the views, shows a
 * progress dialog and starts RuleThread, then loads the policy URL straight away. When a reply
 * with what 53 reaches handler, the dialog is dismissed and the same URL is loaded again, unless
 * the reply's Data is null.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.RuleThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONException;
import org.json.JSONObject;

//用户条款页
public class RuleActivity extends Activity{

	private TextView tv_details_title;
	private WebView wb_details_article;
	private ImageView iv_details_back;
	private String details_name;
	//消息处理机制
		Handler handler = new Handler(){
			@SuppressLint("NewApi")
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Every message closes the dialog opened in initValue before its body is examined.
				ProgressDialogOperate.dismissProgressDialog();
				try {
					//回调码
					switch (msg.what) {
					case 53:{
						//拿到json
						JSONObject obj = new JSONObject(msg.obj.toString());
						//拿到内容
						String data = obj.getString("Data");
						// A JSON null in Data reads back from getString as the text "null", so
						// this catches a reply with no content.
						if (data.equals("null")) {
							Toast.makeText(getApplicationContext(), "暂没有内容！", Toast.LENGTH_SHORT).show();
						}else {
							ProgressDialogOperate.showProgressDialog(getApplicationContext());
							wb_details_article.getSettings().setJavaScriptEnabled(true);
							// The page comes from a fixed path under Contents.BASE_URL; the Data
							// text itself is only compared and never displayed.
							wb_details_article.loadUrl(Contents.BASE_URL + "H5/userpolicy");
						}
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
		//初始化组件
		initView();
		//请求数据
		initValue();
		// This load does not wait for RuleThread, so the page can appear before the reply arrives.
		wb_details_article.getSettings().setJavaScriptEnabled(true);
		wb_details_article.loadUrl(Contents.BASE_URL + "H5/userpolicy");
		
	}

	private void initValue() {
		//进度框
		ProgressDialogOperate.showProgressDialog(getApplicationContext());
		// handler is passed in so that the worker's result is handled back on the thread that
		// created handler.
		new RuleThread(handler, this).start();
		
	}



	private void initView() {
		//标题
		tv_details_title = (TextView) findViewById(R.id.tv_details_title);
		tv_details_title.setText("鹏城之约条款");
		wb_details_article = (WebView) findViewById(R.id.wb_details_article);
		//返回键
		iv_details_back = (ImageView) findViewById(R.id.iv_details_back);
		iv_details_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
