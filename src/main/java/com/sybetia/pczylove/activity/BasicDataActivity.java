/*
 * Shows a profile as a list of rows, one per label in the basic_info_name array, and for the
 * user's own profile lets each row be edited and saved. onCreate reads the mode flag from the
 * intent extras, sets up the title bar and starts a PersonalAllThread whose reply reaches handler.
 * Case 41 builds the rows through addViews, which fills each row with getItemValue and, in
 * own-profile mode, attaches a dialog through setViewOnclick. Each dialog listener writes the
 * chosen value both into the row's TextView and into the shared jsonObject field. The save button
 * sends that object through BasicDataThread, and case 40 stores it in GSApplication, broadcasts
 * refresh actions and closes the screen.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dialog.CityDialog;
import com.sybetia.pczylove.dialog.DateDialog;
import com.sybetia.pczylove.dialog.EditPalDialog;
import com.sybetia.pczylove.dialog.LocationPickerDialog;
import com.sybetia.pczylove.dialog.PickerPalDialog;
import com.sybetia.pczylove.dialog.TwoPickerDialog;
import com.sybetia.pczylove.thread.BasicDataThread;
import com.sybetia.pczylove.thread.PersonalAllThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.util.TextShow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BasicDataActivity extends DefaultActivity {

	private LinearLayout ll_basicdata;
	/**
	 * Row labels; their count sets how many rows addViews builds.
	 */
	private String[] basic_data;
	private String[] basic_key;
	/**
	 * Field keys matched to basic_data by index, so this array needs at least as many entries as
	 * basic_data or addViews fails.
	 */
	private String[] basic_key1;
	Button btn_save;
	/**
	 * The profile being shown and edited; every dialog listener and the save button write into it,
	 * and in own-profile mode getItemValue replaces it with the object from getUser_2.
	 */
	private JSONObject jsonObject;
	private View title_view;
	// 0为个人中心个人资料跳转，1为查看别人资料跳转
	String flag;
	SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_data);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		jsonObject = GSApplication.getInstance().getUser_2();
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry extras with a "flag" string, or the flag.equals checks
		// below fail.
		flag = bundle.getString("flag");
		addTitleView();
		initViews();
		initValues();
		initJson();
		// Own profile: the customer id comes from preferences and the cookie code from
		// GSApplication. Another user's profile: the id comes from the "cusID" extra and the
		// cookie code from preferences.
		if (flag.equals("0")) {
			startThread(new PersonalAllThread(handler, this,
					sharedPreferencesHelper.getStringValue("CusID"),
					GSApplication.getInstance().getCookCode()), this);
		} else {
			String cusID = bundle.getString("cusID");
			startThread(new PersonalAllThread(handler, this, cusID,
					sharedPreferencesHelper.getStringValue("CookCode")), this);
		}

		btn_two.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// CusID and CookCode are written into the profile just before it is serialized, so
				// the save request carries them, overwriting the values stored when the profile
				// arrived.
				try {
					jsonObject.put("CusID", GSApplication.getInstance()
							.getCuid());
					jsonObject.put("CookCode", GSApplication.getInstance().getCookCode());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				startThread(
						new BasicDataThread(handler, BasicDataActivity.this,
								GSApplication.getInstance().getCuid(),GSApplication.getInstance().getCookCode(),
								jsonObject.toString()),
						BasicDataActivity.this);
			}
		});
	}

	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The progress dialog is dismissed before the message type is checked, so it also
			// closes for types this handler ignores.
			ProgressDialogOperate.dismissProgressDialog();
			String result;
			switch (msg.what) {
			// 获取个人基本资料返回的消息处理部分
			case 41:
				result = msg.obj.toString();
				try {
					// The reply must hold a "Data" object; otherwise the JSONException skips
					// addViews and no rows appear.
					JSONObject data = new JSONObject(result)
							.getJSONObject("Data");
					// For the user's own profile, the fetched profile is stored before addViews
					// runs, because addViews reads the user through getUser_2. Another user's
					// profile is kept only in this screen.
					if (flag.equals("0")) {
						GSApplication.getInstance().setUser(data);
						GSApplication.getInstance().setIsUserData(false);
					} else {
						BasicDataActivity.this.jsonObject = data;
					}
					// Rows are appended to ll_basicdata without clearing it first, so each message
					// of this type adds another full set.
					addViews();
					try {
						// These puts come after addViews because getItemValue may replace the
						// jsonObject field; adding them earlier could leave them on an object that
						// is then discarded.
						BasicDataActivity.this.jsonObject.put("CusID", sharedPreferencesHelper
								.getStringValue("CusID"));
						BasicDataActivity.this.jsonObject.put("CookCode", sharedPreferencesHelper
								.getStringValue("CookCode"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// 提交基本资料返回的消息处理部分
			case 40:
				result = msg.obj.toString();
				try {
					// This local shadows the field; the BasicDataActivity.this qualifier below is
					// what reaches the edited profile.
					JSONObject jsonObject = new JSONObject(result);
					String postResult = jsonObject.getString("Message");
					// Only the exact string "ok" counts as success; any other message keeps the
					// screen open with a failure toast.
					if (postResult.equals("ok")) {
						Toast.makeText(BasicDataActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
						// A profile without "NickName" throws after setUser has already run, so
						// the broadcasts and finish are skipped.
						GSApplication.getInstance().setUser(
								BasicDataActivity.this.jsonObject);
						GSApplication.getInstance().setNickName(
								BasicDataActivity.this.jsonObject
										.getString("NickName"));
						Intent intent = new Intent();
						intent.setAction("action.refreshIndividualCenter");
						BasicDataActivity.this.sendBroadcast(intent);
						sendBroadcast(new Intent().setAction("action.MyFragment"));
						finish();
						// finish does not stop this method, so the flag is still set after the
						// screen is told to close.
						GSApplication.getInstance().setBase(true);
					} else {
						Toast.makeText(BasicDataActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	private void initJson() {
	}

	private void initViews() {
		ll_basicdata = (LinearLayout) findViewById(R.id.ll_basic_data);
	}

	/**
	 * 设置标题
	 */
	private void initValues() {
		basic_data = getResources().getStringArray(R.array.basic_info_name);
		basic_key = getResources().getStringArray(R.array.basic_data_key);
		basic_key1 = getResources().getStringArray(R.array.basic_data_key1);
		tv_title.setText("个人资料");
		tv_title.setVisibility(View.VISIBLE);
		// btn_two is the save button; its click listener is attached in onCreate.
		btn_two.setText("保存");
		btn_two.setVisibility(View.VISIBLE);
		btn_two.setTextColor(getResources().getColor(R.color.lightpink1));
		btn_two.setBackground(null);
		
		btn_one.setBackgroundResource(R.drawable.back);
		btn_one.setVisibility(View.VISIBLE);
		btn_one.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * 添加资料类别选项
	 */
	private void addViews() {
		for (int i = 0; i < basic_data.length; i++) {
			View itemview = LayoutInflater.from(this).inflate(
					R.layout.item_data, null);
			// Viewing another user's profile hides the edit indicator on every row, hides the save
			// button and attaches no click listeners.
			if (flag.equals("1")) {
				ImageView iv_flag = (ImageView) itemview
						.findViewById(R.id.iv_flag);
				iv_flag.setVisibility(View.GONE);
			}
			TextView tv_name = (TextView) itemview.findViewById(R.id.tv_name);
			TextView tv_value = (TextView) itemview.findViewById(R.id.tv_value);
			tv_name.setText(basic_data[i]);
			final String key = basic_key1[i];
			final String type_name = basic_data[i];

			// These keys are shown without the edit indicator, and none of them matches a branch
			// in setViewOnclick, so tapping them opens no dialog.
			if (key.equals("BirthDay") || key.equals("Gender")
					|| key.equals("CusID") || key.equals("GuestNo")
					|| key.equals("Constellation") || key.equals("ZodiacSign")) {

				ImageView iv_flag = (ImageView) itemview
						.findViewById(R.id.iv_flag);
				iv_flag.setVisibility(View.GONE);

			}

			getItemValue(tv_value, key);
			if (flag.equals("1")) {
				btn_two.setVisibility(View.GONE);
			} else {
				setViewOnclick(itemview, type_name, key, tv_value);
			}
			ll_basicdata.addView(itemview);
		}
	}

	/**
	 * 提取个人基本资料并显示
	 * 
	 * @param textview
	 * @param key
	 */
	private void getItemValue(TextView textview, String key) {
		try {
			// For the user's own profile, reassigns the field on every row, so after addViews the
			// field holds whatever getUser_2 returns, and later dialog edits and the save request
			// use that object. A missing key throws here and leaves this row's value blank.
			if (flag.equals("0")) {
				jsonObject = GSApplication.getInstance().getUser_2();
			}

			// getString throws for a missing key, which skips all formatting below and leaves the
			// row's value as the layout set it.
			String st = jsonObject.getString(key);

			// 展示从服务端请求到的信息
			if (key.equals("NickName") || key.equals("Gender")
					|| key.equals("National") || key.equals("Job")
					|| key.equals("BirthDay") || key.equals("CusID")
					|| key.equals("GuestNo")) {
				// The string "null", "0" and "未填" all mean no value and show blank; for example a
				// NickName of "0" displays empty.
				if (st.equals("null") || st.equals("0") || st.equals("未填")) {
					textview.setText("");
				} else {
					textview.setText(st);
				}
			}

			// 数字编码的选项转为对应文字
			if (key.equals("ChooseState") || key.equals("Constellation")
					|| key.equals("ZodiacSign") || key.equals("Salary")
					|| key.equals("Edu") || key.equals("Kid")
					|| key.equals("Married") || key.equals("HasCar")
					|| key.equals("WorkArea") || key.equals("BloodType")
					|| key.equals("LivingCondition")) {
				// Codes that are blank, "0", empty or a single space show blank; numeric codes go
				// to TextShow with the integer and key. Anything else leaves the text unchanged.
				if (st.equals("null") || st.equals("0") || st.equals("未填")
						|| st.equals("") || st.equals(" ")) {
					textview.setText("");
				} else if (isNumeric(st)) {
					TextShow.setText(this, textview, Integer.parseInt(st), key);
				}

			}

			if (key.equals("High")) {
				if (st.equals("null") || st.equals("0") || st.equals("未填")
						|| st.equals("")) {
					textview.setText("");
				} else {
					// For example "170" is shown as "170cm".
					textview.setText(st + "cm");
				}
			}

			if (key.equals("Weight")) {
				if (st.equals("null") || st.equals("0") || st.equals("未填")
						|| st.equals("")) {
					textview.setText("");
				} else {
					textview.setText(st + "kg");
				}
			}

			if (key.equals("Province")) {
				// When "Plate" is the string "null" only the province is shown; otherwise
				// province, city and region are joined with no separator. A missing "Plate" throws
				// and leaves the row blank.
				if (jsonObject.getString("Plate").equals("null")) {
					textview.setText(st);
				} else {
					textview.setText(st + jsonObject.getString("City")
							+ jsonObject.getString("Region"));
				}

			}

			if (key.equals("HomeProvince")) {
				if (jsonObject.getString("HomeCity").equals("null")) {
					textview.setText(st);
				} else {
					textview.setText(st + jsonObject.getString("HomeCity"));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 设置资料项的点击事件
	 * 
	 * @param view
	 * @param typename
	 * @param key
	 * @param textview
	 */
	private void setViewOnclick(View view, final String typename,
			final String key, final TextView textview) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each key picks one of five dialog types, and each dialog reports back through
				// its own listener field below. Keys that match no branch, WorkUnit included, open
				// nothing.
				if (key.equals("Provinces") || key.equals("Tolive")
						|| key.equals("HomeProvince")) {
					new CityDialog(BasicDataActivity.this, typename, key, key,
							key, cityClickListener, textview).show();
				} else if (key.equals("High") || key.equals("Weight")
						|| key.equals("BloodType") || key.equals("Married")
						|| key.equals("Job") || key.equals("National")
						|| key.equals("Edu") || key.equals("Post")
						|| key.equals("ChooseState") || key.equals("Salary")
						|| key.equals("LivingCondition")
						|| key.equals("HasCar") || key.equals("Stars")
						|| key.equals("Kid") || key.equals("WorkArea")) {
					new PickerPalDialog(BasicDataActivity.this, typename, key,
							clickListener, textview).show();
				} else if (key.equals("NickName") || key.equals("Faith")
						|| key.equals("Email")) {
					new EditPalDialog(BasicDataActivity.this, typename, key,
							EditclickListener, textview, 20).show();
				} else if (key.equals("ToAge") || key.equals("ToHeight")
						|| key.equals("ToEducation")
						|| key.equals("ToAnnualIncome")) {
					new TwoPickerDialog(BasicDataActivity.this, typename, key,
							"", twoClickListener, textview).show();
				} else if (key.equals("WorkUnit")) {

				} else if (key.equals("Province")) {
					new LocationPickerDialog(BasicDataActivity.this, typename,
							key, locationClickListener, textview).show();
				}

			}
		});
	}

	// 点击列表弹出的dialog中的地区
	LocationPickerDialog.ClickListener locationClickListener = new LocationPickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String originalValue1,
				String originalValue2, String originalValue3, String key) {
			// The three parts are stored under Province, City and Region, the same keys
			// getItemValue joins for the Province row.
			textview.setText(originalValue1 + originalValue2 + originalValue3);
			try {
				jsonObject.put("Province", originalValue1);
				jsonObject.put("City", originalValue2);
				jsonObject.put("Region", originalValue3);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {

		}
	};

	// 点击列表弹出的dialog中的时间
	DateDialog.ClickListener dateClickListener = new DateDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String originalValue1,
				String originalValue2, String originalValue3, String key) {
			// Year, month and day are joined with hyphens and stored under the key that opened the
			// dialog.
			String birthdate = originalValue1 + "-" + originalValue2 + "-"
					+ originalValue3;
			textview.setText(birthdate);
			try {
				jsonObject.put(key, birthdate);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {

		}
	};

	// 点击列表弹出的dialog中的范围
	TwoPickerDialog.ClickListener twoClickListener = new TwoPickerDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String originalValue1,
				String originalValue2, int item1, int item2, String key) {
			// The picker indexes are turned into values, with item2 counted as an offset from the
			// new item1. For ToAge, indexes 3 and 2 give 20 and 22; for ToHeight, 10 and 5 give
			// 159 and 164; for ToEducation, 1 and 2 give 0 and 2.
			if (key.equals("ToAge")) {
				item1 = item1 + 17;
				item2 = item2 + item1;
			} else if (key.equals("ToHeight")) {
				item1 = item1 + 149;
				item2 = item2 + item1;
			} else if (key.equals("ToEducation") || key.equals("ToAnnualIncome")) {
				item1 = item1 - 1;
				item2 = item2 + item1;
			}
			// "不限" on one side gives an open range, saved as 0. For example, "不限" and "30" show
			// "30以下", and "20" and "不限" show "20以上" and save "20#0".
			if (originalValue1.equals("不限")) {
				if (originalValue2.equals("不限")) {
					textview.setText("不限");
					item2 = 0;
				} else {
					textview.setText(originalValue2 + "以下");
				}
				item1 = 0;
			} else {
				if (originalValue2.equals("不限")) {
					textview.setText(originalValue1 + "以上");
					item2 = 0;
				} else {
					textview.setText(originalValue1 + "-" + originalValue2);
				}
			}
			try {
				// Ranges are saved as "low#high", for example "20#22".
				jsonObject.put(key, item1 + "#" + item2);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {

		}
	};

	// 点击列表弹出的dialog中的数字
	PickerPalDialog.ClickListener clickListener = new PickerPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String originalValue1,
				int item, String key) {
			textview.setText(originalValue1);
			try {
				// Coded options are saved as the 1-based index, so index 0 becomes "1".
				if (key.equals("ChooseState") || key.equals("Constellation")
						|| key.equals("ZodiacSign") || key.equals("Salary")
						|| key.equals("HasCar") || key.equals("Married")
						|| key.equals("BloodType") || key.equals("WorkArea")
						|| key.equals("Kid") || key.equals("LivingCondition")) {
					jsonObject.put(key, String.valueOf(item + 1));
				} else if (key.equals("High")) {
					// Heights start at 150, so index 20 saves "170"; Weight below starts at 40, so
					// index 15 saves "55".
					jsonObject.put(key, String.valueOf(item + 150));
				} else if (key.equals("Edu")) {
					// Edu skips code 3: index 0 saves 1, index 1 saves 2, index 2 saves 4 and
					// index 3 saves 5.
					if (item >= 2) {
						jsonObject.put(key, String.valueOf(item + 2));
					} else {
						jsonObject.put(key, String.valueOf(item + 1));
					}

				} else if (key.equals("Weight")) {
					jsonObject.put(key, String.valueOf(item + 40));
				} else
					jsonObject.put(key, originalValue1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (key.equals("AnnualIncome") || key.equals("Educationa")) {

			} else if (key.equals("CnHeight")) {
				originalValue1.replace("cm", "");
			} else if (key.equals("CnWeight")) {
				originalValue1.replace("kg", "");
			} else {

			}

		}

		@Override
		public void noClick() {
		}
	};

	// 点击列表弹出的dialog中的编辑
	EditPalDialog.ClickListener EditclickListener = new EditPalDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String originalValue1, String key) {
			textview.setText(originalValue1);
			try {
				// The typed text is stored as it is under the edited key.
				jsonObject.put(key, originalValue1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void noClick() {

		}
	};

	// 点击列表弹出的dialog中的城市
	CityDialog.ClickListener cityClickListener = new CityDialog.ClickListener() {

		@Override
		public void yesClick(TextView textview, String originalValue1,
				String originalValue2, String key) {
			textview.setText(originalValue1 + originalValue2);
			try {
				// Both values always go to HomeProvince and HomeCity, whichever key opened the
				// dialog.
				jsonObject.put("HomeProvince", originalValue1);
				jsonObject.put("HomeCity", originalValue2);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}

		@Override
		public void noClick() {

		}
	};

	private boolean isNumeric(String str) {
		// matches() needs the whole string to be digits, so "12" passes while "-3" and "3.5" fail;
		// the empty string also passes, but getItemValue screens it out before calling this.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}
}
