/*
 * Builds people cards from a JSONArray straight into a LinearLayout, one inflated item_rec_people
 * view per element, appended in array order. start() fills height, age and education text,
 * location, a full-width square avatar and a follow button. The follow button runs a background
 * POST to api/Friend/AddFriend and, on success, hides that row's button and sends a broadcast.
 * likestart() builds the same layout from differently keyed records, where Edu and Salary are
 * indices into string arrays, and hides the like control. Taps on a card open
 * IndividualCenterActivity or UserActivity, and the call button opens SpeakActivity.
 */
package com.sybetia.pczylove.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.activity.UserActivity;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeoPleViewAdapter 
{

	/**
	 * Elements are read by index, and a successful follow in start() writes Focused back into the
	 * element, so later rebuilds from this same array see the new state.
	 */
	private JSONArray jsonArray;
	/**
	 * Cards are appended here in array order; the follow callback reads row i back as
	 * ll.getChildAt(i), so this layout must hold no other children before start() runs.
	 */
	private LinearLayout ll = null;
	private Handler handler;
	private Context context;
	/**
	 * Passed unchanged to IndividualCenterActivity under the FLAG_IN extra; nothing in this class
	 * changes it.
	 */
	private int FLAG_IN = 5;
	SharedPreferencesHelper sharedPreferencesHelper ;
	public PeoPleViewAdapter(JSONArray jsonArray, LinearLayout ll,
			Context context,Handler handler) {
		super();
		this.jsonArray = jsonArray;
		this.handler = handler;
		this.ll = ll;
		this.context = context;
		sharedPreferencesHelper=SharedPreferencesHelper.getInstance(context);
	}
/**
 * Reassigned for each row, so once start() returns it refers only to the last row's button; the
 * follow callback therefore looks its own row's button up by position instead.
 */
public static Button btn_like;
	/**
	 * A missing key makes getString or getBoolean throw JSONException, which ends the loop and
	 * leaves the cards already added in place. context must be an Activity because of the
	 * display-metrics cast below.
	 */
	public void start() throws JSONException {
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject json = jsonArray.getJSONObject(i);
				View item = LayoutInflater.from(context).inflate(
						R.layout.item_rec_people, null);
				// This method reads the id under "CusId", while likestart() reads "CusID", so the
				// two methods expect differently keyed records.
				final String cuid = json.getString("CusId");
				LinearLayout ll_info = (LinearLayout) item
						.findViewById(R.id.ll_info);
				// 180 of 255 leaves the info strip about 71% opaque, so the photo shows through
				// it.
				ll_info.getBackground().setAlpha(180);
				TextView tv_nickname = (TextView) item
						.findViewById(R.id.tv_name);
				LinearLayout ll_people = (LinearLayout) item
						.findViewById(R.id.ll_people);
				 btn_like = (Button) item
						.findViewById(R.id.btn_like);
				Button btn_call = (Button) item.findViewById(R.id.btn_call);

				TextView tv_msg1 = (TextView) item.findViewById(R.id.tv_msg1);
				TextView tv_msg2 = (TextView) item.findViewById(R.id.tv_msg2);
				TextView tv_msg3 = (TextView) item.findViewById(R.id.tv_msg3);
				String[] AnnualIncome = context.getResources()
						.getStringArray(R.array.Salary);
				String[] ToEducation = context.getResources()
						.getStringArray(R.array.Edu);
				String CuAge = json.getString("Age");// 年龄
				String CnHeight = json.getString("High");// 身高
				String Educationa = json.getString("Edu");// 学历
				String local = json.getString("Local");// 住地
				String Provinces=json.getString("City");//籍贯
				Boolean focused = json.getBoolean("Focused");// 是否好友
				if(focused){
					btn_like.setVisibility(View.GONE);
				}else{
					btn_like.setVisibility(View.VISIBLE);
				}
				String AnnualIncomeall = json.getString("Salary");// 年入,
				// The height label is always written, even when High is empty; with High "170",
				// Age "25" and Edu "本科" the text becomes "身高  170cm  / 年龄  25岁  / 学历  本科  ".
				String msg1 = "身高  ";
				if (!TextUtils.isEmpty(CnHeight)) {
					msg1 += CnHeight + "cm ";
				}
				if (!TextUtils.isEmpty(CuAge)) {
					msg1 += " / 年龄  " + CuAge + "岁 ";
				}
				
				
				// A value made only of digits, such as "210100", is hidden rather than shown;
				// INVISIBLE keeps the view's space in the layout.
				if (!TextUtils.isDigitsOnly(local)) {
					tv_msg3.setText(local);
				}else {
					tv_msg3.setVisibility(View.INVISIBLE);
				}
				if (!TextUtils.isEmpty(Educationa)) {
					msg1 += " / 学历  " + Educationa +"  ";
				}
				tv_msg1.setText(msg1);
				if (!TextUtils.isEmpty(AnnualIncomeall)) {
				}

				ImageView iv_image = (ImageView) item
						.findViewById(R.id.iv_image);
				final String filetop = json.getString("Avatar");
				
				final String NickName = json.getString("NickName");

				// 获取分辨率的高宽
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
				// On a 1080-pixel-wide screen the photo is laid out 1080 by 1080, a square the
				// full width of the display; the RelativeLayout params require iv_image to sit
				// inside a RelativeLayout.
				int x = dm.widthPixels;
				// 根据屏幕宽度设置屏幕展示图片大小
				iv_image.setLayoutParams(new RelativeLayout.LayoutParams(x, x));

				DisplayImageOptions options = ImageLoaderInit.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(filetop, iv_image);
				iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);

				tv_nickname.setText(NickName);

				// Copied into a final local so the click handlers capture this row's index.
				final int position = i;
				ll_people.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								IndividualCenterActivity.class);
						intent.putExtra("cusID", cuid);
						intent.putExtra("FLAG_IN", FLAG_IN);
						intent.putExtra("position", position);
						context.startActivity(intent);
					}
				});
				btn_like.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						new AsyncTask<Void, Void, String>() {

							@Override
							protected String doInBackground(Void... params) {
								String result = null;
								Map<String, String> map = new HashMap<String, String>();
								// Session values are read from shared preferences on the
								// background thread when the button is tapped, not when the card
								// was built.
								map.put("CookCode", sharedPreferencesHelper.getStringValue("CookCode"));
								map.put("CusID", sharedPreferencesHelper.getStringValue("CusID"));
								map.put("toId", cuid);
								map.put("message", "TEST");
								try {
									// Any exception, network failures included, leaves result
									// null, which onPostExecute reports as a failed follow.
									result = HttpUtils
											.post(context, map, "api/Friend/AddFriend?");
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}

							@Override
							protected void onPostExecute(String result) {
								super.onPostExecute(result);
								if (result == null) {
									Toast.makeText(context, "关注失败",
											Toast.LENGTH_SHORT).show();
									return;
								}
								try {
									JSONObject jsonReturn = new JSONObject(
											result);
									// Only ResultCode 1000 counts as success; any other code shows
									// the same failure toast as a null result, and a body that is
									// not JSON or lacks ResultCode is only printed.
									if (jsonReturn.getInt("ResultCode") == 1000) {
										Toast.makeText(context,
												jsonReturn.getString("Message"),
												Toast.LENGTH_SHORT).show();
										// Writing Focused back keeps the data in step with the
										// hidden button if cards are rebuilt from this array.
										json.put("Focused",true);
										
										// By now the static btn_like points at the last row, so
										// this row is found by its index in ll, which holds only
										// while ll's children match jsonArray's order from index
										// 0.
										Button btn_like = (Button)ll.getChildAt(position).findViewById(R.id.btn_like);
										btn_like.setVisibility(View.GONE);
										// Notifies any receiver registered for the
										// action.MyFragment action after a successful follow.
										Intent intent = new Intent("action.MyFragment");
										context.sendBroadcast(intent);
										
									} else {
										Toast.makeText(context, "关注失败",
												Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}

							}

						}.execute();
					}
				});

				// 添加点击监听
				btn_call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SpeakActivity.class);
						intent.putExtra("cusID", cuid);
						intent.putExtra("NickName", NickName);
						intent.putExtra("filename", filetop);
						context.startActivity(intent);
					}
				});
				ll.addView(item);

			}
		}
	}

	/**
	 * 判斷是否為整數 * @param str 傳入的字符串 * @return 是整數返回true,否則返回false
	 */
	private boolean isNumeric(String str) {
		// The pattern uses *, so the empty string also matches and returns true; callers check
		// isEmpty first. "12" gives true, while "-1", "1.5" and " 3" give false.
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Walks the parallel Show_conditions and Conditions_name arrays, reading each key from json. A
	 * missing key throws JSONException, which is printed, and the loop moves on. Index 1 is kept
	 * unless its value is "普通职员", indices 2 and 3 only when it is "已购", index 4 unless it is "汉族",
	 * and any other index whenever it is non-empty.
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
							showMap.put(conditionsName[i], value);
						}
					} else {
						showMap.put(conditionsName[i], value);
					}
				}
				// Stops once two entries are kept, so at most two conditions appear, taken from
				// the lowest qualifying indices; two equal names in Conditions_name would share
				// one map key.
				if (showMap.size() == 2) {
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Prints.e("showMap.size()", String.valueOf(showMap.size()));
		if (showMap.size() > 0) {
			Iterator<Map.Entry<String, String>> iter = showMap.entrySet()
					.iterator();
			int k = 0;
			while (iter.hasNext()) {
				HashMap.Entry entry = (HashMap.Entry) iter.next();
				k++;
				Object key = entry.getKey();
				Object val = entry.getValue();
				System.out.println("K==" + k + "   Key+Val==" + key + " & "
						+ val);
				// HashMap order is unspecified, so either kept entry may land in view1; neither
				// view is cleared first, so with fewer than two entries the earlier text stays.
				if (k == 1) {
					view1.setText(key + ":" + val);
				} else if (k == 2) {
					view2.setText(key + ":" + val);
				}
			}
		}
	}
	
	/**
	 * Builds the same card layout from records keyed CusID and FileAddress, where Edu and Salary
	 * hold indices into the Edu and Salary string arrays. The like control is hidden, and tapping
	 * the info strip opens UserActivity; a missing key throws out of the loop as in start().
	 */
	public void likestart() throws JSONException {
		if (jsonArray != null && jsonArray.length() > 0) {
			for (int i = 0; i < jsonArray.length(); i++) {
				final JSONObject json = jsonArray.getJSONObject(i);
				View item = LayoutInflater.from(context).inflate(
						R.layout.item_rec_people, null);
				final String cuid = json.getString("CusID");
				LinearLayout ll_info = (LinearLayout) item
						.findViewById(R.id.ll_info);
				TextView tv_nickname = (TextView) item
						.findViewById(R.id.tv_name);
				// Cast to CheckBox here but to Button in start(); start()'s cast accepts either,
				// because CheckBox extends Button.
				CheckBox btn_like = (CheckBox) item
						.findViewById(R.id.btn_like);
				Button btn_call = (Button) item.findViewById(R.id.btn_call);

				TextView tv_msg1 = (TextView) item.findViewById(R.id.tv_msg1);
				TextView tv_msg2 = (TextView) item.findViewById(R.id.tv_msg2);
				TextView tv_msg3 = (TextView) item.findViewById(R.id.tv_msg3);
				TextView tv_msg4 = (TextView) item.findViewById(R.id.tv_msg4);
				TextView tv_msg5 = (TextView) item.findViewById(R.id.tv_msg5);

				String[] AnnualIncome = context.getResources()
						.getStringArray(R.array.Salary);
				String[] ToEducation = context.getResources()
						.getStringArray(R.array.Edu);
				String CuAge = json.getString("Age");// 年龄
				String CnHeight = json.getString("High");// 身高
				String Educationa = json.getString("Edu");// 学历
				String Provinces = json.getString("Provinces");// 哪里人
				String City = json.getString("City");// 城市
				String AnnualIncomeall = json.getString("Salary");// 年入,
				// With Age "25", Edu "2" and High "170" the line reads "25岁 " followed by
				// ToEducation[2], two spaces and "170cm ".
				String msg1 = "";
				if (!TextUtils.isEmpty(CuAge)) {
					msg1 += CuAge + "岁 ";
				}

				if (!TextUtils.isEmpty(Educationa)) {
					// Only a pure-digit Edu is used, as an array index: "2" selects
					// ToEducation[2]. A text value is skipped, and an index past the array's end
					// throws ArrayIndexOutOfBoundsException, which this method does not catch.
					if (isNumeric(Educationa)) {
						msg1 += ToEducation[Integer.parseInt(Educationa)]
								+ "  ";
					}
				}
				if (!TextUtils.isEmpty(CnHeight)) {
					msg1 += CnHeight + "cm ";
				}
				tv_msg1.setText(msg1);
				// Salary follows the same index rule; when it is empty or not all digits, tv_msg2
				// keeps its layout default.
				if (!TextUtils.isEmpty(AnnualIncomeall)&& isNumeric(AnnualIncomeall)) {
					tv_msg2.setText(AnnualIncome[Integer
							.parseInt(AnnualIncomeall)]);
				}

				tv_msg4.setText("择偶条件:");
				tv_msg5.setText(Provinces);

				ImageView iv_image = (ImageView) item
						.findViewById(R.id.iv_image);
				String filetop = json.getString("FileAddress");
				// The image URL is also stored as the view's tag, alongside the load request
				// below.
				iv_image.setTag(filetop);
				DisplayImageOptions options = ImageLoaderInit.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(filetop, iv_image, options);

				final String NickName = json.getString("NickName");
				tv_nickname.setText(NickName);
				btn_like.setVisibility(View.INVISIBLE);
				ll_info.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, UserActivity.class);
						intent.putExtra("cusID", cuid);
						context.startActivity(intent);
					}
				});

				// 添加点击监听
				btn_call.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								SpeakActivity.class);
						intent.putExtra("cusID", cuid);
						intent.putExtra("NickName", NickName);
						intent.putExtra("filename", filetop);
						context.startActivity(intent);
					}
				});

				ll.addView(item);
			}
		}
	}
}
