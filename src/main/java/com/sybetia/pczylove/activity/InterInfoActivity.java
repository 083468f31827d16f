/*
 * Lets the user answer the interview questions of one question set (QcID) one at a time and submit
 * a typed answer. initValue starts AllTestQuThread, and the handler sorts its reply into open
 * questions (qaArray) and answered ones (retultArray). From that it shows the first open question
 * when quid is "0", the requested one if it is still open, or an "already done" dialog. The next
 * button walks qaArray, and both send buttons go through InterDialog, whose confirm builds the
 * answer JSON and starts QuAnswerThread. A success reply opens InterResultActivity with the
 * question and typed answer, then closes this screen.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.InterDialog;
import com.sybetia.pczylove.dialog.QaPeopleRemDialog;
import com.sybetia.pczylove.thread.AllTestQuThread;
import com.sybetia.pczylove.thread.QuAnswerThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterInfoActivity extends DefaultActivity{
	
	/**
	 * Questions whose QuTest is non-empty; rebuilt on each question-list reply.
	 */
	private JSONArray retultArray;
	/**
	 * Questions with an empty QuTest, kept in reply order; item indexes into this array.
	 */
	private JSONArray qaArray;
	private JSONArray array;
	private EditText et_content;
	private Button btn_send;
	private Button btn_next;
	private TextView tv_qution;
	private String qatype = "";
	private String typename = "";
	/**
	 * Id of the question being answered. A value of "0" from the extras means start at the first
	 * open question, and the send buttons do nothing while quid is "" or "0".
	 */
	private String quid ="";
	private Button btn_send_answer;
	private JSONArray anArray;
	private ArrayList<String> lists;
	/**
	 * Stays true unless the question-list reply finds the requested quid among the open questions.
	 */
	private boolean isAnswered = true;
	private String QcID = "";
	private JSONArray ansJson = new JSONArray();
	/**
	 * Reused across submits, so each put overwrites the previous value for the same key.
	 */
	private JSONObject anJson = new JSONObject();
	SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Position in qaArray of the shown question, shared by the next button and the question-list
	 * reply.
	 */
	private int item = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inter_info);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		initView();
		initValue();
	}

	private void initView() {
		btn_send = (Button) findViewById(R.id.btn_send);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_send_answer = (Button) findViewById(R.id.btn_send_answer);
		tv_qution = (TextView) findViewById(R.id.tv_qution);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		qatype = bundle.getString("qatype");
		// Any qatype other than "101" leaves the title text empty.
		if (qatype.equals("101")) {
			typename = "访谈问答";
		}
		setTopAll(R.drawable.image_back, typename, 0);
		btn_send.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_send_answer.setOnClickListener(this);
		quid = bundle.getString("quid");
		QcID =bundle.getString("QcID");
		startThread(new AllTestQuThread(handler, QcID, sharedPreferencesHelper.getStringValue("CookCode")), this);
		System.out.println("quid>>>>"+quid);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_next://下一个
			
			try {
				if (qaArray != null) {
					// item is advanced before the bounds check. With three open questions and item
					// 2, a click makes item 3, fails 3 > 3 and shows the last-question dialog;
					// later clicks keep raising item and show the dialog again.
					item++;
				if(qaArray.length() > item){
					tv_qution.setText(qaArray.getJSONObject(item).getString("Question"));
					quid= qaArray.getJSONObject(item).getString("QuID");
				}else if(qaArray.length() <= item){
					new QaPeopleRemDialog(this,"啊哦~~\n" +"这已经是最后一题了\n", "确定",
							"取消",remindDialog).show();
				}
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.btn_send://发送
		{
			String content = et_content.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				// Both non-empty text and a real question id are required; with quid "0" (no open
				// question left) the click is ignored.
				if (!quid.equals("") && !quid.equals("0")) {
					new InterDialog(this, inteDialog).show();
					
				}
			} 
		}	
			break;
		case R.id.btn_send_answer://发送回答
		{	
			String answer = et_content.getText().toString();
			if (!TextUtils.isEmpty(answer)) {
				if (!quid.equals("") && !quid.equals("0")) {
					new InterDialog(this, inteDialog).show();
					
				}
			}
		}
			break;
		default:
			break;
		}
	}
	QaPeopleRemDialog.ClickListener remindDialog = new QaPeopleRemDialog.ClickListener() {

		@Override
		public void yesClick(int num) {
			switch (num) {

			default:
				break;
			}
		}

		@Override
		public void noClick() {
			
		}
	};
	QaPeopleRemDialog.ClickListener remindFinishDialog = new QaPeopleRemDialog.ClickListener() {

		@Override
		public void yesClick(int num) {
			finish();
		}

		@Override
		public void noClick() {
			finish();
		}
	};
	QaPeopleRemDialog.ClickListener backDialog = new QaPeopleRemDialog.ClickListener() {

		@Override
		public void yesClick(int num) {
			finish();
		}

		@Override
		public void noClick() {
			
		}
	};
	InterDialog.ClickListener inteDialog = new InterDialog
	.ClickListener() {

		@Override
		public void yesClick(int num) {
			switch (num) {
			case 1:
				try {
					anJson.put("qcId", QcID);
					anJson.put("quId", quid);
					// The answer field is fixed at "0" and the typed text travels in "text"; the
					// whole array is URL-encoded as UTF-8 before QuAnswerThread sends it.
					anJson.put("answer", "0");
					anJson.put("text", et_content.getText().toString());
					ansJson = new JSONArray();
					ansJson.put(anJson);
					System.out.println("ansjson--->"+String.valueOf(ansJson));
					startThread(new QuAnswerThread(handler, InterInfoActivity.this
							, sharedPreferencesHelper.getStringValue("CusID")
							, sharedPreferencesHelper.getStringValue("CookCode")
							, URLEncoder.encode(ansJson.toString(), "UTF-8")), InterInfoActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

		@Override
		public void noClick() {
		
		}
	};
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed for every message, and msg.obj is then parsed as a
			// JSON object; a parse failure is only logged.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				JSONObject object = new JSONObject(msg.obj.toString());
				switch (msg.what) {
				case 13:
					anArray = object.getJSONArray("Data");
					break;
				case 14:
					// Both lists are rebuilt from scratch, so a repeated reply does not duplicate
					// entries.
					retultArray = new JSONArray();
					qaArray = new JSONArray();
					array = object.getJSONArray("Data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						String AnswerTest = json.getString("QuTest");
						String QuID = json.getString("QuID");
						String Question = json.getString("Question");
						// An empty QuTest marks the question as not yet answered.
						if (TextUtils.isEmpty(AnswerTest)) {
							qaArray.put(json);
							// A requested question that is still open switches to single-answer
							// mode: only the send-answer button stays visible, so the user cannot
							// move to another question.
							if(QuID.equals(quid) && !quid.equals("0")){
								tv_qution.setText(Question);
								isAnswered = false;
								btn_send_answer.setVisibility(View.VISIBLE);
								btn_send.setVisibility(View.GONE);
								btn_next.setVisibility(View.GONE);
							}
						}else {
							retultArray.put(json);
						}
					}
					if (quid.equals("0")) {
						if(qaArray.length() > 0 ){
							// On the first reply item is 0, so this shows the first open question
							// and adopts its QuID as quid.
							tv_qution.setText(qaArray.getJSONObject(item).getString("Question"));
							quid = qaArray.getJSONObject(item).getString("QuID");
						}else {
						// With no open questions left, both dialog buttons finish the activity.
						new QaPeopleRemDialog(InterInfoActivity.this,"\n你已经回答完小编所有的问题了\n一周后会有新题目\n再来呀~\n", "确定",
								"取消",remindFinishDialog).show();
						}
					}else {
						// A specific quid that matched no open question counts as already
						// answered. This dialog cannot be dismissed by touching outside it, and
						// its confirm finishes the activity.
						if (isAnswered) {
							QaPeopleRemDialog rDialog = new QaPeopleRemDialog(InterInfoActivity.this,"\n你已经做过此访谈\n点击返回按钮回到测试列表\n", "返      回",
									"", backDialog);
							rDialog.setCanceledOnTouchOutside(false);
							rDialog.show();
						}
					}
					break;
				case 15:
					// Only ResultCode "1000" leads on to the result screen; any other code leaves
					// this screen as it is.
					if(object.getString("ResultCode").equals("1000")){
						Intent intent = new Intent(InterInfoActivity.this
								, InterResultActivity.class);
						intent.putExtra("cuid", GSApplication.getInstance().getCuid());
						intent.putExtra("quid", quid);
						intent.putExtra("qatype", qatype);
						intent.putExtra("QcID", QcID);
						intent.putExtra("Question", tv_qution.getText().toString());
						intent.putExtra("AnswerTest", et_content.getText().toString());
						// An empty AnswerDate makes InterResultActivity show the current time and,
						// for the user's own answer, its continue button.
						intent.putExtra("AnswerDate","");
						startActivity(intent);
						finish();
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
}
