/*
 * Backs a list view with a JSONArray, one JSONObject per position, inflating adapter_people only
 * when no view is offered for reuse. Child views are cached in an ItemView kept as the row's tag,
 * and every getView call rebinds all text, checkbox state and listeners, because reused views
 * still hold the previous row's values. The summary line combines age, an education index, height
 * and a salary index resolved through string arrays. Up to two extra conditions come from
 * showConditions. Toggling the like box starts an AddLoveThread with the session's user id and
 * cook code from GSApplication. A JSON error is printed and leaves that row partly bound.
 */
package com.sybetia.pczylove.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.activity.UserActivity;
import com.sybetia.pczylove.thread.AddLoveThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.Prints;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeopleAdapter extends BaseAdapter {

	private LayoutInflater layoutInflater;

	private Context context;
	private JSONArray jsonArray;
	private Handler handler;

	/**
	 * jsonArray must not be null, since getCount reads its length directly.
	 */
	public PeopleAdapter(Context context, JSONArray jsonArray, Handler handler) {
		this.context = context;
		this.handler = handler;
		layoutInflater = LayoutInflater.from(context);
		this.jsonArray = jsonArray;
	}

	@Override
	public int getCount() {
		return jsonArray.length();
	}

	@Override
	public Object getItem(int position) {
		// Returns null instead of throwing when position is out of range or the element is not an
		// object.
		JSONObject jsonObject = null;
		try {
			jsonObject = jsonArray.getJSONObject(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to a record only while the array is
		// not reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemView itemView = null;

		// Inflation and findViewById run only for a fresh view; a reused view brings its ItemView
		// in the tag, so each bind below must overwrite every field it shows.
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.adapter_people, null);
			itemView = new ItemView();

			itemView.ll_info = (LinearLayout) convertView
					.findViewById(R.id.ll_info);
			itemView.iv_image = (ImageView) convertView
					.findViewById(R.id.iv_image);
			itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemView.tv_msg1 = (TextView) convertView.findViewById(R.id.tv_msg1);
			itemView.tv_msg2 = (TextView) convertView.findViewById(R.id.tv_msg2);
			itemView.tv_msg3 = (TextView) convertView.findViewById(R.id.tv_msg3);
			itemView.tv_msg4 = (TextView) convertView.findViewById(R.id.tv_msg4);
			itemView.tv_msg5 = (TextView) convertView.findViewById(R.id.tv_msg5);
			itemView.btn_like = (CheckBox) convertView
					.findViewById(R.id.btn_like);
			itemView.btn_call = (Button) convertView.findViewById(R.id.btn_call);

			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}

		try {
			JSONObject json = jsonArray.getJSONObject(position);

			String[] AnnualIncome = context.getResources().getStringArray(
					R.array.Salary);
			String[] ToEducation = context.getResources().getStringArray(
					R.array.Edu);

			// Read on each bind so the listeners created below capture this position's id, not the
			// id of the record the view showed before.
			String cuid = json.getString("CusID");

			String CuAge = json.getString("Age");// 年龄
			String CnHeight = json.getString("High");// 身高
			String Educationa = json.getString("Edu");// 学历
			String Tolive = json.getString("Tolive");// 住房
			String City = json.getString("City");// 城市（籍贯）
			String AnnualIncomeall = json.getString("Salary");// 年入

			String msg1 = "";
			if (!TextUtils.isEmpty(CuAge)) {
				msg1 += CuAge + "岁 ";
			}
			if (!TextUtils.isEmpty(Educationa)) {
				// Edu is parsed without a digit check: "2" selects ToEducation[2], while a
				// non-numeric value throws NumberFormatException, which the JSONException catch
				// does not handle.
				msg1 += ToEducation[Integer.parseInt(Educationa)] + "  ";
			}
			if (!TextUtils.isEmpty(CnHeight)) {
				msg1 += CnHeight + "cm ";
			}
			itemView.tv_msg1.setText(msg1);

			if (!TextUtils.isEmpty(AnnualIncomeall)) {
				itemView.tv_msg2.setText(AnnualIncome[Integer
						.parseInt(AnnualIncomeall)]);
			} else {
				// Clearing matters for reused views, which would otherwise keep the previous row's
				// salary.
				itemView.tv_msg2.setText("");
			}

			String islike = json.getString("IsLike");
			
			// 复用的视图可能带着上一条数据的监听，先移除
			itemView.btn_like.setOnCheckedChangeListener(null);
			// IsLike "0" shows the box checked; any other value, such as "1", leaves it unchecked.
			if(islike.equals("0")){
				itemView.btn_like.setChecked(true);
			}else{
				itemView.btn_like.setChecked(false);
			}
			
			showConditions(json, itemView.tv_msg4, itemView.tv_msg5);

			String filetop = json.getString("FileAddress");
			final String NickName = json.getString("NickName");

			itemView.iv_image.setTag(filetop);
			DisplayImageOptions options = ImageLoaderInit.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(filetop, itemView.iv_image, options);

			itemView.tv_name.setText(NickName);

			itemView.ll_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, UserActivity.class);
					intent.putExtra("cusID", cuid);
					context.startActivity(intent);
				}
			});

			itemView.btn_like
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {

							// Runs on every toggle, checking or unchecking alike, and each time
							// starts a new AddLoveThread with the logged-in user's id and cook
							// code from GSApplication and this row's cuid.
							new AddLoveThread(
									handler,
									context,
									GSApplication.getInstance().getCuid(),
									GSApplication.getInstance().getCookCode(),
									cuid, "test").start();
						}
					});

			// 添加点击监听
			itemView.btn_call.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, SpeakActivity.class);
					intent.putExtra("cusID", cuid);
					intent.putExtra("NickName", NickName);
					context.startActivity(intent);
				}
			});

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Uses the same selection as PeoPleViewAdapter.showConditions: at most two conditions, values
	 * filtered by index, and missing keys ignored. HashMap order is unspecified, so which entry
	 * goes to view1 is not fixed. Both views are cleared, then written only when an entry exists.
	 */
	private void showConditions(JSONObject json, TextView view1, TextView view2) {
		HashMap<String, String> showMap = new HashMap<String, String>();
		String[] conditions = context.getResources().getStringArray(
				R.array.Show_conditions);
		String[] conditionsName = context.getResources().getStringArray(
				R.array.Conditions_name);
		for (int i = 0; i < conditions.length; i++) {
			try {
				String value = json.getString(conditions[i]);
				if (!TextUtils.isEmpty(value)) {
					if (i == 1) {
						if (!"普通职员".equals(value)) {
							showMap.put(conditionsName[i], value);
						}
					} else if (i == 2 || i == 3) {
						if ("已购".equals(value)) {
							showMap.put(conditionsName[i], value);
						}
					} else if (i == 4) {
						if (!"汉族".equals(value)) {
							Prints.i("i"+i+"  value  "+value);

							showMap.put(conditionsName[i], value);
						}
					} else {
						showMap.put(conditionsName[i], value);
					}
				}
				// Stops once two entries are kept, so later indices are never read when the first
				// two qualify.
				if (showMap.size() == 2) {
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Prints.e("showMap.size()", String.valueOf(showMap.size()));
		view1.setText("");
		view2.setText("");
		if (showMap.size() > 0) {
			Iterator<Map.Entry<String, String>> iter = showMap.entrySet()
					.iterator();
			int k = 0;
			while (iter.hasNext()) {
				HashMap.Entry entry = (HashMap.Entry) iter.next();
				k++;
				Object key = entry.getKey();
				Object val = entry.getValue();
				if (k == 1) {
					view1.setText(key + ":" + val);
				} else if (k == 2) {
					view2.setText(key + ":" + val);
				}
			}
		}
	}

	/**
	 * Holder stored as the row view's tag so getView can skip findViewById on reused rows; it
	 * keeps only view references, no row data.
	 */
	class ItemView {

		LinearLayout ll_info;
		ImageView iv_image;
		TextView tv_name, tv_msg1, tv_msg2, tv_msg3, tv_msg4, tv_msg5;
		CheckBox btn_like;
		Button btn_call;

	}
}
