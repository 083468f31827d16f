/*
 * Builds a search form from two parallel string arrays, one of keys and one of display names, with
 * one inflated row per entry inside ll_basic. Tapping a row opens a dialog chosen by its key. Each
 * dialog listener writes the chosen text back to that row's value TextView and records values in
 * the shared jsonObject, which first holds an empty string for every key. The handler receives
 * numeric message codes: 34 fills the work-unit autocomplete, and 6 and 50 open other screens with
 * the received JSON string.
 */
package com.sybetia.pczylove.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.ActvSearchAdapter;
import com.sybetia.pczylove.dialog.CityDialog;
import com.sybetia.pczylove.dialog.DateDialog;
import com.sybetia.pczylove.dialog.EditPalDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.dialog.RegionDialog;
import com.sybetia.pczylove.dialog.TwoPickerDialog;
import com.sybetia.pczylove.thread.PublicTread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索页面
 *
 */
public class SearchActivity extends DefaultActivity {
	/**
	 * Container for the criterion rows; addView clears and refills it.
	 */
	private LinearLayout ll_basic;
    private Button searchButton;
    /**
     * Keys, read by the same index as Search_info; addView reads detail_info[i] for each i of
     * Search_info, so this array must be at least as long.
     */
    private String[] detail_info;
    private String[] Search_info;
    //关联字段
    private String[] T_CM_Community;
    private String[] T_CM_Customer;
    private String[] T_CM_Natural;
    private String[] T_CM_Criteria;
    
 // 用来获得键盘对象
    private InputMethodManager imm;
    /**
     * Accumulates UnitName values from every code-34 message and is never cleared, so repeated
     * messages append to it.
     */
    private ArrayList<String> lists = new ArrayList<String>();
    private String[] workUnitNames;
    private ActvSearchAdapter<String> adapter;
    private AutoCompleteTextView mian_workunit;
    /**
     * Search criteria as key to value; every listener and sendThread write here, and a later write
     * to the same key replaces the earlier one.
     */
    private JSONObject jsonObject;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		GSApplication.getInstance().addActivity(this);
		// Must exist before initView runs, because addView seeds every key through sendThread,
		// which puts into this object.
		jsonObject = new JSONObject();
		addTitleView();
		setTopAll(R.drawable.back, R.string.search, 0);
		initView();
	}
	private void initView() {
		ll_basic = (LinearLayout) findViewById(R.id.search_basic);
		searchButton = (Button) findViewById(R.id.search_but);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		detail_info = getResources().getStringArray(R.array.search_info_key);
		Search_info = getResources().getStringArray(R.array.search_info_name);
		T_CM_Community = getResources().getStringArray(R.array.T_CM_Community);
		T_CM_Customer = getResources().getStringArray(R.array.T_CM_Customer);
		T_CM_Natural = getResources().getStringArray(R.array.T_CM_Natural);
		T_CM_Criteria = getResources().getStringArray(R.array.T_CM_Criteria);
		
		
		addView();
	}
	
	/*添加搜索条件的布局*/
	private void addView(){
		// Clearing first keeps a repeated call from stacking a second set of rows.
		ll_basic.removeAllViews();
		for (int i = 0; i < Search_info.length; i++) {
			View itemview = LayoutInflater.from(this).inflate(R.layout.item_data, null);
			TextView tv_name = (TextView) itemview.findViewById(R.id. tv_name);
			TextView tv_value = (TextView) itemview.findViewById(R.id.tv_value);
			String key = detail_info[i];
			String type_name = Search_info[i];
			// Only the row whose display name matches this text shows the autocomplete field.
			// mian_workunit is set only here, so the names array must contain this entry before
			// the WorkUnit row or a code-34 message can use the field.
			if (Search_info[i].equals("工作单位")) {
				mian_workunit = (AutoCompleteTextView) itemview.findViewById(R.id.tv_workunit);
				mian_workunit.setVisibility(View.VISIBLE);
			}
			// Seeds the key with an empty string, so every criterion is present in jsonObject even
			// if the user never picks a value.
			sendThread(key,"");
			tv_name.setText(Search_info[i]);
			// The listener captures this row's name, key and value TextView, so each dialog result
			// lands on the row that opened it.
			setViewOnClick(itemview,type_name,key,tv_value);
			ll_basic.addView(itemview);
		}
	}
	/**
	 * 动态赋值
	 */
	public void setViewOnClick(View view,final String name,final String key,final TextView textview){
		// Dispatch is by exact key string; a key that matches none of these branches makes its row
		// do nothing on tap.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (key.equals("Tolive")||key.equals("Hometown")) {
					new CityDialog(SearchActivity.this,name,key,key,key,cityClickListener,textview).show();
				}else if (key.equals("CnHeight")||key.equals("CnWeight")||key.equals("CnZodiac")||key.equals("CnBlood")||key.equals("Marital")||
						key.equals("Scholarship")||key.equals("Nation")||key.equals("Constellation")||key.equals("Educationa")||key.equals("Post")||
						key.equals("Stature")||key.equals("AnnualIncome")||key.equals("Housing")||key.equals("Car")||key.equals("Gender")){
					new PickerPalDialog(SearchActivity.this,name,key,clickListener,textview).show();
				}else if (key.equals("NickName")||key.equals("Graduated")||key.equals("Faith")) {
					new EditPalDialog(SearchActivity.this,name,key,EditclickListener,textview,20).show();
				}else if (key.equals("ToAge")||key.equals("ToHeight")||key.equals("ToEducation")||key.equals("ToAnnualIncome")) {
					new TwoPickerDialog(SearchActivity.this, name, key, "", twoClickListener, textview).show();
				}else if (key.equals("WorkUnit")) {
					// Work unit has no dialog: the tap only shows the cursor in the autocomplete
					// field, whose suggestions come from the code-34 list.
					mian_workunit.setCursorVisible(true);
				}else if (key.equals("Provinces")) {
					new RegionDialog(SearchActivity.this, name, key, "", "", regionClickListener, textview).show();
				}
			}
		});
	}
	
	/**
	 * 时间选择器
	 */
	DateDialog.ClickListener dateClickListener = new DateDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String year, String month,
				String date, String key) {
			// Joins the parts with dashes, for example year 1990, month 05, date 12 gives
			// 1990-05-12. The age derived from that date is stored under CuAge, and the date
			// itself under the dialog's key.
			String birthdate = year+"-"+month+"-"+date;
			sendThread("CuAge",MUtil.getAge(birthdate));
			sendThread(key,birthdate);
			textview.setText(birthdate);
		}
		@Override
		public void noClick() {
		}
	};
	/**
	 * 范围选取对话框
	 */
	TwoPickerDialog.ClickListener twoClickListener = new TwoPickerDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String one_index,String two_index,int one_value,int two_value,String key) {
			// The picker indexes are turned into real bounds, and the upper bound is the lower
			// plus the second index. For ToAge, one_value 3 and two_value 5 give 20 and 25.
			// ToHeight starts at 149 for index 0. Education and income shift down by one. Any
			// other key leaves both bounds at 0.
			int one_num = 0;
			int two_num = 0;
			if (key.equals("ToAge")) {
				one_num = one_value+17;
				two_num = two_value+one_num;
			}else if (key.equals("ToHeight")) {
				one_num = one_value+140+9;
				two_num = two_value+one_num;
			}else if (key.equals("ToEducation")||key.equals("ToAnnualIncome")) {
				one_num = one_value-1;
				two_num = two_value+one_num;
			}
			// 不限 means no limit, and an open bound is sent as 0, so only a lower bound of 20 gives
			// 20#0 with the label 20以上.
			if (one_index.equals("不限")) {
				if (two_index.equals("不限")) {
					textview.setText("不限");
					two_num=0;
				}else {
					textview.setText(two_index+"以下");
				}
				one_num=0;
			}else {
				if (two_index.equals("不限")) {
					two_num=0;
					textview.setText(one_index+"以上");
				}else {
					textview.setText(one_index+"-"+two_index);
				}
			}
			// Stored as lower#upper, for example 20#25.
			sendThread(key, one_num+"#"+two_num);
		}
		@Override
		public void noClick() {
		}
	};
	/**
	 * 单个选取对话框
	 */
	PickerPalDialog.ClickListener clickListener = new PickerPalDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String num_text, int num,String key) {
			// Stores the visible label, not the numeric index num.
			textview.setText(num_text);
			try {
				jsonObject.put(key,num_text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void noClick() {
		}
	};
	
	/**
	 * 自定义编辑对话框
	 */
	EditPalDialog.ClickListener EditclickListener = new EditPalDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String num_key,String key) {
			// Besides storing it, a chosen nickname is broadcast with view_change 14 and the text,
			// for receivers of that action.
			if (key.equals("NickName")) {
				Intent intent = new Intent("Intent_Action_View_Change");
				intent.putExtra("view_change", 14);
				intent.putExtra("view_change_msg", num_key);
				sendBroadcast(intent);
			}
			textview.setText(num_key);
			sendThread(key,num_key);
		}
		@Override
		public void noClick() {
		}
	};
	
	/**
	 *
	 * 城市选择对话框
	 */
	CityDialog.ClickListener cityClickListener = new CityDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String province, String city,String key) {
			// The joined text goes under the row's key, and the parts also go under Province and
			// City. Because both city rows share those two keys, the last city chosen overwrites
			// them.
			textview.setText(province+city);
			sendThread(key, province+city);
			try {
				jsonObject.put("Province", province);
				jsonObject.put("City", city);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void noClick() {}
	};
	
	/**
	 *
	 * 地区（地域）选择对话框
	 */
	RegionDialog.ClickListener regionClickListener = new RegionDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String province, String city,String key) {
			// Unlike the city listener, nothing is stored under the row's key, only under region
			// and plate.
			textview.setText(province+city);
			try {
				jsonObject.put("region", province);
				jsonObject.put("plate", city);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void noClick() {}
	};
	
	
	/**
	 * Any message first dismisses the shared progress dialog, then dispatches on its what code.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			case 34: {
				try {
					// Parses the work-unit reply, appends each UnitName to lists, then copies
					// lists into workUnitNames for the adapter, which receives that array twice.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					JSONArray jsonArray = jsonObject.getJSONArray("WorkUnit");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject2 = jsonArray.getJSONObject(i);
						lists.add(jsonObject2.getString("UnitName"));
					}
					popup();
					adapter = new ActvSearchAdapter<String>(
			                SearchActivity.this,android.R.layout.simple_dropdown_item_1line,workUnitNames,workUnitNames);
					mian_workunit.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
				break;
			// Both the details and result screens receive the raw message text as a string extra
			// under different extra names.
			case 6: {
				Intent intent = new Intent(SearchActivity.this, SearchDetailsActivity.class);
				intent.putExtra("Search_json",msg.obj.toString());
				startActivity(intent);
			}
				break;
			case 50: {
				Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
				intent.putExtra("json",msg.obj.toString());
				startActivity(intent);
			}
				break;
			}
			// Codes above PublicTread.fail carry an error code as their offset from it.
			if (msg.what > PublicTread.fail) {
				int err_code = msg.what- PublicTread.fail;
				switch (err_code) {
				}
			}
		};
	};
	
	
	/**
	 * 隐藏键盘
	 */
	private void hideSoftInput(){
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		new Thread(new Runnable(){
            public void run() {
                        try {
                      // 睡眠时间可以做调整
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                           e.printStackTrace();
                        }
                    imm.hideSoftInputFromWindow(mian_workunit.getWindowToken(),0);
                    }
              });
	}
	
	/**
	 * Despite its name, this starts no thread: it only puts the pair into jsonObject
	 * synchronously, and a JSONException is printed and ignored.
	 */
	public void sendThread(String key,String value) {
		try {
			jsonObject.put(key,value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void popup() {
		// Snapshot of lists as an array sized to its current length; an empty list gives an empty
		// array.
		workUnitNames = new String[lists.size()];
		String name;
		for (int i = 0; i < lists.size(); i++) {
			name = lists.get(i);
			workUnitNames[i] = name;
		}
	}
}
