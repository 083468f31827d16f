/*
 * Runs one question test for the logged-in user and submits the answers. Categories are loaded
 * first (message 13). If the category passed in the intent is untaken, its questions are requested
 * right away (message 14); otherwise the user picks an untaken category. Each question becomes a
 * radio group whose choice is recorded in anJson. Confirming the submit dialog sends the answers
 * (message 15), and a successful reply opens QaResultActivity and closes this page.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.InterDialog;
import com.sybetia.pczylove.dialog.OnePickerDialog;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.thread.AllQuThread;
import com.sybetia.pczylove.thread.AllQuTypeThread;
import com.sybetia.pczylove.thread.AnswerThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QaInfoActivity extends DefaultActivity {

	private LinearLayout ll_qa;
	private LinearLayout ll_ch;
	private Button btn_send;
	
	private TextView tv_qa_type_name;
	
	/**
	 * Read from the intent; "0" selects the first title string and any other value the second.
	 */
	private String qatype = "";
	
	private JSONArray retultArray;
	private JSONArray qaArray = new JSONArray();
	private JSONArray array;
	/**
	 * Question list from message 14, turned into views by addAn.
	 */
	private JSONArray anArray;
	
	private String typename = "";
	/**
	 * Starts as the category passed in the intent and is replaced whenever the user picks another
	 * category.
	 */
	private String qcid = "";
	
	SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_info);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		initView();
		initValue();
	}
	
	private void initView() {
		btn_send = (Button) findViewById(R.id.btn_send);
		ll_qa = (LinearLayout) findViewById(R.id.ll_qa);
		ll_ch = (LinearLayout) findViewById(R.id.ll_ch);
		tv_qa_type_name = (TextView) findViewById(R.id.tv_qa_type_name);
	}
	
	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		qatype = bundle.getString("qatype");
		if (qatype.equals("0")) {
			typename = "习惯测试";
		} else {
			typename = "性格测试";
		}
    	setTopAll(R.drawable.image_back, typename, 0);
		btn_send.setOnClickListener(this);
		ll_ch.setOnClickListener(this);
		qcid = bundle.getString("qcid");
		// Not used here; it is only handed on to the result page, whose back handling depends on
		// it.
		joinType = bundle.getString("joinType");
		// Categories are always loaded for the stored CusID, so this page only ever tests the
		// logged-in user.
		startThread(new AllQuTypeThread(handler, this, sharedPreferencesHelper.getStringValue("CusID"), qatype), this);
	}
	private String joinType = "";
	private ArrayList<String> lists;
	
	@Override
	public void onClick(android.view.View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ll_ch:
			lists = new ArrayList<String>();
			try {
				// qaArray holds only untaken entries, so list position i matches qaArray index i,
				// which qaClickListener depends on.
				for (int i = 0; i < qaArray.length(); i++) {
					JSONObject json = qaArray.getJSONObject(i);
					String Judge = json.getString("Judge");
					if (TextUtils.isEmpty(Judge)) {//没有做过的测试
						String ClassName = json.getString("ClassName");
						lists.add(ClassName);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// When no untaken category exists, the second button of this dialog closes the page
			// through remindDialog.
			if (lists.size() == 0 || lists == null) {
				new QaPeopleRemDialog(this, "\n哇噢~\n你已经做完全部该类测试啦\n在个人页面可以查看测试结果哦~\n", "确定", "取消并返回", remindDialog).show();
			} else {
				new OnePickerDialog(this, typename, lists, qaClickListener, tv_qa_type_name).show();
			}
			
			break;
		case R.id.btn_send:
			// The category name is set either by the picker or by the automatic match in message
			// 13, so an empty name means no questions are loaded.
			if (tv_qa_type_name.getText().toString() != null && !"".equals(tv_qa_type_name.getText().toString())) {
				new InterDialog(this, inteDialog).show();
			} else {
				new QaPeopleRemDialog(this, "\n请先选择\n测试题目类型\n", "确定", "取消", remindDialog).show();
			}
			break;

		default:
			break;
		}
	}
	OnePickerDialog.ClickListener qaClickListener = new OnePickerDialog.ClickListener() {
		
		@Override
		public void yesClick(TextView textview, String text, int item) {
			textview.setText(text);
			try {
				// If this lookup throws, qcid keeps its previous value and the old category's
				// questions are requested again.
				qcid = qaArray.getJSONObject(item).getString("QcID");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (qcid != null) {
				// Old question views and answers are cleared first, so answers from an earlier
				// category are never sent with the new one.
				ll_qa.removeAllViews();
				anJson = new JSONObject();
				startThread(new AllQuThread(handler, QaInfoActivity.this, qcid, sharedPreferencesHelper.getStringValue("CusID")), QaInfoActivity.this);
				
			}
			
		}
		
		@Override
		public void noClick() {
			
		}
	};
	InterDialog.ClickListener inteDialog = new InterDialog.ClickListener() {
		
		@Override
		public void yesClick(int item) {
			switch (item) {
			case 1://确认
				try {
					
					// The body is {"answer": {QuID: optionIndex, ...}}. Questions left unanswered
					// are simply missing from the inner object.
					startThread(new AnswerThread(handler, QaInfoActivity.this, sharedPreferencesHelper.getStringValue("CusID"), qcid, new JSONObject().put("answer", anJson).toString(), qatype), QaInfoActivity.this);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2://取消

				break;
			}
		}
		
		@Override
		public void noClick() {
			
		}
	};
	/**
	 * Maps each QuID to the zero-based index of the chosen option, stored as a string. The radio
	 * listeners fill it, and picking a category resets it.
	 */
	private JSONObject anJson = new JSONObject();

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			try {
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 13:
					// Both arrays are rebuilt from scratch on every category reply.
					retultArray = new JSONArray();
					qaArray = new JSONArray();
					
					array = jsonObject.getJSONArray("Classify");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						String Judge = json.getString("Judge");
						String qcids = json.getString("QcID");
						String ClassName = json.getString("ClassName");
						if (TextUtils.isEmpty(Judge)) {//没有做过的测试，若是传过来的类型则直接加载题目
							// When the category from the intent is still untaken, its name is
							// shown and its questions are loaded without the user opening the
							// picker.
							if (qcids.equals(qcid)) {
								tv_qa_type_name.setText(ClassName);
								startThread(new AllQuThread(handler, QaInfoActivity.this, qcid, sharedPreferencesHelper.getStringValue("CusID")), QaInfoActivity.this);
							}
							qaArray.put(json);
						} else {
							retultArray.put(json);
						}
					}
					
					// Runs after the split, so retultArray is complete when it is searched for the
					// intent's category.
					isTested();
					break;
				case 14://所有问题

					anArray = jsonObject.getJSONArray("Question");
					addAn();
					break;
				case 15://答案提交

					// When result is false nothing happens and the answers stay on screen.
					Boolean result = jsonObject.getBoolean("result");
					if (result) {
						String Judge = jsonObject.getString("evaluation");
						String JudgeTitle = jsonObject.getString("Title");
						Prints.i("JudgeTitle", "=============>" + JudgeTitle);
						//跳转到结果页面
						Intent intent = new Intent(QaInfoActivity.this, QaResultActivity.class);
						// The customer ID comes from the application object. joinType is passed on
						// so the result page's back key can route to the matching screen.
						intent.putExtra("cusID", GSApplication.getInstance().getCuid());
						intent.putExtra("qcid", qcid);
						intent.putExtra("qatype", qatype);
						intent.putExtra("qatypename", tv_qa_type_name.getText().toString());
						intent.putExtra("Judge", Judge);
						intent.putExtra("JudgeTitle", JudgeTitle);
						intent.putExtra("joinType", joinType);
						startActivity(intent);
						// Closing this page keeps Back on the result page from returning to an
						// already submitted form.
						finish();
					}
					break;

				default:
					break;
				}
			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};
	
	/**
	 * 判断这个测试你是否已经做过
	 */
	private void isTested() {
		// Stops at the first match, so at most one "already taken" dialog is shown.
		for (int i = 0; i < retultArray.length(); i++) {
			try {
				JSONObject json = retultArray.getJSONObject(i);
				String TestedQcid = json.getString("QcID");
				if (qcid.equals(TestedQcid)) {
					new QaPeopleRemDialog(this, "\n你已经做过此类测试题\n请选择其他未做过的类型\n进行测试\n", "确定", "取消", remindDialog).show();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 添加答案
	 * @throws JSONException 
	 */
	private void addAn() throws JSONException {
		
		if (anArray != null) {
			for (int i = 0; i < anArray.length(); i++) {
				JSONObject json = anArray.getJSONObject(i);
				
				View view = LayoutInflater.from(this).inflate(R.layout.item_qa_an, null);
				TextView tv_qa = (TextView) view.findViewById(R.id.tv_qa);
				RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg);
				// The addition runs left to right, so i + 1 is a number before "." is appended; i
				// = 0 gives "1.".
				tv_qa.setText(i + 1 + "." + json.getString("Question"));
				String anSelect = json.getString("anSelect");
				final String QuID = json.getString("QuID");
				// Options are joined by "#" in one string; for example "Yes#No#Often" gives three
				// radio buttons.
				String[] select = anSelect.split("#");
				for (int j = 0; j < select.length; j++) {
					RadioButton rb = new RadioButton(this);
					// The ID encodes the option index plus 1000, which the listener subtracts back
					// out. IDs repeat across questions, but each group has its own listener and
					// QuID.
					rb.setId(j + 1000);
					RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
					params.leftMargin=10;
					rb.setButtonDrawable(R.drawable.cb_qa);
					rb.setPadding(40, 5, 5, 5);
					rb.setText(select[j]);
					int color = new Color().rgb(163, 160, 160);
					rb.setTextColor(color);
					rg.addView(rb, params);
				}
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// RadioGroup reports -1 when the selection is cleared, and only positive
						// IDs are stored. Choosing the third option gives ID 1002, which is stored
						// as "2".
						if (checkedId > 0) {//判断是否选择了
							try {
								// put replaces any earlier choice for the same QuID, so only the
								// latest selection is sent.
								anJson.put(QuID, checkedId - 1000 + "");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
				ll_qa.addView(view);
			}
		}
	}
	
	/**
	 * 提醒对话框，选择“取消并返回”时关闭页面
	 */
	QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {
		
		@Override
		public void yesClick(int item) {
			switch (item) {
			// Item 1 does nothing here, so only the second button closes the page.
			case 2://取消并返回
				finish();
				break;
			}
		}
		
		@Override
		public void noClick() {
			
		}
	};
	
}
