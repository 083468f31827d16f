/*
 * Lets the user post a text-only status. Clicking btn_two sends the entered text through
 * SenddynamicThread, together with the CookCode and CusID from shared preferences. The thread
 * replies to handler, and a message 9 whose JSON result is true broadcasts a view-change notice
 * and closes the screen.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.SenddynamicThread;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加文本说说
 *
 */
public class AddDynamicTextActivity extends DefaultActivity {
	
	private EditText edit;
	
	SharedPreferencesHelper sharedPreferencesHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_add_dynamic_text);
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(this);
		initView();
		addTitleView();		
		// The title bar is added after the content view is set, then filled with back, title and
		// send resources.
		setTopAll(R.drawable.image_back, R.string.show_text, R.drawable.image_send);
	}
	
	private void initView(){
		edit = (EditText) findViewById(R.id.edit);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_two:
			String editvalue=edit.getText().toString();
			// Empty input shows a prompt instead of starting the thread.
			if(!TextUtils.isEmpty(editvalue)){
				startThread(new SenddynamicThread(handler, this, sharedPreferencesHelper.getStringValue("CookCode"),
						sharedPreferencesHelper.getStringValue("CusID"), edit.getText().toString()), this);
			}else{
				Toast.makeText(this, "请输入内容", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// Codes below 1000 carry a JSON reply to parse. Codes of 1000 or more carry text that
			// is shown directly as a toast.
			if (msg.what < 1000) {
				JSONObject json;
				try
				{
					json = new JSONObject(msg.obj.toString());
					switch (msg.what)
					{
					case 9:
						boolean result=json.getBoolean("result");
						// On a false result nothing is shown and the screen stays open.
						if(result){
							Intent intent=new Intent("Intent_Action_View_Change");
							// Receivers of Intent_Action_View_Change get code 13 with an empty
							// message for this post.
							intent.putExtra("view_change", 13);
							intent.putExtra("view_change_msg", "");
							sendBroadcast(intent);
							finish();
						}
						break;
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddDynamicTextActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}
			
		}		
	};
}
