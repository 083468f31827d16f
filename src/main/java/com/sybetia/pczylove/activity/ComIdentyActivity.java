/*
 * Shows a form with name and number fields and a spinner of company names. onCreate sets the
 * layout, looks up the views and then fills the spinner, so initView must run before initValue.
 */
package com.sybetia.pczylove.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.sybetia.pczylove.R;

public class ComIdentyActivity extends DefaultActivity {
	private Spinner sp_company;
	private EditText et_name,et_comNumber;
	private String[] company_name;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_identy);
		initView();
		initValue();
	}
	private void initValue() {
		// The spinner's items follow the order of the company_name array; nothing here reads the
		// selection or the text fields.
		company_name = this.getResources().getStringArray(R.array.company_name);
        //数组适配器
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item , company_name);
    	
    	sp_company.setAdapter(adapter);//设置spinner的适配器
	}
	private void initView() {
		et_name=(EditText) findViewById(R.id.et_name);
		et_comNumber=(EditText) findViewById(R.id.et_num);
		sp_company=(Spinner) findViewById(R.id.sp_company);
	}
}
