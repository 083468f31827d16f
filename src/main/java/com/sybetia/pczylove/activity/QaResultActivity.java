/*
 * Shows a finished test's category name, result title and result text, all taken from intent
 * extras. Owners and visitors see different buttons. When a joinType was passed, Back opens a
 * screen chosen by the test type instead of just closing.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

public class QaResultActivity extends DefaultActivity {
	
	private TextView tv_qa_type;
	private TextView tv_judge_title;
	private TextView tv_judge;
	private Button btn_text;
	private Button btn_text_ing;
	
	private String qatype;
	private String joinType = "";
	private String cuid;
	private String qcid;

	SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qa_result);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		setTopAll(R.drawable.image_back, R.string.qa_result, 0);
		initView();
		initValue();
	}
	
	private void initView() {
		tv_qa_type = (TextView) findViewById(R.id.tv_qa_type);
		tv_judge_title = (TextView) findViewById(R.id.tv_judge_title);
		tv_judge = (TextView) findViewById(R.id.tv_judge);
		btn_text = (Button) findViewById(R.id.btn_text);
		btn_text_ing = (Button) findViewById(R.id.btn_text_ing);
	}
	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		tv_qa_type.setText(bundle.getString("qatypename") + " :");
		tv_judge_title.setText(bundle.getString("JudgeTitle"));
		tv_judge.setText(bundle.getString("Judge"));
		qatype = bundle.getString("qatype");
		qcid = bundle.getString("qcid");
		 cuid= bundle.getString("cusID");
		joinType = bundle.getString("joinType");
		 
		// A visitor gets btn_text, which opens the same test in QuTestActivity; the owner gets
		// btn_text_ing, which only closes the page.
		if (!cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
			btn_text.setVisibility(View.VISIBLE);
			 btn_text_ing.setVisibility(View.GONE);
		} else {
			btn_text.setVisibility(View.GONE);
			 btn_text_ing.setVisibility(View.VISIBLE);
		}
		btn_text.setOnClickListener(this);
		btn_text_ing.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_text_ing:
			finish();
			break;
		case R.id.btn_text:
			Intent intent = new Intent(QaResultActivity.this, QuTestActivity.class);
			intent.putExtra("qatype", qatype);
			intent.putExtra("qcid", qcid);
			startActivity(intent);
			// Closing here keeps this result page from staying under the test page.
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The empty-string test is written first so a null joinType does not throw. Both null and
		// empty fall through to finish.
		if (!"".equals(joinType) && joinType != null) {
			backToMatch();
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The Back key is handled here and not passed on to onBackPressed. Both follow the same
		// joinType rule.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!"".equals(joinType) && joinType != null) {
				backToMatch();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private void backToMatch() {
		// qatype must be numeric or parseInt throws. "0" opens HabActivity, "2" opens ChaActivity,
		// and any other number just closes the page.
		switch (Integer.parseInt(qatype)) {
		case 0://习惯测试
			Intent backToHabIntent = new Intent(QaResultActivity.this, HabActivity.class);
			startActivity(backToHabIntent);
			finish();
			break;
		case 2:
			Intent backToChaIntent = new Intent(QaResultActivity.this, ChaActivity.class);
			startActivity(backToChaIntent);
			finish();
			break;

		default:
			finish();
			break;
		}
	}

}
