/*
 * Shows the posts (dynamics) for the cuid held by GSApplication as a vertical list, lets the user
 * delete them and opens screens to post new image or text entries. initView registers a
 * ViewChangeReceiver and starts ListdynamicThread for page paper; its reply (what 8) reaches
 * handler, which stores the "dynamic" array and rebuilds the list in showListDy. A delete tap
 * starts DeteleDynamicThread and records the row id in itemdelete so the what-11 reply can remove
 * that row; what 12 updates the like count of the row in itemgood. A view-change broadcast with
 * what 13 resets paper to 0 and reloads the list.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.AddDynamicActivity;
import com.sybetia.pczylove.activity.AddDynamicTextActivity;
import com.sybetia.pczylove.activity.ImageShowActivity;
import com.sybetia.pczylove.receiver.ViewChangeReceiver;
import com.sybetia.pczylove.thread.DeteleDynamicThread;
import com.sybetia.pczylove.thread.ListdynamicThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicView implements PublicViewInterface, View.OnClickListener {

	private View view; // 动态View
	private LinearLayout ll_dynamic;
	private JSONArray jsonArray;
	private Context context;
	/**
	 * Sent to ListdynamicThread as a string; only ever set to 0 in this class.
	 */
	private int paper = 0; // 动态起始页号
	/**
	 * Id of the row waiting for a delete reply, or -1 when none; rows get ids equal to their index
	 * in jsonArray.
	 */
	private int itemdelete = -1; // 动态项Id
	/**
	 * Row id whose like count a what-12 reply updates; reset to -1 after use.
	 */
	private int itemgood = 0; // 点赞Id
	private String items[] = { "相册", "拍照" };
	private Button btn_send_dy_image;
	private Button btn_send_dy_text;
	// 服务
	private Intent intent = new Intent("com.sybetia.pczylove.service.OpenfireService");

	private ViewChangeReceiver viewChangeReceiver;// 界面广播
	ViewChangeReceiver.ViewChange viewChange = new ViewChangeReceiver.ViewChange() {

		@Override
		public void itenChange(int what, String msg) {

			// Only what 13 reloads; when the reply arrives showListDy clears the container, so the
			// list is rebuilt from the first page rather than appended to.
			if (what == 13) {
				paper = 0;
				ListdynamicThread thread = new ListdynamicThread(handler,
						context, GSApplication.getInstance().getCuid(), String
								.valueOf(paper));
				thread.start();
			}
		}
	};

	/**
	 * Every message closes the progress dialog first, including the one shown by a delete tap.
	 * Codes of 1000 or more carry text that is shown as a toast instead of parsed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			if (msg.what < 1000) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					switch (msg.what) {
					case 8:
						jsonArray = jsonObject.getJSONArray("dynamic");
						showListDy();
						break;

					case 11:
						// result is read as a string and parsed with Boolean.valueOf, so only
						// "true", ignoring case, counts as success; any other text leaves the row
						// in place.
						if (Boolean.valueOf(jsonObject.getString("result"))) {
							if (itemdelete > -1) {
								// Finds the row whose id was set to its index in showListDy;
								// removing it leaves the other rows' ids unchanged, so later
								// deletes still match their rows.
								View deleteview = ll_dynamic
										.findViewById(itemdelete);
								ll_dynamic.removeView(deleteview);
								itemdelete = -1;
							}

						}
						break;

					case 12:
						if (Boolean.valueOf(jsonObject.getString("result"))) {
							if (itemgood > -1) {
								View tv_view = ll_dynamic.findViewById(itemgood);
								TextView tv_good_number = (TextView) tv_view
										.findViewById(R.id.tv_good_num);
								tv_good_number.setText(jsonObject
										.getString("GoodNum"));
								itemgood = -1;
							}
						}
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	public DynamicView(Context context) {
		this.context = context;
	}

	@Override
	public View getView() {
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_dynamic,
					null);
			initView();
			initValue();
		}
		return view;
	}

	@Override
	public void initView() {
		// 开启动态界面刷新广播
		viewChangeReceiver = new ViewChangeReceiver(viewChange);
		context.registerReceiver(viewChangeReceiver, new IntentFilter(
				"Intent_Action_View_Change"));

		ListdynamicThread thread = new ListdynamicThread(handler, context,
				GSApplication.getInstance().getCuid(), String.valueOf(paper));
		thread.start();
		ll_dynamic = (LinearLayout) view.findViewById(R.id.ll_dynamic);
		btn_send_dy_image = (Button) view.findViewById(R.id.btn_send_dy_image);
		btn_send_dy_image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, AddDynamicActivity.class);
				context.startActivity(intent);
			}
		});
		btn_send_dy_text = (Button) view.findViewById(R.id.btn_send_dy_text);
		btn_send_dy_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						AddDynamicTextActivity.class);
				context.startActivity(intent);
			}

		});

	}

	@Override
	public void initValue() {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void close() {
		context.unregisterReceiver(viewChangeReceiver);
	}

	private void showListDy() throws JSONException {
		// Clearing first makes each what-8 reply replace the whole list rather than add to it.
		ll_dynamic.removeAllViews();
		for (int i = 0; i < jsonArray.length(); i++) {
			final int ia = i;
			JSONObject json = jsonArray.getJSONObject(i);
			final String dcid = json.getString("DcID");
			View item = LayoutInflater.from(context).inflate(
					R.layout.item_dynamic, null);
			// The row id is its index i; the delete and like replies look rows up by this id.
			item.setId(i);
			final LinearLayout ll_image = (LinearLayout) item
					.findViewById(R.id.ll_image);
			final TextView tv_content = (TextView) item
					.findViewById(R.id.tv_content);

			TextView tv_time = (TextView) item.findViewById(R.id.tv_time);
			TextView tv_rep_num = (TextView) item.findViewById(R.id.tv_rep_num);
			TextView tv_good_num = (TextView) item
					.findViewById(R.id.tv_good_num);
			FrameLayout liear_good = (FrameLayout) item
					.findViewById(R.id.but_good_linear);
			FrameLayout liear_rep = (FrameLayout) item
					.findViewById(R.id.but_rep_linear);
			FrameLayout layout_delete = (FrameLayout) item
					.findViewById(R.id.fl_delete);
			// The delete button is shown on every row.
			layout_delete.setVisibility(View.VISIBLE);
			// 判断动态内容是否为空 为空则隐藏布局
			if (TextUtils.isEmpty(json.getString("DyContent"))) {
				tv_content.setVisibility(View.GONE);
			}

			// 替换转义换行
			tv_content
					.setText(json.getString("DyContent").replace("\\\\n", "\n"));
			tv_time.setText(MUtil.getStringDyTime(json.getString("Create_Time")));
			tv_rep_num.setText(json.getString("Replyno"));
			tv_good_num.setText(json.getString("GoodNum"));

			final String filename = json.getString("filename");
			// For "a.jpg#b.jpg" the split yields two paths and two image views; an empty value
			// adds no images, but the strip's click listener is still set.
			if (!TextUtils.isEmpty(filename)) {
				// 如果图片路径包含#则说明为多图，如不包含则说明为单图
				final String[] files;
				if (filename.contains("#")) {
					String[] paths = filename.split("#");
					files = paths;
				} else {
					String[] paths = { filename };
					files = paths;
				}
				// 加载图片
				for (int j = 0; j < files.length; j++) {
					// The side length is 200 times the density, cut to an int. Density 1.5 gives
					// 300 px, and density 2.0 gives 400 px.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Float.valueOf(
							GSApplication.getInstance().getDensity() * 200).intValue(), Float.valueOf(
							GSApplication.getInstance().getDensity() * 200).intValue());
					// Each image view is tagged with its own path and filled by the shared
					// ImageLoader, which loads in the background, using the options from
					// ImageLoaderInit.
					ImageView image = new ImageView(context);
					image.setLayoutParams(params);
					image.setTag(files[j]);
					image.setAdjustViewBounds(true);
					DisplayImageOptions options = ImageLoaderInit.setOptions();

					ImageLoader imageLoader = ImageLoader.getInstance();

					imageLoader.displayImage(files[j], image, options);
					ll_image.addView(image);
				}

			}

			// A tap anywhere on the image strip opens ImageShowActivity with the whole filename
			// string, "#" separators included.
			ll_image.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,ImageShowActivity.class);
					intent.putExtra("filename", filename);
					context.startActivity(intent);
				}
			});

			liear_good.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			liear_rep.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			
			layout_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The progress dialog shown here is closed by handler when any message
					// arrives.
					ProgressDialogOperate.showProgressDialog(context);				
					new DeteleDynamicThread(handler, context, GSApplication
							.getInstance().getCuid(), dcid).start();
					// itemdelete holds only one row, so a second delete tap before the first reply
					// replaces the row that the reply will remove.
					itemdelete = ia;					
				}
			});
			
			ll_dynamic.addView(item);
		}
	}
	
}
