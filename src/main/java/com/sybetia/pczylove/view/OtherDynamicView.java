/*
 * Shows another user's list of posts and lets the viewer like them, reply to them and toggle a
 * follow checkbox. getView inflates the layout once, then calls initView and then initValue.
 * initView starts ListdynamicThread and reads the checkbox state from IsAttention. initValue wires
 * the checkbox to AddDyRecThread. The worker threads report back through the shared handler:
 * message 8 rebuilds the list with showListDy, 11 removes one item and 12 updates one like count.
 * Items are found again by a view id equal to their array index. A reply goes from EditDialog to
 * mClickListener, which sends it to a service through the shared intent.
 */
package com.sybetia.pczylove.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.activity.ImageShowActivity;
import com.sybetia.pczylove.dialog.EditDialog;
import com.sybetia.pczylove.thread.AddDyRecThread;
import com.sybetia.pczylove.thread.GoodDynamicThread;
import com.sybetia.pczylove.thread.ListdynamicThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtherDynamicView implements PublicViewInterface, OnClickListener {
	private Context context;
	private View view;
	private LinearLayout ll_dynamic;
	private JSONArray jsonArray;
	/**
	 * Sent to the list thread as the page number. Nothing in this class changes it from 0.
	 */
	private int paper = 0;
	/**
	 * These hold the view id, which is the list index, of the item waiting for a result; -1 means
	 * none. itemgood starts at 0 rather than -1.
	 */
	private int itemdelete = -1, itemgood = 0;
	private String Cuid, IsAttention;
	private CheckBox cb_add_dy;

	/**
	 * One intent is reused for every reply, so each send overwrites the extras of the one before.
	 */
	private Intent intent = new Intent("com.sybetia.pczylove.service.OpenfireService");

	public OtherDynamicView(Context context, String Cuid, String IsAttention) {
		this.context = context;
		this.Cuid = Cuid;
		this.IsAttention = IsAttention;
	}

	@Override
	public View getView() {
		// initView must run before initValue because the listener attaches to cb_add_dy, which
		// initView looks up.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.view_other_dynamic, null);
			initView();
			initValue();
		}

		return view;
	}

	@Override
	public void initView() {
		// The list arrives later as message 8. The handler then fills ll_dynamic, which is
		// assigned just below.
		new ListdynamicThread(handler, context, Cuid, String.valueOf(paper))
				.start();
		ll_dynamic = (LinearLayout) view.findViewById(R.id.ll_dynamic);
		cb_add_dy = (CheckBox) view.findViewById(R.id.cb_add_dy);

		// IsAttention "1" leaves the box unchecked and any other value checks it. This runs before
		// initValue adds the listener, so the initial state sends no request.
		if (IsAttention.equals("1")) {
			cb_add_dy.setChecked(false);
		} else {
			cb_add_dy.setChecked(true);
		}
	}

	@Override
	public void initValue() {

		cb_add_dy.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				int type;
				// Checked sends type 0 and unchecked sends type 1, together with the logged-in
				// cuid and the viewed user's Cuid.
				if (isChecked) {
					type = 0;
				} else {
					type = 1;
				}
				new AddDyRecThread(handler, context, GSApplication
						.getInstance().getCuid(), Cuid, String.valueOf(type))
						.start();
			}
		});
	}

	/**
	 * Bound to the looper of the thread that constructs this view, so every worker result is
	 * handled here in arrival order.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismissed on every message because a like click shows the dialog before its thread
			// starts.
			ProgressDialogOperate.dismissProgressDialog();

			// codes of 1000 and above carry an error message instead of JSON
			if (msg.what < 1000) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					switch (msg.what) {
					case 8:
						jsonArray = jsonObject.getJSONArray("dynamic");
						showListDy();
						break;

					case 11:

						if (Boolean.valueOf(jsonObject.getString("result"))) {
							// This lookup works because showListDy gave each item an id equal to
							// its index, so the third post is found with id 2.
							if (itemdelete > -1) {
								View deleteview = ll_dynamic
										.findViewById(itemdelete);
								ll_dynamic.removeView(deleteview);
								itemdelete = -1;
							}
						}
						break;

					case 12:

						// The item's like count is replaced with the server's GoodNum, then
						// itemgood is cleared so a later message does not touch the same row.
						if (itemgood > -1) {
							TextView tv;
							tv = (TextView) ll_dynamic.findViewById(itemgood)
									.findViewById(R.id.tv_good_num);
							tv.setText(jsonObject.getString("GoodNum"));
							itemgood = -1;
						}
						if (Boolean.valueOf(jsonObject.getString("result"))) {
							Toast.makeText(context, "已点赞", Toast.LENGTH_LONG)
									.show();

						} else {
							Toast.makeText(context, "已点赞", Toast.LENGTH_LONG)
									.show();
						}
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

	@Override
	public void onClick(View v) {

	}

	@Override
	public void close() {

	}

	private void showListDy() throws JSONException {
		// Cleared first so a repeated message 8 replaces the list instead of appending to it.
		ll_dynamic.removeAllViews();

		for (int i = 0; i < jsonArray.length(); i++) {

			// getString throws if a key is missing. That stops the loop, keeps the items already
			// added, and the handler catches the exception.
			JSONObject json = jsonArray.getJSONObject(i);
			final String dcid = json.getString("DcID");
			final int position = i;
			View item = LayoutInflater.from(context).inflate(
					R.layout.item_dynamic, null);
			// The id is the array index, which the handler uses to find this item for the like
			// count and removal.
			item.setId(i);
			LinearLayout ll_image = (LinearLayout) item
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

			tv_content.setText(json.getString("DyContent"));

			// Posts with no text hide the content view, so an image-only post shows no empty line.
			if (TextUtils.isEmpty(json.getString("DyContent")))
				tv_content.setVisibility(View.GONE);

			tv_time.setText(MUtil
					.getStringDyTime(json.getString("Create_Time")));
			tv_rep_num.setText(json.getString("Replyno"));
			tv_good_num.setText(json.getString("GoodNum"));
			final String filename = json.getString("filename");

			if (!TextUtils.isEmpty(filename)) {

				// several image URLs are joined with '#'
				String[] files;
				// A value of "a#b#c" makes three square image views in ll_image. A value without
				// '#' makes one.
				if (filename.contains("#"))
					files = filename.split("#");
				else
					files = new String[] { filename };
				for (int j = 0; j < files.length; j++) {
					// The side is 200 times the density, truncated to an int, so 1.5 gives 300 px and
					// 2.75 gives 550 px squares.
					LayoutParams params = new LayoutParams(
							Float.valueOf(
									GSApplication.getInstance().getDensity() * 200)
									.intValue()
									,
							Float.valueOf(
									GSApplication.getInstance().getDensity() * 200)
									.intValue()
									);
					ImageView image = new ImageView(context);
					image.setLayoutParams(params);
					// The image's URL is kept as its tag.
					image.setTag(files[j]);
					Prints.i(files[j]);
					DisplayImageOptions options = ImageLoaderInit.setOptions();
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(files[j], image, options);
					ll_image.addView(image);
				}
			}

			// The viewer receives the whole filename string, including any '#' separators, not
			// just the tapped image.
			ll_image.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent showImageIntent=new Intent(context,ImageShowActivity.class);
					showImageIntent.putExtra("filename", filename);
					System.out.println("filename>>>>"+filename);
					context.startActivity(showImageIntent);
				}
			});
			
			liear_good.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// itemgood records which row's count to update when message 12 arrives.
					ProgressDialogOperate.showProgressDialog(context);
					new GoodDynamicThread(handler, context, GSApplication.getInstance().getCuid(), dcid)
							.start();
					itemgood = position;
				}
			});

			liear_rep.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog gets this post's dcid and the viewed Cuid. When the user submits,
					// it calls back into mClickListener.
					EditDialog editDialog = new EditDialog(context, mClickListener, dcid, Cuid);
					editDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					editDialog.show();
				}
			});

			ll_dynamic.addView(item);
		}

	}

	/**
	 * Builds the reply request for the service. setPackage restricts the action-only intent to
	 * this app, which startService requires on Android 5.0 and later.
	 */
	EditDialog.ClickListener mClickListener = new EditDialog.ClickListener() {

		@Override
		public void onClick(String content, String qcid, String cuid) {
			
			// The message type is fixed at 2 and msgtype at "0". cusID is the cuid the dialog
			// passes back.
			intent.putExtra("type", 2);
			intent.putExtra("msg", content);
			intent.putExtra("cusID", cuid);
			intent.putExtra("msgtype", "0");
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		}

	};
}
