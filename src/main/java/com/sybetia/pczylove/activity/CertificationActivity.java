/*
 * Lets the user bind their account to a unit picked from a server-supplied list or, when launched
 * with the unitConfirm extra, shows their current unit read-only with a cancel button. Background
 * threads started through startThread report back as Message codes to the shared handler, which
 * fills unitItems, shows results, broadcasts refresh actions and finishes on success. Typing in
 * the company field filters unitItems into newUnitItems by substring and rebuilds the adapter.
 * Tapping a row posts code 121 to the same handler, which fills the field and records unitId.
 * Commit checks the stored phone and an exact unit name before starting the authentication thread.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybetia.pczylove.R;
import com.sybetia.pczylove.model.UnitList;
import com.sybetia.pczylove.thread.CancelUnitAuthenThread;
import com.sybetia.pczylove.thread.GetUnitModelThread;
import com.sybetia.pczylove.thread.UnitAuthenThread;
import com.sybetia.pczylove.thread.UnitListThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CertificationActivity extends DefaultActivity implements
		View.OnClickListener {
	/**
	 * 单位名称
	 */
	private EditText et_company;
	/**
	 * 手机号
	 */
	private EditText et_tel;
	private TextView tv_commit, tv_cancel;
	private ListView listView;
	private List<UnitList> unitItems = new ArrayList<UnitList>();
	// 用来模糊搜索
	private List<UnitList> newUnitItems = new ArrayList<UnitList>();
	private UnitAdapter adapter;
	ArrayList<String> arrayList = new ArrayList<String>();
	SharedPreferencesHelper sharedPreferencesHelper = null;
	/**
	 * Unit chosen for authentication and sent by commit. It is set by row taps, by single-match
	 * autoselect and by isUnit.
	 */
	private int unitId;
	private LinearLayout ll_one;
	private Button btn_one;
	String cookCode, cusId, mobile;
	/**
	 * Separate from unitId: it is set only from the code 131 reply and is what the cancel button
	 * sends.
	 */
	int UnitID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification);
		initView();
		// The extra picks the mode. True loads the existing unit for the read-only cancel view;
		// otherwise the unit list is fetched for selection.
		if (getIntent().getBooleanExtra("unitConfirm", false)) {
			getUnitMobile();
		} else {
			getUnit();
		}
	}

	private void initView() {
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		cookCode = sharedPreferencesHelper.getStringValue("CookCode");
		cusId = sharedPreferencesHelper.getStringValue("CusID");
		mobile = sharedPreferencesHelper.getStringValue("Mobile");
		et_tel = (EditText) findViewById(R.id.et_tel_num);
		tv_commit = (TextView) findViewById(R.id.tv_commit);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		et_company = (EditText) findViewById(R.id.et_company);
		listView = (ListView) findViewById(R.id.list_company);
		btn_one = (Button) findViewById(R.id.btn_one);
		ll_one = (LinearLayout) findViewById(R.id.ll_one);
		// Two watchers sit on the company field. The first refilters the suggestions and the
		// second, shared with the phone field, recolors commit. Both run on every edit, including
		// setText from a selection.
		et_company.addTextChangedListener(new TextWatcher_Enum());
		et_tel.addTextChangedListener(mTextWatcher);
		et_company.addTextChangedListener(mTextWatcher);
		et_company.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On gaining focus an empty field shows the whole list, otherwise the filtered
				// list. The clear before getNewData matters because getNewData appends to
				// newUnitItems instead of starting a new list.
				if (hasFocus == true) {
					if (TextUtils.isEmpty(et_company.getText().toString())) {
						adapter = new UnitAdapter(unitItems);
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
					} else {
						newUnitItems.clear();
						String input_info = et_company.getText().toString();
						newUnitItems = getNewData(input_info);
						adapter = new UnitAdapter(newUnitItems);
						listView.setAdapter(adapter);
						listView.setVisibility(View.VISIBLE);
					}
				} else {
					// 只有一个匹配项时直接选中
					if (newUnitItems.size() == 1) {
						et_company
								.setText(newUnitItems.get(0).getName());
						unitId = newUnitItems.get(0).getUnitID();
					}
					listView.setVisibility(View.INVISIBLE);
				}
			}
		});
		ll_one.setOnClickListener(this);
		btn_one.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
	}

	public void getUnit() {
		// mobile is masked only when it has at least 7 characters. Example: "13812345678"
		// becomes "138****5678".
		String tels = (mobile != null && mobile.length() >= 7) ? mobile.substring(0, 3) + "****"
				+ mobile.substring(7, mobile.length()) : mobile;
		et_tel.setText(tels);
		// The phone comes from preferences, so it is shown masked and cannot be edited.
		et_tel.setFocusable(false);
		UnitListThread unitListThread = new UnitListThread(GSApplication
				.getInstance().getCookCode(), handler, "1", "1000",this);
		this.startThread(unitListThread, this);
	}

	public void getUnitMobile() {
		this.startThread(new GetUnitModelThread(handler, cookCode, mobile,this),this);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// Every reply dismisses the progress dialog shown by startThread, whatever its code.
			ProgressDialogOperate.dismissProgressDialog();
			try {
				switch (msg.what) {
				// A reply with a Data object. Its Name and UnitID switch the screen to the
				// read-only view for that unit.
				case 131:
					JSONObject object = new JSONObject(msg.obj.toString());
					JSONObject obj = object.getJSONObject("Data");
					String name = obj.getString("Name");
					UnitID = obj.getInt("UnitID");
					Prints.i("keith", UnitID+","+mobile);
					unitRemove(mobile,name);
					break;
				// 单位认证结果
				case 123:
					// ResultCode "1000" toasts, broadcasts both the refreshUnitList and MyFragment
					// actions, and closes the screen. Any other code only toasts the Message.
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					String code = jsonObject.getString("ResultCode");
					String message = jsonObject.getString("Message");
					if("1000".equals(code)){
						Toast.makeText(CertificationActivity.this, message,
								Toast.LENGTH_LONG).show();
						Intent intent=new Intent();
						sendBroadcast(new Intent("action.refreshUnitList"));
						intent.setAction("action.MyFragment");
						sendBroadcast(intent);
						finish();
					}else{
						Toast.makeText(CertificationActivity.this, message,
								Toast.LENGTH_LONG).show();
					}
					break;
				// Each Data entry is appended to unitItems, the full source that filtering and
				// isUnit search. The list is then shown unfiltered.
				case 120:
					JSONObject jsonObject2 = new JSONObject(msg.obj.toString());
					JSONArray array = jsonObject2.getJSONArray("Data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj2 = array.getJSONObject(i);
						UnitList unitItem = new UnitList();
						unitItem.setUnitID(obj2.getInt("UnitID"));
						unitItem.setName(obj2.getString("Name"));
						unitItems.add(unitItem);
					}
					adapter = new UnitAdapter(unitItems);
					listView.setAdapter(adapter);
					break;
				case 130:
					// Same handling as code 123, except that only the MyFragment action is
					// broadcast on "1000".
					JSONObject obj2 = new JSONObject(msg.obj.toString());
					String resultCode = obj2.getString("ResultCode");
					String message1 = obj2.getString("Message");
					if ("1000".equals(resultCode)) {
						Toast.makeText(CertificationActivity.this, message1,
								Toast.LENGTH_LONG).show();
						Intent intent = new Intent("action.MyFragment");
						sendBroadcast(intent);
						finish();
					} else {
						Toast.makeText(CertificationActivity.this, message1,
								Toast.LENGTH_LONG).show();
					}
					break;
				case 121:
					// Posted locally by a row tap with a copy of that row's unit. It fills the
					// field, puts the cursor at the end and hides the list.
					UnitList unitItem = new UnitList();
					unitItem = (UnitList) msg.obj;
					et_company.setText(unitItem.getName());
					et_company.setSelection(et_company.length());
					unitId = unitItem.getUnitID();
					listView.setVisibility(View.INVISIBLE);
					break;
				case 1123:
					Toast.makeText(CertificationActivity.this, "获取单位列表失败", 0)
							.show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				// Any JSON or cast failure is only logged, so a malformed reply leaves the screen
				// as it was.
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_one:
		case R.id.btn_one:
			finish();
			break;
		case R.id.tv_commit:
			// 只有一个匹配项时直接选中
			if (newUnitItems.size() == 1) {
				et_company.setText(newUnitItems
						.get(0).getName());
				unitId = newUnitItems
						.get(0).getUnitID();
				et_company.setSelection(et_company.getText().toString()
						.length());
			}
			listView.setVisibility(View.INVISIBLE);
			// The checks stop at the first failure. The stored mobile must be present, the company
			// must not be empty, and it must equal a listed name exactly, which also sets unitId.
			String company = et_company.getText().toString();
			if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "手机号不能为空", Toast.LENGTH_LONG).show();
				break;
			}
			if (TextUtils.isEmpty(company)) {
				Toast.makeText(this, "请选择单位！", Toast.LENGTH_LONG).show();
				break;
			}
			if (!isUnit(company)) {
				Toast.makeText(this, "单位不存在", Toast.LENGTH_LONG).show();
				break;
			}
			if (!TextUtils.isEmpty(mobile)) {
				// Only a stored mobile that passes this check starts UnitAuthenThread, with unitId
				// sent as text.
				if (RegisterActivity.isPhoneNumberValid(mobile)) {
					ProgressDialogOperate.showProgressDialog(this);
					UnitAuthenThread authenThread = new UnitAuthenThread(this,
							cookCode, handler, cusId, unitId + "", mobile);
					this.startThread(authenThread,this);
				} else {
					Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.tv_cancel:
			// Cancel sends UnitID from the code 131 reply, not the selection's unitId.
			this.startThread(new CancelUnitAuthenThread(handler, cookCode, cusId, UnitID+"", mobile, this),this);
			break;
		case R.id.et_company:
			if (!et_company.isFocusable()) {
				et_company.setFocusable(true);
				et_company.setSelected(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * View holder stored in each row's tag, so getView looks up the TextView only once per
	 * inflated row.
	 */
	class Unit {
		TextView textView;
	}

	/**
	 * Adapter over whatever list it is given. The activity builds a new one each time the shown
	 * list changes rather than notifying an existing one.
	 */
	class UnitAdapter extends BaseAdapter {
		private List<UnitList> list;

		public UnitAdapter(List<UnitList> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Unit unit;
			if (convertView == null) {
				unit = new Unit();
				convertView = LayoutInflater.from(CertificationActivity.this)
						.inflate(R.layout.company_item, null);
				unit.textView = (TextView) convertView
						.findViewById(R.id.tv_company);
				convertView.setTag(unit);
			} else {
				unit = (Unit) convertView.getTag();
			}
			final String unitName = list.get(position).getName();
			int id = list.get(position).getUnitID();
			unit.textView.setText(unitName);
			// The click listener captures this separate copy, so the message carries this row's
			// name and id.
			final UnitList item = new UnitList();
			item.setUnitID(id);
			item.setName(unitName);
			// 每个单位需要绑定的点击事件
			unit.textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.tv_company:
						Message message = new Message();
						message.what = 121;
						message.obj = item;
						// Handled as code 121 in handleMessage, the same path that network replies
						// take.
						handler.sendMessage(message);
						break;
					default:
						break;
					}
				}
			});
			return convertView;
		}
	}

	// 判断输入的单位名是否存在
	private Boolean isUnit(String company) {
		// Exact, case-sensitive match against the full list; the first match sets unitId. An empty
		// list returns false.
		Boolean flag = false;
		for (int i = 0; i < unitItems.size(); i++) {
			if (unitItems.get(i).getName().equals(company)) {
				unitId = unitItems.get(i).getUnitID();
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 获取模糊搜索后的数组项
	private List<UnitList> getNewData(String input_info) {
		// Matches are appended to newUnitItems itself, and that same list is returned, so callers
		// clear it first. An empty input matches every name, because contains("") is true.
		for (int i = 0; i < unitItems.size(); i++) {
			UnitList item = unitItems.get(i);
			// 判断关键字和当前遍历的单位名称的包含关系,根据输入的字符串在原数据源表中进行模糊查询
			if (item.getName().contains(input_info)) {
				// 创建新的单位对象
				UnitList newUnitItem = new UnitList();
				newUnitItem.setName(item.getName());
				newUnitItem.setUnitID(item.getUnitID());
				// 将item加入newData集合
				newUnitItems.add(newUnitItem);
			}
		}
		return newUnitItems;
	}

	/**
	 * EditText自动匹配功能
	 */
	class TextWatcher_Enum implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each keystroke shows the list and rebuilds it from the current text.
			listView.setVisibility(View.VISIBLE);
			newUnitItems.clear();// 清空原数据
			if (et_company.getText() != null) {
				String input_info = et_company.getText().toString();
				// 根据输入的数据计算出变化后集合newUnitItems的数据
				newUnitItems = getNewData(input_info);
				// ListView数据更新
				adapter = new UnitAdapter(newUnitItems);
				listView.setAdapter(adapter);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Touches not consumed by a child view end editing of the company field. A single match is
	 * picked, the list is hidden and focus is cleared, which also runs the focus listener's blur
	 * branch.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 如果判断点击列表外的部分，如果编辑框获取到焦点，并且自动匹配有提示标题，就选择标题名称
		if (et_company.isFocused()) {
			// 只有一个匹配项时直接选中
			if (newUnitItems.size() == 1) {
				et_company
						.setText(newUnitItems.get(0).getName());
				unitId = newUnitItems.get(0).getUnitID();
			}
			listView.setVisibility(View.INVISIBLE);
			et_company.clearFocus();
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 编辑框内容监听
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		@SuppressLint("NewApi")
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Commit is gray while either field is empty and pink once both have text. Only its
			// color changes, not whether it can be clicked.
			if (TextUtils.isEmpty(et_tel.getText())
					|| TextUtils.isEmpty(et_company.getText())) {
				tv_commit.setTextColor(getResources().getColor(
						R.color.text_my_gray));
			} else {
				tv_commit.setTextColor(getResources().getColor(
						R.color.lightpink1));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * Read-only view for a user who already has a unit: masked phone and fixed unit name, with
	 * commit swapped for cancel. Here mobile must have at least 7 characters, or substring throws.
	 */
	private void unitRemove(String mobile, String unit) {
		String tel = mobile;
		String tel1 =tel.substring(0, 3) + "****"
				+ tel.substring(7, tel.length());
		et_tel.setText(tel1);
		et_company.setText(unit);
		et_tel.setFocusable(false);
		et_company.setFocusable(false);
		listView.setVisibility(View.GONE);
		tv_commit.setVisibility(View.GONE);
		// The cancel button shown here sends the UnitID that code 131 stored just before this
		// call.
		tv_cancel.setVisibility(View.VISIBLE);
	}
}
