/*
 * Shows the signed-in user's profile tab. onCreateView inflates the layout, wires the click
 * handlers, starts a PersonalShowThread with the stored CookCode and CusID, and registers a
 * receiver so an "action.MyFragment" broadcast repeats that fetch. Results come back through this
 * class's own handler. For message 129 with ResultCode 1000, it fills the avatar, name, visitor
 * counts, certification badge and the follow, follower and applied counters. The click listener
 * builds intents from fields set there (avatar list, unitConfirm, shoppingUrl), so a click before
 * the first response sends an empty list, false or null.
 */
package com.sybetia.pczylove.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.TopView;
import com.sybetia.pczylove.activity.ApplyActivity;
import com.sybetia.pczylove.activity.CertificationActivity;
import com.sybetia.pczylove.activity.FeedBackActivity;
import com.sybetia.pczylove.activity.IndividualCenterActivity;
import com.sybetia.pczylove.activity.PhotoScanActivity;
import com.sybetia.pczylove.activity.SetActivity;
import com.sybetia.pczylove.activity.ShoppingActivity;
import com.sybetia.pczylove.thread.PersonalShowThread;
import com.sybetia.pczylove.thread.UpdateImageThread;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MyFragment extends PublicFragment {
	private TopView topView;
	private ImageView  iv_head;
	private TextView tv_name,tv_visitor_today,tv_visitor_toal,tv_toattention,tv_beattention,tv_authentication_yes,tv_authentication_no,tv_myactivite;
	private RelativeLayout rl_authentication,rl_myactivite,rl_shopping,rl_accountsetup,rl_feedback,rl_head;
	/**
	 * Raw strings kept from the last successful profile response; shoppingUrl is passed to
	 * ShoppingActivity and stays null until a response arrives.
	 */
	private String avatar,MyAttentionCount,AttentionMeCount,AppliedCount,shoppingUrl,toattention,beattention,myactivite;
	/**
	 * Certification flag from the response: it picks which badge is visible and is forwarded to
	 * CertificationActivity.
	 */
	private boolean unitConfirm;
	/**
	 * Rebuilt on each profile response so it holds only the current avatar URL; sent to
	 * PhotoScanActivity as "images".
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	SharedPreferencesHelper sharedPreferencesHelper;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_my, null);
		sharedPreferencesHelper = SharedPreferencesHelper
				.getInstance(getActivity());
		topView = new TopView(view);
		// The title is the fifth entry (index 4) of the tabNames array.
		topView.setTitileText(getActivity().getResources().getStringArray(R.array.tabNames)[4]);
		initView();
		initValues();

		// Registered here and unregistered in onDestroy; any sender of "action.MyFragment" makes
		// this fragment reload its profile.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action.MyFragment");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		return view;
	}

	/**
	 * 调用接口
	 */
	private void initValues() {
		// startThread shows the progress dialog and interrupts any earlier request; the handler
		// below dismisses the dialog when the thread posts its result.
		startThread(
				new PersonalShowThread(handler, getActivity(),
						sharedPreferencesHelper.getStringValue("CookCode"),
						sharedPreferencesHelper.getStringValue("CusID")),
				getActivity());
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		iv_head = (ImageView) view.findViewById(R.id.iv_head);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_visitor_today = (TextView) view.findViewById(R.id.tv_visitor_today);
		tv_visitor_toal = (TextView) view.findViewById(R.id.tv_visitor_toal);
		tv_toattention = (TextView) view.findViewById(R.id.tv_toattention);
		tv_beattention = (TextView) view.findViewById(R.id.tv_beattention);
		tv_authentication_yes = (TextView) view.findViewById(R.id.tv_authentication_yes);
		tv_authentication_no = (TextView) view.findViewById(R.id.tv_authentication_no);
		tv_myactivite = (TextView) view.findViewById(R.id.tv_myactivite);
		rl_authentication = (RelativeLayout) view.findViewById(R.id.rl_authentication);
		rl_myactivite = (RelativeLayout) view.findViewById(R.id.rl_myactivite);
		rl_shopping = (RelativeLayout) view.findViewById(R.id.rl_shopping);
		rl_accountsetup = (RelativeLayout) view.findViewById(R.id.rl_accountsetup);
		rl_feedback = (RelativeLayout) view.findViewById(R.id.rl_feedback);
		rl_head = (RelativeLayout) view.findViewById(R.id.rl_head);
		// Every view shares one listener; onClick dispatches on the view id.
		iv_head.setOnClickListener(MyOnClickListener);
		tv_toattention.setOnClickListener(MyOnClickListener);
		tv_beattention.setOnClickListener(MyOnClickListener);
		rl_head.setOnClickListener(MyOnClickListener);
		rl_myactivite.setOnClickListener(MyOnClickListener);
		rl_accountsetup.setOnClickListener(MyOnClickListener);
		rl_authentication.setOnClickListener(MyOnClickListener);
		rl_feedback.setOnClickListener(MyOnClickListener);
		rl_shopping.setOnClickListener(MyOnClickListener);
	}

	public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("action.MyFragment") ) {
				initValues();
			} 
		}
	}; 

	/**
	 * Has the same name as PublicFragment's handler, so this instance, not the base one, is passed
	 * to the threads started here and receives their results.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed first so the dialog closes even when the payload is not valid JSON or the
			// message code is not handled.
			ProgressDialogOperate.dismissProgressDialog();
			// msg.obj must be non-null; its toString is parsed as the response body.
			String jsonStr = msg.obj.toString();
			JSONObject json = null;
			try {
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				return;
			}
			// Only code 129 is handled; any other code only closes the dialog.
			switch (msg.what) {
			case 129:
				try {
					if (json.getInt("ResultCode")== 1000) {
						JSONObject data = json.getJSONObject("Data");
						avatar = data.getString("Avatar");
						// Cleared before adding so repeated refreshes keep a single entry.
						mList.clear();
						mList.add(avatar);
						iv_head.setTag(avatar);
						DisplayImageOptions options = ImageLoaderInit.setActivityHeadOptions();
						ImageLoader imageLoader = ImageLoader.getInstance();
						// The image loader is skipped for an empty string, the literal text "null"
						// and the default image at Contents.BASE_URL + "Content/images/1.png",
						// leaving whatever the ImageView already shows.
						if (!avatar.equals("")
								&& !avatar.equals("null")
								&& !avatar
								.equals(Contents.BASE_URL + "Content/images/1.png")) {
							imageLoader.displayImage(avatar,iv_head, options);
						}
						iv_head.setScaleType(ImageView.ScaleType.CENTER_CROP);
						tv_name.setText(data.getString("Nickname")); 
						int todayView = data.getInt("TodayView");
						int totalView = data.getInt("TotalView");
						tv_visitor_today.setText("今日访客："+todayView);
						tv_visitor_toal.setText("访客总量："+totalView);
						unitConfirm = data.getBoolean("UnitConfirm");
						if (unitConfirm) {
							tv_authentication_no.setVisibility(View.GONE);
							tv_authentication_yes.setVisibility(View.VISIBLE);
						}else {
							tv_authentication_no.setVisibility(View.VISIBLE);
							tv_authentication_yes.setVisibility(View.GONE);
						}
						MyAttentionCount = data.getString("MyAttentionCount");
						// The string resources are format templates; each count string from the
						// response fills its placeholder.
						toattention=String.format(getResources().getString(R.string.text_toattention), MyAttentionCount);
						tv_toattention.setText(toattention);
						AttentionMeCount = data.getString("AttentionMeCount");
						beattention=String.format(getResources().getString(R.string.text_beattention), AttentionMeCount);
						tv_beattention.setText(beattention);
						AppliedCount = data.getString("AppliedCount");
						myactivite=String.format(getResources().getString(R.string.tv_myactivite), AppliedCount);
						tv_myactivite.setText(myactivite);
						// A missing key throws JSONException and stops this block, so every field
						// after the failing key keeps its old value.
						shoppingUrl = data.getString("ShoppingUrl");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	private View.OnClickListener MyOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent;
			switch (v.getId()) {
			case R.id.rl_head:
				intent = new Intent(getActivity(), IndividualCenterActivity.class);
				// The profile screen receives the stored customer ID under "cusID".
				intent.putExtra("cusID", sharedPreferencesHelper.getStringValue("CusID"));
				getActivity().startActivity(intent);
				break;
			case R.id.iv_head:
				intent = new Intent(getActivity(),PhotoScanActivity.class);
				// The photo viewer gets the one-item avatar list together with "id" 0.
				intent.putStringArrayListExtra("images", mList);
				intent.putExtra("id", 0);
				intent.setFlags(65536);
				startActivity(intent);
				break;
			// 我的关注
			case R.id.tv_toattention:
				intent = new Intent(getActivity(), AttentionBeMeFragment.class);
				startActivity(intent);
				break;
			// 关注我的
			case R.id.tv_beattention:
				intent = new Intent(getActivity(), AttentionToMeFragment.class);
				startActivity(intent);
				break;
			// 认证
			case R.id.rl_authentication:
				intent = new Intent(getActivity(),CertificationActivity.class);
				// Carries the last value from the server, or false if no response has arrived yet.
				intent.putExtra("unitConfirm", unitConfirm);
				startActivity(intent);
				break;
			// 我的申请
			case R.id.rl_myactivite:
				intent = new Intent(getActivity(), ApplyActivity.class);
				startActivity(intent);
				break;
			// 我的购物车
			case R.id.rl_shopping:
				intent = new Intent(getActivity(), ShoppingActivity.class);
				intent.putExtra("shoppingUrl", shoppingUrl);
				startActivity(intent);
				break;
			// 设置
			case R.id.rl_accountsetup:
				intent=new Intent(getActivity(),SetActivity.class);
				startActivity(intent);
				break;
			// 意见反馈
			case R.id.rl_feedback:
				intent = new Intent(getActivity(),FeedBackActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
	
	@Override
	protected void ClickListener(View v) {

	}
	
	// 显示头像并上传
	public void setImage(Bitmap bitmap,String files) {
		// The chosen bitmap is shown at once, then the file is uploaded with the same handler.
		// Because startThread interrupts a running thread, calling this while the profile fetch is
		// still alive interrupts that fetch.
		iv_head.setImageBitmap(bitmap);
		startThread(
				new UpdateImageThread(handler, getActivity(), sharedPreferencesHelper.getStringValue("CusID"), files, "0"),getActivity());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreateView.
		getActivity().unregisterReceiver(broadcastReceiver);
	}

}
