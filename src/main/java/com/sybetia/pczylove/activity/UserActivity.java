/*
 * Shows another user's profile, identified by the "cusID" extra. initValue starts a PersonalThread
 * whose reply reaches the handler as what 5; that case stores the user, natural, community and
 * criteria objects and then calls setShowView to fill the header, like label, photo and three
 * profile views. The like button starts an AddLoveThread whose reply comes back to the same
 * handler as what 1. The photo and chat buttons open other activities with url and NickName, which
 * only setShowView sets, so both buttons depend on the detail reply having arrived.
 */
package com.sybetia.pczylove.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.thread.AddLoveThread;
import com.sybetia.pczylove.thread.PersonalThread;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.ImageLoaderInit;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.view.OtherDynamicView;
import com.sybetia.pczylove.view.OtherQaView;
import com.sybetia.pczylove.view.OtherUserView;
import com.sybetia.pczylove.view.UserMenuChick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这是陌生人信息页面
 */
public class UserActivity extends DefaultActivity {

	private LinearLayout ll_user_info, ll_menu;
	private ImageView iv_top;
	private Button btn_call, btn_love;
	private TextView tv_isLike;
	private LinearLayout linear;
	SharedPreferencesHelper sharedPreferencesHelper;
	/**
	 * Only handler case 5 fills these four, and setShowView reads all of them, so it has to run
	 * after they are set.
	 */
	private JSONObject user, natural, community, criteria;
	private OtherUserView userView;
	private OtherDynamicView dynamicView;
	private OtherQaView qaview;

	private String url, cuid,NickName;
	private boolean isMyLike = false, isboy = false;// 是否喜欢了该用户，是否是男生

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setContentView has to come before initView, because findViewById looks the views up in
		// this layout.
		setContentView(R.layout.activity_user);
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		addTitleView();
		setOneBtnBg(R.drawable.back);
		initView();
		initValue();
	}

	private void initView() {
		ll_user_info = (LinearLayout) findViewById(R.id.ll_user_info);
		ll_menu = (LinearLayout) findViewById(R.id.ll_user_menu);
		iv_top = (ImageView) findViewById(R.id.iv_top);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_love = (Button) findViewById(R.id.btn_love);
		tv_isLike = (TextView) findViewById(R.id.tv_like);
		linear = (LinearLayout) findViewById(R.id.linear_user);

	}

	private void initValue() {
		// The starting intent must carry extras with "cusID". This is the viewed user's ID, sent
		// to PersonalThread along with the current user's stored "CusID".
		cuid = getIntent().getExtras().getString("cusID");
		// 获得陌生人详情
		startThread(new PersonalThread(handler, this, cuid, sharedPreferencesHelper.getStringValue("CusID")), this);

		// 喜欢Ta按钮的点击事件
		btn_love.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startThread(
						new AddLoveThread(handler, UserActivity.this, sharedPreferencesHelper.getStringValue("CusID"),
								GSApplication.getInstance().getCookCode(), cuid, "test"), UserActivity.this);
			}
		});

		// 顶部，跳转到图片显示页面
		iv_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// url stays null until setShowView runs, so a tap before the detail reply does
				// nothing.
				if (!TextUtils.isEmpty(url)) {
					Intent intent = new Intent(UserActivity.this, ImageShowActivity.class);
					intent.putExtra("filename", url);
					startActivity(intent);
				}
			}
		});

		// 进入对话页面
		btn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// NickName and url come from setShowView, so a tap before the detail reply passes
				// them as null.
				Intent intent=new Intent(UserActivity.this,SpeakActivity.class);
				intent.putExtra("cusID", cuid);
				intent.putExtra("NickName",NickName);
				intent.putExtra("filename",url);
				startActivity(intent);
			}
		});
	}

	/**
	 * A field initializer runs at construction, so handler already exists when initValue passes it
	 * to the threads. Every message first dismisses the progress dialog, whatever its what.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ProgressDialogOperate.dismissProgressDialog();
			JSONObject json;
			try {
				switch (msg.what) {
				case 5: // 陌生人详情
					json = new JSONObject(msg.obj.toString());
					user = json.getJSONObject("user");
					natural = json.getJSONObject("natural");
					// Compares the viewed user's CuSex with the current user's own CuSex from
					// GSApplication. When the two match, the linear_user block is hidden.
					if(natural.getString("CuSex").equals(GSApplication.getInstance().getNatural().getString("CuSex"))){
						linear.setVisibility(View.GONE);
					}
					community = json.getJSONObject("community");
					criteria = json.getJSONObject("criteria");
					// A missing key above throws JSONException, which skips setShowView and leaves
					// the page unfilled.
					setShowView();
					break;
				case 1:// 添加喜欢成功
					// AddLoveThread hands on the server's reply; ResultCode 1000 means the like is
					// stored. Any other reply leaves the label unchanged.
					if (new JSONObject(msg.obj.toString()).getInt("ResultCode") == 1000) {
						Toast.makeText(UserActivity.this, "添加喜欢成功", Toast.LENGTH_LONG).show();
						tv_isLike.setText("已喜欢");
					}
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * 显示界面的数据
	 */
	private void setShowView() {
		try {
			url = user.getString("FileImg");
			String IsAttention = user.getString("IsAttention");
			 NickName=user.getString("NickName");
			String islikeCount = user.getString("IslikeCount");
			// IslikeCount holds IDs separated by '#', each compared with the current user's cuid.
			// Example: "12#34#56" with cuid "34" splits into three entries, matches the second and
			// shows "已喜欢". A single "34" without '#' is compared whole. An empty value leaves the
			// label as the layout set it.
			if (islikeCount != null && !"".equals(islikeCount)) {
				if (islikeCount.contains("#")) {
					String[] likeCuidArray = islikeCount.split("#");
					for (int i = 0; i < likeCuidArray.length; i++) {
						if (likeCuidArray[i].equals(GSApplication.getInstance().getCuid())) {
							tv_isLike.setText("已喜欢");
							isMyLike = true;
							break;
						}
					}
					if (!isMyLike) {
						tv_isLike.setText("喜欢TA");
					}
				} else {
					if (islikeCount.equals(GSApplication.getInstance().getCuid())) {
						tv_isLike.setText("已喜欢");
					} else {
						tv_isLike.setText("喜欢TA");
					}
				}

			}

			setTopTitle(NickName);
			iv_top.setTag(url);
			DisplayImageOptions options = ImageLoaderInit.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(url, iv_top, options);
			// Only the exact value "男" sets isboy and the blue header. Any other value gives the
			// red header.
			if (natural.getString("CuSex").equals("男")) {
				isboy = true;
				ll_public_top.setBackgroundResource(R.color.item_blue);
			} else {
				ll_public_top.setBackgroundResource(R.color.item_red);
			}

			qaview = new OtherQaView(this, cuid);
			dynamicView = new OtherDynamicView(this, cuid, IsAttention);
			userView = new OtherUserView(this, cuid, user, natural, community, criteria);
			// All three views are built before UserMenuChick, which gets them along with ll_menu,
			// ll_user_info and isboy, and is then set to item 0.
			new UserMenuChick(this, ll_menu, ll_user_info, qaview, dynamicView, userView, null, isboy).setItemView(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
