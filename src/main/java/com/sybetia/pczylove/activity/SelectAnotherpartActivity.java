/*
 * Shows and edits partner-selection criteria: age range, height range, area, education, marital
 * history and photo. onCreate starts FriendConditionGetThread, whose reply reaches the handler as
 * message 43; initvalues then fills the labels and wires the title buttons. Dialog listeners write
 * each pick into the shared jsonObjectUrl, and the save button sends that object through
 * FriendConditionSave, whose reply arrives as message 44. With flag "0" the user edits their own
 * criteria; otherwise another customer's criteria are fetched and shown with no row listeners and
 * the save button hidden.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.BuxianDialog;
import com.sybetia.pczylove.dialog.TwoPickerBuxianDialog;
import com.sybetia.pczylove.dialog.TwoPickerDialog;
import com.sybetia.pczylove.thread.FriendConditionGetThread;
import com.sybetia.pczylove.thread.FriendConditionSave;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.util.TextShow;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 择偶条件
 *
 */
@SuppressLint("NewApi")
public class SelectAnotherpartActivity extends DefaultActivity {
	
	private LinearLayout ll_area,ll_age,ll_high,ll_mar,ll_edu,ll_photo;
	private TextView  tv_area,tv_age,tv_high, tv_edu, tv_mar, tv_month, tv_photo;
	private Button bt_save;
	private EditText et_intro;
	/**
	 * Mode read from the intent extras; "0" means the signed-in user's own, editable criteria.
	 */
	String flag;
	/**
	 * Working copy of the criteria: replaced in onCreate and again on load, changed by every
	 * dialog confirmation, and sent whole on save.
	 */
	JSONObject jsonObjectUrl = new JSONObject();
	SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Receives the results posted by the worker threads; the progress dialog is dismissed for
	 * every message before its code is checked.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			// Codes of 1000 and above only dismiss the dialog.
			if(msg.what < 1000){
				switch (msg.what) {
				case 43:
					String back = msg.obj.toString();
					JSONObject jsonitem2=null;
					try {
						jsonitem2 = new JSONObject(back);
						JSONObject json2 = jsonitem2.getJSONObject("Data");
						// Only the user's own criteria are cached in the application object, so
						// viewing someone else's leaves that cache untouched.
						if("0".equals(flag)){
							GSApplication.getInstance().setIsChooseData(false);
							GSApplication.getInstance().setFriendcondition(json2);
						}
						// Replacing the working copy means later edits and the save start from the
						// server's values.
						jsonObjectUrl = json2;
						initvalues();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case 44:
					String back1 = msg.obj.toString();
					JSONObject jsonitem3 = null;
					try {
						jsonitem3 = new JSONObject(back1);
						// Success is a "Message" of exactly "ok"; a missing key throws
						// JSONException and skips the rest of this case.
						if(jsonitem3.getString("Message").equals("ok")){
							Toast.makeText(SelectAnotherpartActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
							//发广播
							Intent intent = new Intent();
							intent.setAction("action.refreshIndividualCenter");
							sendBroadcast(intent);
							SelectAnotherpartActivity.this.finish();
							// finish() does not stop this method, so the cache is still updated
							// with the saved copy.
							GSApplication.getInstance().setFriendcondition(jsonObjectUrl);
						}
						// Set after any reply that parsed, whether or not it was "ok".
						GSApplication.getInstance().setCondition(true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					break;
				}
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_anotherpart);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		jsonObjectUrl = GSApplication.getInstance().getFriendcondition();
		addTitleView();
		initViews();
		Bundle bundle = getIntent().getExtras();
		flag = bundle.getString("flag");
		if(flag.equals("0")){
			// Own criteria are fetched with the stored CusID, and only this branch attaches the
			// row listeners.
			startThread(new FriendConditionGetThread(handler, this, 
					sharedPreferencesHelper.getStringValue("CookCode"), 
					sharedPreferencesHelper.getStringValue("CusID")),this);
			setListeners();
		}else{
			// Viewing another customer: save is hidden and the rows get no listeners, so nothing
			// can be changed.
			btn_two.setVisibility(View.GONE);
			String cusID = bundle.getString("cusID");
			startThread(new FriendConditionGetThread(handler, this, 
					sharedPreferencesHelper.getStringValue("CookCode"),
					cusID),this);
		}
	}

	private void setListeners() {
		ll_age.setOnClickListener(clickListener);
		ll_area.setOnClickListener(clickListener);
		ll_mar.setOnClickListener(clickListener);
		ll_high.setOnClickListener(clickListener);
		ll_photo.setOnClickListener(clickListener);
		ll_edu.setOnClickListener(clickListener);
	}
	/**
	 * Fills the labels through TextShow; if a key is missing, the exception stops the remaining
	 * labels, but the buttons below are still wired.
	 */
	private void initvalues() {
		try {
			TextShow.setText(this,tv_age,jsonObjectUrl.getInt("AgeFrom"),jsonObjectUrl.getInt("AgeTo"),"ToAge");
			TextShow.setText(this,tv_high,jsonObjectUrl.getInt("HighFrom"),jsonObjectUrl.getInt("HigTo"),"High");
			TextShow.setText(this,tv_area,jsonObjectUrl.getString("Province"),jsonObjectUrl.getString("City"),"Province");
			TextShow.setText(this,tv_edu,jsonObjectUrl.getInt("Edu"),"Edu");
			String  edu = (String) tv_edu.getText();
			// Every education level except these three gets the "以上" (and above) suffix.
			if(edu.equals("博士") || edu.equals("其他") || edu.equals("不限")){
				tv_edu.setText(edu);
			}else{
				tv_edu.setText(edu+"以上");
			}
			TextShow.setText(this,tv_mar,jsonObjectUrl.getInt("MarryType"),"Married");
			TextShow.setText(this,tv_photo,jsonObjectUrl.getInt("HasPhoto"),"Photo");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		btn_two.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends the whole working copy as JSON text with the stored CookCode and CusID.
				startThread(new FriendConditionSave(handler, SelectAnotherpartActivity.this,
						sharedPreferencesHelper.getStringValue("CookCode"),
						sharedPreferencesHelper.getStringValue("CusID"),
						jsonObjectUrl.toString()),SelectAnotherpartActivity.this);
			}
		});
		
		// The left title button becomes a back button that just closes the screen.
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	View.OnClickListener clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view) {
			// Each row opens a dialog bound to its own label; the key string tells the dialog
			// which option list to show.
			switch (view.getId()) {
			case R.id.ll_education:
				new BuxianDialog(SelectAnotherpartActivity.this, "学历", "Edu", clickListen, tv_edu).show();
				break;
			case R.id.ll_area:
				new TwoPickerBuxianDialog(SelectAnotherpartActivity.this, "所在地区", 
						"Provinces", "Provinces","Provinces", buxianClickListener,tv_area).show();
				break;
				
			case R.id.ll_photo:
				new BuxianDialog(SelectAnotherpartActivity.this, "有无照片", "Photo",clickListen, tv_photo).show();
				break;
				
			case R.id.ll_age:
				new TwoPickerDialog(SelectAnotherpartActivity.this, "年龄范围", 
						"ToAge","",twoClickListener, tv_age).show();
				break;
				
			case R.id.ll_high:
				new TwoPickerDialog(SelectAnotherpartActivity.this, "身高要求",
						"High","",twoClickListener, tv_high).show();
				break;
				
			case R.id.ll_marnum:
				new BuxianDialog(SelectAnotherpartActivity.this, "婚史", "Married", clickListen, tv_mar).show();
				break;
			}
		}
		
	};
	BuxianDialog.ClickListener clickListen = new BuxianDialog.ClickListener(){

		@Override
		public void yesClick(TextView textview, String org1, int item, String key) {
			// The same suffix rule as in initvalues applies to education picks; other keys show
			// the choice unchanged.
			if(!key.equals("Edu") || org1.equals("博士") || org1.equals("其他") || org1.equals("不限")){
				textview.setText(org1);
			}else{
				textview.setText(org1+"以上");	
			}
			try {
				if(key.equals("Edu")){
					// Item indices from 3 upward are stored one higher: item 2 gives Edu 2, item 3
					// gives Edu 4, so code 3 is never written.
					if(item >= 3)
						jsonObjectUrl.put("Edu", (item+1));
					else
						jsonObjectUrl.put("Edu", item);
				}else if(key.equals("Married")){
					jsonObjectUrl.put("MarryType", item);
				}else if(key.equals("Photo")){
					jsonObjectUrl.put("HasPhoto", item);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {
			
		}

	};
	TwoPickerDialog.ClickListener twoClickListener = new TwoPickerDialog.ClickListener(){

		@Override
		public void yesClick(TextView textview, 
				String org1, String org2, int pic1, int pic2,String key) {
			// Index 0 shows as "不限" (no limit): both unset gives "不限", only an upper bound gives
			// "X以下", only a lower bound gives "X以上", and both give "X-Y".
			if(org1.equals("不限")){
				if(org2.equals("不限"))
					textview.setText("不限");
				else
					textview.setText(org2+"以下");
			}else{
				if(org2.equals("不限")){
					textview.setText(org1+"以上");
				}else{
					textview.setText(org1+"-"+org2);
				}
				
			}
			// Picker index 0 means no limit and is stored as 0; a lower index n means age n+17, so
			// index 1 is 18.
			if(key.equals("ToAge")){
				try {
					if(pic1 == 0 && pic2 == 0){
						jsonObjectUrl.put("AgeFrom", 0);
						jsonObjectUrl.put("AgeTo", 0);
					}else if(pic1 == 0 && pic2 !=0){
						// With no lower bound the second index is absolute: pic2 5 gives AgeTo 22.
						jsonObjectUrl.put("AgeTo", pic2+17);
						jsonObjectUrl.put("AgeFrom", 0);
					}else if(pic1 !=0 && pic2 == 0){
						jsonObjectUrl.put("AgeTo", 0);
						if(pic1 != 0)
							jsonObjectUrl.put("AgeFrom", (pic1+17));
					}else{
						// With both ends set, the second index counts up from the first pick: pic1
						// 3 and pic2 2 give AgeFrom 20 and AgeTo 22.
						jsonObjectUrl.put("AgeFrom", (pic1+17));
						jsonObjectUrl.put("AgeTo", (pic2+17+pic1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}else if(key.equals("High")){
				try {
					// Heights use base 149 in the same way: pic1 11 and pic2 10 give HighFrom 160
					// and HigTo 170; pic1+1+148 equals pic1+149.
					if(pic1 == 0 && pic2 == 0){
						jsonObjectUrl.put("HighFrom", 0);
						jsonObjectUrl.put("HigTo", 0);
					}else if(pic1 == 0 && pic2 !=0){
						jsonObjectUrl.put("HigTo", pic2+149);
						jsonObjectUrl.put("HighFrom", 0);
					}else if(pic1 !=0 && pic2 == 0){
						jsonObjectUrl.put("HigTo", 0);
						jsonObjectUrl.put("HighFrom", pic1+1+148);
					}else{
						jsonObjectUrl.put("HighFrom", (pic1+149));
						jsonObjectUrl.put("HigTo", (pic2+149+pic1));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void noClick() {
			
		}

	};
	TwoPickerBuxianDialog.ClickListener buxianClickListener = new TwoPickerBuxianDialog.ClickListener(){


		@Override
		public void yesClick(TextView textview, String city,
				String area, String key) {
			// The label joins province and city, leaving out any "不限" part.
			if(city.equals("不限")){
				if(area.equals("不限"))
					textview.setText("不限");
				else
					textview.setText(area);
			}else{
				if(area.equals("不限")){
					textview.setText(city);
				}else{
					textview.setText(city + area);
				}
			}
			try {
				// Both values are stored raw, including a literal "不限".
				jsonObjectUrl.put("Province", city);
				jsonObjectUrl.put("City", area);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {
			
		}
		
	};
	/**
	 * Uses tv_title and btn_two, which come from the base class, after addTitleView has run in
	 * onCreate; btn_two is restyled as a borderless text "保存" (save) button.
	 */
	private void initViews() {
		ll_age = (LinearLayout) findViewById(R.id.ll_age);
		ll_mar = (LinearLayout) findViewById(R.id.ll_marnum);
		ll_edu = (LinearLayout) findViewById(R.id.ll_education);
		ll_area = (LinearLayout) findViewById(R.id.ll_area);
		ll_high = (LinearLayout) findViewById(R.id.ll_high);
		ll_photo = (LinearLayout) findViewById(R.id.ll_photo);
		
		tv_area = (TextView) findViewById(R.id.tv_area);
		tv_mar = (TextView) findViewById(R.id.tv_mar);
		tv_edu = (TextView) findViewById(R.id.tv_edu);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_high = (TextView) findViewById(R.id.tv_high);
		tv_photo = (TextView) findViewById(R.id.tv_photo);
		
		tv_title.setText("择偶条件");
		tv_title.setVisibility(View.VISIBLE);
		btn_two.setText("保存");
		btn_two.setVisibility(View.VISIBLE);
		btn_two.setTextColor(getResources().getColor(R.color.lightpink1));
		btn_two.setBackground(null);
	}
}
