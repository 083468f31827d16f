/*
 * Binds one recommended person's JSON record to an inflated card and wires its actions. getView
 * inflates once and calls initView, which fills the text lines, loads the avatar, shows the like
 * button only when Focused is false, and sets listeners that open the profile or chat screen. The
 * like button posts a friend request in an AsyncTask; on success it marks the same JSONObject as
 * focused and reruns initView on the existing view so the button hides.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.SpeakActivity;
import com.sybetia.pczylove.util.HttpUtils;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RecView implements OnClickListener {
	private View view;
	private Context context;
	private String file;
	private ImageView iv_image;
	protected JSONObject jsonObject;
	private Button btn_like;
	private LinearLayout ll_list;
    SharedPreferencesHelper sharedPreferencesHelper;
	public RecView(Context context,JSONObject jsonObject) {
		this.context = context;
		this.jsonObject = jsonObject;
		// Supplies the stored CookCode and CusID sent with the follow request.
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(context);
	}

	public View getView() throws JSONException {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.item_rec_people, null);
			initView();
		}
		return view;
	}

	public void initView() throws JSONException {
		// json is the same object as the field, so the put in the follow callback changes the
		// stored record too.
		final JSONObject json = jsonObject;
		final String cuid = json.getString("CusId");
		LinearLayout ll_info = (LinearLayout) view.findViewById(R.id.ll_info);
		ll_info.getBackground().setAlpha(180);
		TextView tv_nickname = (TextView) view.findViewById(R.id.tv_name);
		btn_like = (Button) view.findViewById(R.id.btn_like);
		Button btn_call = (Button) view.findViewById(R.id.btn_call);

		TextView tv_msg1 = (TextView) view.findViewById(R.id.tv_msg1);
		TextView tv_msg2 = (TextView) view.findViewById(R.id.tv_msg2);
		TextView tv_msg3 = (TextView) view.findViewById(R.id.tv_msg3);
		context.getResources().getStringArray(R.array.Salary);
		context.getResources().getStringArray(R.array.Edu);
		String CuAge = json.getString("Age");
		String CnHeight = json.getString("High");
		String Educationa = json.getString("Edu");
		String local = json.getString("Local");
		String City = json.getString("City");
		final Boolean focused = json.getBoolean("Focused");
		if (focused) {
			btn_like.setVisibility(View.GONE);
		} else {
			btn_like.setVisibility(View.VISIBLE);
		}
		String AnnualIncomeall = json.getString("Salary");

		String msg1 = "";
		String msg2 = "";
		// msg1 joins age, city and height with " | " only between non-empty parts; e.g. Age 25,
		// empty City and High 170 give "25岁  | 170cm ".
		if (!TextUtils.isEmpty(CuAge)) {
			msg1 += CuAge + "岁 ";
		}
		if (!TextUtils.isEmpty(City)) {
			msg1 = msg1 + (TextUtils.isEmpty(msg1) ? "" : " | ") + City;
		}
		if (!TextUtils.isEmpty(CnHeight)) {
			msg1 = msg1 + (TextUtils.isEmpty(msg1) ? "" : " | ") + CnHeight + "cm ";
		}
		// Local is shown only if it has a non-digit character; an all-digit or empty value hides
		// the line, because isDigitsOnly returns true for an empty string.
		if (!TextUtils.isDigitsOnly(local)) {
			tv_msg3.setText(local);
		} else {
			tv_msg3.setVisibility(View.INVISIBLE);
		}
		tv_msg1.setText(msg1);
		if (!TextUtils.isEmpty(Educationa)) {
			msg2 = msg2 + Educationa + "  ";
		}
		if (!TextUtils.isEmpty(AnnualIncomeall)) {
			tv_msg2.setText(msg2 + " | " + AnnualIncomeall);
		}

		System.out.println("Print=====" + json);
		ImageView iv_image = (ImageView) view.findViewById(R.id.iv_image);
		final String filetop = json.getString("Avatar");
		final String NickName = json.getString("NickName");
		iv_image.setTag(filetop);
		// The same placeholder covers loading, empty URL and failure; images are cached on disk
		// only and decoded as RGB_565 with sampling to keep memory low.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_recfragment_hear)
				.showImageForEmptyUri(R.drawable.image_recfragment_hear)
				.showImageOnFail(R.drawable.image_recfragment_hear)
				.cacheInMemory(false).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		Prints.i("feng", "feng180");
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage(filetop, iv_image, options);
		iv_image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		tv_nickname.setText(NickName);
		// The built info line is handed to the profile screen as "basic".
		final String basic = msg1;
		ll_info.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到个人中心
				Intent intent = new Intent(context,
						IndividualCenterActivity.class);
				intent.putExtra("cusID", cuid);// 用户ID
				intent.putExtra("NickName", NickName);
				intent.putExtra("FileImg", filetop);
				intent.putExtra("basic", basic);
				intent.putExtra("focus", focused);
				context.startActivity(intent);
			}
		});
		// 关注
		btn_like.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AsyncTask<Void, Void, String>() {

					@Override
					protected String doInBackground(Void... params) {
						// Runs off the main thread; the user's CookCode and CusID come from
						// preferences, and toId is this card's CusId.
						Map<String, String> map = new HashMap<String, String>();
						map.put("CookCode",
								sharedPreferencesHelper.getStringValue("CookCode"));
						map.put("CusID",
								sharedPreferencesHelper.getStringValue("CusID"));
						map.put("toId", cuid);
						map.put("message", "TEST");
						String result = null;
						// Any exception leaves result null, which onPostExecute reports as a
						// failure.
						try {
							result = HttpUtils.post(context, map,
									"api/Friend/AddFriend?");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						super.onPostExecute(result);
						// request failed, nothing to parse
						if (result == null) {
							Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT)
									.show();
							return;
						}
						try {
							JSONObject jsonObject2 = new JSONObject(result);
							// Only ResultCode 1000 counts as success; any other code or an
							// unparsable body shows the failure toast.
							if (jsonObject2.getInt("ResultCode") == 1000) {
								Toast.makeText(context, "关注成功", Toast.LENGTH_SHORT)
										.show();
								json.put("Focused", true);
								// Rebinding the same view hides btn_like, since Focused is now
								// true, and replaces every listener.
								initView();
							} else {
								Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT)
										.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT)
									.show();
						}

					}

				}.execute();
			}
		});

		// 打招呼
		btn_call.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SpeakActivity.class);
				intent.putExtra("cusID", cuid);
				intent.putExtra("NickName", NickName);
				intent.putExtra("filename", filetop);
				context.startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {

	}
}
