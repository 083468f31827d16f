/*
 * Builds an editable profile screen with three row sections: basic, detail and mate. getView
 * inflates the layout once, then initValue registers a broadcast receiver, loads the label, key
 * and table-name arrays, and calls addView to build the rows. Each row's value is looked up by key
 * across four JSON objects. For the stored own ID these come from the GSApplication singleton; for
 * any other ID a PersonalThread is started instead. Tapping a row opens a dialog chosen by its
 * key. Each dialog listener updates the row text and calls sendThread, which writes the value back
 * into the singleton's matching JSON objects. close must be called to unregister the receiver.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.WorkUnitActivity;
import com.sybetia.pczylove.dialog.CityDialog;
import com.sybetia.pczylove.dialog.DateDialog;
import com.sybetia.pczylove.dialog.EditPalDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.dialog.TwoPickerDialog;
import com.sybetia.pczylove.receiver.ViewChangeReceiver;
import com.sybetia.pczylove.thread.PersonalThread;
import com.sybetia.pczylove.thread.PublicTread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The interface's own onClick is left empty; every row gets its own anonymous listener in
 * setViewOnClick instead.
 */
public class UserView implements PublicViewInterface,View.OnClickListener{
	private String cuid;
	private Context context;
	private View view;
	private LinearLayout ll_basic,ll_detail,ll_mate;
	/**
	 * Each *_info array holds row labels and the *_key array at the same index holds the JSON key,
	 * so addView needs each key array to be at least as long as its label array.
	 */
	private String[] basic_info,basic_key,mate_info,mate_key,detail_info,detail_key;
	/**
	 * Lists of keys per table; sendThread checks a key against each list to decide which JSON
	 * objects receive the new value.
	 */
	private String []T_CM_Community,T_CM_Customer,T_CM_Natural,T_CM_Criteria;
	/**
	 * user, community, natural and criteria are searched in that order by getItemValue; while any
	 * of them is null, every row shows an empty value.
	 */
	private JSONObject user;
	private JSONObject community;
	private JSONObject natural;
	private JSONObject criteria;
	SharedPreferencesHelper sharedPreferencesHelper;
	private ViewChangeReceiver viewChangeReceiver;
	public UserView(Context context,String cuid) {
		this.context=context;
		this.cuid=cuid;
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(context);
	}
	
	@Override
	public View getView() {
		// The view is built only once, so initValue and the receiver registration also run only on
		// the first call; later calls return the same instance.
		if(view==null){
			view= LayoutInflater.from(context).inflate(R.layout.view_user, null);
			initView();
			initValue();
		}
		return view;
	}

	@Override
	public void initView() {
		ll_basic=(LinearLayout)view.findViewById(R.id.ll_basic);
		ll_detail=(LinearLayout)view.findViewById(R.id.ll_detail);
		ll_mate=(LinearLayout)view.findViewById(R.id.ll_mate);
	}

	@Override
	public void initValue() {
		viewChangeReceiver=new ViewChangeReceiver(viewChange);
		// This registration is paired with close; without close the receiver stays registered on
		// the context after this view is gone.
		context.registerReceiver(viewChangeReceiver, new IntentFilter("Intent_Action_View_Change"));
		basic_info=context.getResources().getStringArray(R.array.basic_info_name_one);
		basic_key=context.getResources().getStringArray(R.array.basic_info_key_one);
		
		detail_info=context.getResources().getStringArray(R.array.detail_info_name);
		detail_key=context.getResources().getStringArray(R.array.detail_info_key);
		
		mate_info=context.getResources().getStringArray(R.array.mate_info_name);
		mate_key=context.getResources().getStringArray(R.array.mate_info_key);
		
		T_CM_Community=context.getResources().getStringArray(R.array.T_CM_Community);
		T_CM_Customer=context.getResources().getStringArray(R.array.T_CM_Customer);
		T_CM_Natural=context.getResources().getStringArray(R.array.T_CM_Natural);
		T_CM_Criteria=context.getResources().getStringArray(R.array.T_CM_Criteria);
		addView();
	}
	
	private void addView() {
		// For an ID other than the stored "CusID" the four JSON fields are not assigned here, so
		// each row is filled with "" from getItemValue.
		if(!cuid.equals(sharedPreferencesHelper.getStringValue("CusID"))){
			new PersonalThread(handler,context,cuid,"").start();
		}else{
			user=GSApplication.getInstance().getUser_2();
			natural=GSApplication.getInstance().getNatural();
			community=GSApplication.getInstance().getCommunity();
			criteria=GSApplication.getInstance().getCriteria();
		}
		// Clearing first lets the rebuild triggered by broadcast code 12 replace the rows instead
		// of appending a second copy.
		ll_basic.removeAllViews();
		for(int i=0;i<basic_info.length;i++){
			String cm="";
			View itemview=LayoutInflater.from(context).inflate(R.layout.item_data, null);
			TextView tv_name=(TextView)itemview.findViewById(R.id.tv_name);
			TextView tv_value=(TextView)itemview.findViewById(R.id.tv_value);
			tv_name.setText(basic_info[i]);
			final String key=basic_key[i];
			final String type_name=basic_info[i];
			// The height row is found by its label text, not its key, so renaming that label in
			// the array drops the "cm" suffix.
			if(basic_info[i].equals("身高")){
				cm="cm";
			}
			tv_value.setText(getItemValue(key)+cm);
			setViewOnClick(itemview,type_name,key,tv_value);
			ll_basic.addView(itemview);
		}
		ll_detail.removeAllViews();
		for(int i=0;i<detail_info.length;i++){
			View itemview=LayoutInflater.from(context).inflate(R.layout.item_data, null);
			TextView tv_name=(TextView)itemview.findViewById(R.id.tv_name);
			TextView tv_value=(TextView)itemview.findViewById(R.id.tv_value);
			tv_name.setText(detail_info[i]);
			final String key=detail_key[i];
			final String type_name=detail_info[i];
			tv_value.setText(getItemValue(key));
			setViewOnClick(itemview, type_name,key, tv_value);
			ll_detail.addView(itemview);
		}
		ll_mate.removeAllViews();
		for(int i=0;i<mate_info.length;i++){
			View itemview=LayoutInflater.from(context).inflate(R.layout.item_data, null);
			TextView tv_name=(TextView)itemview.findViewById(R.id.tv_name);
			TextView tv_value=(TextView)itemview.findViewById(R.id.tv_value);
			tv_name.setText(mate_info[i]);
			final String key=mate_key[i];
			final String type_name=mate_info[i];
			tv_value.setText(getItemValue(key));
			setViewOnClick(itemview,type_name, key, tv_value);
			ll_mate.addView(itemview);
		}
	}
	
	public void setViewOnClick(View view,final String name,final String key,final TextView textview){
		// The WorkUnit row gets a badge appended to its ll_item. An empty value is replaced by
		// "未验证" with a blue "验 证" badge; otherwise a red "已验证" badge is shown. Because the empty
		// case writes "未验证", the click handler below still opens WorkUnitActivity for it.
		if(key.equals("WorkUnit") ){
			if (TextUtils.isEmpty(textview.getText().toString())) {
				textview.setText("未验证");
				LinearLayout ll_item=(LinearLayout)view.findViewById(R.id.ll_item);
				LinearLayout.LayoutParams parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parms.leftMargin=5;
				TextView tv=new TextView(context);
				tv.setText("验 证");
				tv.setBackgroundResource(R.drawable.record_corner_round_blue_10);//设置背景色
				new Color();
				tv.setTextColor(Color.rgb(255, 255, 255));//设置文字颜色
				tv.setTextSize(15);
				tv.setPadding(10, 1, 10, 1);
				ll_item.addView(tv,parms);
			}else {
				LinearLayout ll_item=(LinearLayout)view.findViewById(R.id.ll_item);
				LinearLayout.LayoutParams parms=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				parms.leftMargin=5;
				TextView tv=new TextView(context);
				tv.setText("已验证");
				tv.setBackgroundResource(R.drawable.record_corner_round_red_3);//设置背景色
				new Color();
				tv.setTextColor(Color.rgb(255, 255, 255));//设置文字颜色
				tv.setTextSize(15);
				tv.setPadding(10, 1, 10, 1);
				ll_item.addView(tv,parms);
			}
		}
		// Runs before the click listener is attached, so the empty check in the BirthDate click
		// branch sees the reformatted text.
		if(key.equals("BirthDate")){
			textview.setText(MUtil.getBirthDate(textview.getText().toString()));
		}
		// Keys that match no branch get a listener that does nothing. The BirthDate dialog opens
		// only while the text is empty, so a date that is already set cannot be edited from this
		// row.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(key.equals("Provinces")||key.equals("Tolive")||key.equals("Hometown")){
					new CityDialog(context, name,key,key,key, cityClickListener, textview).show();
				}
				else if(key.equals("CnHeight")||key.equals("CnWeight")||key.equals("CnZodiac")||key.equals("CnBlood")
						||key.equals("Marital")||key.equals("Scholarship")||key.equals("Nation")||key.equals("Constellation")
						||key.equals("Educationa")||key.equals("Post")||key.equals("Stature")||key.equals("AnnualIncome")
						||key.equals("Housing")||key.equals("Car")){
					new PickerPalDialog(context,name, key, clickListener, textview).show();
				}
				else if(key.equals("NickName")||key.equals("Graduated")||key.equals("Faith")){
					new EditPalDialog(context,name,key,EditclickListener,textview,20).show();
				}
				else if(key.equals("ToAge")||key.equals("ToHeight")||key.equals("ToEducation")||key.equals("ToAnnualIncome")){
					new TwoPickerDialog(context, name, key,"",twoClickListener, textview).show();
				}		
				else if(key.equals("WorkUnit")){	
					String  WorkUnit=textview.getText().toString();
					// Rows showing any verified work unit ignore taps; only an empty value or the
					// "未验证" placeholder opens WorkUnitActivity.
					if (TextUtils.isEmpty(WorkUnit)||WorkUnit.equals("未验证")) {
						Intent intent=new Intent(context,WorkUnitActivity.class);
						context.startActivity(intent);
						}
				}
				else if(key.equals("BirthDate")&&TextUtils.isEmpty(textview.getText().toString())){
						new DateDialog(context,"出生日期", key,dateClickListener,textview,-5,-65).show();
					
				}
				 
			}
		});
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void close() {
		// Nulling the field after unregistering makes a second close a no-op; unregistering the
		// same receiver twice would throw IllegalArgumentException.
		if(viewChangeReceiver!=null){
			context.unregisterReceiver(viewChangeReceiver);
			viewChangeReceiver=null;
		}
	}
	/**
	 * Returns the value from the first object that has the key, so a key present in both user and
	 * community is taken from user. It returns "" when any of the four objects is null or a
	 * JSONException occurs.
	 */
	private String getItemValue(String key){
		if(user==null||community==null||natural==null||criteria==null){
			return "";
		}
		try {
			Iterator iter=user.keys();
			while(iter.hasNext()){
				String  itemkey=(String) iter.next();
				if(itemkey.equals(key)){
					return user.getString(key);
				}
			}
			  iter=community.keys();
			while(iter.hasNext()){
				String  itemkey=(String) iter.next();
				if(itemkey.equals(key)){
					// Educationa and AnnualIncome are stored as array indexes, for example "2"
					// maps to the third entry of R.array.Education. An empty string falls through
					// to the raw value. A non-numeric value throws NumberFormatException, which
					// the JSONException catch does not handle.
					if(key.equals("Educationa")){
						if(!TextUtils.isEmpty(community.getString(key))){
							return context.getResources().getStringArray(R.array.Education)[Integer.parseInt(community.getString(key))];
						}
					}
					else if(key.equals("AnnualIncome")){
						if(!TextUtils.isEmpty(community.getString(key))){
							return context.getResources().getStringArray(R.array.Salary)[Integer.parseInt(community.getString(key))];
						}
					}
						return community.getString(key);
					
				}
			}
			iter=natural.keys();
			while(iter.hasNext()){
				String itemkey=(String) iter.next();
				if(itemkey.equals(key)){
					return natural.getString(key);
				}
			}
			iter=criteria.keys();
			while(iter.hasNext()){
				String  itemkey=(String) iter.next();
				if(itemkey.equals(key)){
					// Only criteria values pass through chInfo, which turns the stored "min#max"
					// form into display text.
					return chInfo(criteria.getString(key),key);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * Decodes "a#b", where 0 on a side means no limit. For ToAge, "25#30" gives "25岁-30岁", "0#30"
	 * gives "30岁以下", "25#0" gives "25岁以上" and "0#0" gives "不限". A negative first part, a value
	 * without '#' or an empty value all give "". ToEducation and ToAnnualIncome index their arrays
	 * with both numbers.
	 */
	private String chInfo(String value,String key){
		Prints.i("value==="+value+"   key==="+key);
		// 居住地 (Tolive) is returned unchanged
		if(!key.equals("Tolive")){
			if(TextUtils.isEmpty(value)){
				value="";
			}else{
				if(value.contains("#")){
					int item1=Integer.parseInt(value.split("#")[0]);
					int item2=Integer.parseInt(value.split("#")[1]);
					String str1="";
					String str2="";
					if(key.equals("ToEducation")){
						String[] items=context.getResources().getStringArray(R.array.Edu);
						str1=items[item1];
						str2=items[item2];
					}
					else if(key.equals("ToAnnualIncome")){//年收入
						String[] items=context.getResources().getStringArray(R.array.ToAnnualIncome);
						str1=items[item1];
						str2=items[item2];
					}
					else if(key.equals("ToAge")){//理想伴侣年龄要求
						str1=item1+"岁";
						str2=item2+"岁";
					}
					else if(key.equals("ToHeight")){//理想伴侣身高要求
						str1=item1+"cm";
						str2=item2+"cm";
					}		
					// For keys other than the four handled above, str1 and str2 stay empty, so for
					// example "3#0" becomes just "以上".
					if(item1==0){
						if(item2==0){
							value="不限";
						}else{
							value=str2+"以下";
						}
					}else if(item1>0){
						if(item2==0){
							value=str1+"以上";
						}else{
							value=str1+"-"+str2;
						}
					}else{
						value="";
					}
				}else{
					value="";
				}
			}
		}
		return value;
	}
	
	
	DateDialog.ClickListener dateClickListener=new DateDialog.ClickListener() {
		
		@Override
		public void noClick() {
			
		}
		@Override
		public void yesClick(TextView textview, String year, String month,String date, String key) {
			// Joins the parts as given, e.g. "1990", "05", "12" gives "1990-05-12". The derived
			// age is stored under "CuAge" before the date itself.
			String birthdate =new StringBuilder(String.valueOf(year)).append("-")
			.append(month).append("-")
			.append(date).toString();      
			sendThread("CuAge", MUtil.getAge(birthdate));
			sendThread(key, birthdate);
			textview.setText(birthdate);
		}
			
			
	};
	//年龄、 身高、受教育程度、 年收入
	TwoPickerDialog.ClickListener twoClickListener=new TwoPickerDialog.ClickListener() {
		
		@Override
		public void noClick() {
			
		}
		
		@Override
		public void yesClick(TextView textview, String org1, String org2, int pic1,
				int pic2, final String key) {
			// The second picker is an offset from the first. For ToAge, pic1=8 and pic2=5 give 25
			// and 30; for ToHeight, pic1=11 and pic2=10 give 160 and 170. Education and income
			// shift pic1 down by one.
			int item1=0;
			int item2=0;
			if(key.equals("ToAge")){//允许择偶的最小年龄
				item1=pic1+17;
				item2=pic2+item1;
			}
			else if (key.equals("ToHeight")) {//允许择偶的最小身高
				item1=pic1+149;
				item2=pic2+item1;
			}
			
			else if(key.equals("ToEducation")||key.equals("ToAnnualIncome")){//受教育程度和年收入一样
				item1=pic1-1;
				item2=pic2+item1;
			}
			// Choosing "不限" forces that side to 0, which chInfo reads back as no limit, so the
			// "min#max" string sent here decodes to the same text shown.
			if(org1.equals("不限")){
				item1=0;
				if(org2.equals("不限")){
					item2=0;
					textview.setText("不限");
				}else{
					textview.setText(org2+"以下");
				}
			}else{
				if(org2.equals("不限")){
					item2=0;
					textview.setText(org1+"以上");
				}else{
					textview.setText(org1+"-"+org2);
				}
			}
			sendThread(key, item1+"#"+item2);
		}
	};
	
	PickerPalDialog.ClickListener clickListener=new PickerPalDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String org1,int key2, String key) {
			textview.setText(org1);
			// These two keys store the picker index key2, matching getItemValue's index lookup
			// into R.array.Education and R.array.Salary. Height and weight drop their unit suffix,
			// e.g. "170cm" is stored as "170".
			if(key.equals("AnnualIncome")||key.equals("Educationa")){
				sendThread(key, String.valueOf(key2));
			}else{
				if(key.equals("CnHeight")){
					org1=org1.replace("cm", "");
				}else if(key.equals("CnWeight")){
					org1=org1.replace("kg", "");
				}
				sendThread(key, org1);
			}
		}
	
		@Override
		public void noClick() {
			
		}
	};
	
	EditPalDialog.ClickListener EditclickListener=new EditPalDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String org1,final String key) {
			// Broadcasts code 14 with the new nickname on the same action this view listens to.
			// viewChange reacts only to 12, so this view does not rebuild itself for it.
			if(key.equals("NickName")){
				Intent intent=new Intent("Intent_Action_View_Change");
				intent.putExtra("view_change", 14);
				intent.putExtra("view_change_msg", org1);
				context.sendBroadcast(intent);
			}
				textview.setText(org1);
			sendThread(key, org1);
		}
	
		@Override
		public void noClick() {
			
		}
	};
	
	CityDialog.ClickListener cityClickListener=new CityDialog.ClickListener() {
		@Override
		public void yesClick(TextView textview, String org1,String org2, String key) {
			// The two city parts are joined with no separator both in the text shown and in the
			// stored value.
			textview.setText(org1+org2);
			sendThread(key, org1+org2);
		}
		@Override
		public void noClick() {
			
		}
	};
	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that builds
	 * UserView. Every message dismisses the progress dialog; no what value triggers any other
	 * action.
	 */
	Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			switch (msg.what) {
			
			default:
				if(msg.what>PublicTread.fail){
					switch (msg.what-PublicTread.fail) {
					default:
						break;
					}
				}
				break;
			} 
		}
	};
	
	/**
	 * A key listed in several T_CM arrays is written into each matching group and into the
	 * matching GSApplication object. Those objects are what addView reads for the own profile, so
	 * a later rebuild shows the edited value. Groups left empty are not added to jsonobject, so it
	 * holds only the tables that contain the key.
	 */
	public void sendThread(String key,String value){
		JSONObject jsonobject=new JSONObject();
		JSONObject community=new JSONObject();
		JSONObject customer=new JSONObject();
		JSONObject natural=new JSONObject();
		JSONObject criteria=new JSONObject();
		try {
			for(String item:T_CM_Community){
				if(key.equals(item)){
					community.put(key,value);
					GSApplication.getInstance().getCommunity().put(key, value);;
				}
			}
			for(String item:T_CM_Customer){
				if(key.equals(item)){
					customer.put(key,value);
					GSApplication.getInstance().getUser_2().put(key, value);;
				}
			}
			for(String item:T_CM_Natural){
				if(key.equals(item)){
					natural.put(key,value);
					GSApplication.getInstance().getNatural().put(key, value);;
				}
			}
			for(String item:T_CM_Criteria){
				if(key.equals(item)){
					criteria.put(key,value);
					GSApplication.getInstance().getCriteria().put(key, value);;
				}
			}
			if(community.keys().hasNext()){
				jsonobject.put("T_CM_Community", community);
			}
			if(customer.keys().hasNext()){
				 jsonobject.put("T_CM_Customer", customer);
			}
			if(natural.keys().hasNext()){
				 jsonobject.put("T_CM_Natural", natural);
			}
			if(criteria.keys().hasNext()){
				 jsonobject.put("T_CM_Criteria", criteria);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	ViewChangeReceiver.ViewChange viewChange =new ViewChangeReceiver.ViewChange() {
		
		@Override
		public void itenChange(int key,String msg) {
			// Code 12 rebuilds every row through addView. For the own profile the values are
			// re-read from the singleton; otherwise another PersonalThread is started.
			if(key==12){
				addView();
			}
		}
	};

}
