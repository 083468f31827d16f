/*
 * Shows one event's details and drives signing up and sharing for it. onCreate builds the views
 * and stores the event ID from the intent in GSApplication. It then starts ActiveDetailsThread,
 * whose reply reaches handler as message 63 and fills the title, dates, image, counts, fee,
 * description and sign-up list. That reply also sets status, the field the sign-up button's click
 * reads, and the set* helpers keep the button's look and status in step. A successful result from
 * ActivityRegistered or an "action.popwindow" broadcast shows RegisterSuccessPopupWindow, whose
 * callbacks mark the user as signed up and may open the share window.
 */
package com.sybetia.pczylove.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.custom.ShareModel;
import cn.sharesdk.onekeyshare.custom.SharePopupWindow;

import com.mob.tools.utils.UIHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.adapter.ActiveDetailsAdapter;
import com.sybetia.pczylove.thread.ActiveDetailsThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.view.RegisterSuccessPopupWindow;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情页面
 * 
 */
@SuppressLint({ "NewApi", "SimpleDateFormat", "HandlerLeak" })
public class ActiveDetailsActivity extends DefaultActivity implements
		PlatformActionListener, Handler.Callback {

	private TextView tv_yibaomingren;
	private TextView tv_active_title;// 活动标题
	private TextView tv_active_date;// 活动时间
	private TextView tv_active_address;// 活动地点
	private TextView tv_active_funds;// 活动基金
	private TextView tv_active_count_male;// 活动到场人数(-男)
	private TextView tv_active_count_female;// 活动到场人数(-女)
	private ImageView iv_active_details;// 活动图片
	private RelativeLayout rl_mark1;// 活动简介
	private ImageView iv_back;// 返回箭头按钮
	private ImageView iv_active_share;// 分享按钮
	private LinearLayout ll_active_share;// 分享按钮
	private HorizontalListView listView;// 添加一个自定义的listview
	private RelativeLayout rl_active_details;// 活动详情页
	private TextView tv_mark;// 活动简介
	private LinearLayout ll_mark;// 活动简介按钮
	private LinearLayout ll_back;// 返回按钮
	// Sign-up entries from the last reply; the list's item clicks read CusID and Avatar from it by
	// position, so it must hold the same array the adapter shows.
	private JSONArray jsonArray; // 用来存放已报名人的数组
	private ActiveDetailsAdapter adapter;// 详情页的适配器
	private String dateFrom;// 活动时间(从-时间)
	private String dateTo;// 活动时间(到-时间)
	// Empty or "null" means the description is shown inline from Mark instead of opening
	// ActiveMarkActivity.
	private String detailUrl;// 活动简介的url(用来判断是否有此属性)
	// Status code set from the server reply or by the set* helpers: "0" sign-up closed, "1" open,
	// "2" invalid or ended, "3" full, "4" already signed up. It is null until the first reply
	// arrives.
	private	String status;//报名状态(用来判断错那个活动的报名状态)

	// Request code that ties ActivityRegistered's result back to onActivityResult.
	private static final int REGISTER_CODE = 1200;

	private RelativeLayout rl_registered;// 报名按钮的背景
	private TextView tv_registered;// 报名按钮的显示文字
	private String activityID;// 活动ID
	// True when the fee is zero; it is passed to the sign-up screen as FeeFlag.
	private boolean feeFlag=true;

	private SharePopupWindow share;
	
		// One listener is shared by the back, share, description and sign-up views, and the case
		// is picked by view ID.
		private View.OnClickListener myOnClickListenter = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				// 返回按钮
				case R.id.ll_back:
				case R.id.iv_back:
					finish();
					break;
					// 分享按钮
				case R.id.ll_active_share:
				case R.id.iv_active_share:
					doShare();
					
					break;
					// 活动简介详情页
				case R.id.ll_mark:
					Intent intent3 = new Intent(ActiveDetailsActivity.this,
							ActiveMarkActivity.class);
					intent3.putExtra("DetailUrl", detailUrl);
					startActivity(intent3);
					break;
					// 活动报名按钮
				case R.id.rl_registered:
					// Clicks before message 63 arrives are ignored, because status has no value
					// yet.
					if (status == null) {
						break;
					}
					if (status.equals("2")) {
						Toast.makeText(ActiveDetailsActivity.this, "活动已经结束",
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("1")) {
						Intent intent = new Intent(ActiveDetailsActivity.this,
								ActivityRegistered.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("FeeFlag", feeFlag);
						intent.putExtras(bundle);
						// Only status "1" opens the form, and its result comes back under
						// REGISTER_CODE.
						startActivityForResult(intent, REGISTER_CODE);
					} else if (status.equals("0")) {
						Toast.makeText(ActiveDetailsActivity.this, "活动报名时间结束",
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("3")) {
						Toast.makeText(ActiveDetailsActivity.this, "人数已满",
								Toast.LENGTH_SHORT).show();
					} else if (status.equals("4")) {
						Toast.makeText(ActiveDetailsActivity.this,
								"你已经报名此活动了.....", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
			
			
		};
		// 初始化分享图片的Url,分享的文本
		private String imageUrl = "";
		// %1$s is replaced with the event name once the name is known.
		private String textCont = " 我在鹏城之约报名了 %1$s活动，你也一起来吧？";
		private String textTitle = "";// 分享的标题
		// Default share link, replaced by ShareUrl from the intent or from the server reply.
		private String shareUrl = "www.baidu.com";

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			switch (requestCode) {
			case REGISTER_CODE:
				// -1 is Activity.RESULT_OK, so any other result, such as a cancelled form, shows
				// no popup.
				if (resultCode == -1) {
					final RegisterSuccessPopupWindow Success=new RegisterSuccessPopupWindow(this);
					getRegisterCallBack(Success);
				}
				break;
			}
		}

		// 初始化活动详情页面
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.active_details);
			initWidthPixels();
			initView();
			initData();
			// Runs after initData, so GSApplication already holds this event's ID when the request
			// thread is built.
			inteValue();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("action.popwindow");
			// The receiver reloads the page and shows the success popup; it is unregistered in
			// onDestroy.
			registerReceiver(mRefreshBroadcastReceiver, intentFilter);
		}


		// 带界面的分享
	private void doShare() {
		// The share window is rebuilt on each call and kept in share, so handleMessage can dismiss
		// it after a share result.
		ShareSDK.initSDK(this);
		// 自定义分享菜单 SharePopupWindow
		share = new SharePopupWindow(this, null);
		share.setPlatformActionListener(this);

		// 分享的内容
		ShareModel model = new ShareModel();
		model.setImageUrl(imageUrl);
		model.setText(textCont);
		model.setTitle(textTitle);
		model.setUrl(shareUrl);
		// Uses the image, text, title and link as they stand now; before message 63 they hold
		// intent values or defaults.
		share.initShareParams(model);

		// 显示窗口 (设置layout在PopupWindow中显示的位置)
		share.showShareWindow();
		share.showAtLocation((View) findViewById(R.id.ll_active_root), 81, 0, 40);
	}

		/**
		 * 获得屏幕的宽高
		 */
		private void initWidthPixels() {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
		}

		/**
		 * 活动详情的信息
		 */
		private void inteValue() {
			// The request is built from the getCookCode, event ID and getCuid values held in
			// GSApplication, and its reply comes back to handler. It is called again after
			// sign-up, cancel and the refresh broadcast to reload the page.
			startThread(new ActiveDetailsThread(handler, this, GSApplication
					.getInstance().getCookCode(), GSApplication.getInstance()
					.getActivityID(), GSApplication.getInstance().getCuid()), this);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(mRefreshBroadcastReceiver);
		}

		/**
		 * 从时间
		 */
		private String dateFrom(String dateFrom) {
			// Expects at least 16 characters in the form YYYY-MM-DDThh:mm..., keeps that prefix
			// and yields YYYY.MM.DD hh:mm. Shorter input throws StringIndexOutOfBoundsException.
			dateFrom = dateFrom.substring(0, 16).replaceAll("T", " ")
					.replaceAll("-", ".");
			return dateFrom;
		}

		/**
		 * 到时间
		 */
		private String dateTo(String dateTo) {
			dateTo = dateTo.substring(0, 16).replaceAll("T", " ")
					.replaceAll("-", ".");
			// Drops the year. From YYYY.MM.DD hh:mm, characters 5–7 give MM, 8–10 give DD and
			// 10–16 give " hh:mm", so the result is MM.DD hh:mm.
			String dateTo1 = dateTo.substring(5, 7);
			String dateTo2 = dateTo.substring(8, 10);
			return dateTo1 + "." + dateTo2 + dateTo.substring(10, 16);
		}

		/**
		 * 获取活动的ID
		 */
		private void initData() {
			Intent intent = this.getIntent();
			// The extras are checked as a chain, so only the first one present is read; the share
			// fields it leaves unset are filled later from the server reply.
			if (intent.hasExtra("ActivityID")) {
				activityID = intent.getStringExtra("ActivityID");
			} else if (intent.hasExtra("ShareUrl")) {
				shareUrl = intent.getStringExtra("ShareUrl");
			} else if (intent.hasExtra("Name")) {
				textTitle = intent.getStringExtra("Name");
				textCont = String.format(textCont, textTitle);
			} else if (intent.hasExtra("Avatar")) {
				imageUrl = intent.getStringExtra("Avatar");
			}
			// Stored globally because inteValue reads the event ID from GSApplication, not from
			// this field; it is null when the intent has no ActivityID.
			GSApplication.getInstance().setActivityID(activityID);
		}

		/**
		 * 初始化活动详情界面的各个控件
		 */
		private void initView() {
			tv_mark = (TextView) findViewById(R.id.tv_mark);
			iv_active_details = (ImageView) findViewById(R.id.iv_active_details);
			tv_active_title = (TextView) findViewById(R.id.tv_active_title);
			tv_active_date = (TextView) findViewById(R.id.tv_active_date);
			tv_active_address = (TextView) findViewById(R.id.tv_active_address);
			tv_active_funds = (TextView) findViewById(R.id.tv_active_funds);
			tv_yibaomingren = (TextView) findViewById(R.id.tv_yibaomingren);
			tv_active_count_male = (TextView) findViewById(R.id.tv_active_count_male);
			tv_active_count_female = (TextView) findViewById(R.id.tv_active_count_female);
			iv_active_share = (ImageView) findViewById(R.id.iv_active_share);
			ll_active_share = (LinearLayout) findViewById(R.id.ll_active_share);
			iv_back = (ImageView) findViewById(R.id.iv_back);
			ll_back = (LinearLayout) findViewById(R.id.ll_back);
			ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
			rl_active_details = (RelativeLayout) findViewById(R.id.rl_active_details);
			// 添加点击事件
			ll_mark.setOnClickListener(myOnClickListenter);
			iv_back.setOnClickListener(myOnClickListenter);
			ll_back.setOnClickListener(myOnClickListenter);
			iv_active_share.setOnClickListener(myOnClickListenter);
			ll_active_share.setOnClickListener(myOnClickListenter);

			rl_registered = (RelativeLayout) findViewById(R.id.rl_registered);
			rl_mark1 = (RelativeLayout) findViewById(R.id.rl_mark1);
			tv_registered = (TextView) findViewById(R.id.tv_registered);
			// 活动报名按钮
			rl_registered.setOnClickListener(myOnClickListenter);
			listView = (HorizontalListView) findViewById(R.id.lv_active_details);
			// position indexes jsonArray directly, the same array that was handed to the adapter.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					try {
						JSONObject jsonArrayPosition = jsonArray
								.getJSONObject(position);
						String cusID = jsonArrayPosition.getString("CusID");
						String image_registration_head_path = jsonArrayPosition
								.getString("Avatar");
						Intent intent = new Intent(ActiveDetailsActivity.this,
								IndividualCenterActivity.class);
						intent.putExtra("cusID", cusID);
						intent.putExtra("FileImg",
								image_registration_head_path);
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}

		// Runs on the main thread for each reply from the request threads. Every message first
		// dismisses the progress dialog, and a JSONException in any case is only printed.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				ProgressDialogOperate.dismissProgressDialog();
				try {
					switch (msg.what) {
					// 获取当前活动详情页
					case 63:
						JSONObject json = new JSONObject(msg.obj.toString());
						String jsondataString = json.getString("Data");
						// org.json's getString returns the text "null" for a JSON null, so this
						// check catches a reply without data.
						if (jsondataString.equals("null")) {
							Toast.makeText(ActiveDetailsActivity.this, "暂没有数据",
									Toast.LENGTH_SHORT).show();
							break;
						}
						JSONObject jsondata = json.getJSONObject("Data");
						status=jsondata.getString("Status");
						// Each status picks a button style. Any code other than 4, 3, 0 or 1 is
						// shown as invalid and stored as "2".
						if (status.equals("4")) {
							setRegister();
						}else if (status.equals("3")) {
							setRenshuyiman();
						}else if (status.equals("0")) {
							setActiveEnd();
						}else if (status.equals("1")) {
							setCancelRegister();
						}else
						{
							setActiveInvalid();
						}
						// 活动标题
						textTitle = jsondata.getString("Name");
						tv_active_title.setText(textTitle);
						// 分享的文本
						textCont =String.format(textCont, textTitle);
						shareUrl = jsondata.getString("ShareUrl");
						// 活动时间(从-时间)
						dateFrom = jsondata.getString("DateFrom");
						dateFrom = dateFrom(dateFrom);
						// 活动时间(到-时间)
						dateTo = jsondata.getString("DateTo");
						dateTo = dateTo(dateTo);
						tv_active_date.setText(dateFrom + "—" + dateTo);
						// 活动图片
						imageUrl = jsondata.getString("Url");
						iv_active_details.setTag(imageUrl);
						DisplayImageOptions options =ImageLoaderInit.setActivityOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(imageUrl,
								ActiveDetailsActivity.this.iv_active_details,
								options);
						// 地点
						tv_active_address.setText(jsondata
								.getString("Address"));
						// 到场人数
						String MaleCount = jsondata.getString("MaleCount");
						String FemaleCount = jsondata.getString("FemaleCount");
						String AppliedMaleCount = jsondata
								.getString("AppliedMaleCount");
						String AppliedFemaleCount = jsondata
								.getString("AppliedFemaleCount");
						// Shown as signed-up count over capacity; for example, AppliedMaleCount 3
						// and MaleCount 10 give "3/10".
						tv_active_count_male.setText(AppliedMaleCount
								+ "/" + MaleCount);
						tv_active_count_female.setText(AppliedFemaleCount
								+ "/" + FemaleCount);
						// 报名基金
						final String fee=jsondata.getString("Fee");
						tv_active_funds.setText("￥"+fee);
						// Only the exact texts "0.00" or "0.0" count as free; "0" or "0.000" would
						// set feeFlag to false.
						if (fee.equals("0.00")|| fee.equals("0.0")) {
							feeFlag=true;
						} else {
							feeFlag=false;
						}
						GSApplication.getInstance().setFee(
								jsondata.getString("Fee"));
						// 活动简介
						final String mark = jsondata.getString("Mark");
						detailUrl = jsondata.getString("DetailUrl");

					
						// Without a DetailUrl the row is not clickable and Mark is rendered as
						// HTML in tv_mark, or a placeholder is shown when Mark is empty or "null".
						// With a DetailUrl, tv_mark is hidden and the row opens
						// ActiveMarkActivity.
						if (detailUrl.equals("") || detailUrl.equals("null")) {
							ll_mark.setClickable(false);
							tv_mark.setVisibility(View.VISIBLE);
							rl_mark1.setVisibility(View.GONE);
							if (!mark.equals("") && !mark.equals("null")) {
								tv_mark.setText(Html.fromHtml(jsondata
										.getString("Mark")));
							}else
							{
								tv_mark.setText("暂没有简介..");
							}
						} else {
							ll_mark.setClickable(true);
							tv_mark.setVisibility(View.GONE);
							rl_mark1.setVisibility(View.VISIBLE);
						}

						String applies = jsondata.getString("Applies");
						// When there are no sign-ups, the list section is hidden and jsonArray
						// keeps whatever it held before.
						if (applies.equals("null")) {
							tv_yibaomingren.setText("暂时还没有人报名！");
							rl_active_details.setVisibility(View.GONE);
							break;
						}
						jsonArray = new JSONArray();
						jsonArray = jsondata.getJSONArray("Applies");
						rl_active_details.setVisibility(View.VISIBLE);
						// A new adapter is built on each reply, so the list shows the latest
						// array.
						adapter = new ActiveDetailsAdapter(
								ActiveDetailsActivity.this, jsonArray);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						break;
					// 点击报名 后的返回结果
					case 65:
						JSONObject json1 = new JSONObject(msg.obj.toString());
						String resultCode = json1.getString("ResultCode");
						// On "1000" the button switches to signed up at once, "action.MyFragment"
						// is broadcast and the page is reloaded to get fresh counts.
						if (resultCode.equals("1000")) {
							Toast.makeText(ActiveDetailsActivity.this, "报名成功",Toast.LENGTH_SHORT).show();
							setRegister();
							System.out.println("报名成功");
							//通知主页面
                            Intent intent=new Intent("action.MyFragment");
                            sendBroadcast(intent);
							inteValue();
						} else {
							Toast.makeText(ActiveDetailsActivity.this, "报名出错，请重新报名！",Toast.LENGTH_SHORT).show();
							System.out.println("报名失败");
						}
						break;
					// 取消报名返回自动刷新页面
					case 116:
						JSONObject json2 = new JSONObject(msg.obj.toString());
						String resultCode2 = json2.getString("ResultCode");
						// Only "1000" is handled: the button returns to open sign-up (status "1");
						// any other code shows nothing.
						if (resultCode2.equals("1000")) {
							Toast.makeText(ActiveDetailsActivity.this, "取消成功",
									Toast.LENGTH_SHORT).show();
							inteValue();
							setCancelRegister();
							inteValue();
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			};
		};
		private BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {
			

			@Override
			public void onReceive(Context context, Intent intent) {
				 // Starts a reload, then follows the same popup flow as a successful result in
				 // onActivityResult.
				 if (intent.getAction().equals("action.popwindow")){
					 inteValue();
					 final RegisterSuccessPopupWindow Success=new RegisterSuccessPopupWindow(ActiveDetailsActivity.this);
					 getRegisterCallBack(Success);
				    }
			}
		};
		
		/* 
		 * 捕捉返回事件按钮 
		 */ 
		    public boolean onKeyDown(int keyCode,KeyEvent e){ 
		    	// The back key finishes the activity directly.
		    	if(keyCode == KeyEvent.KEYCODE_BACK){ 
		    	finish();
		    } 
		        	return false; 
		    }

		    @Override
			public boolean handleMessage(Message msg) {
				if(msg.what==2)
				{
					Toast.makeText(ActiveDetailsActivity.this, "分享失败", 0).show();			
				}
				if(share!=null)
				{
					share.dismiss();					
				}
				return false;
			}

			@Override
			public void onCancel(Platform plat, int action) {
				// what 0 only leads to the share window being closed.
				android.os.Message msg = new android.os.Message();
				msg.what = 0;
				UIHandler.sendMessage(msg, this);	
			}

			@Override
			public void onComplete(Platform plat, int action,
					HashMap<String, Object> result) {
				android.os.Message msg = new android.os.Message();
				// what stays at 0, so completion also just closes the window; handleMessage does
				// not read arg1, arg2 or obj.
				msg.arg1 = 1;
				msg.arg2 = action;
				msg.obj = plat;
				UIHandler.sendMessage(msg, this);		
			}

			@Override
			public void onError(Platform plat, int action, Throwable throwable) {
				android.os.Message msg = new android.os.Message();
				Prints.i("zeus", "arg2"+throwable.toString());
				Prints.i("zeus", "arg22222"+throwable.getMessage());
				
				System.out.println(throwable.toString());
				// 2 is the only value handleMessage turns into a failure toast.
				msg.what=2;
				UIHandler.sendMessage(msg, this);		
			}
			// Callbacks handed to RegisterSuccessPopupWindow for its buttons.
			public interface IRegisterCall{
				void onRegisterSuccess();
				void onRegisterCancel();
				void onRegisterState();
			}
			// Shows the success popup, which ignores touches outside it. Success and cancel both
			// dismiss it and mark the user as signed up, but only success goes on to the share
			// window.
			private void getRegisterCallBack(final RegisterSuccessPopupWindow Success){
				Success.setOutsideTouchable(false);
				Success.setPlatformActionListener(new IRegisterCall() {
					
					@Override
					public void onRegisterSuccess() {
						Success.dismiss();
						setRegister();
						doShare();
					}
					
					@Override
					public void onRegisterCancel() {
						Success.dismiss();
						setRegister();
					}

					@Override
					public void onRegisterState() {
					   Success.update();
					}
				});
				Success.showShareWindow();
				Success.showAtLocation((View) findViewById(R.id.ll_active_root), 81, 0, 0);
			}
	// Each set* helper restyles the sign-up button and writes the matching status, so the next
	// click follows what the button shows; this one stores "4".
	private void setRegister() {
		tv_registered.setText(getResources().getString(R.string.activie_register));
		tv_registered.setTextColor(getResources().getColor(R.color.white));
		tv_registered.setBackground(getResources().getDrawable(R.drawable.bg_btn_registered_no));
		status="4";
	}
	// Returns the button to the open style and stores "1", the only status whose click opens the
	// sign-up form.
	private void setCancelRegister() {
		tv_registered.setText(getResources().getString(R.string.tv_registered));
		tv_registered.setTextColor(getResources().getColor(R.color.white));
		tv_registered.setBackground(getResources().getDrawable(R.drawable.bg_btn_registered));
		status="1";
	}
	private void setRenshuyiman() {
		tv_registered.setText(getResources().getString(R.string.activie_renshuyiman));
		tv_registered.setTextColor(getResources().getColor(R.color.white));
		tv_registered.setBackground(getResources().getDrawable(R.drawable.bg_btn_registered_no));
		status="3";
		
	}
	private void setActiveEnd() {
		tv_registered.setText(getResources().getString(R.string.activie_end));
		tv_registered.setTextColor(getResources().getColor(R.color.white));
		tv_registered.setBackground(getResources().getDrawable(R.drawable.bg_btn_registered_no));
		status="0";
		
	}
	// Used for any unknown server code; it stores "2", which the click handler reports as an ended
	// event.
	private void setActiveInvalid() {
		tv_registered.setText(getResources().getString(R.string.active_invalid));
		tv_registered.setTextColor(getResources().getColor(R.color.white));
		tv_registered.setBackground(getResources().getDrawable(R.drawable.bg_btn_registered_no));
		status="2";
		
	}
}
