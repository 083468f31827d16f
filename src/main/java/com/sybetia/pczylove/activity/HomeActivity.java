package com.sybetia.pczylove.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.mob.tools.utils.UIHandler;
import com.sybetia.pczylove.R;
import com.sybetia.pczylove.dbhelper.MyXmppHelper;
import com.sybetia.pczylove.dbhelper.SpeakDBManager;
import com.sybetia.pczylove.fragment.ActiveFragment;
import com.sybetia.pczylove.fragment.FragmentTabLayAdapter;
import com.sybetia.pczylove.fragment.HomePageFragment;
import com.sybetia.pczylove.fragment.MsgBaseFragment;
import com.sybetia.pczylove.fragment.MyFragment;
import com.sybetia.pczylove.receiver.OpenfireMsgReceiver;
import com.sybetia.pczylove.util.Contents;
import com.sybetia.pczylove.util.DrawableCache;
import com.sybetia.pczylove.util.GSApplication;
import com.sybetia.pczylove.util.MUtil;
import com.sybetia.pczylove.util.Prints;
import com.sybetia.pczylove.util.ProgressDialogOperate;
import com.sybetia.pczylove.util.SharedPreferencesHelper;
import com.sybetia.pczylove.util.UpdateOperation;
import com.sybetia.pczylove.util.emoji.FaceConversionUtil;
import com.sybetia.pczylove.view.AddItemPopWindow;
import com.sybetia.pczylove.view.BadgeView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HomeActivity extends FragmentActivity implements PlatformActionListener, Handler.Callback

{

	public static final String MESSAGE_RECEIVED_ACTION = "com.sybetia.pczylove.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private static final String HOME_CURRENT_TAB = "homeTab";

	private LinearLayout ll_msg;
	private BadgeView bvBottomTab;

	private MessageReceiver mMessageReceiver;
	public static int FLAG_INDEX = 0;
	public static boolean isForeground = false;

	private List<Fragment> fragments;
	private HomePageFragment homePageFragment;
	private MsgBaseFragment messageFragment;
	private ActiveFragment AbFragment;
	private MyFragment myFragment;

	public SharedPreferencesHelper sharedPreferencesHelper;

	private FragmentTabLayAdapter tabAdaper;

	private Intent intent = new Intent("com.sybetia.pczylove.service.OpenfireService");
	private int homeCurrentTab = 0;
	private OpenfireMsgReceiver openfireMsgReceiver;// Openfire消息监听

	private IRefreshMessage callBack;

	private MyXmppHelper mHelper;

	private LinearLayout ll_cover;
	
	private int flag=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		registerMessageReceiver(); // used for receive msg
		initNotifyTb();
		
		ll_cover=(LinearLayout)findViewById(R.id.ll_cover);
		
		iv_dynatic=(ImageView) findViewById(R.id.iv_ta);
		// Rotates the add button 0 to 45 degrees about its centre. setFillAfter keeps the end
		// angle, and animation2 turns it back.
		RotateAnimation animation =new RotateAnimation(0, 45,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(500);//设置动画持续时间
        animation.setRepeatCount(0);//设置重复次数
        animation.setFillAfter(true);
		RotateAnimation animation2 =new RotateAnimation(45, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        animation2.setDuration(500);//设置动画持续时间
        animation2.setRepeatCount(0);//设置重复次数
        animation2.setFillAfter(true);
        
        iv_dynatic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// flag 0 means the add menu is closed. A click shows the cover and the popup, and
				// the next click reverses both.
				if(flag==0){
					iv_dynatic.clearAnimation();
					ll_cover.setVisibility(View.VISIBLE);
					flag=1;
					
					iv_dynatic.setAnimation(animation);
					animation.startNow();
					showAddItem();
				}else{
					iv_dynatic.clearAnimation();
					ll_cover.setVisibility(View.INVISIBLE);
					flag=0;
					
					iv_dynatic.setAnimation(animation2);
					animation2.startNow();
					addItem.dismiss();
					// addItem is nulled after dismiss so onStop and handleMessage skip it.
					addItem=null;
				}
			}
		});
		
		// Restores the tab saved in onSaveInstanceState, and initValue hands it to
		// FragmentTabLayAdapter.
		if (savedInstanceState != null)
		{
			homeCurrentTab = savedInstanceState.getInt(HOME_CURRENT_TAB);
		}
		// 聊天信息统计
		SpeakDBManager.getChatList(this, GSApplication.getInstance().getCuid(), 20);

		
		 // type 1 is sent on start. onDestroy sends type 10 before stopping the same service.
		 intent.putExtra("type", 1);
	     intent.setPackage(getPackageName());
	     startService(intent);
	     
		mHelper = new MyXmppHelper(this);

		GSApplication.getInstance().addActivity(this);
		JPushInterface.init(getApplicationContext());

		initView();
		initValue();

		CheckVersion();
	}

	private ImageView iv_dynatic;
	private AddItemPopWindow addItem;

	protected void showAddItem()
	{
		addItem = new AddItemPopWindow(HomeActivity.this);
		addItem.setPlatformActionListener(this);
		addItem.initPopWindow();

		float scale = this.getResources().getDisplayMetrics().density;

		// Converts 55dp to pixels, with the +0.5f rounding: at density 2.0 this is 110.5,
		// truncated to 110.
		int px = (int) (55 * scale + 0.5f);

		// Lifts the popup 55dp above the bottom edge of the tab bar.
		addItem.showAtLocation((View) findViewById(R.id.ll_tab), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, px);
	}



	private void initNotifyTb()
	{
		sharedPreferencesHelper = SharedPreferencesHelper.getInstance(this);
		SpeakDBManager.init(getApplicationContext());
		SpeakDBManager.insertNotifyItem();
	}

	

	@Override
	protected void onResume()
	{
		super.onResume();
		isForeground = true;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		isForeground = false;
	}

	public class MessageReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction()))
			{
				intent.getStringExtra(KEY_MESSAGE);
				intent.getStringExtra(KEY_EXTRAS);
				refreshMsgCount();
				
				// Broadcasts arrive on the main thread after onCreate returns, by which time
				// initView has set callBack.
				callBack.refreshNotifyItem("");
				
			}
		}
	}

	public void registerMessageReceiver()
	{
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// 设置最高优先级
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	/**
	 * 功能描述:初始化界面
	 */
	private void initView()
	{

		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		// 设置显示效果
		bvBottomTab = new BadgeView(this, ll_msg);
		refreshMsgCount();

		// Reuses fragments the FragmentManager restored under tags TAB0 to TAB3, so recreation
		// does not add duplicates.
		homePageFragment = (HomePageFragment) getSupportFragmentManager().findFragmentByTag("TAB0");
		if (homePageFragment == null)
		{
			homePageFragment = new HomePageFragment();
		}

		AbFragment = (ActiveFragment) getSupportFragmentManager().findFragmentByTag("TAB1");
		if (AbFragment == null)
		{
			AbFragment = new ActiveFragment();
		}

		messageFragment = (MsgBaseFragment) getSupportFragmentManager().findFragmentByTag("TAB2");
		if (messageFragment == null)
		{
			messageFragment = new MsgBaseFragment();
		}
		// messageFragment must implement IRefreshMessage, or this cast throws ClassCastException.
		callBack = (IRefreshMessage) messageFragment;

		myFragment = (MyFragment) getSupportFragmentManager().findFragmentByTag("TAB3");
		if (myFragment == null)
		{
			myFragment = new MyFragment();
		}

		// 将四个tab添加到list中
		fragments = new ArrayList<Fragment>();
		fragments.add(homePageFragment);
		fragments.add(AbFragment);
		fragments.add(messageFragment);
		fragments.add(myFragment);

	}

	// 刷新消息及时信息
	private void refreshMsgCount()
	{
		int count = GSApplication.getMsgAllCount();
		Prints.i("zeus", "msgCount in HomeActivity " + count);
		if (bvBottomTab != null)
		{
			// A count of 150 shows "99+". A count of 0 or less hides the badge.
			if (count <= 99)
			{
				bvBottomTab.setText(count + "");
			} else
			{
				bvBottomTab.setText("99+");
			}
			if (count > 0)
			{
				bvBottomTab.show();
			} else
			{
				bvBottomTab.hide();
			}
		}
	}

	/**
	 * 功能描述:初始化值
	 */
	private void initValue()
	{

		LinearLayout ll_tab = (LinearLayout) findViewById(R.id.ll_tab);

		tabAdaper = new FragmentTabLayAdapter(this, fragments, R.id.fragment, ll_tab, homeCurrentTab);
		tabAdaper.setOnRgsExtraCheckedChangedListener(new FragmentTabLayAdapter.OnRgsExtraCheckedChangedListener()
		{

			@Override
			public void OnRgsExtraCheckedChanged(int index)
			{
				super.OnRgsExtraCheckedChanged(index);
			}
		});
        // This receiver and mMessageReceiver are both unregistered in onDestroy.
        openfireMsgReceiver = new OpenfireMsgReceiver(openfiremsg);
		IntentFilter inquiryState2 = new IntentFilter();
		inquiryState2.addAction("Intent_Action_Openfire_msg");
		registerReceiver(openfireMsgReceiver, inquiryState2);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_CANCELED is 0, so cancelled picks, shots and crops are ignored.
		if (resultCode != 0) {

			switch (requestCode) {
				// Gallery result: resolves the content Uri to a file path through the MediaStore
				// DATA column before cropping.
				case 1:
					Uri selectedImage = data.getData();
					String[] filePathColumn = {MediaStore.Images.Media.DATA};
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String picturePath = cursor.getString(columnIndex);
						cursor.close();
						File file = new File(picturePath);
						if (file.exists()) {
							startPhotoZoom(Uri.fromFile(file));
						} else {
							Toast.makeText(HomeActivity.this, "没有找到略缩图的原图路径", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(HomeActivity.this, "没有找到略缩图的原图", Toast.LENGTH_LONG).show();
					}
					break;
				// Camera result: the photo is expected at the fixed path Contents.imagepath +
				// "cacheimage.jpg".
				case 2:
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						File tempFile = new File(Contents.imagepath + "cacheimage.jpg");
						if (tempFile.exists()) {
							startPhotoZoom(Uri.fromFile(tempFile));
						} else {
							Toast.makeText(HomeActivity.this, "没有拍照", Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(HomeActivity.this, "没有拍照", Toast.LENGTH_LONG).show();
					}
					break;
				// Crop result from startPhotoZoom, which uses request code 3.
				case 3:
					if (data != null) {
						getImageToView(data);
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Requests a square 200x200 crop. return-data puts the bitmap in the "data" extra that
		// getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap bmp = extras.getParcelable("data");
			Bitmap b = DrawableCache.getInstance().toRoundBitmap(bmp);

			// The yyyyMMddHHmmss pattern gives a 14-digit name, so two saves in the same second
			// share a file.
			String nowfile = Contents.imagepath + MUtil.getNowDate("yyyyMMddHHmmss") + ".jpg";
			FileOutputStream out;
			try {
				out = new FileOutputStream(nowfile);
				// The unrounded bitmap is written to the file at quality 90, while the rounded
				// copy b goes to myFragment.
				bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				myFragment.setImage(b, nowfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 功能描述:版本检测及更新
	 */
	private void CheckVersion()
	{
		UpdateOperation vu = new UpdateOperation(this);
		vu.checkUpdateOnceADay();
	}

	/**
	 * 功能描述:程序退出
	 */
	@Override
	protected void onDestroy()
	{	
		super.onDestroy();
		FaceConversionUtil.releaseFaceUtil();
		Prints.i("zeus", "onDestroy");
		if (openfireMsgReceiver != null)
		{
			// Both receivers were registered in onCreate. Here they are unregistered only when
			// openfireMsgReceiver is non-null.
			unregisterReceiver(mMessageReceiver);
			unregisterReceiver(openfireMsgReceiver);
			Prints.i("zeus", "unregister");
		} else
		{
			Prints.i("zeus", "no register");
		}

	
		 // type 10 is delivered through startService before stopService ends the service.
		 intent.putExtra("type", 10);
	     intent.setPackage(getPackageName());
	     startService(intent);
	     stopService(intent);
	}

	@Override
	public void onBackPressed()
	{
		Prints.i("zeus", "backpressed");
		super.onBackPressed();
	}

	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		if (KeyEvent.KEYCODE_BACK == keyCode)
		{
			// exitTime starts at 0, so the first Back only shows the toast. A second Back within
			// 2000 ms finishes.
			if ((System.currentTimeMillis() - exitTime) > 2000)
			{
				Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else
			{
				finish();
			}
		} else
		{
			// Back is always consumed here, and other keys get the default handling.
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The tab is read from the adapter at save time, not from the value restored in onCreate.
		homeCurrentTab = tabAdaper.getCurrentTab();
		outState.putInt(HOME_CURRENT_TAB, homeCurrentTab);
		super.onSaveInstanceState(outState);
	}

	public FragmentTabLayAdapter getTabAdaper() {
		return tabAdaper;
	}

	public void setTabAdaper(FragmentTabLayAdapter tabAdaper) {
		this.tabAdaper = tabAdaper;
	}

	public interface IRefreshMessage
	{
		public void refreshItemCount(String msgType); // 更新某条item数量

		public void refreshNotifyItem(String t); // 刷新通知
	}

	OpenfireMsgReceiver.OpneFireMsg openfiremsg = new OpenfireMsgReceiver.OpneFireMsg()
	{

		@Override
		public void item(String action, String userCuid, String content, String stype, String iscuid,
				String fileurl, String name, int timelen, String packet, String user)
		{
			// A null action or an unknown action falls through to the chat-list branch.
			if (action != null && action.equals("broad_msg_chatting"))
			{
				SpeakDBManager.updateChatCount(getApplicationContext(), userCuid, content, false);
				callBack.refreshItemCount(userCuid); // 刷新消息界面
				refreshMsgCount();
			} else if (action != null && action.equals("broad_msg_delete"))
			{
				SpeakDBManager.updateChatCount(getApplicationContext(), userCuid, content, false);
			} else if (action != null && action.equals("broad_notify_delete"))
			{
				Prints.i("zeus", "#X@X@jlkjklj");

				refreshMsgCount();
				callBack.refreshNotifyItem("");
			} else
			{
				// iscuid "1" marks a message from the other party. Only that case refreshes the
				// unread badge.
				boolean isother = iscuid.equals("1");
				if (isother)
				{
					mHelper.addChatList(userCuid, content, isother, stype);
					callBack.refreshItemCount(userCuid); // 刷新消息界面
					refreshMsgCount();
				} else
				{
					mHelper.addChatList(userCuid, content, isother, stype);
					callBack.refreshItemCount(userCuid); // 刷新消息界面

				}
			}

		}
	};

	@Override
	public void onCancel(Platform plat, int action) {
		// UIHandler delivers these to handleMessage below. what 0 is cancel or complete, and what
		// 2 is error.
		Message msg = new Message();
		msg.what = 0;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
		Message msg = new Message();
		// what stays 0 here, so success is told apart from cancel only by arg1.
		msg.arg1 = 1;
		msg.arg2 = action;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public void onError(Platform plat, int action, Throwable arg2) {
		Message msg = new Message();
		System.out.println(arg2.toString());
		msg.what = 2;
		UIHandler.sendMessage(msg, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		
		// Only errors show a toast. Any result closes the popup.
		if (msg.what == 2) {
			Toast.makeText(HomeActivity.this, "操作有误，请重试", Toast.LENGTH_SHORT).show();
		} 
		
		if (addItem != null) {
			addItem.dismiss();
		}
		return false;
	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			ProgressDialogOperate.dismissProgressDialog();
			super.handleMessage(msg);
			switch (msg.what) {
				// what 1 exits the application, and what 201 shows msg.obj as a toast.
				case 1:
					GSApplication.getInstance().exit();
					break;
				case 201:
					Toast.makeText(HomeActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
					break;
                    default:
                        break;
			}
		}
	};

	@Override
	protected void onStop() {
		super.onStop();
         iv_dynatic.clearAnimation();
		// The popup is dismissed when the activity stops, and onStart then resets the cover and
		// flag to the closed state.
		if (addItem != null) {
			addItem.dismiss();
		}
	}
	/**
	 * 在启动时默认为关闭状态
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		// The cover is hidden and flag is set to 0 so the next click opens the menu.
		ll_cover.setVisibility(View.INVISIBLE);
		flag=0;
	}
}
