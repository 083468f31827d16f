/*
 * Builds a pull-to-refresh list of user entries with text, avatar and photos, filled from
 * background threads and updated through one Handler. getView inflates the layout once, and
 * initView starts the first page request via setThread(0). Each page reply (what 18) either clears
 * the list for page 0 or appends to it, and showListDy turns each JSON entry into a row whose view
 * id is its position. Row buttons start like and reply threads that report back to the same
 * Handler. The fields paper, isthread and isNull are shared between setThread, the refresh
 * callbacks and the Handler.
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
import com.sybetia.pczylove.thread.GoodDynamicThread;
import com.sybetia.pczylove.thread.RecDyThread;
import com.sybetia.pczylove.thread.RepliseInfoThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.view.PullToRefreshView.OnFooterRefreshListener;
import com.sybetia.pczylove.view.PullToRefreshView.OnHeaderRefreshListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecDynamicView implements PublicViewInterface,
		OnClickListener,OnHeaderRefreshListener,OnFooterRefreshListener {
	private View view;
	private Context context;
	private PullToRefreshView pullToRefreshView;
	private JSONArray jsonArray;
	private LinearLayout ll_list;
	/**
	 * Zero-based page last requested; setThread sets it before the request starts, and the Handler
	 * steps it back when a page request fails.
	 */
	private int paper = 0;
	/**
	 * Row position (view id) waiting for a like result; the Handler sets it to -1 after updating
	 * that row.
	 */
	private int itemgood = 0;
	/**
	 * True while a page request is in flight, so setThread ignores further calls; the Handler
	 * clears it on every message it receives.
	 */
	private boolean isthread = false;
	/**
	 * Set when a page after the first comes back empty; while it is true, footer pulls request
	 * nothing until a refresh to page 0 clears it.
	 */
	private boolean isNull = false;
	/**
	 * filename and title are taken from FileAddress and DyContent of the last what-10 reply and
	 * sent as extras by mClickListener.
	 */
	private String filename;
	private String title;
	/**
	 * One Intent is reused for every comment send, so each send overwrites the previous extras.
	 */
	private Intent intent = new Intent("com.sybetia.pczylove.service.OpenfireService");

	public RecDynamicView(Context context) {
		this.context = context;
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			// Read before clearing so the error branch can tell whether the failed request was a
			// page load rather than a like or reply.
			boolean pageRunning = isthread;
			isthread = false;
			// Codes below 1000 carry a JSON string in msg.obj; codes of 1000 and above carry a
			// message that is only shown as a toast.
			if (msg.what < 1000) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					switch (msg.what) {
					case 18:
						jsonArray = jsonObject.getJSONArray("dynamic");
						// Page 0 is a fresh load or header refresh, so old rows are removed and
						// the end-of-data flag is reset before appending.
						if (paper == 0) {
							isNull = false;
							pullToRefreshView.setmFooterState(2);
							ll_list.removeAllViews();
						}else{
							// An empty later page marks the end: footer state 5 is shown and later
							// footer pulls are skipped.
							if(jsonArray.length() == 0){
								isNull = true;
								pullToRefreshView.setmFooterState(5);
							}else{
								isNull = false;
							}
						}
						showListDy();
						break;
					case 12:
						if(itemgood > -1){
							// Item views carry their position in ll_list as id (set in
							// showListDy), so itemgood picks the row whose like count is updated.
							// -1 means no pending row.
							TextView tv = (TextView)(ll_list.findViewById(itemgood).findViewById(R.id.tv_good_num));
							tv.setText(jsonObject.getString("GoodNum"));
							 itemgood = -1;
						}
						if (Boolean.valueOf(jsonObject.getString("result"))) {
							Toast.makeText(context, "已点赞", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(context, "已点赞", Toast.LENGTH_LONG).show();
						}
						break;
						
					case 10:
						Toast.makeText(context, "已评论", Toast.LENGTH_LONG).show();
						title = jsonObject.getString("DyContent");
						filename = jsonObject.getString("FileAddress");// 图片地址
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Undo the page step so the next footer pull asks for the same page again; e.g.
				// page 3 fails, paper becomes 2, and the next pull requests 3. Page 0 is never
				// decremented.
				if (pageRunning && paper > 0) {
					paper--;
				}
				Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	@Override
	public View getView() {

		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.view_rec_dynamic, null);
			initView();
			initValue();
		}
		return view;
	}

	@Override
	public void initView() {
		setThread(0);
		ll_list = (LinearLayout) view.findViewById(R.id.ll_list);
		pullToRefreshView = (PullToRefreshView) view.findViewById(R.id.pull_refresh_view);
	}

	@Override
	public void initValue() {
		pullToRefreshView.setOnHeaderRefreshListener(this);
		pullToRefreshView.setOnFooterRefreshListener(this);
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void close(){
		
	}

	/**
	 * 显示动态列表
	 * 
	 * @throws JSONException
	 */

	private void showListDy() throws JSONException {

		for (int i = 0; i < jsonArray.length(); i++) {
			
			JSONObject json = jsonArray.getJSONObject(i);
			final String dcid = json.getString("DcID");// 动态ID
			final String CuID = json.getString("CusID");
			// Position this row will take in ll_list; it becomes the row's view id and is captured
			// by the like listener to find the row later.
			final int ia = ll_list.getChildCount();
			// 添加item
			View view = LayoutInflater.from(context).inflate(R.layout.item_dynamic, null);
			view.setId(ia);
			LinearLayout ll_image = (LinearLayout) view.findViewById(R.id.ll_image);
			LinearLayout ll_head = (LinearLayout) view.findViewById(R.id.ll_head);
			ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
			TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
			TextView tv_age = (TextView) view.findViewById(R.id.tv_age);
			TextView tv_height = (TextView) view.findViewById(R.id.tv_height);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
			FrameLayout linear_rep = (FrameLayout) view.findViewById(R.id.but_rep_linear);
			FrameLayout linear_good = (FrameLayout) view.findViewById(R.id.but_good_linear);
			TextView tv_good_num = (TextView) view.findViewById(R.id.tv_good_num);
			// 显示头像等信息
			ll_head.setVisibility(View.VISIBLE);
			// Replaces each sequence of two backslashes followed by n in the text with a real line
			// break.
			tv_content.setText(json.getString("DyContent").replace("\\\\n", "\n"));
			tv_time.setText(MUtil.getStringDyTime(json.getString("Create_Time")));
			tv_good_num.setText(json.getString("GoodNum"));
			tv_age.setText(json.getString("Age")+"岁");
			tv_height.setText(json.getString("High") + "cm");
			tv_nickname.setText(json.getString("NickName"));
			final String FileAddress = json.getString("FileAddress");
			iv_head.setTag(FileAddress);
			DisplayImageOptions options = ImageLoaderInit.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(FileAddress, iv_head, options);
			String[] files;
			final String filename = json.getString("filename");
			// filename holds one image URL or several joined by '#'; e.g. "a.jpg#b.jpg" adds two
			// image views to ll_image, and an empty value adds none.
			if (!TextUtils.isEmpty(filename)) {
				if (filename.contains("#")) {
					files = filename.split("#");
				} else {
					files = new String[] { filename };
				}
				for (int j = 0; j < files.length; j++) {
					// Side is the density times 200, truncated to int. For example, density 2.75
					// gives 550 px.
					LayoutParams params = new LinearLayout.LayoutParams(
							Float.valueOf(GSApplication.getInstance()
									.getDensity() * 200).intValue(), Float
									.valueOf(
											GSApplication.getInstance()
													.getDensity() * 200).intValue());
					ImageView image = new ImageView(context);
					image.setLayoutParams(params);
					image.setTag(files[j]);
					imageLoader.displayImage(files[j], image, options);
					ll_image.addView(image);
				}
			}
			ll_image.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//浏览大图
					Intent intent = new Intent(context, ImageShowActivity.class);
					// The activity receives the raw string, '#' separators included, not the split
					// array.
					intent.putExtra("filename", filename);
					context.startActivity(intent);
				}
			});
			linear_good.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ProgressDialogOperate.showProgressDialog(context);
					new GoodDynamicThread(handler, context, GSApplication.getInstance().getCuid(), dcid).start();
					// Remembered so that the what-12 reply updates the like count on this row.
					itemgood =ia;
				}
			});
			linear_rep.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EditDialog editDialog = new EditDialog(context, 
							mClickListener,dcid,CuID);
					// Anchors the dialog window to the bottom center of the screen.
					editDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
					editDialog.show();
					new RepliseInfoThread(handler, context, GSApplication.getInstance().getCuid(), "0", dcid,
							36, "").start();
				}
			});
			ll_list.addView(view);
		}
	}
	private void setThread(int papers){
		// Only one page request at a time; while isNull is set, only a page-0 request gets
		// through.
		if (!isthread) {
			if(!isNull || papers == 0){
				// paper is set before the request so the Handler's paper == 0 check refers to the
				// page just asked for.
				paper = papers;
				isthread = true;
				new RecDyThread(handler,context, GSApplication.getInstance().getCuid(), String.valueOf(paper)).start();
			}
		}
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		if (!isNull) {
			pullToRefreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The next page is requested only when onFooterRefreshComplete returns true.
					if (pullToRefreshView.onFooterRefreshComplete()) {
						setThread(paper+1);
					}
				}
			}, 100);
		}else{
			// Already at the end: the footer is closed in its no-more-data state without a
			// request.
			pullToRefreshView.noMoreDataFooterRefresh();
			pullToRefreshView.setmFooterState(5);
		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// After a 1 s delay page 0 is reloaded; setThread still drops the call if another page
		// request is running.
		pullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				setThread(0);
				pullToRefreshView.onHeaderRefreshComplete();
			}
		}, 1000);
	}

	EditDialog.ClickListener mClickListener = new EditDialog.ClickListener() {
		@Override
		public void onClick(String org1, String qcid2, String cuid) {
			// The service gets type 2, msgtype "0", the typed text org1 and target cuid; filename
			// and title are whatever the last what-10 reply stored, or null if none has arrived.
			intent.putExtra("type",2);
			intent.putExtra("msg",org1);
			intent.putExtra("cusID",cuid);
			intent.putExtra("msgtype","0");
			intent.putExtra("filename",filename);
			intent.putExtra("dy",title);
			// Restricting the action intent to this app's package makes it explicit, as
			// startService requires on newer Android versions.
			intent.setPackage(context.getPackageName());
			context.startService(intent);
		}
	};
}
