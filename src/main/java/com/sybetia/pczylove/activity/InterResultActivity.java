/*
 * Shows one interview answer (question, time and answer text, all from the intent extras) and
 * offers a way back into InterInfoActivity for the same question set. If the answer's cuid differs
 * from the CusID saved in preferences, btn_text lets the viewer answer that same question. If it
 * is the user's own answer with an empty AnswerDate, btn_text_ing continues with the next open
 * question. Either button starts InterInfoActivity and then finishes this screen.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

public class InterResultActivity extends DefaultActivity{
	private   TextView tv_qa_name;
	private TextView tv_qa_time;
	private TextView tv_qa_content;
	private Button btn_text;
	private Button btn_text_ing;
	private String cuid;
	private String quid;
	private String qatype;
	private String QcID;
	SharedPreferencesHelper sharedPreferencesHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_inter_result);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		setTopAll(R.drawable.image_back, R.string.inter_result, 0); 
		initView();
		initValue();
	}
	private void initView() {
		tv_qa_name = (TextView) findViewById(R.id.tv_qa_name);
		tv_qa_time = (TextView) findViewById(R.id.tv_qa_time);
		tv_qa_content = (TextView) findViewById(R.id.tv_qa_content);
		btn_text = (Button) findViewById(R.id.btn_text);
		btn_text_ing = (Button) findViewById(R.id.btn_text_ing);
	}
	private void initValue() {
		Bundle bundle = getIntent().getExtras();
		String AnswerDate = bundle.getString("AnswerDate");
		cuid = bundle.getString("cuid");
		QcID = bundle.getString("QcID");
		qatype = bundle.getString("qatype");
		quid = bundle.getString("quid");
		tv_qa_name.setText(bundle.getString("Question"));
		// InterInfoActivity passes an empty AnswerDate right after a submit, so the current time
		// is shown; otherwise MUtil formats the stored date.
		if(TextUtils.isEmpty(AnswerDate)){
			tv_qa_time.setText(MUtil.getNoewStringTime());
		}else {
			tv_qa_time.setText(MUtil.getStringDyTime(AnswerDate));
		}
		tv_qa_content.setText(bundle.getString("AnswerTest"));
		// The answer's owner is compared with the logged-in CusID to decide which button, if any,
		// is visible; the user's own answer with a date shows neither.
		if (!cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))) {
			btn_text.setVisibility(View.VISIBLE);
			btn_text_ing.setVisibility(View.GONE);
		}else {
			if (TextUtils.isEmpty(AnswerDate)) {
				btn_text_ing.setVisibility(View.VISIBLE);
			}else {
				btn_text_ing.setVisibility(View.GONE);
			}
			btn_text.setVisibility(View.GONE);
		}
		btn_text.setOnClickListener(this);
		btn_text_ing.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_text://测ta
		{	Intent intent = new Intent(InterResultActivity.this
					, InterInfoActivity.class);
			intent.putExtra("qatype", qatype);
			// Passing the specific quid makes InterInfoActivity open that question of QcID.
			intent.putExtra("quid", quid);
			intent.putExtra("QcID", QcID);
			startActivity(intent);
			// Finishing here means back from the question screen does not return to this result.
			finish();
		}
			break;
		case R.id.btn_text_ing://正在测试
		{	Intent intent = new Intent(InterResultActivity.this
					, InterInfoActivity.class);
			intent.putExtra("cuid", GSApplication.getInstance().getCuid());
			// quid "0" tells InterInfoActivity to pick the first open question of QcID instead of
			// a specific one.
			intent.putExtra("quid", "0");
			intent.putExtra("QcID", QcID);
			intent.putExtra("qatype", qatype);
			startActivity(intent);
			finish();
	
		}
			break;
		default:
			break;
		}
	}

}
