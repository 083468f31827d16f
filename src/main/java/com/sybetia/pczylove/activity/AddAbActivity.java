/*
 * Collects the fields for a new local event and submits them. Tapping a row opens a picker dialog
 * bound to the matching TextView, and the shared listeners write the chosen place, date or type
 * back into the view they are handed. The add button checks all six fields and requires the end
 * date not to sort before the start date. It then starts AddAbThread with the CusID from shared
 * preferences. handler receives message 25 from that work, returns result code 3 to the caller and
 * closes the screen.
 */
package com.sybetia.pczylove.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.DateDialog;
import com.sybetia.pczylove.dialog.LocationPickerDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.thread.AddAbThread;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AddAbActivity extends DefaultActivity {
	private TextView tv_nation, tv_starttime, tv_endtime, tv_type;
	private Button btn_add;
	
	private LinearLayout ll_nation, ll_endtime, ll_starttime, ll_type;
	private EditText et_title, et_content;
	/**
	 * The launching intent, kept so it can be handed back with setResult on success.
	 */
	private Intent intent;
	
	SharedPreferencesHelper sharedPreferencesHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.activity_add_ab);
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(this);
		addTitleView();		
		setTopAll(R.drawable.image_back, "发起活动", 0);
		initView();
		initValue();
	}
	
	private void initView(){
		intent = getIntent();
		ll_nation = (LinearLayout) findViewById(R.id.ll_nation);
		ll_starttime = (LinearLayout) findViewById(R.id.ll_starttime);
		ll_endtime = (LinearLayout) findViewById(R.id.ll_endtime);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		tv_starttime = (TextView) findViewById(R.id.tv_starttime);
		tv_endtime = (TextView) findViewById(R.id.tv_endtime);
		tv_type = (TextView) findViewById(R.id.tv_type);
		btn_add = (Button) findViewById(R.id.btn_add);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
	}
	
	private void initValue(){
		// this is passed as the listener, so all five views route to the onClick override below.
		ll_nation.setOnClickListener(this);
		ll_starttime.setOnClickListener(this);
		ll_endtime.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		btn_add.setOnClickListener(this);
	}
	LocationPickerDialog.ClickListener mClickListener = new LocationPickerDialog.ClickListener() {
	    @Override
	    public void yesClick(TextView textview, String province, String city, String district, String key) {
	    	// The three parts are joined with no separator; the key argument is not used.
	    	tv_nation.setText(province + city + district);
	    }

	    @Override
	    public void noClick() {

	    }
	};
	
	DateDialog.ClickListener dateClickListener = new DateDialog.ClickListener() {
		
		@Override
		public void yesClick(TextView textview, String year, String month,
				String date, String key) {
			// Month and day are zero-padded, so 3 and 7 become 03 and 07. This keeps a fixed
			// yyyy-MM-dd width, which the string comparison in onClick depends on.
			textview.setText(year +"-"+ judInt(month) +"-"+ judInt(date));
		}
		
		@Override
		public void noClick() {
			
		}
	};
	PickerPalDialog.ClickListener pickClickListener = new PickerPalDialog.ClickListener() {
		
		@Override
		public void yesClick(TextView textview,String org, int item,
				String key) {
			// Writes only the chosen label; the item index and key are not kept.
			textview.setText(org);
		}
		
		@Override
		public void noClick() {
			
		}

	};
	@Override
	public void onClick(View v) {
		// The base class handles the click first, then this screen's own views are handled.
		super.onClick(v);
		
		switch(v.getId()){
		case R.id.ll_nation:
			// Each picker receives its target TextView, so one shared listener can serve several
			// rows.
			LocationPickerDialog dialog = new LocationPickerDialog(this, "活动地点", "aaaa", mClickListener, tv_nation);
			dialog.show();
			break;
		case R.id.ll_starttime:
			// Start and end use separate dialogs with the same listener, and each writes into its
			// own TextView.
			DateDialog datedialog1 = new DateDialog(this, "开始时间", "", dateClickListener, tv_starttime, 0, 5);
			datedialog1.show();
			break;
		case R.id.ll_endtime:
			DateDialog datedialog2 = new DateDialog(this, "结束时间", "", dateClickListener, tv_endtime, 0, 5);
			datedialog2.show();
			break;
		case R.id.ll_type:
			PickerPalDialog pickdialog = new PickerPalDialog(this, "同城类型", "abtype", pickClickListener, tv_type);
			pickdialog.show();
			break;
		case R.id.btn_add:
			String Location = tv_nation.getText().toString();
			String Title = et_title.getText().toString();
			String StartDate = tv_starttime.getText().toString();
			String EndDate = tv_endtime.getText().toString();
			String Category = tv_type.getText().toString();
			String CeContent = et_content.getText().toString();
			// TextUtils.isEmpty treats null and empty text alike, so any blank field stops the
			// submission here.
			if(TextUtils.isEmpty(Location) || TextUtils.isEmpty(Title) || TextUtils.isEmpty(StartDate) ||
					TextUtils.isEmpty(EndDate) || TextUtils.isEmpty(Category) || TextUtils.isEmpty(CeContent)){
				Toast.makeText(this, "请填写完整的信息", Toast.LENGTH_LONG).show();
				return;
			}
			// Plain string comparison: a compareTo result above -1 means at least 0, so an end
			// date equal to the start date is accepted. Ordering is correct only because both
			// strings are zero-padded yyyy-MM-dd; an unpadded month 9 would sort after 10.
			if(EndDate.compareTo(StartDate) > -1){
				startThread(new AddAbThread(handler, this, 
						sharedPreferencesHelper.getStringValue("CusID"), Location, Title, StartDate, EndDate, Category, CeContent), this);
			}else{
				Toast.makeText(this, "时间设置错误", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	    
	Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        super.handleMessage(msg);
	        ProgressDialogOperate.dismissProgressDialog();
	        switch (msg.what) {
	        case 25:
	        	// Result code 3 tells the caller an event was added. Other message codes only
	        	// dismiss the progress dialog.
	        	setResult(3, intent);
	            finish();
	            break;
	        }
	    }

	}; 
    
	/**
	 * Opens the platform date picker, seeded from the view's current text, or from today when that
	 * text is empty.
	 */
	private void setDateDialog(final TextView tv){
		String time = tv.getText().toString();
		Date date = null;
		try{
			if(TextUtils.isEmpty(time)) date = new Date();
			else date = new SimpleDateFormat("yyyy-MM-dd").parse(time);
		}catch(ParseException e){
			e.printStackTrace();
		}
		// Date counts years from 1900 and months from 0, which is the month form DatePickerDialog
		// expects; onDateSet adds 1 back before display.
		int mYear = date.getYear() + 1900;
        int mMonth = date.getMonth(); //这里的系统月份总是实际月份-1
        int mDay = date.getDate();

		DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				tv.setText(year +"-"+ judInt(monthOfYear+1) +"-"+ judInt(dayOfMonth));
			}
		}, mYear, mMonth, mDay);
		dialog.show();
	}
	
	
	/**
	 * Pads a single digit with a leading zero: 5 gives 05, and 12 stays 12.
	 */
	private String judInt(int i){
		return i<10 ? "0"+String.valueOf(i) : String.valueOf(i); 
	}
	private String judInt(String s){
		// Parses first, so an input of 03 comes back as 03 rather than 003. Non-numeric text
		// throws NumberFormatException.
		int i = Integer.parseInt(s);
		return i<10 ? "0"+String.valueOf(i) : String.valueOf(i); 
	}
}
