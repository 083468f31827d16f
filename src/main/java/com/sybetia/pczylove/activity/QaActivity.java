/*
 * Shows one customer's question-test categories of one type and lets the owner start an untaken
 * one. The customer ID and test type come from the intent, and a background thread sends the
 * category list back to the handler as message 13. The handler splits the list into untaken
 * categories (qaArray) and taken ones (retultArray) and rebuilds the result rows from the taken
 * ones. Picking an untaken category opens QaInfoActivity. The list is requested again in
 * onRestart, so a test finished there shows up as a row on return.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.OnePickerDialog;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.thread.AllQuTypeThread;
import com.sybetia.pczylove.thread.QaShowThread;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaActivity extends DefaultActivity {

	
	private LinearLayout ll_qa_type;
	private LinearLayout ll_top_type;
	private LinearLayout ll_ch;
	
	private TextView tv_qa_type_name;
	
	
	/**
	 * Both values come from intent extras. cuid is compared with the stored CusID to decide
	 * whether the viewer owns this page.
	 */
	private String qatype;
	private String cuid;
	/**
	 * Holds only categories whose Judge is empty, meaning not yet taken. It is replaced on each
	 * category response, and picker positions index straight into it.
	 */
	private JSONArray qaArray = new JSONArray();
	private JSONArray array;
	/**
	 * Taken categories this viewer may see, in server order; each becomes one row in showQaType.
	 */
	private JSONArray retultArray = new JSONArray();
	
	
	SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		initView();
		initValue();
	}
	
	private void initView() {
		ll_qa_type = (LinearLayout) findViewById(R.id.ll_qa_type);
		ll_top_type = (LinearLayout) findViewById(R.id.ll_top_type);
		ll_ch = (LinearLayout) findViewById(R.id.ll_ch);
		
		tv_qa_type_name = (TextView) findViewById(R.id.tv_qa_type_name);
	}
	private String typename = "";
	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		qatype = bundle.getString("qatype");
		cuid = bundle.getString("cusID");
		// The request runs in the background and its reply reaches handler case 13, so both arrays
		// stay empty until then.
		startThread(new AllQuTypeThread(handler, this, cuid, qatype), this);
		if (qatype.equals("0")) {
			typename = "习惯测试";
		} else {
			typename = "性格测试";
		}
		setTopAll(R.drawable.image_back, typename, 0);
		ll_ch.setOnClickListener(this);
		
		// A visitor gets no picker area, so only the owner can start a new test from this screen.
		if (!cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
			ll_top_type.setVisibility(View.GONE);
		}
	}
	private ArrayList<String> lists;
	
	@Override
	public void onClick(android.view.View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_ch:
			lists = new ArrayList<String>();
			try {
				// qaArray holds only empty-Judge entries, so every one passes this filter and list
				// position i matches qaArray index i. If no reply has arrived yet, qaArray is
				// empty and the list is too.
				for (int i = 0; i < qaArray.length(); i++) {
					JSONObject json = qaArray.getJSONObject(i);
					String Judge = json.getString("Judge");
					
					if (TextUtils.isEmpty(Judge)) {
						String ClassName = json.getString("ClassName");
						lists.add(ClassName);
					} 
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (lists.size() == 0 || lists == null) {
				
			} else {				
				new OnePickerDialog(this, typename, lists, qaClickListener, tv_qa_type_name).show();
			}
			// An empty list means every category of this type is done, and the user is told so.
			// Both buttons of this dialog are ignored by remindDialog.
			if (lists.size() == 0) {
				new QaPeopleRemDialog(this, "\n你已经做完\n该类型所有题目了\n小编正在为你准备更多的题目\n", "确定", "取消", remindDialog).show();
			}
			break;

		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the categories after returning from another screen, so a test just finished
		// moves from the picker into the result rows.
		startThread(new AllQuTypeThread(handler, this, cuid, qatype), this);
	}
	
	OnePickerDialog.ClickListener qaClickListener = new OnePickerDialog.ClickListener() {
		
		@Override
		public void yesClick(TextView textview, String text, int item) {
			textview.setText(text);
			String qcid = null;
			try {
				// item is the picker position and is used directly as a qaArray index, relying on
				// the one-to-one match built in onClick.
				qcid = qaArray.getJSONObject(item).getString("QcID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (qcid != null) {
				Intent intent = new Intent(QaActivity.this, QaInfoActivity.class);
				intent.putExtra("qatype", qatype);
				intent.putExtra("qcid", qcid);
				startActivity(intent);
			}
			
		}
		
		@Override
		public void noClick() {
			
		}
	};
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed before any parsing, so it closes even when the
			// reply is not valid JSON.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 13:
					// Both arrays are replaced rather than appended to, so reloading in onRestart
					// never duplicates rows.
					retultArray = new JSONArray();
					qaArray = new JSONArray();
					array = jsonObject.getJSONArray("Classify");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						String Judge = json.getString("Judge");
						String IsDisplay = json.getString("IsDisplay");
						if (TextUtils.isEmpty(Judge)) {//没有做过的测试
							qaArray.put(json);
						} else {//做过的
							// The owner sees every taken test. A visitor sees a taken test only
							// when IsDisplay is not "1"; for example, Judge "A" with IsDisplay "1"
							// is listed for the owner and hidden from a visitor.
							if (cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))) {//自己的账号
								retultArray.put(json);
							} else {//其他账号
								if (!IsDisplay.equals("1")) {
									retultArray.put(json);
								}
							}
						}
					}
					showQaType();
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	private void showQaType() throws JSONException {
		
		// Clears the old rows so each reply fully replaces the list.
		ll_qa_type.removeAllViews();
		for (int i = 0; i < retultArray.length(); i++) {
			
			JSONObject json = retultArray.getJSONObject(i);
			View item = LayoutInflater.from(this).inflate(R.layout.item_qa_type, null);
			TextView name = (TextView) item.findViewById(R.id.tv_name);
			CheckBox cb_show = (CheckBox) item.findViewById(R.id.cb_show);
			TextView tv_result = (TextView) item.findViewById(R.id.tv_result);
			LinearLayout ll_cb = (LinearLayout) item.findViewById(R.id.ll_cb);
			if (!cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
				ll_cb.setVisibility(View.GONE);
			} else {
				ll_cb.setVisibility(View.VISIBLE);
			}
			final String CcID = json.getString("CcID");
			final String ClassName = json.getString("ClassName");
			final String Judge = json.getString("Judge");
			final String JudgeTitle = json.getString("JudgeTitle");
			name.setText(ClassName);
			tv_result.setText(JudgeTitle);
			final String qcid = json.getString("QcID");
			// IsDisplay "0" means the result is public and shows as checked.
			if ("0".equals(json.getString("IsDisplay"))) {//展示===>选中
				cb_show.setChecked(true);
			} else {
				cb_show.setChecked(false);
			}
			// The listener is attached after setChecked, so setting the initial state sends no
			// request.
			cb_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checked sends "0" and unchecked sends "1", the reverse of the mapping read
					// above. QaShowThread reports to the same handler, which only dismisses the
					// progress dialog for any code other than 13.
					int typeshow = 0;
					if (isChecked) {
						typeshow = 0;
					} else {
						typeshow = 1;
					}
					new QaShowThread(handler, QaActivity.this, cuid, CcID, String.valueOf(typeshow)).start();
				}
			});
			// Opening the row passes the stored Judge and JudgeTitle, so the result page shows
			// them without another request.
			item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(QaActivity.this, QaResultActivity.class);
					intent.putExtra("cusID", cuid);
					intent.putExtra("qcid", qcid);
					intent.putExtra("qatype", qatype);
					intent.putExtra("qatypename", ClassName);
					intent.putExtra("Judge", Judge);
					intent.putExtra("JudgeTitle", JudgeTitle);
					startActivity(intent);
				}
			});
			ll_qa_type.addView(item);
		}
		
	}
	
	/**
	 * Neither button does anything; the dialog only informs the user.
	 */
	QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {
		
		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1://确定

				break;
			case 2://取消

				break;
			}
		}
		
		@Override
		public void noClick() {
			
		}
	};
}
